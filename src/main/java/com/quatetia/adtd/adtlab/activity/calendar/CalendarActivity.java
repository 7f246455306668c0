/*
 * Hosts a CalendarViewFragment and routes its callbacks. Confirming a date returns year, month and
 * day to the caller and finishes, cancelling just finishes, and tapping a detail opens
 * DetailDetailsActivity. On onCreate and onNewIntent, the intent's
 * "launchCalendarActivityFromNotification" flag is read and a fresh fragment carrying it replaces
 * the current one. When the flag is set, a detail tap first shows a password dialog, and only its
 * confirmation opens the details screen, adding the technician id. Back also closes the rest of
 * the task.
 */
package com.quatetia.adtd.adtlab.activity.calendar;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.calendar.fragment.CalendarViewFragment;
import com.quatetia.adtd.adtlab.activity.calendar.fragment.RequestPasswordDialogFragment;
import com.quatetia.adtd.adtlab.activity.details.DetailDetailsActivity;
import com.quatetia.adtd.adtlab.activity.details.fragment.DetailsByDayListFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;

import java.util.Calendar;

public class CalendarActivity extends ADTD_Activity implements
        CalendarViewFragment.CalendarFragmentListener,
        DetailsByDayListFragment.onDetailItemClickListener,
        RequestPasswordDialogFragment.OnConfirmPasswordListener {

    /**
     * Taken from the latest intent handled. It selects password gating for detail taps and
     * task-wide closing on back.
     */
    boolean isLaunchFromNotification = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_calendar_activity);
        onIntentWork(getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Intentionally empty: selecting a date alone does nothing here; only the dialog buttons act.
     */
    @Override
    public void onSelectedDate(long dateTimeMillis) {

    }

    @Override
    public void onDialogBtnOkPressed(long dateTimeMillis) {
        Intent intent = new Intent();
        // Fields are read in the device's default time zone. Calendar.MONTH is zero-based, so a
        // timestamp in March yields month 2.
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTimeInMillis(dateTimeMillis);
        intent.putExtra("year", dateCalendar.get(Calendar.YEAR));
        intent.putExtra("month", dateCalendar.get(Calendar.MONTH));
        intent.putExtra("day", dateCalendar.get(Calendar.DAY_OF_MONTH));
        // The result data reaches a caller only if it started this activity for a result.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDialogBtnCancelPressed() {
        finish();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // super.onBackPressed finishes this activity first; clearStack then closes the task's
        // other activities with the same affinity, so back does not land inside the app's stack.
        if (isLaunchFromNotification) clearStack();
    }

    private void clearStack(){
        // finishAffinity exists from API 16 onward; on older devices back behaves normally.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        }
    }

    @Override
    public void onDetailClicked(Detail detail) {

        // Launches from a notification need a password check before details open; otherwise
        // details open directly without a technician id.
        if (isLaunchFromNotification) {

            DialogFragment dialog = RequestPasswordDialogFragment.newInstance(detail);
            dialog.show(getSupportFragmentManager(), "RequestPasswordDialogFragment");

        } else {
            Intent intent = new Intent(this, DetailDetailsActivity.class);
            intent.putExtra("detail_data", detail);
            startActivity(intent);
        }

    }

    @Override
    public void onConfirmPasswordInteraction(Detail detail, String currentTechnicianId) {
        Log.d("my_logs", "onChangePasswordButtonPressed detail = " + detail);
        // Called by the password dialog after confirmation, and adds current_technician_id, which
        // the direct path in onDetailClicked does not send.
        Intent intent = new Intent(this, DetailDetailsActivity.class);
        intent.putExtra("detail_data", detail);
        intent.putExtra("current_technician_id", currentTechnicianId);
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("my_logs", "onNewIntent intent= " + intent);
        // Handles the new intent so a further notification launch updates the flag and rebuilds
        // the fragment.
        onIntentWork(intent);
    }

    private void onIntentWork(Intent intent) {

        Log.d("my_logs", "intent = " + intent);

        // A null intent leaves the flag at its previous value.
        if (intent != null) {
            isLaunchFromNotification = intent.getBooleanExtra("launchCalendarActivityFromNotification", false);
            Log.d("my_logs", "isLaunchFromNotification = " + isLaunchFromNotification);
        }

        Log.d("my_logs", "isLaunchFromNotification = " + isLaunchFromNotification);

        Bundle args = new Bundle();
        args.putBoolean("launchCalendarActivityFromNotification", isLaunchFromNotification);
        CalendarViewFragment fr = new CalendarViewFragment();
        fr.setArguments(args);
        fr.setViewMode(1);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // replace discards any calendar fragment already in the container, so each handled intent,
        // including recreation in onCreate, shows a new fragment.
        fragmentManager.beginTransaction().replace(R.id.v2_calendar_activity_fragmentContainer, fr).commit();
    }
}
