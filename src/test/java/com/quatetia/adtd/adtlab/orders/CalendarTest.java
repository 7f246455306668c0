/*
 * Robolectric tests of the calendar. Orders are dated on the 18th through day18(). The month grid
 * marks a cell with work by a private visibleDot flag, and tapping a day lists its orders.
 * CalendarActivity can be launched with "launchCalendarActivityFromNotification" set to true.
 * Launched that way, opening an order goes through RequestPasswordDialogFragment, and a
 * DetailDetailsActivity starts only after the password check passes.
 */
package com.quatetia.adtd.adtlab.orders;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.quatetia.adtd.adtlab.AppHost;
import com.quatetia.adtd.adtlab.AppTest;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.calendar.CalendarActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailDetailsActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailTabsActivity;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.models.Detail;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CalendarTest extends AppTest {

    /** Noon of the 18th of this month: a day that the month's grid shows once. */
    private static long day18() {
        // Only the day and hour are set. The month and year stay those of the current date, and
        // the minutes and seconds stay at the current time.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 18);
        day.set(Calendar.HOUR_OF_DAY, 12);
        return day.getTimeInMillis();
    }

    private static boolean hasWork(View cell) throws Exception {
        // getDeclaredField looks only at the cell's own class, so the field has to be declared
        // there and not inherited. setAccessible lets the private flag be read.
        Field dot = cell.getClass().getDeclaredField("visibleDot");
        dot.setAccessible(true);
        return dot.getBoolean(cell);
    }

    @Test
    public void monthShowsDaysWithWorkAndADaysOrdersOpen() throws Exception {
        Detail order = Lab.order(Lab.doctor("Smith"), Lab.teeth("1", 11), 100, day18());
        MainMenuActivity menu = Lab.signedIn();
        Lab.tap(menu, "Calendar");
        DetailTabsActivity calendar = Lab.next(menu);
        assertEquals("Calendar", calendar.getIntent().getStringExtra("page"));
        View grid = calendar.findViewById(R.id.v2_month_view_calendar_grid);
        // The 18th has an order and shows the dot, while the 19th has none and shows no dot.
        assertTrue(hasWork(AppHost.find(grid, "18")));
        assertFalse(hasWork(AppHost.find(grid, "19")));

        Lab.tap(grid, "18");
        View day = calendar.findViewById(R.id.v2_details_by_day_list_fragment_rv);
        // The day's list loads later, so its text is polled until the order's number appears
        // before the row is tapped.
        Lab.until(() -> Lab.text(day).contains("№" + order._id));
        Lab.tap(day, "№" + order._id);
        DetailDetailsActivity shown = Lab.next(calendar);
        // The details screen receives the order as the Parcelable "detail_data", and its id
        // matches the tapped order.
        assertEquals(order._id, ((Detail) shown.getIntent().getParcelableExtra("detail_data"))._id);
    }

    @Test
    public void fromAReminderAnOrderOpensOnlyWithTheTechniciansPassword() {
        Detail order = Lab.order(Lab.doctor("Smith"), Lab.teeth("1", 11), 100, day18());
        MainMenuActivity menu = Lab.signedIn();
        Intent reminder = new Intent(menu, CalendarActivity.class).putExtra("launchCalendarActivityFromNotification", true);
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, reminder).setup().get();
        Lab.settle();
        Lab.tap(calendar, "18");
        View day = calendar.findViewById(R.id.v2_details_by_day_list_fragment_rv);
        Lab.until(() -> Lab.text(day).contains("№" + order._id));
        Lab.tap(calendar, "№" + order._id);
        DialogFragment asked = (DialogFragment) calendar.getSupportFragmentManager().findFragmentByTag("RequestPasswordDialogFragment");
        View form = asked.getDialog().getWindow().getDecorView();

        EditText password = form.findViewById(R.id.input_password);
        // A wrong password leaves an error on the field and starts no activity.
        password.setText("wrong");
        form.findViewById(R.id.btn_ok_password).performClick();
        Lab.settle();
        assertEquals("Wrong password", password.getError().toString());
        assertNull(shadowOf(calendar).getNextStartedActivity());

        // With "secret" the details screen starts, and "current_technician_id" carries the order's
        // technician.
        password.setText("secret");
        form.findViewById(R.id.btn_ok_password).performClick();
        Lab.settle();
        Intent shown = shadowOf(calendar).getNextStartedActivity();
        assertEquals(DetailDetailsActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(order.technician, shown.getStringExtra("current_technician_id"));
    }

    @Test
    public void thePasswordDialogClosedBeforeItsListLoadsOrWithNoSavedPasswordStaysQuiet() {
        Detail order = Lab.order(Lab.doctor("Smith"), Lab.teeth("1", 11), 100, day18());
        MainMenuActivity menu = Lab.signedIn();
        Intent reminder = new Intent(menu, CalendarActivity.class).putExtra("launchCalendarActivityFromNotification", true);
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, reminder).setup().get();
        Lab.settle();
        // onDetailClicked is called directly, and the pending transactions are run so that the
        // dialog can be found by its tag. It is dismissed before its list loads, and settle lets
        // whatever was pending finish after the dialog is gone.
        calendar.onDetailClicked(order);
        calendar.getSupportFragmentManager().executePendingTransactions();
        ((DialogFragment) calendar.getSupportFragmentManager().findFragmentByTag("RequestPasswordDialogFragment")).dismiss();
        calendar.getSupportFragmentManager().executePendingTransactions();
        Lab.settle();

        // With "passwordSaved" false, even "secret" is rejected. The check runs on the click
        // itself, with no settle before the assert.
        SharedPreferenceHelper.setBoolean(calendar, "passwordSaved", false);
        calendar.onDetailClicked(order);
        Lab.settle();
        View form = ((DialogFragment) calendar.getSupportFragmentManager().findFragmentByTag("RequestPasswordDialogFragment"))
                .getDialog().getWindow().getDecorView();
        EditText password = form.findViewById(R.id.input_password);
        password.setText("secret");
        form.findViewById(R.id.btn_ok_password).performClick();
        assertEquals("Wrong password", password.getError().toString());
        assertNull(shadowOf(calendar).getNextStartedActivity());
    }
}
