/*
 * Shows the CAD_CAM records passed in the fragment arguments under "cadCamsLoaded" as a scrolling
 * list, and forwards row taps and the add button to the host activity. onAttach binds the host as
 * the oCadCamItemClickListener, onCreateView reads the list and inflates the layout, and
 * onActivityCreated wires up the RecyclerView, adapter and floating button, then scrolls to the
 * saved row. Adapter callbacks go through onItemClickListener to whatever listener is current.
 * onDetach swaps in a no-op listener, so late callbacks are dropped.
 */
package com.quatetia.adtd.adtlab.activity.cadCams.fragment;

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
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.cadCams.CAD_CAMsListActivity;
import com.quatetia.adtd.adtlab.activity.cadCams.fragment.data.CAD_CAMsListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;

import java.util.ArrayList;
import java.util.List;

public class CAD_CAMsListFragment extends Fragment {

    private static final String TAG_DEBUG = ".activity.v2.cadCams.fragment.CAD_CAMsListFragment";

    /**
     * Callbacks the host activity must implement; onAttach enforces this by throwing
     * IllegalStateException when the host does not implement it.
     */
    public interface oCadCamItemClickListener {
        /**
         * Interface definition for the CAD/CAM Fragment to communicate with the Activity
         * It allows handling clicks on CAD/CAM List Item
         */
        void onCadCamClicked(CAD_CAM cadCam);
        void onBtnAddCadCamClicked();
    }

    /**
     * No-op listener shared by all instances and holding no state. It is used before onAttach and
     * after onDetach, so calls through listener never dereference null.
     */
    private static oCadCamItemClickListener systemDummyListener = new oCadCamItemClickListener() {
        @Override
        public void onCadCamClicked(CAD_CAM doctor) {
        }
        @Override
        public void onBtnAddCadCamClicked() {
        }
    };

    private RecyclerView recyclerView;
    /**
     * Row to scroll to when the list is built. It is written into the saved state and read back in
     * onActivityCreated, with 0 (the top) when nothing was saved.
     */
    private int mActivatedPosition;
    private List<CAD_CAM> cadCamList;

    /**
     * Bridge handed to the adapter. Row taps go to the current listener. Call taps open the host's
     * confirm dialog only on devices with telephony, and otherwise show a long toast.
     */
    private CAD_CAMsListRVAdapter.OnItemClickListener onItemClickListener = new CAD_CAMsListRVAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(CAD_CAM doctor) {
            // Handle Item clicks here if necessary
            listener.onCadCamClicked(doctor);
        }

        @Override
        public void onDoctorCalled(String phoneNumber) {
            // Requires the host to be a CAD_CAMsListActivity specifically; onAttach only checks
            // the interface, so any other host would throw ClassCastException here.
            if (ADTD_Application.hasTelephony()){
                ((CAD_CAMsListActivity) getActivity()).showConfirmCallDialog(phoneNumber);
            }
            else {
                Toast.makeText(ADTD_Application.getContext().getApplicationContext(),
                        ADTD_Application.getContext().getResources().getString(R.string.not_supported_in_your_device),
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Starts as the no-op listener until onAttach replaces it with the host activity.
     */
    private oCadCamItemClickListener listener = systemDummyListener;
    /**
     * Bundle key built from TAG_DEBUG so it does not collide with keys saved by other components
     * in the same Bundle.
     */
    private static final String STATE_ACTIVATED_POSITION = TAG_DEBUG + "_position";

    // Required empty constructor
    public CAD_CAMsListFragment(){}

    // Fragment Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // initialize data for fragment
        cadCamList = getArguments().getParcelableArrayList("cadCamsLoaded");
        // A missing "cadCamsLoaded" entry gives null, which becomes an empty list so the adapter
        // reports zero rows. The arguments Bundle itself must have been set, or the line above
        // throws.
        if (cadCamList == null) cadCamList = new ArrayList<>();

        Log.e(TAG_DEBUG, "!!!!" + cadCamList.size());

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.v2_cad_cams_list_fragment,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView is non-null only when onCreateView returned a view, which it always does here.
        if (getView() != null) {

            // initialise the recycler view with a linear layout manager, adapter & vertical space decoration
            recyclerView = (RecyclerView) getView().findViewById(R.id.v2_cadCams_list_fragment_rv);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(linearLayoutManager);
            // Tells RecyclerView that content changes do not alter its own size, so it can skip a
            // full relayout on item updates.
            recyclerView.setHasFixedSize(true);
            recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10));

            final CAD_CAMsListRVAdapter cad_caMsListRVAdapter = new CAD_CAMsListRVAdapter(cadCamList);
            recyclerView.setAdapter(cad_caMsListRVAdapter);
            // Setting the listener after setAdapter is enough, because the adapter's click
            // handlers read itemClickListener at click time rather than at bind time.
            cad_caMsListRVAdapter.setItemClickListener(onItemClickListener);
            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
            recyclerView.setItemAnimator(itemAnimator);

            // set up floating button for adding new cad camm
            FloatingActionButton buttonFloatingAdd = (FloatingActionButton)getView().findViewById(R.id.v2_cadCams_list_fragment_add);
            // The lambda reads listener when clicked, so taps reach the host while attached and
            // the no-op listener after detach.
            buttonFloatingAdd.setOnClickListener(v -> {
                listener.onBtnAddCadCamClicked ();
            });

            // On recreation the saved row is restored, for example a saved 5 leads to
            // scrollToPosition(5); a fresh start scrolls to row 0.
            if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
                mActivatedPosition = savedInstanceState.getInt(STATE_ACTIVATED_POSITION);
            }
            else {
                mActivatedPosition = 0;
            }
            recyclerView.getLayoutManager().scrollToPosition(mActivatedPosition);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Check if host activity implements required coomunication interface
        Activity activity = getActivity();
        // Checks the activity from getActivity, not the context argument, because that activity is
        // what later receives the callbacks.
        if (!(activity instanceof oCadCamItemClickListener)) {
            throw new IllegalStateException("Activity must implement fragment's oCadCamItemClickListener.");
        }
        this.listener = (oCadCamItemClickListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // replace listener with dummy to avoid NPExceptions if host activity will not attach again
        listener = systemDummyListener;

        // nullifies all the references to View, but not the View itself
        recyclerView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so the recreated fragment's onActivityCreated can scroll back to the same row.
        outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
    }
}
