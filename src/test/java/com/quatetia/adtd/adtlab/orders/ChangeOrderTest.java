/*
 * Robolectric tests of changing an existing order from its details screen. open() walks from the
 * main menu through the orders list to the order. It keeps the orders list in a field so that a
 * test can later check the list. drawer() runs a menu item of the details screen's navigation
 * drawer. The tests cover editing teeth and patient, deleting, and changing the price, and each
 * reads the stored order back through DetailsDataSource.
 */
package com.quatetia.adtd.adtlab.orders;

import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.Spinner;

import com.quatetia.adtd.adtlab.AppHost;
import com.quatetia.adtd.adtlab.AppTest;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.DetailDetailsActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailEditActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailEditTabsActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailTabsActivity;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ColorsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Color;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ChangeOrderTest extends AppTest {

    /**
     * This field is set by open() and read by the delete test, which polls this list after the
     * details screen closes.
     */
    private DetailTabsActivity orders;

    /** The order's screen, opened from the orders list; its drawer offers the changes. */
    private DetailDetailsActivity open(Detail order) {
        MainMenuActivity menu = Lab.signedIn();
        Lab.tap(menu, "Orders");
        orders = Lab.next(menu);
        Lab.tap(orders, "№" + order._id);
        return Lab.next(orders);
    }

    private static void drawer(DetailDetailsActivity shown, int item) {
        ((NavigationView) shown.findViewById(R.id.detail_details_nav_view)).getMenu().performIdentifierAction(item, 0);
        Lab.settle();
    }

    @Test
    public void editTeethAndPatientKeepsTheColourAndShowsTheNewPrice() throws Exception {
        // Type 1 is given a price of 100, so after editing its price is the number of teeth × 100.
        TypeProsthesis ceramic = TypesProsthesisDataSource.getInstance().getTypeProsthesisById("1");
        ceramic.price = 100;
        TypesProsthesisDataSource.getInstance().updateTypeProsthesis(ceramic);
        // a shade of the second shade guide
        Color shade = ColorsDataSource.getInstance().getColorsByColorThemeId("2").get(3);
        Detail order = Lab.order(Lab.doctor("Smith"), Lab.teeth("1", 11, 12), 200, System.currentTimeMillis());
        order.colorTeeth = shade._id;
        // The colour is stored on the order before it is opened, so that the edit form's spinner
        // can be checked for preselecting it.
        DetailsDataSource.getInstance().updateDetail(order, true);
        DetailDetailsActivity shown = open(order);
        drawer(shown, R.id.edit_detail);
        DetailEditTabsActivity edit = Lab.nextForResult(shown);
        Spinner colour = edit.findViewById(R.id.v2_detail_add_fragment_step3_color_spinner);
        assertEquals(shade._id, ((Color) colour.getSelectedItem())._id);

        // the types tab: a tap on the type opens the tooth chart, where tooth 21 is added
        Lab.tap(edit, "Metal ceramic");
        // The tooth chart opens for a result. Returning it after tooth 21 is added brings three
        // teeth of the type back to the edit form.
        DetailEditActivity teeth = Lab.nextForResult(edit);
        Lab.tap(teeth, "Metal ceramic");
        Lab.tooth(teeth.findViewById(R.id.v2_detail_add_fragment_step1_teethView), 21);
        Lab.tooth(teeth.findViewById(R.id.v2_detail_add_fragment_step1_teethView), 0);
        Lab.tapDialog("Next step");
        Lab.returnResult(edit, teeth);
        ((EditText) edit.findViewById(R.id.v2_detail_add_fragment_step3_patientSoname)).setText("Jones");
        edit.findViewById(R.id.v2_detail_add_fragment_done).performClick();
        Lab.settle();

        // the order's screen that was open is brought back with the edit, so Back leaves no stale copy
        DetailDetailsActivity after = Lab.next(edit, shown);
        assertSame(shown, after);
        String screen = AppHost.screenText(after);
        assertTrue(screen, screen.contains("Metal ceramic - 3 pcs"));
        // 300.00 is three teeth at the type price of 100. The original price of 200 is not kept.
        assertTrue(screen, screen.contains("Price\n300.00 UAH"));
        Detail saved = DetailsDataSource.getInstance().getDetailById(order._id);
        assertEquals("Jones", saved.patientSoname);
        assertEquals(shade._id, saved.colorTeeth);
    }

    @Test
    public void deleteAnUnsentOrderAfterConfirming() {
        Detail order = Lab.order(Lab.doctor("Smith"), Lab.teeth("1", 11), 100, System.currentTimeMillis());
        DetailDetailsActivity shown = open(order);
        drawer(shown, R.id.delete_detail);
        Lab.tapDialog("OK");

        assertTrue(shown.isFinishing());
        // The deleted order stays in the store with visible set to 0. The orders list is polled
        // until its number disappears.
        assertEquals(0, DetailsDataSource.getInstance().getDetailById(order._id).visible);
        Lab.until(() -> !Lab.text(orders.findViewById(R.id.v2_details_doctor_list_fragment_rv)).contains("№" + order._id));
    }

    @Test
    public void changePriceTakesOnlyANumberAboveZero() {
        Detail order = Lab.order(Lab.doctor("Smith"), Lab.teeth("1", 11), 100, System.currentTimeMillis());
        DetailDetailsActivity shown = open(order);
        drawer(shown, R.id.change_price);
        // A price of 0 is refused: the screen stays open and the stored price stays 100. 120 is
        // accepted, stored, and the screen finishes.
        Lab.dialogEditText().setText("0");
        Lab.tapDialog("OK");
        assertFalse(shown.isFinishing());
        assertEquals(100, DetailsDataSource.getInstance().getDetailById(order._id).endPrice, 0.001);

        drawer(shown, R.id.change_price);
        Lab.dialogEditText().setText("120");
        Lab.tapDialog("OK");
        assertTrue(shown.isFinishing());
        assertEquals(120, DetailsDataSource.getInstance().getDetailById(order._id).endPrice, 0.001);
    }
}
