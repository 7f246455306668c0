/*
 * Shows ElementProsthesis items in a RecyclerView, with the data pushed in by the hosting
 * activity. Each resume asks the activity, through the listener bound in onAttach, to load the
 * elements. The activity answers by calling addPartElements, which replaces the list, builds a new
 * adapter and restores the scroll spot saved in onPause. index and top carry that spot from pause
 * to the next delivery; backPressed, set from outside, makes onPause discard it instead.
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
import com.quatetia.adtd.adtlab.activity.statistic.fragment.data.StatisticElementsProsthesisListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;

import java.util.ArrayList;
import java.util.List;

public class StatisticElementProsthesisListFragment extends Fragment {
    private static final String TAG_DEBUG = ".activity.statistic.fragment.StatisticElementProsthesisListFragment";
    /**
     * Bundle key for mActivatedPosition, built from TAG_DEBUG so it stays specific to this
     * fragment.
     */
    private static final String STATE_ACTIVATED_POSITION = TAG_DEBUG + "_position";

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    StatisticElementsProsthesisListRVAdapter elementsProsthesisListRVAdapter;

    // Data is passed in from the hosting activity via addPartElements()
    private List<ElementProsthesis> elementProsthesisList = new ArrayList<>();

    private int mActivatedPosition;

    /**
     * First visible position recorded in onPause; -1 means no spot is kept, so addPartElements
     * does not scroll.
     */
    public int index = -1;
    /**
     * Pixel offset of that first visible row from the list's top padding, later passed to
     * scrollToPositionWithOffset.
     */
    public int top = -1;
    /**
     * Public flag set by the host; when true, the next onPause drops the saved spot, and the flag
     * resets itself either way.
     */
    public boolean  backPressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v2_statistic_element_prosthesis_list_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If there is no view, nothing is wired and recyclerView stays null, so addPartElements
        // then only stores the data.
        if (getView() != null) {
            recyclerView = (RecyclerView) getView().findViewById(R.id.v2_statistic_element_protesis_list_fragment_rv);

            linearLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(linearLayoutManager);

            recyclerView.setHasFixedSize(true);

            // The first real adapter arrives through addPartElements, which the resume-time
            // listener call leads to.
            recyclerView.setAdapter(null);

            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
            recyclerView.setItemAnimator(itemAnimator);
            recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10));

            if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
                // Restore the previously serialized activated item position.
                mActivatedPosition = savedInstanceState.getInt(STATE_ACTIVATED_POSITION);
            } else {
                mActivatedPosition = 0;
            }

            // Runs before any adapter is set, using the restored position or 0.
            recyclerView.getLayoutManager().scrollToPosition(mActivatedPosition);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fires on every resume, so the list is reloaded and re-pushed each time the screen
        // returns.
        listener.onStatisticElementsListLoad();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(!backPressed) {
            index = linearLayoutManager.findFirstVisibleItemPosition();
            View v = recyclerView.getChildAt(0);
            // Example: first visible item 5 partly scrolled off, its top at -30 with padding 8,
            // gives top = -38, so row 5 comes back equally cut off. An empty list has no child, so
            // top is 0 and index is RecyclerView.NO_POSITION (-1), which blocks the later restore.
            top = (v == null) ? 0 : (v.getTop() - recyclerView.getPaddingTop());

            backPressed = false;
        }
        else {
            index = -1;
            backPressed = false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Activity activity = getActivity();
        // The check is made on the host activity, not on the passed context, so a host lacking the
        // interface fails as soon as it attaches.
        if( !(activity instanceof onStatisticElementsLoadListener)) {
            throw new IllegalStateException("Activity must implement fragment's onStatisticTypesLoadListener.");
        }

        listener = (onStatisticElementsLoadListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The stub keeps later lifecycle calls away from the old activity; clearing recyclerView
        // makes addPartElements after detach store data without touching views.
        listener = systemDummyListener;
        recyclerView = null;
    }

    public void addPartElements(List<ElementProsthesis> elementProsthesis) {
        Log.e(TAG_DEBUG, "ADD PART ELEMENT " + elementProsthesis.size());
        // Copies the entries into this fragment's own list, so later changes to the caller's list
        // object do not reach the adapter; an empty input yields an empty list.
        this.elementProsthesisList.clear();
        this.elementProsthesisList.addAll(elementProsthesis);

        // A fresh adapter on each call means the list is rebound from scratch, which is why the
        // scroll spot is reapplied just below.
        elementsProsthesisListRVAdapter = new StatisticElementsProsthesisListRVAdapter(elementProsthesisList);

        if(recyclerView != null) {
            recyclerView.setAdapter(elementsProsthesisListRVAdapter);

            if(index != -1) linearLayoutManager.scrollToPositionWithOffset(index, top);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
    }

    // Callback the hosting activity must implement to supply the elements list
    public interface onStatisticElementsLoadListener {
        void onStatisticElementsListLoad();
    }

    /**
     * One shared no-op listener used before attach and after detach.
     */
    private static onStatisticElementsLoadListener systemDummyListener = new onStatisticElementsLoadListener() {
        @Override public void onStatisticElementsListLoad() {}
    };

    private onStatisticElementsLoadListener listener = systemDummyListener;
}
