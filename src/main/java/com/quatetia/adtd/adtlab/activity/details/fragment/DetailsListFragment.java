/*
 * Shows a scrollable list of Detail items passed in through the fragment arguments, and forwards
 * taps, long taps and add-button presses to the host activity. onAttach binds the activity as the
 * listeners, and onCreateView reads the arguments. onActivityCreated then builds the RecyclerView
 * with its adapter, divider decoration and click hooks. The listener fields start as empty static
 * implementations, and the tap and long-tap listeners return to them on detach. The first visible
 * row is kept across recreation through the saved instance state bundle.
 */
package com.quatetia.adtd.adtlab.activity.details.fragment;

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
import com.quatetia.adtd.adtlab.activity.details.data.DetailsListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.decorators.OrdersByDoctorItemDecoration;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;

import java.util.ArrayList;
import java.util.List;

public class DetailsListFragment extends Fragment {
    private static final String STATE_ACTIVATED_POSITION = "DetailsListFragment_position";
    private static final String TAG_DEBUG = "DetailsListFragment";
    /**
     * Empty callbacks shared by every instance; they stand in for the host before it is bound and
     * after it is released.
     */
    private static onDetailItemClickListener systemDummyListener = new onDetailItemClickListener() {
        @Override
        public void onDetailClicked(Detail order) {

        }
    };
    private static onDetailLongClickListener systemDummyLongClickListener = new onDetailLongClickListener() {
        @Override
        public void onDetailLongClicked(Detail order) {

        }
    };
    private static OnAddDetailClickListener systemDummyAddDetailClickListener = new OnAddDetailClickListener() {
        @Override
        public void onAddDetailClicked() {

        }
    };


    private List<Detail> detailList;
    private RecyclerView recyclerView;
    /**
     * Row index to scroll to; it is restored from saved state and refreshed from the first visible
     * row when state is saved.
     */
    private int mActivatedPosition;
    /**
     * List mode from the "mode_details_list" argument; together with typeDetail it decides whether
     * the add button is shown, and it is handed to the divider decoration.
     */
    private int modeList;
    /**
     * Kind of detail being listed; it starts at 0 and is only set in onCreateView, from the
     * "not_confirmed_detail" argument, falling back to 0 when that argument is absent.
     */
    private int typeDetail = 0;
    boolean isAdmin;
    /**
     * The adapter holds this wrapper rather than the host, so the click reaches whichever listener
     * is current when the click happens.
     */
    private DetailsListRVAdapter.OnItemClickListener onItemClickListener = new DetailsListRVAdapter.OnItemClickListener() {

        @Override
        public void onItemClicked(Detail detail) {
            Log.d(TAG_DEBUG, "detail=" + detail._id + detail.endPrice);
            listener.onDetailClicked(detail);
        }
    };
    private DetailsListRVAdapter.OnItemLongClickListener onItemLongClickListener = new DetailsListRVAdapter.OnItemLongClickListener() {

        @Override
        public void onItemLongClicked(Detail detail) {
            Log.d(TAG_DEBUG, "Long click detail=" + detail._id);
            longClickListener.onDetailLongClicked(detail);
        }
    };
    private onDetailItemClickListener listener = DetailsListFragment.systemDummyListener;
    private onDetailLongClickListener longClickListener = DetailsListFragment.systemDummyLongClickListener;
    private OnAddDetailClickListener addDetailClickListener = DetailsListFragment.systemDummyAddDetailClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG_DEBUG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG_DEBUG, "onCreateView");
        // Arguments must be set before the view is created, or getArguments() yields null and this
        // line throws. A missing list is replaced by an empty ArrayList below, so the adapter
        // never receives null.
        detailList = this.getArguments().getParcelableArrayList("detailsLoaded");
        typeDetail = this.getArguments().getInt("not_confirmed_detail", 0);
        modeList = getArguments().getInt("mode_details_list");
        // For TEMP_DETAIL lists the activity becomes the long-click listener, and the cast throws
        // ClassCastException if it does not implement onDetailLongClickListener. This repeats the
        // binding in onAttach, which runs before typeDetail is read from the arguments.
        if (typeDetail == ConstantsValues.TEMP_DETAIL) {
            longClickListener = (onDetailLongClickListener) getActivity();
        }
        if (detailList == null) {
            detailList = new ArrayList<>();
        }
        Log.e(TAG_DEBUG, "!!!!"+detailList.size()+" typeDetail = "+typeDetail);
        return inflater.inflate(R.layout.v2_details_list_fragment, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG_DEBUG, "onActivityCreated");
        // getView() returns the layout inflated in onCreateView; all setup below needs it.
        if (getView() != null) {


            recyclerView = (RecyclerView)getView().findViewById(R.id.v2_details_list_fragment_rv);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            isAdmin = SharedPreferenceHelper.isAdmin(getContext());
            DetailsListRVAdapter adapter = new DetailsListRVAdapter(detailList, typeDetail, isAdmin);
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new OrdersByDoctorItemDecoration(adapter, getResources().getDrawable(R.drawable.abc_list_divider_mtrl_alpha_gray), isAdmin, modeList));
            adapter.setItemClickListener(onItemClickListener);
            // Long clicks are wired only for TEMP_DETAIL lists, so other lists never reach
            // onDetailLongClicked.
            if (typeDetail == ConstantsValues.TEMP_DETAIL) {
                adapter.setItemLongClickListener(onItemLongClickListener);
            }

            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
            recyclerView.setItemAnimator(itemAnimator);

            // A fresh start opens at row 0; after recreation the list scrolls back to the saved
            // row, e.g. a saved value of 7 brings row 7 into view.
            if (savedInstanceState != null && savedInstanceState.containsKey(DetailsListFragment.STATE_ACTIVATED_POSITION)) {
                mActivatedPosition = savedInstanceState.getInt(DetailsListFragment.STATE_ACTIVATED_POSITION);
            } else {
                mActivatedPosition = 0;
            }
            recyclerView.getLayoutManager().scrollToPosition(mActivatedPosition);

            // The button shows only for DOCTORS_DETAILS_LIST mode with DEFAULT_DETAIL items. Any
            // other combination sets it to GONE, so it takes no layout space.
            FloatingActionButton floatingActionButton = (FloatingActionButton)getView().findViewById(R.id.details_list_fragment_add);
            // 1 is the doctor's details list mode
            if ((modeList == ConstantsValues.DOCTORS_DETAILS_LIST) && (typeDetail == ConstantsValues.DEFAULT_DETAIL)) {
                Log.e(TAG_DEBUG, "modeList == ConstantsValues.DOCTORS_DETAILS_LIST");
                floatingActionButton.setVisibility(View.VISIBLE);
                floatingActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e(TAG_DEBUG, "onClick(View floatingActionButton)");
                        addDetailClickListener.onAddDetailClicked();
                    }
                });
            } else {
                floatingActionButton.setVisibility(View.GONE);
            }
        }

    }




    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = getActivity();
        // The host must implement onDetailItemClickListener, or attaching fails at once. The
        // add-button callback is optional: it stays the empty one when the activity lacks
        // OnAddDetailClickListener.
        if (!(activity instanceof onDetailItemClickListener)) {
            throw new IllegalStateException("Activity must implement fragment's onDetailItemClickListener.");
        }
        Log.d(TAG_DEBUG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! onAttach");
        Log.d(TAG_DEBUG, "typeDetail = " + typeDetail);
                // On first attach typeDetail still holds its initial 0, because the arguments are
                // read later, in onCreateView.
                if (typeDetail ==ConstantsValues.TEMP_DETAIL)
                {
                            Log.d(TAG_DEBUG, "longClickListener = (onDetailLongClickListener)activity");
                                    longClickListener = (onDetailLongClickListener)activity;
                }
                    listener = (onDetailItemClickListener)activity;
                        if (activity instanceof  OnAddDetailClickListener){
                                    addDetailClickListener = (OnAddDetailClickListener)activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clicks arriving after detach go to empty callbacks, not the departed activity. Clearing
        // recyclerView makes a later onSaveInstanceState keep the last stored position.
        listener = DetailsListFragment.systemDummyListener;
        if (typeDetail == ConstantsValues.TEMP_DETAIL) {
            longClickListener = DetailsListFragment.systemDummyLongClickListener;
        }
        recyclerView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            // findFirstVisibleItemPosition gives NO_POSITION when no row is on screen, e.g. for an
            // empty list. In that case the previous value is saved instead of -1.
            int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            if (position != RecyclerView.NO_POSITION) {
                mActivatedPosition = position;
            }
        }
        outState.putInt(DetailsListFragment.STATE_ACTIVATED_POSITION, mActivatedPosition);
    }

    /**
     * Every host activity must implement this; onAttach enforces it.
     */
    public interface onDetailItemClickListener {
        void onDetailClicked(Detail detail);
    }

    /**
     * Required of the host only when the list shows TEMP_DETAIL items.
     */
    public interface onDetailLongClickListener {
        void onDetailLongClicked(Detail detail);
    }


    public interface OnAddDetailClickListener{
        public void onAddDetailClicked();
    }

}
