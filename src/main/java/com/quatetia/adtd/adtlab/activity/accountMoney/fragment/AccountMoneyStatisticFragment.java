/*
 * Shows a list whose adapter lets the user pick the two bounds of the money statistic period, and
 * reports each change to the host activity. On creation it reads the same two cache params as the
 * main account fragment, saving defaults of the current time minus one day and the current time
 * when absent. It seeds the adapter with those values. A date change flows from the adapter
 * through an anonymous bridge to this fragment's listener field and then to the activity, which
 * must implement the interface. Detaching restores a no-op listener and unhooks the adapter.
 */
package com.quatetia.adtd.adtlab.activity.accountMoney.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.accountMoney.fragment.data.AccountMoneyStatisticSTATIC;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.models.Param;

import java.util.Calendar;

public class AccountMoneyStatisticFragment extends Fragment {

    /**
     * Shared no-op listener used before attach and after detach, so date callbacks arriving then
     * are dropped.
     */
    private static OnAccountMoneyStatisticListener systemDummyListener = new OnAccountMoneyStatisticListener() {
        @Override
        public void onFirstDateChanged(long firstDateMillis) {

        }

        @Override
        public void onSecondDateChanged(long secondDateMillis) {

        }
    };
    private OnAccountMoneyStatisticListener listener = systemDummyListener;

    /**
     * Implemented by the host activity; onAttach throws if it is missing.
     */
    public interface OnAccountMoneyStatisticListener {
        void onFirstDateChanged(long firstDateMillis);

        void onSecondDateChanged(long secondDateMillis);
    }

    //UI
    private AccountMoneyStatisticSTATIC detailsListRVAdapter;


    //Life Cycle
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container.
        return inflater.inflate(R.layout.v2_account_money_statistic_fragment_main, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getView() != null) {
            RecyclerView detailsListRecyclerView = getView()
                    .findViewById(R.id.v2_account_money_statistic_fragment_rv);

            // RecyclerView#Layout manager
            LinearLayoutManager myLayoutManager = new LinearLayoutManager(getContext());
            // A vertical linear list using the fragment's context.
            detailsListRecyclerView.setLayoutManager(myLayoutManager);

            // size for optimization of RecyclerView: cells has fixed sizes
            detailsListRecyclerView.setHasFixedSize(true);

            //DATEs
            Calendar calendar = Calendar.getInstance();
            // Same resolution rules as the main fragment: stored epoch millis win, otherwise the
            // default is computed and saved under the same key.
            String value = ADTD_Application.cacheManager.getParamValue("ACMWStatisticFirstDateKey");
            if (value != null) {
                calendar.setTimeInMillis(Long.parseLong(value));
            } else {
                calendar.add(Calendar.DATE, -1);
                //save updated value
                ADTD_Application.cacheManager.updateParam(new Param("ACMWStatisticFirstDateKey", String.valueOf(calendar.getTimeInMillis()),
                        1, 1));
            }
            long firstDate = calendar.getTimeInMillis();

            // Reuses the calendar; the default branch needs a new instance because this one holds
            // the first date.
            value = ADTD_Application.cacheManager.getParamValue("ACMWStatisticSecondDateKey");
            if (value != null) {
                calendar.setTimeInMillis(Long.parseLong(value));
            } else {
                //set current date
                calendar = Calendar.getInstance();

                //save updated value
                ADTD_Application.cacheManager.updateParam(new Param("ACMWStatisticSecondDateKey", String.valueOf(calendar.getTimeInMillis()),
                        1, 1));
            }
            long secondDate = calendar.getTimeInMillis();


            // RV#Adapter
            detailsListRVAdapter = new AccountMoneyStatisticSTATIC()
                    .withSetFirstDate(firstDate)
                    .withSetSecondDate(secondDate);
            // The bridge reads the listener field at call time, so events follow attach and detach
            // instead of capturing one activity.
            detailsListRVAdapter.setDateChangedListener(new AccountMoneyStatisticSTATIC.AccountMoneyStatisticDateSelectedListener() {
                @Override
                public void onFirstDateChanged(long firstDateMillis) {
                    listener.onFirstDateChanged(firstDateMillis);
                }

                @Override
                public void onSecondDateChanged(long secondDateMillis) {
                    listener.onSecondDateChanged(secondDateMillis);
                }
            });


            // The adapter is attached only after its dates and listener are set.
            detailsListRecyclerView.setAdapter(detailsListRVAdapter);
            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
            detailsListRecyclerView.setItemAnimator(itemAnimator);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Uses getActivity, so the activity itself must implement the interface.
        Activity activity = getActivity();
        if (activity instanceof OnAccountMoneyStatisticListener) {
            listener = (OnAccountMoneyStatisticListener) activity;
        } else {
            throw new IllegalStateException("Activity must implement fragment's OnAccountMoneyStatisticListener.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the adapter's listener stops it calling back into this fragment.
        listener = systemDummyListener;
        // The catch covers a detach when onActivityCreated never created the adapter because the
        // view was null.
        try {
            detailsListRVAdapter.setDateChangedListener(null);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }
}
