/*
 * Lets the user pick a date range through a StatisticTempSTATIC adapter in a RecyclerView, keeping
 * both ends in the application cache so they persist between openings. onActivityCreated reads the
 * keys "STWFirstDateKey" and "STWSecondDateKey" from ADTD_Application.cacheManager. When a key is
 * missing, it stores a default of yesterday or now, and then passes both millisecond values to the
 * adapter. Date changes coming back from the adapter go to the host activity first and are then
 * written to the cache, while the next-button press is only forwarded. The host listener is bound
 * in onAttach and swapped for a no-op stub in onDetach.
 */
package com.quatetia.adtd.adtlab.activity.statistic.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.statistic.fragment.data.StatisticTempSTATIC;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.models.Param;

import java.util.Calendar;

public class StatisticSelectDateFragment extends Fragment {
    /**
     * Set only in onActivityCreated when a view exists, so it can still be null at detach, which
     * onDetach tolerates.
     */
    private StatisticTempSTATIC rvAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v2_account_money_statistic_fragment_main, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getView() != null) {
            RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.v2_account_money_statistic_fragment_rv);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(linearLayoutManager);

            recyclerView.setHasFixedSize(true);

            // A single Calendar serves both dates; the first value is copied out before the object
            // is changed for the second.
            Calendar calendar = Calendar.getInstance();

            String param_v;

            param_v = ADTD_Application.cacheManager.getParamValue("STWFirstDateKey");
            // Cached values are epoch milliseconds stored as text; text that is not numeric makes
            // Long.parseLong throw NumberFormatException.
            if(param_v != null) {
                calendar.setTimeInMillis(Long.parseLong(param_v));
            } else {
                // The default is the same clock time one day back; Calendar rolls the month, so on
                // the 1st of a month it lands on the last day of the previous month.
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                ADTD_Application.cacheManager.updateParam(
                        new Param("STWFirstDateKey",  String.valueOf(calendar.getTimeInMillis()),  1, 1)
                );
            }
            // Copied now because calendar is overwritten below.
            long firstDate = calendar.getTimeInMillis();

            param_v = ADTD_Application.cacheManager.getParamValue("STWSecondDateKey");
            if(param_v != null) {
                calendar.setTimeInMillis(Long.parseLong(param_v));
            } else {
                // A new instance is needed because calendar still holds the first date; the new
                // one reads the current time.
                calendar = Calendar.getInstance();
                ADTD_Application.cacheManager.updateParam(
                        new Param("STWSecondDateKey", String.valueOf(calendar.getTimeInMillis()), 1, 1)
                );
            }
            long secondDate = calendar.getTimeInMillis();

            // Chained setters give the adapter both ends before it is attached.
            rvAdapter = new StatisticTempSTATIC()
                    .withSetFirstDate(firstDate)
                    .withSetSecondDate(secondDate);

            rvAdapter.setDateChangedListener(new StatisticTempSTATIC.StatisticDateListener() {
                @Override
                public void onFirstDateChanged(long milliseconds) {
                    // The host is told before the cache write, so if the host throws, the cached
                    // value stays as it was.
                    listener.onFirstDateChanged(milliseconds);
                    ADTD_Application.cacheManager.updateParam(
                            new Param("STWFirstDateKey", String.valueOf(milliseconds), 1, 1)
                    );
                }

                @Override
                public void onSecondDateChanged(long milliseconds) {
                    listener.onSecondDateChanged(milliseconds);
                    ADTD_Application.cacheManager.updateParam(
                            new Param("STWSecondDateKey", String.valueOf(milliseconds), 1, 1)
                    );
                }

                @Override
                public void onBtnNextPressed(View view) {
                    // Button presses are only forwarded and are never stored.
                    listener.onBtnNextPressed(view);
                }
            });

            // The listener is set before the adapter is attached, so the first user change is
            // already handled.
            recyclerView.setAdapter(rvAdapter);

            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
            recyclerView.setItemAnimator(itemAnimator);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Activity activity = getActivity();
        // The host activity must implement the interface, otherwise attaching fails at once.
        if(!(activity instanceof OnStatisticDateSelectListener)) {
            throw new IllegalStateException("Activity must implement fragment's OnStatisticDateSelectListener.");
        }

        listener = (OnStatisticDateSelectListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Late adapter callbacks then reach the stub rather than a detached activity.
        listener = systemDummyListener;
        try {
            // rvAdapter is still null if the fragment is detached before its view was set up
            rvAdapter.setDateChangedListener(null);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public interface OnStatisticDateSelectListener {
        void onFirstDateChanged(long firstDateMillis);
        void onSecondDateChanged(long secondDateMillis);
        void onBtnNextPressed(View view);
    }

    /**
     * One shared no-op listener used before attach and after detach.
     */
    private static OnStatisticDateSelectListener systemDummyListener = new OnStatisticDateSelectListener() {
        @Override public void onFirstDateChanged(long firstDateMillis) {}
        @Override public void onSecondDateChanged(long secondDateMillis) {}
        @Override public void onBtnNextPressed(View view) {}
    };

    private OnStatisticDateSelectListener listener = systemDummyListener;
}
