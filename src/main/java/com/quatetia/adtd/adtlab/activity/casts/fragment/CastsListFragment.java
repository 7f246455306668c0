/*
 * Shows, in a RecyclerView, the list of casts passed in the arguments, and reports taps to the
 * host through onCastItemClickListener. The adapter's item clicks become onCastClicked, its call
 * requests go through a telephony check to the host CastsListActivity's confirm dialog, and the
 * add button becomes onBtnAddCastClicked. A scroll position is restored from saved state and saved
 * again for the next recreation.
 */
package com.quatetia.adtd.adtlab.activity.casts.fragment;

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
import com.quatetia.adtd.adtlab.activity.casts.CastsListActivity;
import com.quatetia.adtd.adtlab.activity.casts.fragment.data.CastsListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Cast;

import java.util.ArrayList;
import java.util.List;

public class CastsListFragment extends Fragment {
    private static final String TAG_DEBUG = ".activity.v2.casts.fragment.CastsListFragment";
    private static final String STATE_ACTIVATED_POSITION = TAG_DEBUG + "_position";

    /**
     * Position the list scrolls to when it is built. It is 0 when no state was saved.
     */
    private int mActivatedPosition;

    private List<Cast> castList;
    private RecyclerView recyclerView;

    private onCastItemClickListener listener = systemDummyListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing list argument gives an empty list, so the adapter and the size log work on
        // zero items.
        castList = getArguments().getParcelableArrayList("castsLoaded");
        if (castList == null) {
            castList = new ArrayList<Cast>();
        }
        Log.e(TAG_DEBUG, "!!!!" + castList.size());
        return inflater.inflate(R.layout.v2_casts_list_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            recyclerView = (RecyclerView) getView().findViewById(R.id.v2_casts_list_fragment_rv);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(linearLayoutManager);
            // Fixed size lets RecyclerView skip measuring itself again when the adapter's contents
            // change.
            recyclerView.setHasFixedSize(true);
            recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10));

            CastsListRVAdapter castsListRVAdapter = new CastsListRVAdapter(castList);
            recyclerView.setAdapter(castsListRVAdapter);
            // The adapter reports taps and call requests to the fragment-level listener below,
            // which forwards them to the host.
            castsListRVAdapter.setItemClickListener(onItemClickListener);
            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
            recyclerView.setItemAnimator(itemAnimator);


            FloatingActionButton floatingActionButton = (FloatingActionButton) getView().findViewById(R.id.v2_casts_list_fragment_add);
            // The lambda reads the listener field at click time, so after detach it reaches the
            // no-op listener.
            floatingActionButton.setOnClickListener(view -> listener.onBtnAddCastClicked());

            if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
                mActivatedPosition = savedInstanceState.getInt(STATE_ACTIVATED_POSITION);
            } else {
                mActivatedPosition = 0;
            }
            // Scrolls to the restored position, or to the top for a fresh start.
            recyclerView.getLayoutManager().scrollToPosition(mActivatedPosition);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = getActivity();
        // A host that doesn't implement onCastItemClickListener fails at attach time with
        // IllegalStateException.
        if (!(activity instanceof onCastItemClickListener)) {
            throw new IllegalStateException("Activity must implement fragment's onCastItemClickListener.");
        }
        listener = (onCastItemClickListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The RecyclerView reference is dropped along with the listener. onActivityCreated finds
        // it again when the view is rebuilt.
        listener = systemDummyListener;
        recyclerView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the position that onActivityCreated reads back after recreation.
        outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
    }

    public interface onCastItemClickListener {
        void onCastClicked(Cast cast);
        void onBtnAddCastClicked();
    }

    /**
     * Shared no-op listener, used whenever no activity is attached.
     */
    private static onCastItemClickListener systemDummyListener = new onCastItemClickListener() {

        public void onCastClicked(Cast cast) {
        }
        public void onBtnAddCastClicked() {
        }
    };

    /**
     * Bridges adapter events to the host. Item taps go through the current listener field.
     */
    private CastsListRVAdapter.OnItemClickListener onItemClickListener = new CastsListRVAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(Cast doctor) {
            Log.d(TAG_DEBUG, "doctor_id=" + doctor._id + doctor.soname);
            listener.onCastClicked(doctor);
        }

        @Override
        public void onCastCalled(String number) {
            // Without telephony, a long toast is shown. With it, the host is cast to
            // CastsListActivity, so this fragment must live in that activity, which shows the
            // confirm dialog.
            if (ADTD_Application.hasTelephony()) {
                CastsListActivity activity = (CastsListActivity)getActivity();
                activity.showConfirmCallDialog(number);
            }
            else	{
                Toast.makeText(ADTD_Application.getContext().getApplicationContext(),
                        ADTD_Application.getContext().getResources().getString(R.string.not_supported_in_your_device),
                        Toast.LENGTH_LONG)
                        .show();
            }
        }
    };
}
