/*
 * Shows a list of technicians from the fragment arguments and forwards item taps, call requests
 * and the add button to the hosting activity through onTechnicianItemClickListener. onCreateView
 * reads the arguments, and onActivityCreated builds the RecyclerView, restores the scroll position
 * and updates a shared sync-possibility preference based on the SMS sync setting and the list
 * size, which can show a dialog. The listener falls back to a no-op when the fragment is detached.
 */
package com.quatetia.adtd.adtlab.activity.technicians.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.technicians.TechnicianListActivity;
import com.quatetia.adtd.adtlab.activity.technicians.fragment.data.TechniciansListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

import java.util.ArrayList;
import java.util.List;

public class TechnicianListFragment extends Fragment{
    private final static String TAG_DEBUG = ".activity.technicians.fragment.TechniciansListFragment";

    private List<Technician> technicianList;

    private static final String STATE_ACTIVATED_POSITION = TAG_DEBUG + "_position";
    /**
     * Set only in onActivityCreated, either from saved state or as 0, and written back in
     * onSaveInstanceState.
     */
    private  int mActivatedPosition;
    /**
     * Argument flag that gates the sync advantage dialog.
     */
    private boolean needShowMessage;

    public interface onTechnicianItemClickListener {
        void onTechnicianClicked(Technician technician);

        void onBtnAddTechnicianClicked();
    }


    /**
     * No-op listener used before attach and after detach.
     */
    private static onTechnicianItemClickListener systemDummyListener = new onTechnicianItemClickListener() {

        @Override
        public void onTechnicianClicked(Technician technician) {
            //do not implement
        }

        @Override
        public void onBtnAddTechnicianClicked() {
            //do not implement
        }
    };

    private onTechnicianItemClickListener listener = systemDummyListener;

    /**
     * Adapter callbacks: an item tap goes to the listener, and a call request goes through a
     * telephony check first.
     */
    private TechniciansListRVAdapter.OnItemClickListener onItemClickListener = new TechniciansListRVAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(Technician technician) {
            Log.d(TAG_DEBUG, "technician=" + technician._id + technician.soname);
            listener.onTechnicianClicked(technician);
        }

        @Override
        public void onTechnicianCalled(String number) {
            // Without telephony a toast is shown instead; otherwise the host, which must be a
            // TechnicianListActivity or the cast fails, confirms the call.
            if (ADTD_Application.hasTelephony()){
                TechnicianListActivity activity = (TechnicianListActivity) getActivity();
                activity.showConfirmCallDialog(number);
            } else {
                Toast.makeText(ADTD_Application.getContext().getApplicationContext(), ADTD_Application.getContext().getResources().getString(R.string.not_supported_in_your_device), Toast.LENGTH_LONG).show();
            }


        }
    };

    private RecyclerView recyclerView;


    public TechnicianListFragment() {
        // need public constructor to be restored by system
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must be non-null; a missing list becomes an empty one so the size checks
        // below work.
        needShowMessage = getArguments().getBoolean("need_show_message", false);
        technicianList = getArguments().getParcelableArrayList("techniciansLoaded");
        if (technicianList == null) {
            technicianList = new ArrayList<>();
        }
        Log.e(TAG_DEBUG, "!!!!" + technicianList.size());
        View view = inflater.inflate(R.layout.fragment_technician_list, container, false);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            recyclerView = (RecyclerView) getView().findViewById(R.id.technicians_list_fragment_rv);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(linearLayoutManager);

            recyclerView.setHasFixedSize(true);
            recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10));

            TechniciansListRVAdapter techniciansListRVAdapter = new TechniciansListRVAdapter(technicianList);
            recyclerView.setAdapter(techniciansListRVAdapter);
            techniciansListRVAdapter.setItemClickListener(onItemClickListener);

            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
            recyclerView.setItemAnimator(itemAnimator);


            FloatingActionButton floatingActionButton = (FloatingActionButton) getView().findViewById(R.id.technicians_list_fragment_add);
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBtnAddTechnicianClicked();
                }
            });

            // Restores the last position after recreation and starts at the top otherwise.
            if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
                mActivatedPosition = savedInstanceState.getInt(STATE_ACTIVATED_POSITION);

            } else {
                mActivatedPosition = 0;
            }
            recyclerView.getLayoutManager().scrollToPosition(mActivatedPosition);

            boolean isSMSSyncEnabled = SharedPreferenceHelper.isSMSSyncEnabled(getContext());
            boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(getContext());

            // Example: SMS sync off with 3 technicians marks sync as possible, and the dialog
            // appears only if the argument flag is set, nearby sync is off and the stored show
            // flag is true. SMS sync on, or at most one technician, clears the possibility.
            if (!isSMSSyncEnabled && technicianList.size() > 1) {
                SharedPreferenceHelper.setSyncPossibility(getContext(),true);

                boolean needShowSyncPossibilityMessage = SharedPreferenceHelper.getNeedShowSyncAdvantageMessage(ADTD_Application.getContext());
                if (needShowMessage && !isWifiSyncEnabled && needShowSyncPossibilityMessage) {
                    showMessageHaveLaboratoryAdvantageDialog();
                }

            } else if(technicianList.size() < 2 || isSMSSyncEnabled){
                SharedPreferenceHelper.setSyncPossibility(getContext(),false);
            }

        }

    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Checks getActivity() rather than the context parameter; a host that does not implement
        // the listener fails at attach time.
        Activity a = getActivity();

        if (a instanceof onTechnicianItemClickListener) {
            listener = (onTechnicianItemClickListener) a;
        } else
            throw new IllegalStateException("Activity must implement fragment's onTechnicianClicked(String id).");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = systemDummyListener;
        // Releases the view reference along with the listener.
        recyclerView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
    }


    /**
     * The cast requires a TechnicianListActivity host; the dialog is shown on its support fragment
     * manager with no tag.
     */
    private void showMessageHaveLaboratoryAdvantageDialog(){

        TechnicianListActivity activity = (TechnicianListActivity) getActivity();
        LaboratoryAdvantageDialogFragment dialogFragment = LaboratoryAdvantageDialogFragment.newInstance();
        dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialogFragment);

        dialogFragment.show(activity.getSupportFragmentManager(), null);
    }
}
