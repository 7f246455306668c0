/*
 * Drives the order-combining flow through the screens, using Lab's helpers. It stores a doctor and
 * two orders through the data sources and walks the combine wizard from the orders list (doctor,
 * then orders). It checks the stored grouping fields, then opens the group from the list and
 * decomposes it through its drawer and a confirming dialog. Each step waits on the main looper
 * through Lab.await or Lab.follow, so the steps must run in the order shown.
 */
package com.quatetia.adtd.adtlab.money;

import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;

import com.quatetia.adtd.adtlab.AppHost;
import com.quatetia.adtd.adtlab.AppTest;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.combination_of_orders.CheckOrdersForActionsActivity;
import com.quatetia.adtd.adtlab.activity.combination_of_orders.ChooseDoctorActivity;
import com.quatetia.adtd.adtlab.activity.details.CombinedDetailsTabsActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailTabsActivity;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CombineTest extends AppTest {

    /** Combine with the admin's wizard (doctor, then orders), then decompose from the combined order's screen. */
    @Test
    public void combineThenDecompose() {
        // Lab.admin stores the technician and writes the sign-in prefs; it comes first because
        // each order stores this technician's id.
        Technician admin = Lab.admin();
        Doctor doctor = Lab.doctor("Smith");
        Detail doe = Lab.order(doctor, admin, "Doe", 300);
        Detail roe = Lab.order(doctor, admin, "Roe", 200);
        DetailTabsActivity orders = ActionsTest.orders();

        Lab.menu(orders, R.id.action_combine);
        // follow waits until the orders screen has started another activity, then builds that
        // activity from its intent; without the menu tap above it would time out after Lab.await's
        // 2000 rounds.
        ChooseDoctorActivity doctors = Lab.follow(orders);
        // Lab.doctor always gives the first name "Ann", so the row reads "Smith Ann".
        Lab.tap(doctors, "Smith Ann");
        CheckOrdersForActionsActivity check = Lab.follow(doctors);
        Lab.tap(check, "№1");
        Lab.tap(check, "№2");
        check.findViewById(R.id.fab_combination_orders_activity_done).performClick();
        // Waiting for the screen to finish keeps the database reads below from running before the
        // combining is stored.
        Lab.await(check::isFinishing);
        DetailsDataSource ds = DetailsDataSource.getInstance();
        // After combining, Doe is flagged as combined and both rows carry the same group id, 2.
        assertEquals(1, ds.getDetailById(doe._id).isCombined);
        assertEquals(2, ds.getDetailById(doe._id).combinedDetailId);
        assertEquals(2, ds.getDetailById(roe._id).combinedDetailId);

        // the list comes back with the group: only its first order shows the patient
        Lab.await(() -> !AppHost.screenText(orders).contains("Patient: Doe"));
        // Roe's row is the one still showing once Doe's patient line is gone, so tapping it opens
        // the group's screen.
        Lab.tap(orders, "Patient: Roe");
        CombinedDetailsTabsActivity group = Lab.follow(orders);
        ((NavigationView) group.findViewById(R.id.combined_details_nav_view)).getMenu()
                .performIdentifierAction(R.id.decompose_details, 0);
        // The drawer item asks for confirmation; press clicks the latest dialog's positive button
        // and idles the looper.
        Lab.press(AlertDialog.BUTTON_POSITIVE);
        Lab.await(group::isFinishing);
        // After decomposing, Doe's combined flag is cleared and its group id goes back to 1.
        assertEquals(0, ds.getDetailById(doe._id).isCombined);
        assertEquals(1, ds.getDetailById(doe._id).combinedDetailId);
    }
}
