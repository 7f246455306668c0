/*
 * Robolectric tests of adding an order. Some tests take the full path from the orders screen,
 * through the type picker and the tooth chart, to the form. Others open DetailAddTabsActivity
 * directly with the teeth, the "Step1" page and a doctor as extras. The tests then read the saved
 * order with id "1", so each relies on a store where the first saved order gets that id. Prices,
 * the demo limit, age validation and a fitting date chosen after recreating the activity are
 * checked against the saved Detail.
 */
package com.quatetia.adtd.adtlab.orders;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.quatetia.adtd.adtlab.AppHost;
import com.quatetia.adtd.adtlab.AppTest;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.calendar.CalendarActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailAddActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailAddTabsActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailTabsActivity;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.activity.typeProsthesis.TypeProsthesisEditActivity;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.customViews.multiSelectSpinner.MultiSpinner;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddOrderTest extends AppTest {

    /** The form as the type and teeth step opens it for the doctor's screen: teeth chosen, doctor fixed. */
    private static DetailAddTabsActivity form(String teeth, Doctor doctor) {
        return formController(teeth, doctor).get();
    }

    /**
     * The controller is returned instead of the activity so that a test can recreate the form.
     * form() uses this method too and only takes the activity.
     */
    private static ActivityController<DetailAddTabsActivity> formController(String teeth, Doctor doctor) {
        // The sign-in comes before the form is built, because the form reads the current
        // technician from the preferences, as the price test does later with
        // getCurrentTechnicianID.
        Lab.signedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailAddTabsActivity.class)
                .putExtra("teeth", teeth).putExtra("page", "Step1").putExtra("doctor", doctor);
        // setup() takes the activity through its creation lifecycle to resumed, and settle then
        // lets the queued work finish before the test touches views.
        ActivityController<DetailAddTabsActivity> controller = Robolectric.buildActivity(DetailAddTabsActivity.class, intent).setup();
        Lab.settle();
        return controller;
    }

    /** Picks the 20th in the calendar as the fitting date and saves the order. */
    private static void fitOnThe20thAndSave(DetailAddTabsActivity form) {
        form.findViewById(R.id.v2_detail_add_fragment_step3_fittingDate).performClick();
        // The calendar is opened for a result. Lab.returnResult hands that result back to the
        // form, which is how the chosen day reaches the fitting-date field before done is clicked.
        CalendarActivity calendar = Lab.nextForResult(form);
        Lab.tap(calendar.findViewById(R.id.v2_month_view_calendar_grid), "20");
        calendar.findViewById(R.id.v2_month_view_calendar_fragment_btnOk).performClick();
        Lab.returnResult(form, calendar);
        form.findViewById(R.id.v2_detail_add_fragment_done).performClick();
        Lab.settle();
    }

    @Test
    public void addOrderFromTheOrdersScreen() {
        Lab.doctor("Smith");
        MainMenuActivity menu = Lab.signedIn();
        Lab.tap(menu, "Orders");
        DetailTabsActivity orders = Lab.next(menu);
        orders.findViewById(R.id.v2_details_doctor_list_tab_add).performClick();
        DetailAddActivity add = Lab.next(orders);

        // a type among the first three without a price asks for its price first
        Lab.tap(add, "Metal ceramic");
        // The type has no price yet, so tapping it asks for one instead of opening the tooth
        // chart. The price editor is opened for a result, and returning 100 from it gives the type
        // its price.
        assertTrue(Lab.dialog().contains("Set a price for this type of work first."));
        Lab.tapDialog("Add");
        TypeProsthesisEditActivity price = Lab.nextForResult(add);
        ((EditText) price.findViewById(R.id.v2_typeProsthesis_edit_price)).setText("100");
        price.findViewById(R.id.v2_type_prosthesis_edit_fragment_done).performClick();
        Lab.returnResult(add, price);

        // The same type is tapped again now that it has a price, and the teeth are marked on the
        // chart. The dialog that offers the next step appears after the last Lab.tooth call.
        Lab.tap(add, "Metal ceramic");
        Lab.tooth(add.findViewById(R.id.v2_detail_add_fragment_step1_teethView), 11);
        Lab.tooth(add.findViewById(R.id.v2_detail_add_fragment_step1_teethView), 12);
        Lab.tooth(add.findViewById(R.id.v2_detail_add_fragment_step1_teethView), 0);
        Lab.tapDialog("Next step");
        DetailAddTabsActivity form = Lab.next(add);
        assertTrue(AppHost.screenText(form).contains("Metal ceramic"));
        // metal ceramic needs a cast, not a CAD/CAM
        assertEquals(View.VISIBLE, form.findViewById(R.id.v2_detail_add_fragment_step3_spinnerCastOption).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.v2_detail_add_fragment_step3_spinnerCadCamOption).getVisibility());

        ((Spinner) form.findViewById(R.id.v2_detail_add_fragment_step3_doctor_spinner)).setSelection(1);
        ((EditText) form.findViewById(R.id.v2_detail_add_fragment_step3_patientSoname)).setText("Jones");
        fitOnThe20thAndSave(form);

        assertTrue(form.isFinishing());
        Detail saved = DetailsDataSource.getInstance().getDetailById("1");
        // 200 is two teeth, 11 and 12, at the price of 100 set in the editor above.
        assertEquals(200.0, saved.endPrice, 0.001);
        assertEquals("Jones", saved.patientSoname);
        Calendar fitting = Calendar.getInstance();
        // The fitting date is kept as epoch milliseconds in a string, so it is parsed back to a
        // Calendar to check the day. isFirstDate 1 marks that a date was set.
        fitting.setTimeInMillis(Long.parseLong(saved.firstDate));
        assertEquals(20, fitting.get(Calendar.DAY_OF_MONTH));
        assertEquals(1, saved.isFirstDate);
        View list = orders.findViewById(R.id.v2_details_doctor_list_fragment_rv);
        // The orders list refreshes later, so its text is polled until the new row starts with
        // doctor, number, patient, type with count, and the fitting day "20.".
        Lab.until(() -> Lab.text(list).startsWith("Smith John P\n№1\nPatient: Jones\nMetal ceramic - 2 pcs\nFitting\n20."));
    }

    @Test
    public void priceFromDoctorAndTechnicianPricesElementsAndRiseElements() {
        Doctor smith = Lab.doctor("Smith");
        // The pin's catalogue price is 10. The "Urgent" rise element adds 10 % and applies to
        // prosthesis type 1 only.
        ElementProsthesis pin = ElementsProsthesisDataSource.getInstance().createElementProsthesis(new ElementProsthesis(null, "Pin", 10, 1));
        RiseElement urgent = RiseElementsDataSource.getInstance().createRiseElement(new RiseElement(null, "Urgent",
                "{\"typesProsthesis\": [{\"typeProsthesis\": \"1\"}]}", "", 10, 1));
        // Smith's own price of 150 for type 1 replaces the catalogue price of that type for his
        // orders.
        PricesDataSource.getInstance().createPrice(new Price(null, smith._id, "typeProsthesis:1", 150, 1));
        DetailAddTabsActivity form = form(Lab.teeth("1", 11, 12), smith);
        String technician = SharedPreferenceHelper.getCurrentTechnicianID(form);
        // the technician got 20 % of the catalogue prices when he was created: 2 per pin, 2 % for urgent work
        PriceForTechnician technicianPrice = PricesForTechniciansDataSource.getInstance().getPriceByTechnicianVsObject(technician, "typeProsthesis:1");
        // The technician's price for type 1 is raised to 60 so that his total can be told apart
        // from the doctor's.
        technicianPrice.newPrice = 60;
        PricesForTechniciansDataSource.getInstance().updatePrice(technicianPrice);

        // Two pins are picked, while "Urgent" takes no count and is passed null.
        Lab.pick((MultiSpinner) form.findViewById(R.id.v2_detail_add_fragment_step3_multiSpinnerElementsProsthesis), "Pin", "2");
        Lab.pick((MultiSpinner) form.findViewById(R.id.v2_detail_add_fragment_step3_multiSpinnerRiseElements), "Urgent", null);
        form.findViewById(R.id.v2_detail_add_fragment_done).performClick();
        Lab.settle();

        Detail saved = DetailsDataSource.getInstance().getDetailById("1");
        // doctor: 2 teeth x 150 (his price) + 10 % urgent, + 2 pins x 10 (catalogue)
        assertEquals(2 * 150 * 1.1 + 2 * 10, saved.endPrice, 0.001);
        // technician: 2 teeth x 60 + 2 % urgent, + 2 pins x 2, all his prices
        assertEquals(2 * 60 * 1.02 + 2 * 2, saved.endPriceForTechnician, 0.001);
        // Line breaks are dropped before matching, so the test does not depend on how the saved
        // JSON is laid out.
        assertTrue(saved.elementsProsthesis.replace("\n", "").contains("{\"elementProsthesis\": \"" + pin._id + "\",\"count\": \"2\"}"));
        assertTrue(saved.riseElements.contains("\"riseElement\": \"" + urgent._id + "\""));
    }

    @Test
    public void demoRefusesAFifthUnsentOrderForADoctor() {
        Doctor smith = Lab.doctor("Smith");
        // Four unsent orders for Smith fill the demo allowance, so the fifth save below is the one
        // refused.
        for (int i = 0; i < 4; i++) {
            Lab.order(smith, Lab.teeth("1", 11), 100, System.currentTimeMillis());
        }
        DetailAddTabsActivity form = form(Lab.teeth("1", 21), smith);
        form.findViewById(R.id.v2_detail_add_fragment_done).performClick();
        Lab.settle();

        assertTrue(Lab.dialog().contains("Demo limit"));
        Lab.tapDialog("Buy");
        // Tapping "Buy" starts an activity on the app's store page. The count staying at 4 shows
        // that the refused order was not stored.
        Intent buy = shadowOf(form).getNextStartedActivity();
        assertEquals("market://details?id=com.quatetia.adtd.adtlab", buy.getDataString());
        assertEquals(4, DetailsDataSource.getInstance().getActiveOrdersCountForDoctor(smith._id));
    }

    @Test
    public void anAgeThatIsNotANumberCanBeCorrectedAndTheOrderSaved() {
        Doctor smith = Lab.doctor("Smith");
        DetailAddTabsActivity form = form(Lab.teeth("1", 11), smith);
        EditText age = form.findViewById(R.id.v2_detail_add_fragment_step3_age);
        // The letter O in place of a zero makes the age unparseable, so the form stays open
        // instead of finishing.
        age.setText("4O");
        form.findViewById(R.id.v2_detail_add_fragment_done).performClick();
        Lab.settle();
        assertFalse(form.isFinishing());

        // the done button stays usable for the corrected age
        assertTrue(form.findViewById(R.id.v2_detail_add_fragment_done).isEnabled());
        // After the same field is corrected, the next click saves, and the age is stored as the
        // number 40.
        age.setText("40");
        form.findViewById(R.id.v2_detail_add_fragment_done).performClick();
        Lab.settle();
        assertTrue(form.isFinishing());
        assertEquals(40, DetailsDataSource.getInstance().getDetailById("1").patientAge);
    }

    @Test
    public void aFittingDatePickedAfterTheFormIsRotatedIsSaved() {
        ActivityController<DetailAddTabsActivity> controller = formController(Lab.teeth("1", 11), Lab.doctor("Smith"));
        // recreate() rebuilds the activity the way a rotation does, so the form has to be fetched
        // from the controller again. The earlier instance is no longer the one on screen.
        controller.recreate();
        Lab.settle();
        DetailAddTabsActivity form = controller.get();

        fitOnThe20thAndSave(form);

        Detail saved = DetailsDataSource.getInstance().getDetailById("1");
        assertEquals(1, saved.isFirstDate);
        Calendar fitting = Calendar.getInstance();
        fitting.setTimeInMillis(Long.parseLong(saved.firstDate));
        assertEquals(20, fitting.get(Calendar.DAY_OF_MONTH));
    }
}
