package com.quatetia.adtd.adtlab.activity.doctors.fragment;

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
import com.quatetia.adtd.adtlab.activity.doctors.DoctorsListActivity;
import com.quatetia.adtd.adtlab.activity.doctors.fragment.data.DoctorsListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the doctors passed in the arguments as a RecyclerView list. onAttach requires the host
 * activity to implement onDoctorItemClickListener.
 */
public class ParentDoctorListFragment extends Fragment {

    private static final String STATE_ACTIVATED_POSITION = "ParentDoctorListFragment_position";
    private static final String TAG_DEBUG = "ParentDoctorListFragment";

    DoctorsListRVAdapter doctorsListRVAdapter;
    FloatingActionButton floatingActionButton;
    private List<Doctor> doctorList;
    private int mActivatedPosition;
    private RecyclerView recyclerView;
    /**
     * Adapter callbacks. Item clicks go to the current listener. Before onAttach and after
     * onDetach that is the no-op dummy, so clicks are dropped then.
     */
    private DoctorsListRVAdapter.OnItemClickListener onItemClickListener = new DoctorsListRVAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(Doctor doctor) {
            Log.d(TAG_DEBUG, "doctor_id=" + doctor._id + doctor.soname);
            listener.onDoctorClicked(doctor);

        }

        @Override
        public void onDoctorCalled(String number) {
            if (ADTD_Application.hasTelephony()) {
                // Assumes the host is DoctorsListActivity. Any other host fails this cast when the
                // call button is pressed on a device with telephony.
                DoctorsListActivity activity = (DoctorsListActivity) getActivity();
                activity.showConfirmCallDialog(number);
            } else{
                // Devices without telephony get a toast instead of the call confirmation dialog.
                Toast.makeText(ADTD_Application.getContext().getApplicationContext(),
                        ADTD_Application.getContext().getResources().getString(R.string.not_supported_in_your_device),
                        Toast.LENGTH_LONG).show();
            }
        }
    };

//    Dummy listener is set to prevent null pointer if listener is called
//    before it's binding to an activity
    private static onDoctorItemClickListener systemDummyListener = new onDoctorItemClickListener() {
        @Override
        public void onDoctorClicked(Doctor doctor) {

        }

        @Override
        public void onBtnAddDoctorClicked() {

        }
    };
    /**
     * Callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    protected onDoctorItemClickListener listener = systemDummyListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns the layout, that will be used for the fragment,
     * and retrieve a list of doctors, if it was passed during new
     * instance of this fragment creation
     *
     * @param inflater           object to inflate fragment's layout
     * @param container          view group, that will hold the fragment
     * @param savedInstanceState bundle with the state of the fragment
     * @return new view for the fragment, that will be added to container,
     * that is defined in activity's layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The fragment must be created with an arguments bundle. A missing "doctorsLoaded" entry
        // falls back to an empty list.
        doctorList = getArguments().getParcelableArrayList("doctorsLoaded");
        if (doctorList == null) doctorList = new ArrayList<>();
        Log.e("ParentDoctorListFragment","!!!!" + doctorList.size());

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.v2_doctors_list_fragment,
                container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        android.util.Log.e("TAG", "ParentDoctorListFragment onActivityCreated");
        //Setting adapter for the RecyclerView
        if (getView() != null) {
            recyclerView = (RecyclerView) getView().findViewById(R.id.v2_doctors_list_fragment_rv);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(linearLayoutManager);
            // Item changes are treated as never changing the RecyclerView's own size.
            recyclerView.setHasFixedSize(true);
            recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10));

            // The adapter keeps this same list object, so later changes to doctorList show only
            // after the adapter is notified.
            doctorsListRVAdapter = new DoctorsListRVAdapter(doctorList);
            recyclerView.setAdapter(doctorsListRVAdapter);
            doctorsListRVAdapter.setItemClickListener(onItemClickListener);

            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
            recyclerView.setItemAnimator(itemAnimator);

            floatingActionButton = (FloatingActionButton) getView().findViewById(R.id.v2_doctors_list_fragment_add);

            // In this class mActivatedPosition is only set here. It is either the restored value
            // or 0, which scrolls to the top.
            if (savedInstanceState != null
                    && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
                mActivatedPosition = savedInstanceState.getInt(STATE_ACTIVATED_POSITION);
            } else {
                mActivatedPosition = 0;
            }
            recyclerView.getLayoutManager().scrollToPosition(mActivatedPosition);
        }
    }

    /**
     * Sets interaction listener
     *
     * @param context activity to set the listener
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is read from getActivity(), not from the context argument. A host without the
        // interface fails at once here rather than at the first click.
        Activity activity = getActivity();
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        if (!(activity instanceof onDoctorItemClickListener)) {
            throw new IllegalStateException("Activity must implement fragment's onDoctorClicked(String id).");
        }
        listener = (onDoctorItemClickListener) activity;
    }

    /**
     * Cleans everything with reference on previous activity
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the old activity. Any callback arriving after detach then reaches
        // the no-op dummy.
        listener = systemDummyListener;
        recyclerView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onActivityCreated to restore the scroll position after recreation.
        outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
    }

    /**
     * RecyclerView's listener, that can be implemented in activity,
     * containing this fragment to handle Doctor's items onClick's
     */
    public interface onDoctorItemClickListener {
        void onDoctorClicked(Doctor doctor);
        void onBtnAddDoctorClicked();
    }
}
