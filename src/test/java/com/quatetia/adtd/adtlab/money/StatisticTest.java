/*
 * Checks the statistics tabs for a period. Two sent orders each have crowns on two teeth and three
 * of a stored element, so the tabs should total 4 pcs of the prosthesis type and 6 of the element.
 * A third order, which is not sent, is expected to be left out of both counts.
 */
package com.quatetia.adtd.adtlab.money;

import android.support.v7.widget.RecyclerView;

import com.quatetia.adtd.adtlab.AppHost;
import com.quatetia.adtd.adtlab.AppTest;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.activity.statistic.StatisticMainActivity;
import com.quatetia.adtd.adtlab.activity.statistic.StatisticTabsActivity;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

import org.junit.Test;

public class StatisticTest extends AppTest {

    /** Two sent orders in the period (yesterday to today), one order due later. */
    @Test
    public void countsOfTypesAndElementsInPeriod() {
        Technician admin = Lab.admin();
        Doctor doctor = Lab.doctor("Smith");
        // The element is stored first so that its id can go into each order's JSON.
        ElementProsthesis pin = ElementsProsthesisDataSource.getInstance().createElementProsthesis(new ElementProsthesis(null, "Pin", 10, 1));
        for (String patient : new String[]{"Doe", "Roe"}) {
            Detail d = Lab.detail(doctor, admin, patient, 300);
            // Each order lists 3 of the pin; two orders give 6.
            d.elementsProsthesis = "{\"elementsProsthesis\":[{\"elementProsthesis\":\"" + pin._id + "\",\"count\":\"3\"}]}";
            // sent sets the send date to now, which puts the order inside the period.
            Lab.sent(DetailsDataSource.getInstance().createOrder(d));
        }
        // Poe is never sent, so only 2 orders × 2 teeth = 4 pieces are expected.
        Lab.order(doctor, admin, "Poe", 100);
        MainMenuActivity menu = Lab.start();
        Lab.tap(menu, "Statistics");
        StatisticMainActivity dates = Lab.follow(menu);
        ((RecyclerView) dates.findViewById(R.id.v2_account_money_statistic_fragment_rv)).scrollToPosition(2);
        Lab.await(() -> dates.findViewById(R.id.v2_statistic_fragment_btnNext) != null);
        dates.findViewById(R.id.v2_statistic_fragment_btnNext).performClick();
        StatisticTabsActivity tabs = Lab.follow(dates);
        Lab.await(() -> AppHost.screenText(tabs).contains("Metal ceramic\n4 pcs") && AppHost.screenText(tabs).contains("Pin\n6 pcs"));
    }
}
