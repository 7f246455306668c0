/*
 * Checks the reminder alarms that saving an order sets, through Robolectric's alarm and
 * notification shadows. In the first test one alarm fires, NotificationService shows a
 * notification, and tapping it opens the calendar on the fitting's day. In the second, a boot
 * broadcast sets every alarm again, and paying or deleting an order cancels that order's alarms.
 * The default time zone is shifted in one test and put back after each test.
 */
package com.quatetia.adtd.adtlab.sync;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import android.support.v7.widget.RecyclerView;

import com.quatetia.adtd.adtlab.AppHost;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.calendar.CalendarActivity;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.DeleteDetailTask;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.PaymentTask;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.notification.NotificationService;
import com.quatetia.adtd.adtlab.appCore.receivers.autorun_service;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RemindersTest extends SyncTest {

    /**
     * One hour in milliseconds. Order dates and expected alarm times are built from it.
     */
    private static final long HOUR = 3600000L;
    /**
     * Read when the test instance is made, before any test changes the zone, so restoreZone can
     * put it back and later tests see the usual zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void savedOrderRemindsBeforeFittingAndDeliveryAndTheReminderOpensTheCalendar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The calendar opens on the day the reminder rings, which must be the fitting's day: the
        // clock reads about noon, so the fitting an hour on falls on the same day.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        SyncHost.startSignedUp();
        long now = System.currentTimeMillis();
        save(SyncHost.newOrder("Doe", now + HOUR, now + 4 * HOUR));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Two alarms per order: one for the fitting and one for delivery.
        assertEquals(2, scheduled.size());
        // The shadow's list order is not relied on. The earlier trigger belongs to the fitting,
        // one hour ahead, against four hours for delivery.
        ShadowAlarmManager.ScheduledAlarm fit = scheduled.get(0).triggerAtTime < scheduled.get(1).triggerAtTime ? scheduled.get(0) : scheduled.get(1);
        // The fitting reminder rings half an hour before the fitting: now + 3,600,000 − 1,800,000
        // = now + 1,800,000 ms.
        assertEquals(now + HOUR - HOUR / 2, fit.triggerAtTime);

        // Sending the alarm's PendingIntent delivers its broadcast. Idling lets the receiver start
        // NotificationService.
        fit.operation.send();
        AppHost.idle();
        Intent wake = shadowOf(app).getNextStartedService();
        // Other services may have been started first, so recorded intents are skipped until one is
        // addressed to NotificationService.
        while (!wake.getComponent().getClassName().equals(NotificationService.class.getName())) {
            wake = shadowOf(app).getNextStartedService();
        }
        // The recorded intent is run through the service's handleIntent here, on the test thread.
        Robolectric.buildIntentService(NotificationService.class, wake).handleIntent();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertTrue(shadowOf(shown.get(0)).getBigText().toString().contains("Fitting is due"));
        // The notification's content intent is read back and used to build the calendar, as a tap
        // on it would.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(CalendarActivity.class.getName(), open.getComponent().getClassName());
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, open).setup().get();
        AppHost.idle();
        RecyclerView dayList = calendar.findViewById(R.id.v2_details_by_day_list_fragment_rv);
        // One row: the saved order, on the day the reminder rang.
        assertEquals(1, dayList.getAdapter().getItemCount());
    }

    @Test
    public void rebootSetsTheRemindersAgainAndPayingOrDeletingCancelsThem() {
        Application app = RuntimeEnvironment.getApplication();
        SyncHost.startSignedUp();
        long now = System.currentTimeMillis();
        save(SyncHost.newOrder("Doe", now + 2 * HOUR, now + 4 * HOUR));
        save(SyncHost.newOrder("Roe", now + 3 * HOUR, now + 5 * HOUR));
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        // Cancelling every alarm leaves the same state as after a reboot, with no alarms set.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);
        }
        assertEquals(0, alarms.getScheduledAlarms().size());
        // The boot broadcast makes autorun_service set two alarms for each of the two active
        // orders.
        new autorun_service().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(4, alarms.getScheduledAlarms().size());

        List<Detail> orders = DetailsDataSource.getInstance().getOrdersActive();
        // Orders are picked by patient surname, not by their position in the list.
        Detail paid = orders.get(0).patientSoname.equals("Doe") ? orders.get(0) : orders.get(1);
        Detail deleted = paid == orders.get(0) ? orders.get(1) : orders.get(0);
        // A full payment of Doe's endPrice removes Doe's two alarms and leaves Roe's two.
        new PaymentTask(new HashMap<>(Collections.singletonMap(paid, paid.endPrice)), true, null, ConstantsValues.PAYMENT_FULL).execute();
        AppHost.idle();
        assertEquals(2, alarms.getScheduledAlarms().size());
        // Deleting Roe's order cancels the last two alarms.
        new DeleteDetailTask(null, deleted).execute();
        AppHost.idle();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    /** Saved on the add-order screen, with sync off. */
    private static void save(Detail order) {
        // The add-order screen takes the order through onDetailCreated. Idling lets the background
        // work finish before the caller checks the alarms.
        SyncHost.addScreen(order).onDetailCreated(order);
        AppHost.idle();
    }
}
