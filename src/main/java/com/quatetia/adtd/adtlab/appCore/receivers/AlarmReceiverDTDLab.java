/*
 * Schedules and cancels exact wake-up alarms that fire 30 minutes before a detail's first and
 * second dates, and forwards each fired alarm to NotificationService. setAlarm and cancelAlarm
 * build the same broadcast intent with the parsed id as request code, so a cancel finds the alarm
 * that setAlarm made. setAllAlarmsForActiveDetail and deleteAllAlarms walk the unsent details from
 * DetailsDataSource and apply one or the other. Fit reminders carry the detail id with a hyphen
 * prefix and perform reminders the plain id, which keeps their request codes apart. When an alarm
 * fires, onReceive copies the extras into a wakeful service start.
 */
package com.quatetia.adtd.adtlab.appCore.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.notification.NotificationService;

import java.util.Calendar;
import java.util.List;

public class AlarmReceiverDTDLab extends WakefulBroadcastReceiver {
    public static final String TAG = "my_logs";

    /**
     * Values 1 and 2 are the cases NotificationService switches on to choose the message text.
     */
    public static final int NOTIFICATION_TYPE_FIT = 1; // напоминание для выплавки
    public static final int NOTIFICATION_TYPE_PERFORM = 2; // напоминание для выполнения

    /**
     * Cached by setAlarm and reused by cancelAlarm; a fresh instance starts with both fields null.
     */
    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;



    @Override
    public void onReceive(Context context, Intent intent) {
        // Extras are copied one by one into a new intent, and a missing type becomes -1.
        // startWakefulService keeps the device awake until NotificationService calls
        // completeWakefulIntent.
        Intent service = new Intent(context, NotificationService.class);
        String tmpId = intent.getStringExtra("id");
        service.putExtra("id", tmpId);
        String technician = intent.getStringExtra("technician");
        service.putExtra("type_notification", intent.getIntExtra("type_notification", -1));
        service.putExtra("technician", technician);
        startWakefulService(context, service);
    }

    /**
     * id must parse as an int, since it becomes the request code. Scheduling again with an equal
     * intent and the same id makes AlarmManager replace the earlier alarm rather than add a second
     * one.
     */
    public void setAlarm(Context context, long alarmTimeMillis, String id, int type, String technician) {
        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiverDTDLab.class);
        intent.putExtra("type_notification", type);
        intent.putExtra("id", id);
        intent.putExtra("technician", technician);

        alarmIntent = PendingIntent.getBroadcast(context, Integer.parseInt(id),
               intent, 0);


        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(alarmTimeMillis);

        // From M on, setExactAndAllowWhileIdle still fires in Doze; from KitKat on, setExact is
        // needed because set became inexact there; before KitKat, set is already exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
        } else {

            alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
        }


        // Make sure this receiver is enabled
        ComponentName receiver = new ComponentName(context, AlarmReceiverDTDLab.class);
        // Enabling the component lets the alarm broadcast be delivered even if the receiver had
        // been disabled; DONT_KILL_APP keeps the running app from being stopped by the change.
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * A null id does nothing. Cancel matches by request code and by intent filter equality, which
     * ignores extras, so type and technician do not affect which alarm is removed.
     */
    public void cancelAlarm(Context context, String id, int type, String technician) {
        if (id != null) {
            // Both branches build the same intent; the else branch first fetches the AlarmManager
            // because this instance never ran setAlarm.
            if (alarmMgr != null) {

                Intent intent = new Intent(context, AlarmReceiverDTDLab.class);
                intent.putExtra("type_notification", type);
                intent.putExtra("id", id);
                intent.putExtra("technician", technician);
                alarmIntent = PendingIntent.getBroadcast(context, Integer.parseInt(id), intent, 0);


                alarmMgr.cancel(alarmIntent);
            } else {
                alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                Intent intent = new Intent(context, AlarmReceiverDTDLab.class);
                intent.putExtra("type_notification", type);
                intent.putExtra("id", id);
                intent.putExtra("technician", technician);
                alarmIntent = PendingIntent.getBroadcast(context, Integer.parseInt(id), intent, 0);


                alarmMgr.cancel(alarmIntent);
            }
        }
    }

    /**
     * Only details returned for dates after now with isSended equal to 0 are scheduled. Example:
     * _id "42", firstDate now plus 2 h and secondDate now plus 20 min give a fit alarm with id
     * "-42" at now plus 1 h 30 min, while the perform time, now minus 10 min, is past and skipped.
     */
    public void setAllAlarmsForActiveDetail(Context context) {
        DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();
        List<Detail> list = detailsDataSource.getDetailsAfterDate(System.currentTimeMillis());
        for (Detail d : list) {
            if(d.isSended == 0){
                String technician = getTechnician(d.technician);
                long tryTime = Long.parseLong(d.firstDate) - (30 * 60 * 1000); // Вычисляем за сколько минут оповестить
                // An id that already holds a hyphen gets no fit reminder, because the hyphen
                // prefix is what marks a fit reminder and gives it a negative request code.
                if ( tryTime  > System.currentTimeMillis() && !d._id.contains("-")) {
                    setAlarm(context, tryTime, "-" + d._id, AlarmReceiverDTDLab.NOTIFICATION_TYPE_FIT, technician);
                }
                long dueTime = Long.parseLong(d.secondDate) - (30 * 60 * 1000); // Вычисляем за сколько минут оповестить
                if ( dueTime  > System.currentTimeMillis()) {
                    setAlarm(context, dueTime, d._id, AlarmReceiverDTDLab.NOTIFICATION_TYPE_PERFORM, technician);
                }
            }

        }
    }

    /**
     * Uses the same filters and ids as setAllAlarmsForActiveDetail, so it cancels the alarms that
     * method would schedule now; alarms whose trigger time has already passed are left alone.
     */
    public void deleteAllAlarms(Context context) {
        DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();
        List<Detail> list = detailsDataSource.getDetailsAfterDate(System.currentTimeMillis());
        for (Detail d : list) {
            if(d.isSended == 0){
                String technician = getTechnician(d.technician);
                Log.d(TAG, "!!!!!!!!!!!!!!deleteAllAlarms detail._id = "+d._id);
                long tryTime = Long.parseLong(d.firstDate) - (30 * 60 * 1000); // Вычисляем за сколько минут оповестить
                if ( tryTime  > System.currentTimeMillis() && !d._id.contains("-")) {
                    cancelAlarm(context, "-" + d._id, AlarmReceiverDTDLab.NOTIFICATION_TYPE_FIT, technician);
                }
                long dueTime = Long.parseLong(d.secondDate) - (30 * 60 * 1000); // Вычисляем за сколько минут оповестить
                if ( dueTime  > System.currentTimeMillis()) {
                    cancelAlarm(context, d._id, AlarmReceiverDTDLab.NOTIFICATION_TYPE_PERFORM, technician);
                }
            }

        }
    }

    /**
     * Builds a surname plus initials: soname "Abc", name "Def" and patronymic "Ghi" give "Abc D.
     * G."; with an empty surname the full name is kept, giving "Def G.". getTechnicianById must
     * return a non-null Technician.
     */
    private static String getTechnician(String techId){
        String technicianNameText = "";
        TechniciansDataSource techniciansDataSource = TechniciansDataSource.getInstance();
        Technician tech = techniciansDataSource.getTechnicianById(techId);
        if(tech.soname != null && tech.soname.length() > 0) technicianNameText += tech.soname+" ";
        if(technicianNameText.length() > 0) technicianNameText += tech.name != null && tech.name.length() > 0 ? tech.name.substring(0,1)+". " : "";
        else technicianNameText += tech.name != null && tech.name.length() > 0 ? tech.name+" " : "";
        technicianNameText += tech.patronymic != null && tech.patronymic.length() > 0 ? tech.patronymic.substring(0,1)+"." : "";
        return technicianNameText;
    }
}
