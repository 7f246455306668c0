/*
 * Tests the orders screen that the main menu opens: the list of current orders grouped by doctor,
 * opening an order or a doctor's orders from that list, and the toolbar search by order number.
 * Each test stores doctors and orders through Lab first, then signs in and reaches the screen
 * through openOrders. Search results are read from the latest dialog or from the next started
 * intent. The second test changes the stored technician preferences to check what a non-admin
 * technician may open.
 */
package com.quatetia.adtd.adtlab.orders;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.quatetia.adtd.adtlab.AppTest;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.DetailDetailsActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailTabsActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailsByDoctorListActivity;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrdersListTest extends AppTest {

    /**
     * Signs in, taps "Orders" on the main menu and follows the started screen. It then checks the
     * "page" extra, so each test starts on the orders page.
     */
    private static DetailTabsActivity openOrders() {
        MainMenuActivity menu = Lab.signedIn();
        Lab.tap(menu, "Orders");
        DetailTabsActivity orders = Lab.next(menu);
        assertEquals("Orders", orders.getIntent().getStringExtra("page"));
        return orders;
    }

    private static void search(DetailTabsActivity orders, String number) {
        // The search box is the action view of the toolbar's search item. Calling setQuery with
        // submit set to true runs the query-submit path as if the user had pressed Enter. settle
        // then lets the resulting dialog or started activity appear.
        Toolbar toolbar = orders.findViewById(R.id.v2_tabs_activity_toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(number, true);
        Lab.settle();
    }

    @Test
    public void currentOrdersGroupedByDoctorOpenAfterTheAdStep() {
        Doctor smith = Lab.doctor("Smith");
        // The assertion below expects both type-"1" teeth to show on one line counted as 2 pcs.
        Lab.order(smith, Lab.teeth("1", 11, 12), 200, System.currentTimeMillis());
        DetailTabsActivity orders = openOrders();
        View list = orders.findViewById(R.id.v2_details_doctor_list_fragment_rv);
        String screen = Lab.text(list);
        // Smith's group comes first, and his order shows №1 because it is the first order stored.
        assertTrue(screen, screen.startsWith("Smith John P\n№1\nPatient: Patient\nMetal ceramic - 2 pcs\n"));

        // an order that another technician added meanwhile shows to the admin once the app's cache is rebuilt
        String admin = SharedPreferenceHelper.getCurrentTechnicianID(orders);
        // Lab.order reads the current technician ID, so switching it here records the Brown order
        // under technician "2".
        SharedPreferenceHelper.setString(orders, "technician_id", "2");
        Lab.order(Lab.doctor("Brown"), Lab.teeth("3", 21), 50, System.currentTimeMillis());
        SharedPreferenceHelper.setString(orders, "technician_id", admin);
        // until keeps settling because the list's refresh may land only after background work.
        // Brown's order is the second one stored, hence №2.
        Lab.until(() -> Lab.text(list).contains("Brown John P\n№2\n"));

        Lab.tap(list, "№1");
        // Only the started intent is checked here; no detail screen is built.
        Intent shown = shadowOf(orders).getNextStartedActivity();
        assertEquals(DetailDetailsActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("1", ((Detail) shown.getParcelableExtra("detail_data"))._id);

        Lab.tap(list, "Smith John P");
        // Tapping the doctor header is expected to record the doctor-click action in the static
        // field before starting the doctor's list.
        assertEquals(DetailTabsActivity.ACTION_CLICK_DOCTOR, DetailTabsActivity.CURRENT_ACTION_CLICK);
        DetailsByDoctorListActivity byDoctor = Lab.next(orders);
        assertEquals("Smith", ((Doctor) byDoctor.getIntent().getParcelableExtra("selectedDoctor")).soname);
    }

    @Test
    public void searchByNumberRefusesDeletedAndOtherTechniciansOrders() {
        Doctor smith = Lab.doctor("Smith");
        Detail first = Lab.order(smith, Lab.teeth("1", 11), 100, System.currentTimeMillis());
        Detail second = Lab.order(smith, Lab.teeth("1", 12), 100, System.currentTimeMillis());
        // The deleted order stays in storage, so searching its number gives a different answer
        // than a number that was never used.
        DetailsDataSource.getInstance().deleteDetail(second);
        DetailTabsActivity orders = openOrders();

        // Only two orders exist, so number 9 matches none.
        search(orders, "9");
        assertTrue(Lab.dialog().contains("This order does not exist"));
        search(orders, second._id);
        assertTrue(Lab.dialog().contains("This order was deleted"));
        search(orders, first._id);
        // The first order is the admin's own and is not deleted, so the search opens its detail
        // screen.
        assertEquals(DetailDetailsActivity.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());

        // a technician who is not the admin finds only his own orders
        SharedPreferenceHelper.setBoolean(orders, "is_admin", false);
        SharedPreferenceHelper.setString(orders, "technician_id", "99");
        // A fresh screen is built from the same intent so that its setup runs after the preference
        // change, as technician "99" without admin rights.
        DetailTabsActivity technicians = Robolectric.buildActivity(DetailTabsActivity.class, orders.getIntent()).setup().get();
        Lab.settle();
        search(technicians, first._id);
        assertTrue(Lab.dialog().contains("This is not your order"));
        // A refused search starts no screen.
        assertNull(shadowOf(technicians).getNextStartedActivity());
    }
}
