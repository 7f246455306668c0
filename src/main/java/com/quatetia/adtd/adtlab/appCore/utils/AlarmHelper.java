/*
 * Sets or cancels the two reminders of one detail through AlarmReceiverDTDLab, using the
 * application context. When an alarm is actually set, it also takes the technician's short name
 * from TechniciansDataSource.
 */
package com.quatetia.adtd.adtlab.appCore.utils;

import android.content.Context;

import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.receivers.AlarmReceiverDTDLab;

/**
 * One detail's reminders, with the rules of AlarmReceiverDTDLab.setAllAlarmsForActiveDetail: a fit
 * alarm "-id" 30 min before firstDate and a perform alarm "id" 30 min before secondDate, for unsent
 * details only. An alarm whose time has passed, or of a sent detail, is cancelled instead.
 */
public class AlarmHelper {
    public static final String TAG = "my_logs";

    /**
     * 30 * 60 * 1000 = 1,800,000 ms; firstDate and secondDate are read as millisecond timestamps.
     */
    private static final long ALARM_BEFORE = 30 * 60 * 1000;

    public AlarmHelper() {
    }

    public static void doAlarm(Detail detail) {
        Context context = ADTD_Application.getContext();
        AlarmReceiverDTDLab alarmReceiver = new AlarmReceiverDTDLab();
        Log.d(TAG, "doAlarm detail._id = " + detail._id);

        // Stays null unless an alarm is being set. It is looked up at most once and reused for the
        // second alarm, so a cancel needs no database read.
        String technician = null;
        long now = System.currentTimeMillis();

        // Example: firstDate "3600000" gives an alarm time of 1800000. Long.parseLong throws
        // NumberFormatException for a value that is not a number.
        long tryTime = Long.parseLong(detail.firstDate) - ALARM_BEFORE;
        // The fit key is "-" plus the id, so an id that already contains "-" gets no fit alarm at
        // all, neither set nor cancelled.
        if (!detail._id.contains("-")) {
            if (detail.isSended == 0 && tryTime > now) {
                technician = getTechnician(detail.technician);
                alarmReceiver.setAlarm(context, tryTime, "-" + detail._id, AlarmReceiverDTDLab.NOTIFICATION_TYPE_FIT, technician);
            } else {
                alarmReceiver.cancelAlarm(context, "-" + detail._id, AlarmReceiverDTDLab.NOTIFICATION_TYPE_FIT, technician);
            }
        }

        // The perform alarm is handled for every id, under the same sent-state and past-time rules
        // as the fit alarm.
        long dueTime = Long.parseLong(detail.secondDate) - ALARM_BEFORE;
        if (detail.isSended == 0 && dueTime > now) {
            if (technician == null) technician = getTechnician(detail.technician);
            alarmReceiver.setAlarm(context, dueTime, detail._id, AlarmReceiverDTDLab.NOTIFICATION_TYPE_PERFORM, technician);
        } else {
            alarmReceiver.cancelAlarm(context, detail._id, AlarmReceiverDTDLab.NOTIFICATION_TYPE_PERFORM, technician);
        }
    }

    /**
     * Cancels both keys whatever the dates or sent state are, using the same "-" rule for the fit
     * key and no technician lookup.
     */
    public static void deleteAlarm(Detail detail) {
        Context context = ADTD_Application.getContext();
        AlarmReceiverDTDLab alarmReceiver = new AlarmReceiverDTDLab();
        Log.d(TAG, "deleteAlarm detail._id = " + detail._id);
        if (!detail._id.contains("-")) {
            alarmReceiver.cancelAlarm(context, "-" + detail._id, AlarmReceiverDTDLab.NOTIFICATION_TYPE_FIT, null);
        }
        alarmReceiver.cancelAlarm(context, detail._id, AlarmReceiverDTDLab.NOTIFICATION_TYPE_PERFORM, null);
    }

    /**
     * Letter example: soname "S", name "Nm", patronymic "P" gives "S N. P."; without a soname the
     * full name is kept, giving "Nm P.". Null or empty parts are dropped, and if all parts are
     * empty the result is "".
     */
    private static String getTechnician(String techId) {
        String technicianNameText = "";
        TechniciansDataSource techniciansDataSource = TechniciansDataSource.getInstance();
        Technician tech = techniciansDataSource.getTechnicianById(techId);
        if (tech.soname != null && tech.soname.length() > 0) technicianNameText += tech.soname + " ";
        if (technicianNameText.length() > 0) technicianNameText += tech.name != null && tech.name.length() > 0 ? tech.name.substring(0, 1) + ". " : "";
        else technicianNameText += tech.name != null && tech.name.length() > 0 ? tech.name + " " : "";
        technicianNameText += tech.patronymic != null && tech.patronymic.length() > 0 ? tech.patronymic.substring(0, 1) + "." : "";
        return technicianNameText;
    }
}
