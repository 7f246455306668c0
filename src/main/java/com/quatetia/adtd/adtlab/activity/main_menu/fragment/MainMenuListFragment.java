package com.quatetia.adtd.adtlab.activity.main_menu.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.activity.main_menu.fragment.data.MainMenuRVAdapter;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration;
import com.quatetia.adtd.adtlab.appCore.log.Log;

import java.util.Calendar;

public class MainMenuListFragment extends android.support.v4.app.Fragment {

    private static final String TAG_DEBUG = ".activity.v2.main_menu_v2.fragment.MainMenuListFragment";
    /**
     * The bundle key is built from TAG_DEBUG, so changing that tag changes the key and older saved
     * state is no longer found.
     */
    private static final String STATE_ACTIVATED_POSITION = TAG_DEBUG + "_position";

    /**
     * This is only assigned when restoring in onActivityCreated and is written out in
     * onSaveInstanceState.
     */
    private int mActivatedPosition;

    public MainMenuListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // DAY_OF_YEAR runs from 1 to 366, so the default of 0 never matches and the dialog shows
        // when no value is stored. Example: stored 45, today 46 gives the dialog; the same day
        // number in a later year compares equal and shows nothing.
        int tmpDayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        int currentDayOfYear = SharedPreferenceHelper.getInt(getContext(), "day_of_year", 0);
        if(tmpDayOfYear != currentDayOfYear) {
            // The cast throws ClassCastException if the host activity is not a MainMenuActivity.
            MainMenuActivity activity = (MainMenuActivity)getActivity();
            activity.showConfirmStoreDialog();
        }

        View rootView = inflater.inflate(R.layout.v2_main_menu_list_fragment, container, false);

        return rootView;
    }

    public interface onMenuItemClickListener {
        void onMenuItemClicked(int id, View view);
    }

    /**
     * A no-op listener, so `listener` is never null and clicks before attach or after detach do
     * nothing.
     */
    private static onMenuItemClickListener systemDummyListener = new onMenuItemClickListener() {
        @Override
        public void onMenuItemClicked(int id, View view) {

        }
    };

    private onMenuItemClickListener listener = systemDummyListener;

    /**
     * Reads `listener` at click time, so each click reaches whichever listener is current, the
     * host or the no-op.
     */
    private MainMenuRVAdapter.OnItemClickListener onItemClickListener = new MainMenuRVAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(int id, View view) {
            Log.d(TAG_DEBUG, "click id=" + id);
            listener.onMenuItemClicked(id, view);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = getActivity();
        // The check is made on getActivity(), not on the context argument.
        if(! (activity instanceof onMenuItemClickListener)) {
            throw new IllegalStateException("Activity must implement fragment's onMenuItemClicked(String id).");
        }

        listener = (onMenuItemClickListener) activity;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View rootView = getView();

        // If a view lookup fails, the NullPointerException is printed and the list is left without
        // a layout manager or adapter.
        try {
            if(rootView != null) {
                RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.v2_main_menu_list_fragment_rv);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setHasFixedSize(true);

                MainMenuRVAdapter mainMenuRVAdapter = new MainMenuRVAdapter(getContext());
                // The adapter reports item ids, not positions, to this bridge.
                mainMenuRVAdapter.setItemClickListener(onItemClickListener);
                RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
                recyclerView.setItemAnimator(itemAnimator);

                recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10));

                recyclerView.setAdapter(mainMenuRVAdapter);

                // On a fresh start there is no bundle, so the list opens at the top.
                if (savedInstanceState != null
                        && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
                    mActivatedPosition = savedInstanceState.getInt(STATE_ACTIVATED_POSITION);
                }
                else {
                    mActivatedPosition = 0;
                }

                recyclerView.getLayoutManager().scrollToPosition(mActivatedPosition);
            }
        }
        catch(NullPointerException npe) {
            npe.printStackTrace();
        }


    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reverting to the no-op means clicks after detach never reach the old activity.
        listener = systemDummyListener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the position so onActivityCreated can scroll back to it after recreation.
        outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
    }

}
