/*
 * Shows a scrolling list of RiseElement items taken from the fragment arguments and forwards item
 * taps and add-button taps to the host activity. onCreateView reads the list and a mode flag from
 * the arguments, and onActivityCreated builds the RecyclerView, its adapter and the floating add
 * button. The adapter's click callback and the button both call the activity listener. The host
 * must implement oRiseElelemtItemClickListener or attaching fails, and after detach a shared no-op
 * listener absorbs callbacks. The scroll position goes through the instance state bundle across
 * recreation.
 */
package com.quatetia.adtd.adtlab.activity.riseElement.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.riseElement.fragment.data.RiseElementsListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;

import java.util.ArrayList;
import java.util.List;

public class RiseElementsListFragment extends Fragment {

    private static final String TAG_DEBUG = ".activity.riseElement.fragment.RiseElementsListFragment";

    /**
     * Bundle key under which mActivatedPosition survives recreation of the fragment.
     */
    private static final String STATE_ACTIVATED_POSITION = ".activity.riseElement.fragment.RiseElementsListFragment_position";

    private RecyclerView recyclerView;
    private List<RiseElement> riseElementList;
    /**
     * Position scrolled to once the list is built; it comes from saved state or is 0, and is
     * written back in onSaveInstanceState.
     */
    private int mActivatedPosition;
    /**
     * When true the add button is hidden, so the list only offers picking existing elements.
     */
    private boolean mode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments must be non-null here because it is dereferenced directly; a missing
        // "riseElementsLoaded" entry yields null, which is replaced below by an empty list so the
        // adapter and the size call never see null.
        riseElementList = getArguments().getParcelableArrayList("riseElementsLoaded");
        mode = getArguments().getBoolean("mode", false);
        if (riseElementList == null) {
            riseElementList = new ArrayList<RiseElement>();
        }
        Log.e(TAG_DEBUG, "!!!!" + riseElementList.size());
        return inflater.inflate(R.layout.v2_rise_elements_list_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is the view returned from onCreateView; if it is null nothing is wired and the
        // list stays empty on screen.
        if (getView() != null) {
            recyclerView = (RecyclerView) getView().findViewById(R.id.v2_riseElements_list_fragment_rv);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(linearLayoutManager);
            // Tells RecyclerView that content changes don't change its own size, so it can skip a
            // full relayout on updates.
            recyclerView.setHasFixedSize(true);
            recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10));

            RiseElementsListRVAdapter hospitalRVAdapter = new RiseElementsListRVAdapter(riseElementList);

            recyclerView.setAdapter(hospitalRVAdapter);
            // The adapter reads this listener only when a card is clicked, so setting it after
            // setAdapter still catches every tap.
            hospitalRVAdapter.setItemClickListener(onItemClickListener);
            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
            recyclerView.setItemAnimator(itemAnimator);

            FloatingActionButton addRiseElement = (FloatingActionButton) getView().findViewById(R.id.v2_riseElements_list_fragment_add);
            addRiseElement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes to the attached activity, or to the no-op listener if the fragment has
                    // been detached.
                    listener.onBtnAddRiseElementClicked();
                }
            });
            if (mode) {
                addRiseElement.setVisibility(View.GONE);
            }


            // A restored bundle brings back the last saved position; a fresh start, or a bundle
            // without the key, scrolls to the top at 0.
            if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
                mActivatedPosition = savedInstanceState.getInt(STATE_ACTIVATED_POSITION);
            } else {
                mActivatedPosition = 0;
            }
            recyclerView.getLayoutManager().scrollToPosition(mActivatedPosition);
        }
    }


    //RECYCLER VIEW LISTENER
    private RiseElementsListRVAdapter.OnItemClickListener onItemClickListener = new RiseElementsListRVAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(RiseElement riseElement) {
            // Relays the tapped element to the host activity through the current listener.
            Log.d(TAG_DEBUG, "doctor_id=" + riseElement._id + riseElement.name);
            listener.onRiseElementClicked(riseElement);
        }
    };


    /**
     * Callbacks the host activity must implement; onAttach enforces this.
     */
    public interface oRiseElelemtItemClickListener {
        void onRiseElementClicked(RiseElement riseElement);

        void onBtnAddRiseElementClicked();
    }

    /**
     * Static no-op implementation shared by all instances, used before attach and after detach so
     * listener is never null.
     */
    private static oRiseElelemtItemClickListener systemDummyListener =
            new oRiseElelemtItemClickListener() {
                @Override
                public void onRiseElementClicked(RiseElement riseElement) {
                }

                @Override
                public void onBtnAddRiseElementClicked() {

                }
            };

    private oRiseElelemtItemClickListener listener = systemDummyListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = getActivity();
        // Fails fast with IllegalStateException when the host activity does not implement the
        // interface; the check uses getActivity rather than the context argument.
        if (!(activity instanceof oRiseElelemtItemClickListener)) {
            throw new IllegalStateException("Activity must implement fragment's oRiseElementItemClickListener.");
        }

        listener = (oRiseElelemtItemClickListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Resetting to the no-op listener keeps late callbacks from reaching the detached
        // activity, and clearing recyclerView drops the reference to the old view.
        listener = systemDummyListener;
        recyclerView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
    }

}
