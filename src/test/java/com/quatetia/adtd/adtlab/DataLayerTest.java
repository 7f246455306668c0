/*
 * Checks the app's storage, one record kind at a time. Each test creates a record through its data
 * source singleton, updates a field and reads it back. It then counts rows through the matching
 * content provider URI before and after deletion. Through AppTest, each test starts on fresh
 * storage paths and ends with the singletons dropped, so the counts expect empty tables, except
 * the prosthesis types, which are counted relative to their starting size. The last test checks
 * that period sums in both order tables include an order due at the very start of the day.
 */
package com.quatetia.adtd.adtlab;

import android.database.Cursor;
import android.net.Uri;

import com.quatetia.adtd.adtlab.appCore.contentProviders.CadCamsContentProvider;
import com.quatetia.adtd.adtlab.appCore.contentProviders.CastsContentProvider;
import com.quatetia.adtd.adtlab.appCore.contentProviders.ColorsContentProvider;
import com.quatetia.adtd.adtlab.appCore.contentProviders.DetailsContentProvider;
import com.quatetia.adtd.adtlab.appCore.contentProviders.DoctorsContentProvider;
import com.quatetia.adtd.adtlab.appCore.contentProviders.ElementsProsthesisContentProvider;
import com.quatetia.adtd.adtlab.appCore.contentProviders.ParamContentProvider;
import com.quatetia.adtd.adtlab.appCore.contentProviders.PricesContentProvider;
import com.quatetia.adtd.adtlab.appCore.contentProviders.PricesForTechniciansContentProvider;
import com.quatetia.adtd.adtlab.appCore.contentProviders.RiseElementsContentProvider;
import com.quatetia.adtd.adtlab.appCore.contentProviders.TechniciansContentProvider;
import com.quatetia.adtd.adtlab.appCore.contentProviders.TypeProsthesisContentProvider;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CAD_CAMsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CastsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ColorsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ParamsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;
import com.quatetia.adtd.adtlab.appCore.models.Cast;
import com.quatetia.adtd.adtlab.appCore.models.Color;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.Param;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Each kind of record is stored, read, updated and deleted through its data source and content provider. */
public class DataLayerTest extends AppTest {

    /**
     * Queries through the application's ContentResolver with no projection or sort, counts the
     * returned rows and closes the cursor. A null where counts every row the provider returns for
     * that URI.
     */
    private static int rows(Uri uri, String where, String... args) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, where, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void doctors() {
        DoctorsDataSource ds = DoctorsDataSource.getInstance();
        // The id is passed as null, and the test takes _id from the returned Doctor for the
        // lookups below.
        Doctor d = ds.createDoctor(new Doctor(null, "Smith", "John", "P", "555", "j@x.com", "Street", "", "", "", 0, 0, 1, 1, 1));
        assertEquals("Smith", ds.getDoctorById(d._id).soname);
        d.phone = "777";
        ds.updateDoctor(d);
        assertEquals("777", ds.getDoctorById(d._id).phone);
        // The provider sees the same row as the data source among the visible rows.
        assertEquals(1, rows(DoctorsContentProvider.CONTENT_URI, "visible = 1"));
        ds.deleteDoctor(d);
        assertEquals(0, ds.getDoctors().size());
        // This count is filtered by visible = 1, so after deletion it only shows that no visible
        // doctor remains.
        assertEquals(0, rows(DoctorsContentProvider.CONTENT_URI, "visible = 1"));
    }

    @Test
    public void technicians() {
        TechniciansDataSource ds = TechniciansDataSource.getInstance();
        // The technician is filled field by field instead of through the long constructor. The
        // result of createTechnician is reassigned, so t carries the stored _id.
        Technician t = new Technician();
        t.soname = "Brown";
        t.name = "Ann";
        t.email = "ann@x.com";
        t.password = "secret";
        t = ds.createTechnician(t);
        assertEquals("Brown", ds.getTechnicianById(t._id).soname);
        t.phone = "123";
        ds.updateTechnician(t);
        assertEquals("123", ds.getTechnicianById(t._id).phone);
        assertEquals(1, rows(TechniciansContentProvider.CONTENT_URI, "visible = 1"));
        ds.deleteTechnician(t);
        assertEquals(0, ds.getTechnicians().size());
    }

    @Test
    public void castsAndCadCams() {
        CastsDataSource casts = CastsDataSource.getInstance();
        // Casts and CAD/CAM labs run the same create, update, count and delete cycle, and each
        // list must be empty at the end.
        Cast c = casts.createCast(new Cast(null, "Green", "Lab", "", "1", "c@x.com", "", "", "", 1, 1, 0));
        c.address = "Road 1";
        casts.updateCast(c);
        assertEquals("Road 1", casts.getCastById(c._id).address);
        assertEquals(1, rows(CastsContentProvider.CONTENT_URI, "visible = 1"));
        casts.deleteCast(c);
        assertEquals(0, casts.getAllCasts().size());

        CAD_CAMsDataSource cadCams = CAD_CAMsDataSource.getInstance();
        CAD_CAM m = cadCams.createCAD_CAM(new CAD_CAM(null, "Mill", "2", "m@x.com", "", "", 1, 1, 0));
        m.phone = "22";
        cadCams.updateCAD_CAM(m);
        assertEquals("22", cadCams.getCAD_CAMById(m._id).phone);
        assertEquals(1, rows(CadCamsContentProvider.CONTENT_URI, "visible = 1"));
        cadCams.deleteCAD_CAM(m);
        assertEquals(0, cadCams.getCAD_CAMs().size());
    }

    @Test
    public void catalogue() {
        TypesProsthesisDataSource types = TypesProsthesisDataSource.getInstance();
        // The types table is counted before inserting, so the asserts below hold whatever the
        // fresh install already holds.
        int seeded = types.getTypesProsthesis().size();
        TypeProsthesis t = types.createTypeProsthesis(new TypeProsthesis(null, "Bridge", 100, -16776961, 0, 0, 1, 1));
        t.price = 120;
        types.updateTypeProsthesis(t);
        // The price is read back and compared as a double with a 0.001 tolerance.
        assertEquals(120, types.getTypeProsthesisById(t._id).price, 0.001);
        // Counted with no selection, unlike the visible = 1 counts in the other tests.
        assertEquals(seeded + 1, rows(TypeProsthesisContentProvider.CONTENT_URI, null));
        types.deleteTypeProsthesis(t);
        assertEquals(seeded, types.getTypesProsthesis().size());

        ElementsProsthesisDataSource elements = ElementsProsthesisDataSource.getInstance();
        ElementProsthesis e = elements.createElementProsthesis(new ElementProsthesis(null, "Pin", 10, 1));
        e.price = 15;
        elements.updateElementProsthesis(e);
        assertEquals(15, elements.getElementProsthesisById(e._id).price, 0.001);
        // The element and rise tables start empty here, so their counts are absolute.
        assertEquals(1, rows(ElementsProsthesisContentProvider.CONTENT_URI, null));
        elements.deleteElementProsthesis(e);
        assertEquals(0, elements.getElementsProsthesisList().size());

        RiseElementsDataSource rises = RiseElementsDataSource.getInstance();
        RiseElement r = rises.createRiseElement(new RiseElement(null, "Urgent", "1", "", 20, 1));
        r.percent = 30;
        rises.updateRiseElement(r);
        assertEquals(30, rises.getRiseElementById(r._id).percent);
        assertEquals(1, rows(RiseElementsContentProvider.CONTENT_URI, null));
        rises.deleteRiseElement(r);
        assertEquals(0, rises.getRiseElementsList().size());
    }

    @Test
    public void prices() {
        PricesDataSource prices = PricesDataSource.getInstance();
        // A price is keyed by doctor "5" and object "1", and it is read back by that pair rather
        // than by _id.
        Price p = prices.createPrice(new Price(null, "5", "1", 80, 1));
        p.newPrice = 90;
        prices.updatePrice(p);
        assertEquals(90, prices.getPriceByDoctorVsObject("5", "1").newPrice, 0.001);
        // Counted by doctorId with a bound argument; deletion must bring that count back to zero.
        assertEquals(1, rows(PricesContentProvider.CONTENT_URI, "doctorId = ?", "5"));
        prices.deletePrice(p);
        assertEquals(0, rows(PricesContentProvider.CONTENT_URI, "doctorId = ?", "5"));

        PricesForTechniciansDataSource techPrices = PricesForTechniciansDataSource.getInstance();
        // Technician prices use their own data source and provider, and they are looked up by _id.
        PriceForTechnician tp = techPrices.createPrice(new PriceForTechnician(null, "7", "1", 40, 1));
        tp.newPrice = 45;
        techPrices.updatePrice(tp);
        assertEquals(45, techPrices.getPriceById(tp._id).newPrice, 0.001);
        assertEquals(1, rows(PricesForTechniciansContentProvider.CONTENT_URI, "_id = ?", tp._id));
        techPrices.deletePrice(tp);
        assertEquals(0, rows(PricesForTechniciansContentProvider.CONTENT_URI, "_id = ?", tp._id));
    }

    @Test
    public void colorsAndParams() {
        ColorsDataSource colors = ColorsDataSource.getInstance();
        Color c = colors.createColor(new Color(null, "1", "Z9", 1));
        c.color_name = "Z10";
        colors.updateColor(c);
        // The new color_name must come back both through the model's toString and through the
        // provider's color column.
        assertEquals("Z10", colors.getColorById(c._id).toString());
        assertEquals(1, rows(ColorsContentProvider.CONTENT_URI, "color = ?", "Z10"));
        colors.deleteColor(c);
        assertEquals(0, rows(ColorsContentProvider.CONTENT_URI, "color = ?", "Z10"));

        ParamsDataSource params = ParamsDataSource.getInstance();
        // Update and delete pass fresh Param objects with the same key, so the _key value alone
        // must identify the row.
        params.createParam(new Param("startDate", "1", 1, 1));
        params.updateParam(new Param("startDate", "2", 1, 1));
        assertEquals("2", params.getParamByKey("startDate").value);
        params.deleteParam(new Param("startDate", "2", 1, 1));
        assertEquals(0, rows(ParamContentProvider.CONTENT_URI, "_key = ?", "startDate"));
    }

    @Test
    public void orders() {
        DetailsDataSource ds = DetailsDataSource.getInstance();
        // Both dates are millisecond strings in the future, one day (86400000 ms) and two days
        // ahead.
        Detail d = new Detail(null, "11 12", "A1", "", "", String.valueOf(System.currentTimeMillis() + 86400000L),
                String.valueOf(System.currentTimeMillis() + 2 * 86400000L), 1, 1, 0, "1", "Doe", "1", 40, "",
                "", "", "", "", "", 0, 300, 1, 0, "1", 0, 100, 0, 0, 0);
        d = ds.createOrder(d);
        assertEquals("Doe", ds.getDetailById(d._id).patientSoname);
        d.endPrice = 350;
        ds.updateDetail(d, false);
        assertEquals(350, ds.getDetailById(d._id).endPrice, 0.001);
        assertEquals(1, rows(DetailsContentProvider.CONTENT_URI, "visible = 1"));
        // Even deletion through deleteDetailWithoutUpdateCash must leave no active orders.
        ds.deleteDetailWithoutUpdateCash(d);
        assertEquals(0, ds.getOrdersActive().size());
    }

    @Test
    public void periodSumsCountAnOrderDueAtMidnightOfTheFirstDay() {
        // The due dates are set to today's local midnight in milliseconds, the first instant of
        // the day.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        String midnight = String.valueOf(day.getTimeInMillis());
        DetailsDataSource.getInstance().createOrder(new Detail(null, "11 12", "A1", "", "", midnight, midnight, 1, 1, 0,
                "1", "Doe", "1", 40, "", "", "", "", "", "", 0, 300, 1, 0, "1", 0, 100, 0, 0, 0));
        // An order of the same shape with price 200 goes into the table of orders awaiting
        // confirmation, so each sum can only match its own table's order.
        TempDetailsForConfirmingDataSource.getInstance().createOrder(new Detail(null, "21", "A1", "", "", midnight, midnight,
                1, 1, 0, "1", "Roe", "1", 40, "", "", "", "", "", "", 0, 200, 1, 0, "1", 0, 100, 0, 0, 0));
        // noon lies 12 h and 345 ms after midnight, for example 1,000,000 becomes 44,200,345. A
        // period from noon to noon holds only if the sum widens the bounds to the whole day and
        // includes the 00:00 due time.
        long noon = day.getTimeInMillis() + 12 * 3600000L + 345;
        assertEquals(300, DetailsDataSource.getInstance().getSumPricesForPeriod(noon, noon), 0.001);
        assertEquals(200, TempDetailsForConfirmingDataSource.getInstance().getSumPricesForPeriod(noon, noon), 0.001);
    }
}
