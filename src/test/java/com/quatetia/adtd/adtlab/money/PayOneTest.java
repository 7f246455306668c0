/*
 * Exercises the payment items of an order's drawer. For a combined group, a partial payment is
 * checked against the unpaid total and then spread over the group's orders. For an admin on a
 * secondary device, all three payment items are refused. The group is made directly through
 * CombineDetailsHelper rather than the wizard, then opened from the orders list.
 */
package com.quatetia.adtd.adtlab.money;

import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.quatetia.adtd.adtlab.AppTest;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.CombinedDetailsTabsActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailDetailsActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailTabsActivity;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.CombineDetailsHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** Paying from an order's own screen (its drawer). */
public class PayOneTest extends AppTest {

    /** A prepaid part of a combined order: not above what is unpaid, spread over its orders in list order. */
    @Test
    public void prepaidPartIsSpreadOverTheGroup() {
        Technician admin = Lab.admin();
        Doctor doctor = Lab.doctor("Smith");
        Detail doe = Lab.order(doctor, admin, "Doe", 300);
        Detail roe = Lab.order(doctor, admin, "Roe", 200);
        // Groups the two stored orders without going through the wizard screens.
        CombineDetailsHelper.combineDetails(2, new int[]{1, 2});
        DetailTabsActivity orders = ActionsTest.orders();
        Lab.tap(orders, "Patient: Roe");
        CombinedDetailsTabsActivity group = Lab.follow(orders);
        NavigationView drawer = group.findViewById(R.id.combined_details_nav_view);

        drawer.getMenu().performIdentifierAction(R.id.not_full_payment, 0);
        EditText sum = Lab.find(Lab.dialog(), EditText.class);
        // The dialog is prefilled with the group's unpaid total: 300 + 200 = 500.
        assertEquals("500.0", sum.getText().toString());
        sum.setText("600");
        Lab.press(AlertDialog.BUTTON_POSITIVE);
        // 600 is above 500, so a toast names the maximum instead of recording a payment.
        assertEquals("The sum is too big. Maximum: 500.0", ShadowToast.getTextOfLatestToast());

        drawer.getMenu().performIdentifierAction(R.id.not_full_payment, 0);
        // 400 is within the limit. Taken in list order, Roe gets its full 200 and the remaining
        // 200 goes to Doe.
        Lab.find(Lab.dialog(), EditText.class).setText("400");
        Lab.press(AlertDialog.BUTTON_POSITIVE);
        DetailsDataSource ds = DetailsDataSource.getInstance();
        // The payment is stored in the background, so the test waits until both rows show a
        // payment before checking exact amounts.
        Lab.await(() -> ds.getDetailById(doe._id).payed > 0 && ds.getDetailById(roe._id).payed > 0);
        assertEquals(200, ds.getDetailById(roe._id).payed, 0.001);
        assertEquals(200, ds.getDetailById(doe._id).payed, 0.001);
    }

    /**
     * On a secondary device, each payment item of the drawer shows the same refusal toast.
     */
    @Test
    public void adminOnSecondaryDeviceIsRefused() {
        Technician admin = Lab.admin();
        Lab.secondaryWithSmsSync();
        Lab.order(Lab.doctor("Smith"), admin, "Doe", 300);
        DetailTabsActivity orders = ActionsTest.orders();
        Lab.tap(orders, "Patient: Doe");
        DetailDetailsActivity screen = Lab.follow(orders);
        NavigationView drawer = screen.findViewById(R.id.detail_details_nav_view);
        for (int item : new int[]{R.id.confirm_payment, R.id.not_full_payment, R.id.credit_payment}) {
            // Without the reset, a toast left over from an earlier item would satisfy the check
            // for the next one.
            ShadowToast.reset();
            drawer.getMenu().performIdentifierAction(item, 0);
            assertEquals("Not allowed on a secondary device", ShadowToast.getTextOfLatestToast());
        }
    }
}
