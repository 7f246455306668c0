/*
 * Robolectric tests of the money screen in technician mode. Each test makes its own technician,
 * doctor and orders through Lab, then reaches AccountMoneyMainActivity from the main menu. It
 * turns on the technician switch, taps rows to choose orders, and pays them with the floating
 * button and its confirming dialog. The results are read back through DetailsDataSource, and
 * asynchronous screen and database changes are waited for with Lab.await.
 */
package com.quatetia.adtd.adtlab.money;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;

import com.quatetia.adtd.adtlab.AppHost;
import com.quatetia.adtd.adtlab.AppTest;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.accountMoney.AccountMoneyMainActivity;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TechnicianMoneyTest extends AppTest {

    /**
     * The technician's sent orders, or all of them, chosen and paid together at his prices; a
     * denture on teeth 11 and 31 counts once per jaw.
     */
    @Test
    public void technicianPaysChosenOrders() {
        Technician bob = Lab.technician("Brown");
        Doctor doctor = Lab.doctor("Smith");
        // Only Doe goes through Lab.sent, so with the switch off the list holds Doe and not Roe,
        // as the assert below checks.
        Detail doe = Lab.sent(Lab.order(doctor, bob, "Doe", 300));
        Detail roe = Lab.order(doctor, bob, "Roe", 200);
        // The same type on tooth 11 and tooth 31 puts one tooth in each jaw. The counting rule in
        // the test's doc turns this into two pieces. The change is saved so that the money screen
        // reads the new teeth.
        roe.teeth = "{\"teeth\":[{\"tooth\":\"11\",\"typeProsthesis\":\"2\",\"tooth_color\":\"0\"},"
                + "{\"tooth\":\"31\",\"typeProsthesis\":\"2\",\"tooth_color\":\"0\"}]}";
        DetailsDataSource.getInstance().updateDetail(roe, false);
        MainMenuActivity menu = Lab.start();
        Lab.tap(menu, "Money");
        AccountMoneyMainActivity money = Lab.follow(menu);
        Lab.tap(money, "Patient: Doe");
        assertFalse(AppHost.screenText(money).contains("Patient: Roe"));

        ((SwitchCompat) money.findViewById(R.id.account_money_main_activity_toolbar_ch_box_technician)).setChecked(true);
        Lab.tap(money, "Patient: Doe");
        Lab.tap(money, "Patient: Roe");
        // The total is awaited instead of asserted at once, because the sum shows only after the
        // choice is handled. The screen text is passed as the failure message so a mismatch shows
        // what was on screen.
        Lab.await(() -> AppHost.screenText(money).contains("Total: 250.00 UAH"));
        assertTrue(AppHost.screenText(money), AppHost.screenText(money).contains("Denture - 2 pcs"));

        // The button only opens a confirmation, and the positive button confirms the payment. The
        // database is then polled until both orders carry fullPayment 1.
        money.findViewById(R.id.mult_technician_payment_list_fragment_fab).performClick();
        Lab.press(AlertDialog.BUTTON_POSITIVE);
        DetailsDataSource ds = DetailsDataSource.getInstance();
        Lab.await(() -> ds.getDetailById(doe._id).fullPayment == 1 && ds.getDetailById(roe._id).fullPayment == 1);
    }

    /** After a payment, "continue" reloads the list still filtered by the switch: all orders. */
    @Test
    public void listAfterAPaymentKeepsTheSwitch() {
        Technician bob = Lab.technician("Brown");
        Doctor doctor = Lab.doctor("Smith");
        Detail doe = Lab.sent(Lab.order(doctor, bob, "Doe", 300));
        // This order is unsent, so after the payment it can reach the reloaded list only through
        // the switch.
        Lab.order(doctor, bob, "Roe", 200);
        MainMenuActivity menu = Lab.start();
        Lab.tap(menu, "Money");
        AccountMoneyMainActivity money = Lab.follow(menu);
        ((SwitchCompat) money.findViewById(R.id.account_money_main_activity_toolbar_ch_box_technician)).setChecked(true);
        Lab.tap(money, "Patient: Doe");
        money.findViewById(R.id.mult_technician_payment_list_fragment_fab).performClick();
        Lab.press(AlertDialog.BUTTON_POSITIVE);
        // Two things must both hold before continuing: the payment has reached the database, and
        // the follow-up dialog is showing with its notice about the period.
        Lab.await(() -> DetailsDataSource.getInstance().getDetailById(doe._id).fullPayment == 1
                && Lab.dialog().isShowing() && Lab.dialogText().contains("All orders of the period will be marked as paid."));
        Lab.press(AlertDialog.BUTTON_POSITIVE);
        // Roe appears once the list reloads with the switch still on, and Doe is gone because it
        // is now paid.
        Lab.await(() -> AppHost.screenText(money).contains("Patient: Roe"));
        assertFalse(AppHost.screenText(money).contains("Patient: Doe"));
    }
}
