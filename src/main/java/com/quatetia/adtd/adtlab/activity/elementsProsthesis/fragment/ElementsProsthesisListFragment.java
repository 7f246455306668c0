/*
 * Shows a scrollable list of ElementProsthesis items and forwards item taps and add-button taps to
 * the hosting activity. The list and a boolean mode flag come from the fragment arguments in
 * onCreateView. onActivityCreated then sets up a RecyclerView with a vertical layout and an
 * ElementsProsthesisListRVAdapter over that list. Item taps go from the adapter to
 * onItemClickListener and then to the activity listener, which is set in onAttach and reset to a
 * no-op stub in onDetach. A stored scroll position is restored from saved state, and the list
 * starts at the top when there is none.
 */
package com.quatetia.adtd.adtlab.activity.elementsProsthesis.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.elementsProsthesis.fragment.data.ElementsProsthesisListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;

import java.util.ArrayList;
import java.util.List;

public class ElementsProsthesisListFragment extends Fragment {

    /**
     * Starts as the no-op stub so that taps outside the attached period do nothing.
     */
    private onElementProsthesisItemClickListener listener = systemDummyListener;
    private RecyclerView recyclerView;
    // строка тега для вывода сообщений LogCat
    private static final String TAG_DEBUG = ".activity.elementsProsthesis.fragment.ElementsProsthesisListFragment";
    // ключ для сохранения позиции списка
    private static final String STATE_ACTIVATED_POSITION = TAG_DEBUG + "_position";
    /**
     * Row the list scrolls to after creation; it is written into saved state and read back from
     * it.
     */
    private int mActivatedPosition;
    private List<ElementProsthesis> elementProsthesisList;
    /**
     * When true the add button is hidden, so only item taps reach the activity.
     */
    private boolean mode = false;

    /**
     * Bridges the adapter to the activity. It reads the listener field at tap time, so a tap after
     * detach reaches the stub rather than the old activity.
     */
    private ElementsProsthesisListRVAdapter.OnItemClickListener onItemClickListener = new ElementsProsthesisListRVAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(ElementProsthesis doctor) {
            Log.d(TAG_DEBUG, "doctor_id=" + doctor._id + doctor.name);
            listener.onElementProsthesisClicked(doctor);
        }

    };



    public interface onElementProsthesisItemClickListener {
        void onElementProsthesisClicked(ElementProsthesis elementProsthesis);
        void onBtnAddElementProsthesisClicked();
    }

    private static onElementProsthesisItemClickListener systemDummyListener = new onElementProsthesisItemClickListener() {
        @Override
        public void onElementProsthesisClicked(ElementProsthesis elementProsthesis) {

        }

        @Override
        public void onBtnAddElementProsthesisClicked() {

        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments must be set before the view is created. A missing list key gives null, which
        // is replaced below by an empty list so the adapter can still report a count of zero.
        elementProsthesisList = getArguments().getParcelableArrayList("elementsProsthesisLoaded");
        mode = getArguments().getBoolean("mode", false);

        if (elementProsthesisList == null) {
            elementProsthesisList = new ArrayList<>();
        }

        Log.e(TAG_DEBUG,"!!!!" + elementProsthesisList.size());
        return inflater.inflate(R.layout.v2_elements_prosthesis_list_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            recyclerView = (RecyclerView) getView().findViewById(R.id.v2_elementsProsthesis_list_fragment_rv);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(linearLayoutManager);
            // Tells the RecyclerView that changes to its items do not change its own size, so it
            // can skip a full relayout on item updates.
            recyclerView.setHasFixedSize(true);
            recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10));
            ElementsProsthesisListRVAdapter elementsProsthesisListRVAdapter = new ElementsProsthesisListRVAdapter(elementProsthesisList, getContext());
            recyclerView.setAdapter(elementsProsthesisListRVAdapter);
            // The adapter checks for a null listener when a card is tapped, so setting the
            // listener after setAdapter loses no taps.
            elementsProsthesisListRVAdapter.setItemClickListener(onItemClickListener);
            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
            recyclerView.setItemAnimator(itemAnimator);
            FloatingActionButton floatingActionButton = (FloatingActionButton) getView().findViewById(R.id.v2_elementsProsthesis_list_fragment_add);

            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBtnAddElementProsthesisClicked();
                }
            });
            // The click handler above is still attached, but a GONE button cannot be tapped.
            if(mode) floatingActionButton.setVisibility(View.GONE);

            // Uses the position from saved state when present, otherwise 0, which is the first
            // row.
            if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
                mActivatedPosition = savedInstanceState.getInt(STATE_ACTIVATED_POSITION);
            } else {
                mActivatedPosition = 0;
            }
            // Moves straight to the row without a smooth scroll, so a recreated list opens where
            // it was.
            recyclerView.getLayoutManager().scrollToPosition(mActivatedPosition);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = getActivity();
        // The host activity must implement the listener, otherwise attaching fails with
        // IllegalStateException.
        if (!(activity instanceof onElementProsthesisItemClickListener))
            throw new IllegalStateException("Activity must implement fragment's onElementProsthesisItemClickListener.");
        listener = (onElementProsthesisItemClickListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = systemDummyListener;
        // Releases the view reference together with the activity listener.
        recyclerView = null;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the position so a recreated fragment scrolls back to the same row.
        outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
    }
}
