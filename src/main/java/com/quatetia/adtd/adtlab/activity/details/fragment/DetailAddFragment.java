/*
 * Shows a list of prosthesis types and passes the user's choice on to the host activity. Once the
 * view exists, onActivityCreated sets up the RecyclerView and reports that it has loaded, which is
 * the activity's cue to call setTypesProsthesis. A tap on a row goes from the adapter's listener
 * to onItemClickListener, which onAttach sets to the activity. onDetach puts the no-op dummies
 * back.
 */
package com.quatetia.adtd.adtlab.activity.details.fragment;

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
import com.quatetia.adtd.adtlab.activity.details.data.TypesProsthesisListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

import java.util.ArrayList;
import java.util.List;

public class DetailAddFragment extends Fragment {

    private static final String TAG_DEBUG = ".activity.details.fragment.DetailAddFragment";

    // The container Activity must implement this interface so the frag can deliver messages
    public interface OnDetailAddFragmentListener {

        void onFragmentAddDetailSelectTypeProsthesisLoaded();
    }

    private OnDetailAddFragmentListener listener = systemDummyListener;
    private static OnDetailAddFragmentListener systemDummyListener = new OnDetailAddFragmentListener() {

        @Override
        public void onFragmentAddDetailSelectTypeProsthesisLoaded() {
        }
    };



    // The container Activity must implement this interface so the frag can deliver messages
    public interface OnTypeProsthesisItemClickListener{


        void onChooseTypeProsthesis(TypeProsthesis typeProsthesis);
    }

    /**
     * The default handler logs the choice and forwards it to typeProsthesisListener; onAttach
     * replaces it with the activity itself.
     */
    private OnTypeProsthesisItemClickListener onItemClickListener = new OnTypeProsthesisItemClickListener() {
        @Override
        public void onChooseTypeProsthesis(TypeProsthesis typeProsthesis) {
            Log.d(TAG_DEBUG, "doctor_id=" + typeProsthesis._id + typeProsthesis.name);
            typeProsthesisListener.onChooseTypeProsthesis(typeProsthesis);
        }
    };

    /**
     * Receives the choices forwarded by the default onItemClickListener; it starts as the no-op
     * dummy.
     */
    private OnTypeProsthesisItemClickListener typeProsthesisListener = systemDummyTypeProsthesisListener;
    private static OnTypeProsthesisItemClickListener systemDummyTypeProsthesisListener =new OnTypeProsthesisItemClickListener() {
        @Override
        public void onChooseTypeProsthesis(TypeProsthesis typeProsthesis) {

        }
    };

    private RecyclerView rvTypesProsthesis;
    private List<TypeProsthesis> typeProsthesisList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v2_detail_add_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is null when onCreateView returned no view; in that case the list is not set up
        // and the activity is not notified.
        if (getView()!=null) {
            rvTypesProsthesis = getView().findViewById(R.id.detail_add_fragment_rv);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            rvTypesProsthesis.setLayoutManager(linearLayoutManager);
            rvTypesProsthesis.setHasFixedSize(true);

            // Passes 10 as the spacing argument of VerticalSpaceItemDecoration.
            rvTypesProsthesis.addItemDecoration(new VerticalSpaceItemDecoration(10));

            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
            rvTypesProsthesis.setItemAnimator(itemAnimator);

            Log.d(TAG_DEBUG,"onActivityCreated");
            // Sent only after the RecyclerView is configured, so a setTypesProsthesis call made in
            // response finds rvTypesProsthesis set.
            listener.onFragmentAddDetailSelectTypeProsthesisLoaded();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        Activity activity = getActivity();
        if (!(activity instanceof OnDetailAddFragmentListener)) {
            throw new IllegalStateException("Activity must implement fragment's OnDetailAddFragmentListener.");
        }
        listener = (OnDetailAddFragmentListener) activity;
        // The activity must also implement OnTypeProsthesisItemClickListener; otherwise this cast
        // throws ClassCastException.
        onItemClickListener = (OnTypeProsthesisItemClickListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = systemDummyListener;
        // After detach, taps on rows reach the no-op dummy.
        onItemClickListener = systemDummyTypeProsthesisListener;
    }

    /**
     * Copies the input into typeProsthesisList. Non-empty input builds a new adapter on every call
     * and needs onActivityCreated to have set rvTypesProsthesis; empty input only notifies an
     * existing adapter, if there is one.
     */
    public void setTypesProsthesis(List<TypeProsthesis> typesProsthesis) {
        typeProsthesisList.clear();
        typeProsthesisList.addAll(typesProsthesis);

        if (typeProsthesisList.size() > 0) {


            TypesProsthesisListRVAdapter typesProsthesisListRVAdapter = new TypesProsthesisListRVAdapter(typeProsthesisList);
            rvTypesProsthesis.setAdapter(typesProsthesisListRVAdapter);

            typesProsthesisListRVAdapter.setItemClickListener(new TypesProsthesisListRVAdapter.OnItemClickListener() {
                @Override
                public void onItemClicked(TypeProsthesis typeProsthesis) {
                    // onItemClickListener is read at tap time, so the tap goes to whichever
                    // handler is current after attach or detach.
                    onItemClickListener.onChooseTypeProsthesis(typeProsthesis);
                }
            });
        } else if (rvTypesProsthesis != null && rvTypesProsthesis.getAdapter() != null) {
            rvTypesProsthesis.getAdapter().notifyDataSetChanged();
        }
    }
}
