/*
 * Shows the settings entries in a vertical RecyclerView and forwards a tapped entry's id to the
 * host activity as a string. onAttach requires the host to implement onSettingsClickListener.
 * onDetach swaps in a do-nothing listener, so clicks arriving while detached are dropped. The list
 * content comes from SettingsRVAdapter, chosen by the host's isAdmin flag in onActivityCreated,
 * and the scroll position is restored from saved state.
 */
package com.quatetia.adtd.adtlab.activity.settings.fragment;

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
import com.quatetia.adtd.adtlab.activity.settings.SettingsActivity;
import com.quatetia.adtd.adtlab.activity.settings.fragment.data.SettingsRVAdapter;
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration;
import com.quatetia.adtd.adtlab.appCore.log.Log;

public class SettingsListFragment extends Fragment{

    @Override
    public void onCreate(Bundle savedState){
        super.onCreate(savedState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedState){
        return layoutInflater.inflate(R.layout.v2_settings_list_fragment, viewGroup, false);
    }

    private static final String TAG_DEBUG = ".activity.settings.fragment.SettingsListFragment";
    /**
     * Key under which mActivatedPosition is saved and later read back.
     */
    private static final String STATE_ACTIVATED_POSITION = TAG_DEBUG +"_position";
    private int mActivatedPosition;

    public interface onSettingsClickListener{
        void onSettingsItemClicked(String id);
    }

    /**
     * A shared do-nothing listener used before attach and after detach, so onItemClickListener
     * never calls a null listener.
     */
    private static onSettingsClickListener systemDummyListener = new onSettingsClickListener() {
        @Override
        public void onSettingsItemClicked(String id) {
        }
    };

    private onSettingsClickListener listener = systemDummyListener;

    public SettingsListFragment(){
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = getActivity();
        // If the host does not implement the interface, the fragment fails here with
        // IllegalStateException rather than at the first click.
        if (!(activity instanceof onSettingsClickListener)) {
            throw new IllegalStateException("Activity must implement fragment's onSettingsClickListener.");
        }

        listener = (onSettingsClickListener) activity;
    }

    private SettingsRVAdapter.OnItemClickListener onItemClickListener = new SettingsRVAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(int id) {
            Log.d(TAG_DEBUG, "click id="+id);
            // The int id becomes its decimal string (for example, 3 becomes "3"), which is the
            // form the host's switch compares against.
            listener.onSettingsItemClicked(""+id);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedState){
        super.onActivityCreated(savedState);

        // getView is null when no view was created; all list setup is skipped in that case.
        if(getView()!=null) {
            RecyclerView rv = (RecyclerView) getView().findViewById(R.id.v2_settings_list_fragment_rv);
            LinearLayoutManager llmS = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            rv.setLayoutManager(llmS);
            rv.setHasFixedSize(true);
            rv.addItemDecoration(new VerticalSpaceItemDecoration(10));

            // The host must be a SettingsActivity for this cast. The adapter copies isAdmin once,
            // so the list does not change if the flag changes later.
            SettingsRVAdapter vpAdapter = new SettingsRVAdapter(((SettingsActivity)getActivity()).isAdmin);
            rv.setAdapter(vpAdapter);
            // Setting the listener after setAdapter works because the adapter reads it only when a
            // card is clicked.
            vpAdapter.setItemClickListener(onItemClickListener);

            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
            rv.setItemAnimator(itemAnimator);

            // With no saved state, or a bundle lacking the key, the list starts at position 0.
            if (savedState != null
                    && savedState.containsKey(STATE_ACTIVATED_POSITION)) {
                mActivatedPosition = savedState.getInt(STATE_ACTIVATED_POSITION);
            }else{
                mActivatedPosition = 0;
            }
            rv.getLayoutManager().scrollToPosition(mActivatedPosition);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the activity so that late adapter clicks go to the dummy.
        listener = systemDummyListener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the position last restored, so it carries through repeated recreation.
        outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
    }
}
