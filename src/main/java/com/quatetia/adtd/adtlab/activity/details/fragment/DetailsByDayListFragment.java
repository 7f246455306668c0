/*
 * Shows one day's details in a RecyclerView. In onCreate a single RxJava Single is built from a
 * callable, along with one reusable observer. The Single queries DetailsDataSource on the io
 * scheduler, and the observer receives the sorted result on the main thread and copies it into
 * detailList and the adapter. loadData sets selectedDate, disposes the previous subscription and
 * subscribes again. Because the callable reads selectedDate and isLaunchFromNotification only when
 * it runs, each subscription queries the current values. Clicks go to the host activity, which has
 * to implement onDetailItemClickListener.
 */
package com.quatetia.adtd.adtlab.activity.details.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.data.DetailsByDayListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DetailsByDayListFragment extends Fragment {

    private static final String TAG_DEBUG = ".activity.details.fragment.DetailsByDayListFragment";
    private List<Detail> detailList = new ArrayList<>();
    private DetailsByDayListRVAdapter detailsListRVAdapter;

    //RV
    private RecyclerView recyclerView;
    /**
     * Also passed to the adapter and to updateOrdersList, so the rows receive the date that the
     * query used.
     */
    private long selectedDate = System.currentTimeMillis(); // today date by default
    Single<ArrayList<Detail>> observable;
    SingleObserver<ArrayList<Detail>> observer;
    Disposable disposable;
    /**
     * Read from the fragment arguments in onCreateView; when true, the data source's notification
     * query replaces the plain by-date query.
     */
    boolean isLaunchFromNotification = false;

    public interface onDetailItemClickListener {
        void onDetailClicked(Detail detail);
    }

    private DetailsByDayListRVAdapter.OnItemClickListener onItemClickListener = new DetailsByDayListRVAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(Detail detail) {
            Log.d(TAG_DEBUG, "detail=" + detail._id + detail.endPrice);
            listener.onDetailClicked(detail);
        }
    };

    /**
     * Used while detached, so a click then does nothing instead of calling a previous activity.
     */
    private static onDetailItemClickListener systemDummyListener = detail -> {};
    private onDetailItemClickListener listener = systemDummyListener;

    public DetailsByDayListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built once; every loadData call subscribes this same observer to this same Single again.
        observable = getObservable();
        observer = getObserver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Set in onCreateView, which runs before onActivityCreated starts the first load, so
            // that query already sees the flag.
            isLaunchFromNotification = getArguments().getBoolean("launchCalendarActivityFromNotification", false);
        }
        Log.e(TAG_DEBUG, "!!!!" + detailList.size());
        View view = inflater.inflate(R.layout.v2_details_by_day_list_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getView() != null) {
            recyclerView = (RecyclerView) getView().findViewById(R.id.v2_details_by_day_list_fragment_rv);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);

            detailsListRVAdapter = new DetailsByDayListRVAdapter(detailList, selectedDate);
            recyclerView.setAdapter(detailsListRVAdapter);
            recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10));

            detailsListRVAdapter.setItemClickListener(onItemClickListener);
            RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
            recyclerView.setItemAnimator(animator);

            // The first load uses the default date, today, unless loadData already changed
            // selectedDate.
            loadData(selectedDate);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = getActivity();

        // The host activity has to implement the listener interface; any other host fails at
        // attach time with IllegalStateException.
        if (activity instanceof onDetailItemClickListener) {
            listener = (onDetailItemClickListener) activity;
        } else {
            throw new IllegalStateException("Activity must implement fragment's onDetailItemClickListener.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = systemDummyListener;
        recyclerView = null;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Disposing stops a query still running from delivering into the adapter of a view that no
        // longer exists.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * Needs the adapter created in onActivityCreated, and is called on the main thread from the
     * observer.
     */
    public void updateOrdersList(ArrayList<Detail> detailsParam) {
        detailList.clear();
        detailList.addAll(detailsParam);
        detailsListRVAdapter.updateOrdersList(detailsParam, selectedDate);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private ArrayList<Detail> getOrdersList (long date, boolean isLaunchFromNotification) {
        DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();

        ArrayList<Detail> detailDateList = new ArrayList<>();
        if (isLaunchFromNotification) {
            detailDateList.addAll(detailsDataSource.getDetailsByDateFromNotification(date));
        } else {
            detailDateList.addAll(detailsDataSource.getDetailsByDate(date));
        }

        ArrayList<Detail> details = new ArrayList<>();

        for (Detail detail : detailDateList) {
            // withSortDate ties each detail to the requested date, so the sort that follows orders
            // the rows by Detail's natural ordering relative to that day.
            details.add(detail.withSortDate(date));
        }

        detailDateList.clear();
        Collections.sort(details);

        return details;
    }

    public void loadData(long date) {
        selectedDate = date;

        if (disposable != null) {
            // Cancels the query for an earlier date, so a slow earlier result cannot overwrite the
            // new day's list.
            disposable.dispose();
        }

        // The callable runs on an io thread, and the result arrives on the main thread, where the
        // adapter can be changed.
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private Single<ArrayList<Detail>> getObservable() {
        // The fields are read at subscription time, not at build time, so setting selectedDate
        // just before subscribing changes the query.
        return Single.fromCallable(() -> getOrdersList(selectedDate, isLaunchFromNotification));
    }

    private SingleObserver<ArrayList<Detail>> getObserver() {
        return new SingleObserver<ArrayList<Detail>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Holds the latest subscription's handle; loadData and onDestroyView dispose
                // through it.
                disposable = d;
            }

            @Override
            public void onSuccess(ArrayList<Detail> details) {

                // Skips a result whose subscription has already been disposed.
                if (!disposable.isDisposed()) {
                    updateOrdersList(details);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors are logged, and the list is emptied so no other day's details remain.
                Log.e(TAG_DEBUG, "OnError: " + e);
                updateOrdersList(new ArrayList<>());
            }
        };
    }
}
