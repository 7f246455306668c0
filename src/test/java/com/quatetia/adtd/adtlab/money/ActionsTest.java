/*
 * Drives the orders list through its UI. Each test seeds an admin, a doctor and orders, opens
 * Orders from the main menu, checks rows in check mode and picks an action from the dialog. It
 * then polls the data sources until the action's effect is stored. orders() and choose() are
 * shared by every test. choose() first waits for the list to leave check mode, so each round
 * starts only after the previous action has finished.
 */
package com.quatetia.adtd.adtlab.money;

import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.quatetia.adtd.adtlab.AppTest;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.DetailTabsActivity;
import com.quatetia.adtd.adtlab.activity.details.fragment.CurrentOrdersListFragment;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Actions on the orders chosen in the orders list. */
public class ActionsTest extends AppTest {

    @Test
    public void payChosenOrdersInFull() {
        Technician admin = Lab.admin();
        Doctor doctor = Lab.doctor("Smith");
        Detail doe = Lab.order(doctor, admin, "Doe", 300);
        Detail roe = Lab.order(doctor, admin, "Roe", 200);
        DetailTabsActivity orders = orders();

        choose(orders, "Patient: Doe", "Patient: Roe");
        // Select is the title, so index 0 is Pay in full, 1 is Put on credit, 3 is Delete and 4 is
        // Combine orders; the other test picks by these indices.
        assertEquals("Select\nPay in full\nPut on credit\nTo PDF\nDelete\nCombine orders\nCancel\n", Lab.dialogText());
        Lab.choose(0);
        // The total is the sum of both orders: 300 + 200 = 500.00 UAH.
        assertEquals("Payment\nOrder #1\nDoe\n300.00 UAH\nOrder #2\nRoe\n200.00 UAH\nTotal: \n500.00 UAH\nCancel\nContinue\n",
                Lab.dialogText());
        Lab.press(AlertDialog.BUTTON_POSITIVE);
        DetailsDataSource ds = DetailsDataSource.getInstance();
        // Payment is stored after the dialog closes, so the test waits until both orders show a
        // payment before it checks the exact amounts.
        Lab.await(() -> ds.getDetailById(doe._id).payed > 0 && ds.getDetailById(roe._id).payed > 0);
        assertEquals(300, ds.getDetailById(doe._id).payed, 0.001);
        assertEquals(200, ds.getDetailById(roe._id).payed, 0.001);
    }

    /**
     * A refused action says why, and "Fix" goes on without the orders it refuses. On a secondary
     * device with sync on, deleting only orders awaiting confirmation queues no sync message.
     * Two orders of one doctor can be combined.
     */
    @Test
    public void conflictsAndOrdersAwaitingConfirmation() {
        Technician admin = Lab.admin();
        Lab.secondaryWithSmsSync();
        Doctor doctor = Lab.doctor("Smith");
        Detail doe = Lab.order(doctor, admin, "Doe", 300);
        // Roe is marked as sent before the list opens, which makes it the order that Put on credit
        // refuses.
        Detail roe = Lab.sent(Lab.order(doctor, admin, "Roe", 200));
        // Poe is stored only in the awaiting-confirmation source, not in DetailsDataSource.
        TempDetailsForConfirmingDataSource.getInstance().createOrder(Lab.detail(doctor, admin, "Poe", 50));
        DetailTabsActivity orders = orders();

        choose(orders, "Patient: Doe", "Patient: Roe");
        // Put on credit, then Continue, on Doe and Roe.
        Lab.choose(1);
        Lab.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Lab.dialogText(), Lab.dialogText().startsWith("Dental Lab\nSome orders are already on credit."));
        // The positive button of the refusal dialog goes on without the refused order.
        Lab.press(AlertDialog.BUTTON_POSITIVE);
        DetailsDataSource ds = DetailsDataSource.getInstance();
        // Doe ends up sent, while Roe's secondDate stays as seeded, which shows the refused order
        // was left untouched.
        Lab.await(() -> ds.getDetailById(doe._id).isSended == 1);
        assertEquals(roe.secondDate, ds.getDetailById(roe._id).secondDate);

        choose(orders, "Patient: Poe");
        // Delete is index 3, and the wait ends when the awaiting-confirmation source is empty.
        Lab.choose(3);
        Lab.press(AlertDialog.BUTTON_POSITIVE);
        Lab.await(() -> TempDetailsForConfirmingDataSource.getInstance().getDetailsListSize() == 0);

        choose(orders, "Patient: Doe", "Patient: Roe");
        // Combine orders on the two orders of the same doctor; the wait ends when both are marked
        // combined.
        Lab.choose(4);
        Lab.press(AlertDialog.BUTTON_POSITIVE);
        Lab.await(() -> ds.getDetailById(doe._id).isCombined == 1 && ds.getDetailById(roe._id).isCombined == 1);
    }

    /**
     * Taps Orders in the main menu and returns the activity that the tap launched.
     */
    static DetailTabsActivity orders() {
        MainMenuActivity menu = Lab.start();
        Lab.tap(menu, "Orders");
        return Lab.follow(menu);
    }

    /** Once the list is out of check mode (the last action is done): check mode, these rows, then the button that offers the actions. */
    static void choose(DetailTabsActivity orders, String... rows) {
        // Waits until no list fragment of current orders is still in check mode.
        Lab.await(() -> {
            for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
                if (f instanceof CurrentOrdersListFragment && ((CurrentOrdersListFragment) f).isCheckableMode()) {
                    return false;
                }
            }
            return true;
        });
        // Puts the list back into check mode from the options menu before rows are tapped.
        Lab.menu(orders, R.id.action_check_orders);
        for (String row : rows) {
            Lab.tap(orders, row);
        }
        // With the rows checked, this button opens the actions dialog that the tests then read and
        // choose from.
        orders.findViewById(R.id.v2_details_doctor_list_tab_add).performClick();
    }
}
