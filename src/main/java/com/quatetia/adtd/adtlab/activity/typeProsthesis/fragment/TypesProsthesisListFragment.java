/*
 * Shows a list of prosthesis types, taken from the fragment arguments, in a vertical RecyclerView.
 * It forwards item taps and add-button taps to the host activity, which onAttach requires to
 * implement onTypeProsthesisItemClickListener. A boolean "mode" argument hides the add button. A
 * position kept in saved state sets where the list is scrolled when the view is rebuilt; with no
 * saved state it is 0, the top. onDetach restores a no-op listener so callbacks after detach do
 * nothing.
 */
package com.quatetia.adtd.adtlab.activity.typeProsthesis.fragment;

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
import com.quatetia.adtd.adtlab.activity.typeProsthesis.fragment.data.TypesProsthesisListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

import java.util.ArrayList;
import java.util.List;

public class TypesProsthesisListFragment extends Fragment {
    private final static String TAG_DEBUG = ".activity.typeProsthesis.fragment.TypesProsthesisListFragment";

    private List<TypeProsthesis> typeProsthesisList;
    /**
     * No-op until onAttach sets the activity, so early or late callbacks are ignored.
     */
    private onTypeProsthesisItemClickListener listener = systemDummyListener;
    private RecyclerView recyclerView;
    private boolean mode = false;

    private static onTypeProsthesisItemClickListener systemDummyListener = new onTypeProsthesisItemClickListener(){
        @Override
        public void onTypeProsthesisClicked(TypeProsthesis doctor) {

        }

        @Override
        public void onBtnAddTypeProsthesisClicked() {

        }
    };

    /**
     * Bridges adapter taps to the host. It reads the listener field at tap time, so it follows
     * attach and detach without being re-registered.
     */
    private TypesProsthesisListRVAdapter.OnItemClickListener onItemClickListener = new TypesProsthesisListRVAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(TypeProsthesis doctor) {
            Log.d(TAG_DEBUG, "doctor_id=" + doctor._id + doctor.name);
            listener.onTypeProsthesisClicked(doctor);
        }
    };

    @Override
    public void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // getArguments() must be non-null. A missing list becomes an empty one, so the size log
        // and the adapter never get null.
        typeProsthesisList = getArguments().getParcelableArrayList("typesProsthesisLoaded");
        // Defaults to false, which leaves the add button visible.
        mode = getArguments().getBoolean("mode", false);
        if(typeProsthesisList == null)
            typeProsthesisList = new ArrayList<>();

        Log.e(TAG_DEBUG, "!!!!"+typeProsthesisList.size());
        return inflater.inflate(R.layout.v2_types_prosthesis_list_fragment, container, false);
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            recyclerView = (RecyclerView) getView().findViewById(R.id.v2_typesProsthesis_list_fragment_rv);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setHasFixedSize(true);
            VerticalSpaceItemDecoration verticalSpaceItemDecoration = new VerticalSpaceItemDecoration(10);
            recyclerView.addItemDecoration(verticalSpaceItemDecoration);
            // The adapter is built on the same list instance read from the arguments.
            TypesProsthesisListRVAdapter typesProsthesisListRVAdapter = new TypesProsthesisListRVAdapter(typeProsthesisList, getContext());
            recyclerView.setAdapter(typesProsthesisListRVAdapter);
            typesProsthesisListRVAdapter.setItemClickListener(onItemClickListener);
            DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
            recyclerView.setItemAnimator(itemAnimator);
            FloatingActionButton floatingActionButton = (FloatingActionButton) getView().findViewById(R.id.v2_typesProsthesis_list_fragment_add);
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBtnAddTypeProsthesisClicked();
                }
            });
            // With mode true the add button is gone, so onBtnAddTypeProsthesisClicked cannot be
            // triggered from this fragment.
            if(mode)
                floatingActionButton.setVisibility(View.GONE);


            // Uses the saved position if present, otherwise starts at 0, so the list opens at the
            // top.
            if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
                mActivatedPosition = savedInstanceState.getInt(STATE_ACTIVATED_POSITION);
            }else{
                mActivatedPosition = 0;
            }

            // Scrolls to the stored position rather than the previous scroll offset.
            recyclerView.getLayoutManager().scrollToPosition(mActivatedPosition);
        }
    }

    @Override
    public void onAttach (Context context){
        super.onAttach(context);
        Activity activity = getActivity();
        if (!(activity instanceof onTypeProsthesisItemClickListener)) {
            throw new IllegalStateException(
                    "Activity must implement fragment's OnTypeProsthesisItemClickListener.");
        }
        listener = (onTypeProsthesisItemClickListener) activity;
    }

    @Override
    public void onDetach () {
        super.onDetach();
        listener = systemDummyListener;
        // Clears the view reference when the fragment leaves its activity.
        recyclerView = null;
    }

    public interface onTypeProsthesisItemClickListener {
        /**
         * Callback for when an item has been selected.
         */
        void onTypeProsthesisClicked(TypeProsthesis doctor);

        void onBtnAddTypeProsthesisClicked();
    }

    /**
     * Position written to saved state and read back in onActivityCreated to scroll the list.
     */
    private int mActivatedPosition;
    private final static String STATE_ACTIVATED_POSITION = TAG_DEBUG + "_position";

    @Override
    public void onSaveInstanceState (Bundle outState){
        super.onSaveInstanceState(outState);
        // Saved under a key built from TAG_DEBUG, so it matches the key read in onActivityCreated.
        outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
    }
}
