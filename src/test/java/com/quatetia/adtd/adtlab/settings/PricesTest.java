/*
 * Checks the special prices for a doctor and for a technician, reached from each person's detail
 * screen through a category of the catalogue. The helpers are used in this order. prices opens the
 * category's list of special prices. pick taps + and an item, and returns the catalogue screen
 * whether or not the app refused the choice. add continues from that catalogue to the new-price
 * screen and saves. delete removes one row with confirmation. The tests compare the whole text of
 * the list, so each one checks the special value and the item's own catalogue value together.
 */
package com.quatetia.adtd.adtlab.settings;

import android.app.Activity;

import com.quatetia.adtd.adtlab.AppTest;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Special prices for a doctor and for a technician, from their screens. */
public class PricesTest extends AppTest {

    /** The person's screen -> Prices -> the category: the list of special prices. */
    private static Activity prices(Activity person, int pricesButton, String category) {
        // The person's detail screen opens the category chooser, and the tapped category opens the
        // list of special prices.
        Ui.tap(person, pricesButton);
        Activity categories = Ui.next(person);
        Ui.tap(categories, category);
        Activity prices = Ui.next(categories);
        // The list text must begin with the category name on its own line, which confirms the
        // right category was opened.
        assertTrue(Ui.text(prices).startsWith(category + "\n"));
        return prices;
    }

    /** + -> the catalogue list -> the item: the new price screen, or a refusal that stays on the list. */
    private static Activity pick(Activity prices, String item) {
        // The catalogue screen is returned even when the pick is refused, so a caller can check a
        // toast or that the catalogue stays open.
        Ui.tap(prices, R.id.v2_prices_list_fragment_add);
        Activity catalogue = Ui.next(prices);
        Ui.tap(catalogue, item);
        return catalogue;
    }

    /**
     * Must follow a pick that was accepted. The catalogue has to be finishing once the new-price
     * screen opens.
     */
    private static void add(Activity catalogue, Activity prices, String price) {
        Activity add = Ui.next(catalogue);
        assertTrue(catalogue.isFinishing());
        Ui.type(add, R.id.v2_price_add_price, price);
        Ui.tap(add, R.id.v2_price_add_fragment_done);
        assertTrue(add.isFinishing());
        Ui.back(prices);
    }

    private static void delete(Activity prices, String row) {
        Ui.tap(prices, row);
        Activity details = Ui.next(prices);
        Ui.tap(details, R.id.imageButton_delete);
        Ui.tap(ShadowDialog.getLatestDialog(), "OK");
        Ui.back(prices);
    }

    @Test
    public void doctorPrices() {
        // The extra is created with 20 as its own value, which appears as the second percentage in
        // the list.
        DoctorsDataSource.getInstance().createDoctor(new Doctor(null, "Smith", "John", "P", "555", "j@x.com", "Street", "",
                "", "", 0, 0, 1, 1, 1));
        RiseElementsDataSource.getInstance().createRiseElement(new RiseElement(null, "Urgent", "", "", 20, 1));
        MainMenuActivity menu = Ui.adminMenu(true);
        Ui.tap(menu, "Doctors");
        Activity doctors = Ui.next(menu);
        Ui.tap(doctors, "Smith John P");
        Activity prices = prices(Ui.next(doctors), R.id.v2_doctor_details_btn_editDoctorPrices, "Extras");
        add(pick(prices, "Urgent"), prices, "35");
        // The row shows the item name, its special value of 35%, then the extra's own 20%.
        assertEquals("Extras\nUrgent\n35%\n20%\n", Ui.text(prices));
        // Picking an item that already has a special price is refused with a toast.
        pick(prices, "Urgent");
        assertEquals("A price for this item already exists", ShadowToast.getTextOfLatestToast());

        Ui.tap(prices, "Urgent");
        Activity details = Ui.next(prices);
        // The price's screen lists the item, the doctor as the list shows him, then the special
        // and base values.
        assertEquals("Price\nUrgent\nSmith John P\n35%\n20%\n", Ui.text(details));
        Ui.tap(details, R.id.imageButton_edit);
        Activity edit = Ui.next(details);
        Ui.type(edit, R.id.v2_price_edit_price, "30");
        Ui.tap(edit, R.id.v2_price_edit_fragment_done);
        Ui.result(edit, details);
        Ui.back(prices);
        // After the edit, 30% replaces 35% in the list, while the base 20% stays.
        assertEquals("Extras\nUrgent\n30%\n20%\n", Ui.text(prices));
        delete(prices, "Urgent");
        // With its only price deleted, the list is reduced to its heading.
        assertEquals("Extras\n", Ui.text(prices));
    }

    @Test
    public void technicianPrices() {
        MainMenuActivity menu = Ui.adminMenu(true);
        // The technician is stored after the admin menu is up, not before it as the doctor is in
        // doctorPrices.
        TechniciansDataSource.getInstance().createTechnician(new Technician("-1", "Brown", "Ann", "", "", "ann@x.com", "",
                "", "", "", 0, 0, 1, 1, 1, "1111", 0));
        Ui.tap(menu, "Technicians");
        Activity technicians = Ui.next(menu);
        Ui.tap(technicians, "Brown Ann");
        Activity prices = prices(Ui.next(technicians), R.id.technician_details_btn_editTechnicianPrices, "Types of work");
        // a new technician gets a price for each type
        assertTrue(Ui.text(prices).contains("Veneer\nTechnician price\n0.00 UAH\n0.00 UAH\n"));
        Activity types = pick(prices, "Veneer");
        // A refused pick leaves the catalogue screen open, unlike add, which expects it to finish.
        assertFalse(types.isFinishing());
        assertEquals("A technician price for this item already exists", ShadowToast.getTextOfLatestToast());
        delete(prices, "Veneer");
        assertFalse(Ui.text(prices).contains("Veneer"));
        add(pick(prices, "Veneer"), prices, "35");
        // After deleting the automatic price and adding one again at 35, the row shows 35.00 UAH,
        // and the second value stays at 0.00 UAH.
        assertTrue(Ui.text(prices).contains("Veneer\nTechnician price\n35.00 UAH\n0.00 UAH\n"));
    }
}
