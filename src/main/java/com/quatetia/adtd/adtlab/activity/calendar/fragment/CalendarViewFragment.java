/*
 * Hosts a month calendar view and, below it, a DetailsByDayListFragment that shows the list for
 * the chosen day. Each date change or day press from the calendar view updates
 * dateTimeMillisValue, asks the list fragment to load that day and forwards the date to the
 * hosting activity through CalendarFragmentListener. The mode set by setViewMode is read once in
 * onActivityCreated; only in MODE_DIALOG is the Ok/Cancel panel shown and wired, with Ok reporting
 * the last selected date. The launched-from-notification flag is read from this fragment's
 * arguments in onCreateView and passed into the list fragment's arguments in onStart, just before
 * that fragment is placed in its container.
 */
package com.quatetia.adtd.adtlab.activity.calendar.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.fragment.DetailsByDayListFragment;
import com.quatetia.adtd.adtlab.appCore.customViews.calendarView.ADTDCalendarView;
import com.quatetia.adtd.adtlab.appCore.log.Log;

import java.util.Calendar;

/**
 * Shows only calendar view
 * Has two variants of visualisation - like full size fragment or in the Dialog
 */
public class CalendarViewFragment extends Fragment {
    private static final String TAG_DEBUG = ".activity.calendar.fragment.CalendarViewFragment";

    //modes of view
    public static final int MODE_DIALOG = 1;
    /**
     * Only MODE_DIALOG is public, so callers switch modes through setViewMode(MODE_DIALOG); any
     * other value acts like MODE_FRAGMENT, because onActivityCreated compares only against
     * MODE_DIALOG.
     */
    private static final int MODE_FRAGMENT = 2;

    //default mode of view
    private int mode = MODE_FRAGMENT;

    //Views and listeners
    private ADTDCalendarView adtdCalendarView;
    private Button btnCancel;
    private Button btnOk;

    //current date and time
    private Calendar calendar = Calendar.getInstance();
    /**
     * Starts at the fragment's creation time, so pressing Ok before any date arrives from the
     * calendar view reports that instant.
     */
    private long dateTimeMillisValue = calendar.getTimeInMillis();

    /**
     * Read from the arguments in onCreateView and copied into the list fragment's arguments in
     * onStart.
     */
    boolean isLaunchFromNotification = false;

    /**
     * Created once with this fragment and reused: onStart puts this same instance into the
     * container each time, and the calendar listener calls loadData on it directly.
     */
    DetailsByDayListFragment detailsListFragment = new DetailsByDayListFragment();

    //interface for hosting activity that will get new date value
    public interface CalendarFragmentListener {
        void onSelectedDate(long dateTimeMillis);
        void onDialogBtnOkPressed(long dateTimeMillis);
        void onDialogBtnCancelPressed();
    }
    private CalendarFragmentListener listener;
    /**
     * Shared no-op listener used before onAttach and after onDetach, so the calls on listener
     * never need a null check.
     */
    private static final CalendarFragmentListener systemDummyListener = new CalendarFragmentListener() {
        @Override
        public void onSelectedDate(long dateTimeMillis) {}
        @Override
        public void onDialogBtnOkPressed(long dateTimeMillis) {}
        @Override
        public void onDialogBtnCancelPressed() {}
    };

    public CalendarViewFragment() {
        listener = systemDummyListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("my_logs", "CalendarViewFragment onCreate");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        //Receive the launched-from-notification flag from activity.
        if(getArguments() != null) {
            isLaunchFromNotification = getArguments().getBoolean("launchCalendarActivityFromNotification", false);
        }

        return inflater.inflate(R.layout.v2_month_view_calendar_fragment, container, false);
    }

    /**
     * Here are initialized and configurated main Views of calendar.
     * Some of them depend from launch mode of this fragment (full size fragment or dialog).
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.d("my_logs", "CalendarViewFragment onActivityCreated");

        if(getView() != null) {
            adtdCalendarView = getView().findViewById(R.id.v2_month_view_calendar_fragment_calendar_view);
            adtdCalendarView.updateCalendar();
            adtdCalendarView.setADTDCalendarViewListener(new ADTDCalendarView.ADTDCalendarViewListener() {

                @Override
                public void onDateChange(long date) {
                    Log.d("my_logs", "CalendarViewFragment onDateChange");
                    dateTimeMillisValue = date;
                    // onDateChange also moves calendar to the new date, while onDayPress below
                    // only updates dateTimeMillisValue and leaves calendar as it was.
                    calendar.setTimeInMillis(date);
                    detailsListFragment.loadData(date);
                    listener.onSelectedDate(date);
                }


                /**
                 * Event listener that implements Details List with pressed day dets.
                 * @param date -  unixtime of pressed day.
                 */
                @Override
                public void onDayPress(long date) {
                    Log.d("my_logs", "CalendarViewFragment onDayPress");
                    dateTimeMillisValue = date;
                    detailsListFragment.loadData(date);
                    listener.onSelectedDate(date);
                }
            });

            LinearLayout modeDialogPanel = getView().findViewById(R.id.v2_month_view_calendar_fragment_modeDialog);
            btnCancel = getView().findViewById(R.id.v2_month_view_calendar_fragment_btnCancel);
            btnOk = getView().findViewById(R.id.v2_month_view_calendar_fragment_btnOk);

            // The mode is read only here, so calling setViewMode after the view is built does not
            // change the panel or the buttons.
            if(mode == MODE_DIALOG) {
                modeDialogPanel.setVisibility(View.VISIBLE);
                btnCancel.setOnClickListener(v -> listener.onDialogBtnCancelPressed());
                btnOk.setOnClickListener(v -> {
                    // Reports the last date from onDateChange or onDayPress, or the creation time
                    // if neither has fired.
                    listener.onDialogBtnOkPressed(dateTimeMillisValue);
                });
            } else {
                modeDialogPanel.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        //Pass the launched-from-notification flag to the details list fragment.
        Bundle arguments = new Bundle();
        // A fresh Bundle is built on every start, so the list fragment always gets the flag as it
        // was read in onCreateView.
        arguments.putBoolean("launchCalendarActivityFromNotification", isLaunchFromNotification);
        detailsListFragment.setArguments(arguments);

        //Set fragment DetailsByDayListFragment with Details List for pressed day.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.v2_month_view_calendar_fragment_container, detailsListFragment)
                .commit();
    }

    //Here is created interface between current calendar fragment and its new listener.
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Activity activity = getActivity();
        // Checks getActivity() rather than the context passed in; a host activity that lacks the
        // interface fails at attach time instead of at the first callback.
        if(!(activity instanceof CalendarFragmentListener))
            throw new IllegalStateException("Activity must implement fragment's CalendarFragmentListener.");
        listener = (CalendarFragmentListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the view and button listeners and restores the no-op listener so the detached
        // activity is no longer called or referenced.
        adtdCalendarView.setADTDCalendarViewListener(null);
        btnCancel.setOnClickListener(null);
        btnOk.setOnClickListener(null);
        listener = systemDummyListener;
    }

    /**
     * Accepts any int; it must be called before onActivityCreated to have any effect.
     */
    public void setViewMode(int mode) {
        this.mode = mode;
    }
}
