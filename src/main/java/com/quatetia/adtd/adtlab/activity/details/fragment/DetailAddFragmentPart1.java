/*
 * Hosts a TeethView for choosing teeth and passes the finished selection string to the host
 * activity. setTypeProsthesis and setParams only store values, which onActivityCreated then pushes
 * into the TeethView, so they take effect only if called before the view is created. The TeethView
 * reports back through onClick, which forwards the string to onFinishSelection on the activity.
 */
package com.quatetia.adtd.adtlab.activity.details.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.customViews.teethFormView.TeethView;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

public class DetailAddFragmentPart1 extends Fragment implements
        TeethView.OnTeethViewButtonClickedListener {

    private static final String TAG_DEBUG = ".activity.details.fragment.DetailAddFragmentPart1";
    private OnDetailAddFragmentPart1Listener listener = systemDummyListener;
    /**
     * No-op lambda used before attach and after detach.
     */
    private static OnDetailAddFragmentPart1Listener systemDummyListener = Params -> {};
    /**
     * Each instance keeps its own reference, which is the view from its most recent
     * onActivityCreated.
     */
    private TeethView teethView;
    private TypeProsthesis typeProsthesis;
    private String params;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v2_detail_add_fragment_step1, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies view mode 1 again on every resume. It relies on onActivityCreated, which runs
        // before onResume, having set teethView.
        teethView.setViewMode(1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView()!=null) {
            teethView = getView().findViewById(R.id.v2_detail_add_fragment_step1_teethView);
            // Registers this fragment, so the view's result arrives in onClick.
            teethView.setOnTeethViewButtonClickedListener(this);
            teethView.setTypeProsthesis(typeProsthesis);
            // Passes null if setParams was never called.
            teethView.setSelectedTeeth(params);
            Log.d(TAG_DEBUG,"onActivityCreated");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        Activity activity = getActivity();
        // Throws IllegalStateException when the activity does not implement
        // OnDetailAddFragmentPart1Listener.
        if (!(activity instanceof OnDetailAddFragmentPart1Listener)) {
            throw new IllegalStateException("Activity must implement fragment's OnDetailAddFragmentPart1Listener.");
        }
        listener = (OnDetailAddFragmentPart1Listener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = systemDummyListener;
    }

    // The container Activity must implement this interface so the frag can deliver messages
    public interface OnDetailAddFragmentPart1Listener {
        void onFinishSelection(String params);
    }

    @Override
    public void onClick(String params) {
        listener.onFinishSelection(params);
    }

    /**
     * Only stores the value; it reaches the TeethView on the next onActivityCreated.
     */
    public void setTypeProsthesis(TypeProsthesis typeProsthesis) {
        this.typeProsthesis = typeProsthesis;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
