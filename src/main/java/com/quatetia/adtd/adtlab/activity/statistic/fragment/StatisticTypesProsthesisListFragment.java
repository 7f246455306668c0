/*
 * Displays TypeProsthesis entries in a RecyclerView whose contents are handed over by the host
 * activity. On each resume the fragment calls the activity's load callback, and the activity
 * replies through addPartTypes. That call swaps in the new entries, creates a new adapter and
 * scrolls back to where onPause left the list. The public fields index, top and backPressed link
 * pause and redelivery: the host sets backPressed so that the next pause forgets the position.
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
import com.quatetia.adtd.adtlab.activity.statistic.fragment.data.StatisticTypesProsthesisListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

import java.util.ArrayList;
import java.util.List;

public class StatisticTypesProsthesisListFragment extends Fragment {
    private static final String TAG_DEBUG = ".activity.statistic.fragment.StatisticTypesProsthesisListFragment";
    /**
     * Bundle key for mActivatedPosition, unique to this fragment through TAG_DEBUG.
     */
    private static final String STATE_ACTIVATED_POSITION = TAG_DEBUG + "_position";

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    StatisticTypesProsthesisListRVAdapter typesProsthesisListRVAdapter;

    // Data is passed in from the hosting activity via addPartTypes()
    private List<TypeProsthesis> typeProsthesisList = new ArrayList<>();

    private int mActivatedPosition;

    /**
     * Adapter position of the first visible row at pause, or -1 when there is nothing to restore.
     */
    public int index = -1;
    /**
     * Offset in pixels of that row from the top padding, fed to scrollToPositionWithOffset.
     */
    public int top = -1;
    /**
     * When the host sets this, the next onPause resets index to -1 and then clears the flag.
     */
    public boolean  backPressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v2_statistic_list_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a view, recyclerView stays null and addPartTypes only keeps the data.
        if (getView() != null) {
            recyclerView = (RecyclerView) getView().findViewById(R.id.v2_statistic_list_fragment_rv);

            linearLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(linearLayoutManager);

            recyclerView.setHasFixedSize(true);

            // The list starts without an adapter until the first addPartTypes call.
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

            // The list is still empty here; the position is either restored from the bundle or 0.
            recyclerView.getLayoutManager().scrollToPosition(mActivatedPosition);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reload is requested on every resume, not only the first one.
        listener.onStatisticTypesListLoad();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(!backPressed) {
            index = linearLayoutManager.findFirstVisibleItemPosition();
            View v = recyclerView.getChildAt(0);
            // For example, item 3 with its top at -12 and a padding of 4 gives top = -16, so the
            // restore brings back the same partial row. With no rows, index is -1 (NO_POSITION)
            // and top is 0.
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
        // The test is on the host activity; if the host does not implement the interface,
        // attaching fails.
        if( !(activity instanceof onStatisticTypesLoadListener)) {
            throw new IllegalStateException("Activity must implement fragment's onStatisticTypesLoadListener.");
        }

        listener = (onStatisticTypesLoadListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, resume-time calls hit the stub, and addPartTypes skips the view work
        // because recyclerView is null.
        listener = systemDummyListener;
        recyclerView = null;
    }

    public void addPartTypes(List<TypeProsthesis> typesProsthesis) {
        this.typeProsthesisList.clear();
        // Entries are copied into the fragment's own list; an empty input leaves the list empty.
        this.typeProsthesisList.addAll(typesProsthesis);

        // A new adapter per delivery rebinds everything, so the saved scroll spot has to be
        // applied again.
        typesProsthesisListRVAdapter = new StatisticTypesProsthesisListRVAdapter(typeProsthesisList);

        if(recyclerView != null) {
            recyclerView.setAdapter(typesProsthesisListRVAdapter);

            // Skipped when index is -1, that is after a back press or when the list was empty at
            // pause.
            if(index != -1) linearLayoutManager.scrollToPositionWithOffset(index, top);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
    }

    // Callback the hosting activity must implement to supply the types list
    public interface onStatisticTypesLoadListener {
        void onStatisticTypesListLoad();
    }

    /**
     * Shared no-op listener in effect outside the attach–detach span.
     */
    private static onStatisticTypesLoadListener systemDummyListener = new onStatisticTypesLoadListener() {
        @Override public void onStatisticTypesListLoad() {}
    };

    private onStatisticTypesLoadListener listener = systemDummyListener;
}
