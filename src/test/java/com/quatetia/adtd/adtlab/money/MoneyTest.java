/*
 * Checks the money screens an admin sees: the sums on the money screen, the tab each sum opens,
 * the debts list for one doctor, and that the works tab fills again after its activity is
 * recreated. Each test stores its data through Lab before Lab.start restarts the app, so the order
 * cache is built from that data. In the first test, current works are 300 (Doe, not sent). Debts
 * are 250: Roe's 200, which is sent, plus Poe's 50, which awaits confirmation. The period's sum is
 * 250 from the same two orders.
 */
package com.quatetia.adtd.adtlab.money;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.quatetia.adtd.adtlab.AppHost;
import com.quatetia.adtd.adtlab.AppTest;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.accountMoney.AccountMoneyMainActivity;
import com.quatetia.adtd.adtlab.activity.accountMoney.AccountMoneyTabsActivity;
import com.quatetia.adtd.adtlab.activity.accountMoney.IndebtedOrdersListByDoctorActivity;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoneyTest extends AppTest {

    /**
     * The admin's sums, each opening its tab. On a secondary device with sync on, an order awaiting
     * confirmation (sent, 50) counts once in the debts and in the period's sum, on both screens.
     */
    @Test
    public void adminSeesWorksDebtsAndPeriod() {
        Technician admin = Lab.admin();
        // Sets the prefs of a secondary device with SMS sync, the setup in which the test expects
        // the waiting order to be counted.
        Lab.secondaryWithSmsSync();
        Doctor doctor = Lab.doctor("Smith");
        Lab.order(doctor, admin, "Doe", 300);
        Lab.sent(Lab.order(doctor, admin, "Roe", 200));
        // Poe is built but not stored as an order; it goes to the table of orders awaiting
        // confirmation, marked as sent in the same way as Lab.sent.
        Detail waiting = Lab.detail(doctor, admin, "Poe", 50);
        waiting.isSended = 1;
        waiting.secondDate = String.valueOf(System.currentTimeMillis());
        TempDetailsForConfirmingDataSource.getInstance().createOrder(waiting);
        // start drains the background queue, clears the cache-rebuild flag, reruns the
        // Application's onCreate and waits for the order cache, so all the data above must already
        // be stored.
        MainMenuActivity menu = Lab.start();
        Lab.tap(menu, "Money");
        AccountMoneyMainActivity money = Lab.follow(menu);
        // (?s) lets .* match across lines, so only the order and values of these lines are pinned
        // down.
        Lab.await(() -> AppHost.screenText(money).matches(
                "(?s).*Current works\n300.00 UAH\nDebts\n250.00 UAH\nEarned for the period\nFrom .*\n250.00 UAH\n"));

        Lab.tap(money, "Current works");
        AccountMoneyTabsActivity works = Lab.follow(money);
        // Each sum opens the same tabs activity on its own page: 0 for works, 1 for debts, 2 for
        // the period.
        assertEquals(0, page(works));
        Lab.await(() -> AppHost.screenText(works).contains("Patient: Doe"));

        Lab.tap(money, "Debts");
        AccountMoneyTabsActivity debts = Lab.follow(money);
        assertEquals(1, page(debts));
        Lab.tap(debts, "Smith Ann");
        IndebtedOrdersListByDoctorActivity byDoctor = Lab.follow(debts);
        Lab.await(() -> AppHost.screenText(byDoctor).contains("Patient: Roe"));
        // Doe was never sent, so it must not appear among the debts.
        assertTrue(!AppHost.screenText(byDoctor).contains("Patient: Doe"));

        Lab.tap(money, "Earned for the period");
        AccountMoneyTabsActivity period = Lab.follow(money);
        assertEquals(2, page(period));
        ((RecyclerView) period.findViewById(R.id.v2_account_money_statistic_fragment_rv)).scrollToPosition(2);
        Lab.await(() -> AppHost.screenText(period).contains("Earned in the period: 250.00 UAH"));
    }

    /** The works tab loads its list again after the screen is turned. */
    @Test
    public void worksAreShownAfterTheScreenTurns() {
        Technician admin = Lab.admin();
        Lab.order(Lab.doctor("Smith"), admin, "Doe", 300);
        MainMenuActivity menu = Lab.start();
        Lab.tap(menu, "Money");
        AccountMoneyMainActivity money = Lab.follow(menu);
        Lab.tap(money, "Current works");
        // Built here instead of with Lab.follow so the test keeps the ActivityController, which
        // recreate needs.
        ActivityController<AccountMoneyTabsActivity> works = Robolectric.buildActivity(
                AccountMoneyTabsActivity.class, shadowOf(money).getNextStartedActivity()).setup();
        Lab.await(() -> AppHost.screenText(works.get()).contains("Patient: Doe"));
        // recreate destroys the activity and builds it again, as a screen turn does; the second
        // wait checks that the list loads again.
        works.recreate();
        Lab.await(() -> AppHost.screenText(works.get()).contains("Patient: Doe"));
    }

    private static int page(AccountMoneyTabsActivity tabs) {
        return ((ViewPager) tabs.findViewById(R.id.v2_tabs_activity_viewPager_without_action_button)).getCurrentItem();
    }
}
