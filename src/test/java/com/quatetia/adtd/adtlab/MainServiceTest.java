/*
 * Tests each record kind that the bound main service exposes (doctors, technicians, casts,
 * CAD/CAM, colors, color themes, prosthesis types and elements, rise elements, both price kinds,
 * params, and one detail), and all of them follow one pattern. Each test seeds a record straight
 * into its data source, binds, and registers a listener whose callbacks push every answer into one
 * shared queue. It then repeats each ask through until() until the answer shows the write just
 * made. The queue is the only channel from the listener callbacks to the test thread, so until()
 * clears it before each ask and takes the first answer to arrive. Each test checks its writes only
 * by asking again, never by reading the data source directly.
 */
package com.quatetia.adtd.adtlab;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.database.datasource.CAD_CAMsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CastsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ColorThemesDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ColorsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ParamsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;
import com.quatetia.adtd.adtlab.appCore.models.Cast;
import com.quatetia.adtd.adtlab.appCore.models.Color;
import com.quatetia.adtd.adtlab.appCore.models.ColorTheme;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.Param;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.service.ADTD_MainService;
import com.quatetia.adtd.adtlab.appCore.service.CAD_CAMListener;
import com.quatetia.adtd.adtlab.appCore.service.CastListener;
import com.quatetia.adtd.adtlab.appCore.service.ColorListener;
import com.quatetia.adtd.adtlab.appCore.service.ColorThemeListener;
import com.quatetia.adtd.adtlab.appCore.service.DetailListener;
import com.quatetia.adtd.adtlab.appCore.service.DoctorListener;
import com.quatetia.adtd.adtlab.appCore.service.ElementProsthesisListener;
import com.quatetia.adtd.adtlab.appCore.service.IADTD_MainCoreService;
import com.quatetia.adtd.adtlab.appCore.service.ParamListener;
import com.quatetia.adtd.adtlab.appCore.service.PriceListener;
import com.quatetia.adtd.adtlab.appCore.service.PricesForTechniciansListener;
import com.quatetia.adtd.adtlab.appCore.service.RiseElementListener;
import com.quatetia.adtd.adtlab.appCore.service.TechnicianListener;
import com.quatetia.adtd.adtlab.appCore.service.TypeProsthesisListener;
import com.quatetia.adtd.adtlab.appCore.service.managers.ParamsManager;
import com.quatetia.adtd.adtlab.appCore.service.managers.PricesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;

/**
 * A client bound to ADTD_MainService sets a listener and gets the records that the database holds,
 * then sees its own add, update and delete on later asks (the managers write on their own threads).
 */
public class MainServiceTest extends AppTest {

    /**
     * Listener callbacks add to this queue, and until() and emptiedPage drain it. It holds Object
     * because single records, lists and a map all arrive here, and the caller casts to the type it
     * expects.
     */
    private final LinkedBlockingQueue<Object> answers = new LinkedBlockingQueue<>();
    /**
     * Set only by bind(), so every test must bind before it calls the service, or this is still
     * null.
     */
    private IADTD_MainCoreService service;

    /**
     * Lets a lambda wrap a service call that throws the checked RemoteException, which a plain
     * Runnable or Supplier could not do.
     */
    private interface Ask {
        void run() throws RemoteException;
    }

    /** Binds once the database holds the test's records: the managers load their pages when created. */
    private void bind() {
        // The intent targets the service class inside the Robolectric application, and the same
        // intent is handed to onBind.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ADTD_MainService.class);
        // Robolectric creates the service in-process, and Stub.asInterface wraps the binder that
        // onBind returns; for a binder in the same process it returns the local implementation, so
        // the calls below run without IPC.
        service = IADTD_MainCoreService.Stub.asInterface(
                Robolectric.buildService(ADTD_MainService.class, intent).create().get().onBind(intent));
    }

    /** Asks until the listener's answer passes the check; every ask must get an answer. */
    @SuppressWarnings("unchecked")
    private <T> T until(Ask ask, Predicate<T> ok) throws Exception {
        // The 30 s deadline bounds the retries, not each ask: an ask that starts at 29 s may still
        // wait its full 15 s, so the loop can run to about 44 s.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            // Clears answers from earlier asks so that the poll below takes one that arrived after
            // this ask was made.
            answers.clear();
            ask.run();
            // Because of erasure this cast checks nothing. If the listener delivered another type
            // than the caller expects, the ClassCastException surfaces in the typed predicate or
            // at the caller.
            T answer = (T) answers.poll(15, TimeUnit.SECONDS);
            // A missing answer fails at once instead of retrying, so a callback that never fires
            // cannot hide behind the loop.
            if (answer == null) {
                throw new AssertionError("no answer");
            } else if (ok.test(answer)) {
                return answer;
            }
            // Gives a manager that is still writing a moment before the next read.
            Thread.sleep(50);
        }
        // Reached only when every answer within the deadline failed the check.
        throw new AssertionError("no such answer");
    }

    @Test
    public void doctors() throws Exception {
        // Seeded straight into the data source before bind(). The returned record carries the
        // generated _id that the asks below use.
        Doctor a = DoctorsDataSource.getInstance().createDoctor(new Doctor(null, "Smith", "John", "P", "5", "j@x.com", "", "", "", "", 0, 0, 1, 1, 1));
        bind();
        service.setDoctorListener(new DoctorListener.Stub() {
            public void onDoctorLoaded(Doctor d) { answers.add(d); }
            public void onDoctorsLoaded(Bundle b) { }
            public void onSortedDoctorsLoaded(List<Doctor> l) { answers.add(l); }
        });
        // The check accepts the first answer, so this only proves that getDoctor delivers the
        // seeded doctor through onDoctorLoaded with its surname intact.
        assertEquals("Smith", this.<Doctor>until(() -> service.getDoctor(a._id), d -> true).soname);
        service.addDoctor(new Doctor(null, "Jones", "Ann", "P", "1", "a@x.com", "", "", "", "", 0, 0, 1, 1, 1));
        // The check needs both doctors with Jones first, so the list must come back in surname
        // order: Jones before Smith, though Smith was stored first.
        until(() -> service.getDoctors(0, 200), (List<Doctor> l) -> l.size() == 2 && l.get(0).soname.equals("Jones"));
        // The local record is changed and sent whole to updateDoctor, and the next check reads it
        // back from the service.
        a.phone = "777";
        service.updateDoctor(a);
        until(() -> service.getDoctor(a._id), (Doctor d) -> d.phone.equals("777"));
        service.deleteDoctor(a);
        // One doctor, the added Jones, must remain.
        until(() -> service.getDoctors(0, 200), (List<Doctor> l) -> l.size() == 1);
    }

    /** A delete empties the page a client asks for: that ask waits out the manager (13 s), the next one answers at once. */
    @Test
    public void emptiedPage() throws Exception {
        Doctor a = DoctorsDataSource.getInstance().createDoctor(new Doctor(null, "Smith", "John", "P", "5", "j@x.com", "", "", "", "", 0, 0, 1, 1, 1));
        DoctorsDataSource.getInstance().createDoctor(new Doctor(null, "Jones", "Ann", "P", "1", "a@x.com", "", "", "", "", 0, 0, 1, 1, 1));
        bind();
        service.setDoctorListener(new DoctorListener.Stub() {
            public void onDoctorLoaded(Doctor d) { }
            public void onDoctorsLoaded(Bundle b) { }
            public void onSortedDoctorsLoaded(List<Doctor> l) { answers.add(l); }
        });
        // With two doctors stored, the (1, 1) ask answers with a list of one.
        until(() -> service.getDoctors(1, 1), (List<Doctor> l) -> l.size() == 1);
        service.deleteDoctor(a);
        // After Smith is deleted, the same ask must answer with an empty list. This is the slow
        // ask the Javadoc describes, and until()'s 15 s poll covers its 13 s wait.
        until(() -> service.getDoctors(1, 1), (List<Doctor> l) -> l.isEmpty());
        answers.clear();
        // A fresh ask for the wide page follows the slow one.
        service.getDoctors(0, 200);
        // It must answer within 5 s, well under the 13 s wait, with the one doctor left.
        assertEquals(1, ((List<?>) answers.poll(5, TimeUnit.SECONDS)).size());
    }

    @Test
    public void technicians() throws Exception {
        // Filled field by field, then swapped for the stored copy that createTechnician returns,
        // so that its _id is set.
        Technician a = new Technician();
        a.soname = "Brown";
        a.name = "Ann";
        a = TechniciansDataSource.getInstance().createTechnician(a);
        // The lambdas need an effectively final copy of the id because the record is reassigned
        // below.
        String id = a._id;
        bind();
        service.setTechnicianListener(new TechnicianListener.Stub() {
            public void onTechnicianLoaded(Technician t) { answers.add(t); }
            public void onTechniciansLoaded(Bundle b) { }
            public void onSortedTechniciansLoaded(List<Technician> l) { answers.add(l); }
        });
        // The service's copy replaces the local one, so the update below sends the record as the
        // service holds it.
        a = until(() -> service.getTechnician(id), (Technician t) -> t.soname.equals("Brown"));
        Technician b = new Technician();
        b.soname = "Adams";
        b.name = "Bob";
        service.addTechnician(b);
        // Adams sorts before Brown, so a first place for Adams shows that the added technician has
        // entered the sorted list.
        until(() -> service.getTechnicians(0, 200), (List<Technician> l) -> l.size() == 2 && l.get(0).soname.equals("Adams"));
        a.phone = "123";
        service.updateTechnician(a);
        // Writing the literal first keeps the check from throwing on an answer whose phone is
        // still null from before the update.
        until(() -> service.getTechnician(id), (Technician t) -> "123".equals(t.phone));
        service.deleteTechnician(a);
        until(() -> service.getTechnicians(0, 200), (List<Technician> l) -> l.size() == 1);
    }

    @Test
    public void casts() throws Exception {
        // The surname is checked below, and the address field is the one later updated.
        Cast a = CastsDataSource.getInstance().createCast(new Cast(null, "Green", "Lab", "", "1", "c@x.com", "", "", "", 1, 1, 0));
        bind();
        service.setCastListener(new CastListener.Stub() {
            public void onCastLoaded(Cast c) { answers.add(c); }
            public void onCastsLoaded(Bundle b) { }
            public void onSortedCastsLoaded(List<Cast> l) { answers.add(l); }
        });
        // The first answer is accepted, and its surname must be Green.
        assertEquals("Green", this.<Cast>until(() -> service.getCast(a._id), c -> true).soname);
        service.addCast(new Cast(null, "Black", "Lab", "", "2", "b@x.com", "", "", "", 1, 1, 0));
        until(() -> service.getCasts(0, 200), (List<Cast> l) -> l.size() == 2);
        a.address = "Road 1";
        service.updateCast(a);
        until(() -> service.getCast(a._id), (Cast c) -> c.address.equals("Road 1"));
        service.deleteCast(a);
        // Only Black may remain, which shows the delete removed the seeded cast and not the added
        // one.
        until(() -> service.getCasts(0, 200), (List<Cast> l) -> l.size() == 1 && l.get(0).soname.equals("Black"));
    }

    @Test
    public void cadCams() throws Exception {
        // CAD/CAM records are checked by name rather than by surname.
        CAD_CAM a = CAD_CAMsDataSource.getInstance().createCAD_CAM(new CAD_CAM(null, "Mill", "2", "m@x.com", "", "", 1, 1, 0));
        bind();
        service.setCAD_CAMListener(new CAD_CAMListener.Stub() {
            public void onCAD_CAMLoaded(CAD_CAM c) { answers.add(c); }
            public void onCAD_CAMsLoaded(Bundle b) { }
            public void onSortedCAD_CAMsLoaded(List<CAD_CAM> l) { answers.add(l); }
        });
        // Accepts the first answer and checks that it carries the seeded name.
        assertEquals("Mill", this.<CAD_CAM>until(() -> service.getCAD_CAM(a._id), c -> true).name);
        service.addCAD_CAM(new CAD_CAM(null, "Lathe", "3", "l@x.com", "", "", 1, 1, 0));
        until(() -> service.getCAD_CAMs(0, 200), (List<CAD_CAM> l) -> l.size() == 2);
        a.phone = "22";
        service.updateCAD_CAM(a);
        until(() -> service.getCAD_CAM(a._id), (CAD_CAM c) -> c.phone.equals("22"));
        service.deleteCAD_CAM(a);
        // Only Lathe may remain after the seeded Mill is deleted.
        until(() -> service.getCAD_CAMs(0, 200), (List<CAD_CAM> l) -> l.size() == 1 && l.get(0).name.equals("Lathe"));
    }

    @Test
    public void colors() throws Exception {
        // The color_name field is checked below; the other constructor values are passed unchanged
        // to the added color.
        Color a = ColorsDataSource.getInstance().createColor(new Color(null, "1", "Z9", 1));
        bind();
        service.setColorListener(new ColorListener.Stub() {
            public void onColorLoaded(Color c) { answers.add(c); }
            public void onColorsLoaded(Bundle b) { }
            public void onSortedColorsLoaded(List<Color> l) { answers.add(l); }
        });
        assertEquals("Z9", this.<Color>until(() -> service.getColor(a._id), c -> true).color_name);
        service.addColor(new Color(null, "1", "Z8", 1));
        // This checks by name rather than by size, so it holds whatever other colors the list also
        // contains.
        until(() -> service.getColors(0, 200), (List<Color> l) -> l.stream().anyMatch(c -> c.color_name.equals("Z8")));
        a.color_name = "Z10";
        service.updateColor(a);
        until(() -> service.getColor(a._id), (Color c) -> c.color_name.equals("Z10"));
        service.deleteColor(a);
        // After the rename to Z10 and the delete, no listed color may carry that name.
        until(() -> service.getColors(0, 200), (List<Color> l) -> l.stream().noneMatch(c -> c.color_name.equals("Z10")));
    }

    @Test
    public void colorThemes() throws Exception {
        // As with colors, the list checks below match by name, so other stored themes do not
        // affect them.
        ColorTheme a = ColorThemesDataSource.getInstance().createColorTheme(new ColorTheme(null, "Vita", 1));
        bind();
        service.setColorThemeListener(new ColorThemeListener.Stub() {
            public void onColorThemeLoaded(ColorTheme c) { answers.add(c); }
            public void onColorThemesLoaded(Bundle b) { }
            public void onSortedColorThemesLoaded(List<ColorTheme> l) { answers.add(l); }
        });
        assertEquals("Vita", this.<ColorTheme>until(() -> service.getColorTheme(a._id), c -> true).name);
        service.addColorTheme(new ColorTheme(null, "Chromascop", 1));
        // Passes as soon as the added theme appears, whatever else the list contains.
        until(() -> service.getColorThemes(0, 200), (List<ColorTheme> l) -> l.stream().anyMatch(c -> c.name.equals("Chromascop")));
        a.name = "Vita 3D";
        service.updateColorTheme(a);
        until(() -> service.getColorTheme(a._id), (ColorTheme c) -> c.name.equals("Vita 3D"));
        service.deleteColorTheme(a);
        // The renamed theme must be gone from the list.
        until(() -> service.getColorThemes(0, 200), (List<ColorTheme> l) -> l.stream().noneMatch(c -> c.name.equals("Vita 3D")));
    }

    @Test
    public void typesProsthesis() throws Exception {
        // Checked below by name and by price, which starts at 100 here.
        TypeProsthesis a = TypesProsthesisDataSource.getInstance().createTypeProsthesis(new TypeProsthesis(null, "Bridge", 100, -16776961, 0, 0, 1, 1));
        bind();
        service.setTypeProsthesisListener(new TypeProsthesisListener.Stub() {
            public void onTypeProsthesisLoaded(TypeProsthesis t) { answers.add(t); }
            public void onTypesProsthesisLoaded(Bundle b) { }
            public void onSortedTypesProsthesisLoaded(List<TypeProsthesis> l) { answers.add(l); }
        });
        assertEquals("Bridge", this.<TypeProsthesis>until(() -> service.getTypeProsthesis(a._id), t -> true).name);
        service.addTypeProsthesis(new TypeProsthesis(null, "Veneer", 50, -16776961, 0, 0, 1, 1));
        // A match by name, so other stored types do not matter.
        until(() -> service.getTypesProsthesis(0, 200), (List<TypeProsthesis> l) -> l.stream().anyMatch(t -> t.name.equals("Veneer")));
        a.price = 120;
        service.updateTypeProsthesis(a);
        // The update only counts once the service answers with the new price, 120.
        until(() -> service.getTypeProsthesis(a._id), (TypeProsthesis t) -> t.price == 120);
        service.deleteTypeProsthesis(a);
        // Matches on the original name Bridge. The update changed only the price, so the deleted
        // record still has that name.
        until(() -> service.getTypesProsthesis(0, 200), (List<TypeProsthesis> l) -> l.stream().noneMatch(t -> t.name.equals("Bridge")));
    }

    @Test
    public void elementsProsthesis() throws Exception {
        // The seeded element is priced 10 and later updated to 15.
        ElementProsthesis a = ElementsProsthesisDataSource.getInstance().createElementProsthesis(new ElementProsthesis(null, "Pin", 10, 1));
        bind();
        service.setElementProsthesisListener(new ElementProsthesisListener.Stub() {
            public void onElementProsthesisLoaded(ElementProsthesis e) { answers.add(e); }
            public void onElementsProsthesisLoaded(Bundle b) { }
            public void onSortedElementsProsthesisLoaded(List<ElementProsthesis> l) { answers.add(l); }
        });
        assertEquals("Pin", this.<ElementProsthesis>until(() -> service.getElementProsthesis(a._id), e -> true).name);
        service.addElementProsthesis(new ElementProsthesis(null, "Clasp", 20, 1));
        until(() -> service.getElementsProsthesis(0, 200), (List<ElementProsthesis> l) -> l.size() == 2);
        a.price = 15;
        service.updateElementProsthesis(a);
        until(() -> service.getElementProsthesis(a._id), (ElementProsthesis e) -> e.price == 15);
        service.deleteElementProsthesis(a);
        // Only Clasp may remain, which shows the delete hit the seeded element.
        until(() -> service.getElementsProsthesis(0, 200), (List<ElementProsthesis> l) -> l.size() == 1 && l.get(0).name.equals("Clasp"));
    }

    @Test
    public void riseElements() throws Exception {
        // Percent starts at 20 here and is updated to 30 below.
        RiseElement a = RiseElementsDataSource.getInstance().createRiseElement(new RiseElement(null, "Urgent", "1", "", 20, 1));
        bind();
        service.setRiseElementListener(new RiseElementListener.Stub() {
            public void onRiseElementLoaded(RiseElement r) { answers.add(r); }
            public void onRiseElementsLoaded(Bundle b) { }
            public void onSortedRiseElementsLoaded(List<RiseElement> l) { answers.add(l); }
        });
        assertEquals("Urgent", this.<RiseElement>until(() -> service.getRiseElement(a._id), r -> true).name);
        service.addRiseElement(new RiseElement(null, "Night", "1", "", 10, 1));
        until(() -> service.getRiseElements(0, 200), (List<RiseElement> l) -> l.size() == 2);
        a.percent = 30;
        service.updateRiseElement(a);
        until(() -> service.getRiseElement(a._id), (RiseElement r) -> r.percent == 30);
        service.deleteRiseElement(a);
        // Only Night may remain after Urgent is deleted.
        until(() -> service.getRiseElements(0, 200), (List<RiseElement> l) -> l.size() == 1 && l.get(0).name.equals("Night"));
    }

    @Test
    public void pricesForDoctors() throws Exception {
        // Both prices below use owner "5" and keys built from this type prefix, which matches what
        // getPrices(0, 200, "5", type) asks for.
        String type = PricesManager.TYPE_TYPE_PROSTHESIS;
        Price a = PricesDataSource.getInstance().createPrice(new Price(null, "5", type + "1", 80, 1));
        bind();
        service.setPriceListener(new PriceListener.Stub() {
            public void onPriceLoaded(Price p) { answers.add(p); }
            public void onPricesLoaded(Bundle b) { }
            public void onSortedPricesLoaded(List<Price> l) { answers.add(l); }
        });
        // The three-argument assertEquals compares newPrice as a double within 0.001.
        assertEquals(80, this.<Price>until(() -> service.getPrice(a._id), p -> true).newPrice, 0.001);
        service.addPrice(new Price(null, "5", type + "2", 60, 1));
        until(() -> service.getPrices(0, 200, "5", type), (List<Price> l) -> l.size() == 2);
        a.newPrice = 90;
        service.updatePrice(a);
        // Comparing with == is exact here because 90 is a whole number, which a floating-point
        // value holds exactly.
        until(() -> service.getPrice(a._id), (Price p) -> p.newPrice == 90);
        service.deletePrice(a);
        // The remaining price must be the added one, 60.
        until(() -> service.getPrices(0, 200, "5", type), (List<Price> l) -> l.size() == 1 && l.get(0).newPrice == 60);
    }

    @Test
    public void pricesForTechnicians() throws Exception {
        // Same scheme as the doctors' prices, but with owner "7" and getPricesForTechnician.
        String type = PricesManager.TYPE_TYPE_PROSTHESIS;
        PriceForTechnician a = PricesForTechniciansDataSource.getInstance().createPrice(new PriceForTechnician(null, "7", type + "1", 40, 1));
        bind();
        service.setPricesForTechniciansListener(new PricesForTechniciansListener.Stub() {
            public void onPriceLoaded(PriceForTechnician p) { answers.add(p); }
            public void onPricesLoaded(Bundle b) { }
            public void onSortedPricesLoaded(List<PriceForTechnician> l) { answers.add(l); }
        });
        // The first answer is accepted, and its price must be the seeded 40.
        assertEquals(40, this.<PriceForTechnician>until(() -> service.getPriceForTechnician(a._id), p -> true).newPrice, 0.001);
        service.addPriceForTechnician(new PriceForTechnician(null, "7", type + "2", 30, 1));
        until(() -> service.getPricesForTechnician(0, 200, "7", type), (List<PriceForTechnician> l) -> l.size() == 2);
        a.newPrice = 45;
        service.updatePriceForTechnician(a);
        until(() -> service.getPriceForTechnician(a._id), (PriceForTechnician p) -> p.newPrice == 45);
        service.deletePriceForTechnician(a);
        // Only the added price, 30, may remain.
        until(() -> service.getPricesForTechnician(0, 200, "7", type), (List<PriceForTechnician> l) -> l.size() == 1 && l.get(0).newPrice == 30);
    }

    @Test
    public void params() throws Exception {
        // Params are keyed by name rather than by generated id, so the asks and the delete below
        // pass that key.
        ParamsDataSource.getInstance().createParam(new Param("startDate", "1", 1, 1));
        bind();
        service.setParamListener(new ParamListener.Stub() {
            public void onParamLoaded(Param p) { answers.add(p); }
            // onParamsLoaded carries the whole set as a serializable map in the bundle under
            // GET_PARAMS, and that map is what until() checks.
            public void onParamsLoaded(Bundle b) { answers.add(b.getSerializable(ParamsManager.GET_PARAMS)); }
        });
        assertEquals("1", this.<Param>until(() -> service.getParam("startDate"), p -> true).value);
        service.addParam(new Param("endDate", "2", 1, 1));
        // Passes once the added key is in the map.
        until(() -> service.getParams(), (Map<String, Param> m) -> m.containsKey("endDate"));
        service.updateParam(new Param("startDate", "3", 1, 1));
        until(() -> service.getParam("startDate"), (Param p) -> p.value.equals("3"));
        // The delete is given a new Param with the same key, and the check then expects that key
        // gone from the map.
        service.deleteParam(new Param("startDate", "3", 1, 1));
        until(() -> service.getParams(), (Map<String, Param> m) -> !m.containsKey("startDate"));
    }

    /** The interface asks the details manager for one order only: getDetailTest answers with the stored order. */
    @Test
    public void details() throws Exception {
        // The two dates are stored as millisecond strings one day (86400000 ms) and two days ahead
        // of now.
        Detail a = DetailsDataSource.getInstance().createOrder(new Detail(null, "11 12", "A1", "", "", String.valueOf(System.currentTimeMillis() + 86400000L),
                String.valueOf(System.currentTimeMillis() + 2 * 86400000L), 1, 1, 0, "1", "Doe", "1", 40, "",
                "", "", "", "", "", 0, 300, 1, 0, "1", 0, 100, 0, 0, 0));
        bind();
        service.setDetailListener(new DetailListener.Stub() {
            public void onDetailLoaded(Detail d) { answers.add(d); }
            public void onDetailsLoaded(Bundle b) { }
            public void onSortedDetailsLoaded(List<Detail> l) { answers.add(l); }
        });
        // getDetailTest takes the whole stored Detail rather than an id, and the answer must carry
        // the patient's surname.
        assertEquals("Doe", this.<Detail>until(() -> service.getDetailTest(a), d -> true).patientSoname);
    }
}
