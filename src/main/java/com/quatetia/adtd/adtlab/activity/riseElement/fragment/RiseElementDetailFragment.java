/*
 * Shows one RiseElement taken from the fragment arguments. Its name and percent are written to the
 * views straight away. A background task then turns the element's two JSON criterion strings into
 * comma-separated name lists, looked up through the data sources, and shows each criterion row
 * only when at least one name was found. The host activity must implement
 * onRiseElementDetailsListener, which receives the edit and delete requests; a no-op listener
 * stands in while the fragment is detached. The current element is kept across recreation in the
 * saved bundle, and setRiseElement replaces it once the views are bound.
 */
package com.quatetia.adtd.adtlab.activity.riseElement.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rise Element details
 */

public class RiseElementDetailFragment extends Fragment {

    private static final String TAG_DEBUG = ".activity.riseElements.fragment.RiseElementDetailFragment";
    /**
     * Bundle key for the shown element across recreation, built from the debug tag so it is
     * specific to this class.
     */
    private static final String STATE_SAVED_DOCTOR = TAG_DEBUG+"_riseElement";

    /**
     * No-op listener used before onAttach and after onDetach, so calls through listener do not hit
     * null. Being static, this one instance is shared by every fragment of this class.
     */
    private static onRiseElementDetailsListener systemDummyListener = new onRiseElementDetailsListener() {
        @Override
        public void onBtnEditClicked(RiseElement riseElement) {
        }

        @Override
        public void onBtnDeleteClicked(RiseElement riseElement) {
        }
    };

    private RiseElement riseElement;

    private TextView name;
    private TextView phone;
    private TextView selectedElementsProsthesisTextView;
    private TextView selectedElementsProsthesis;
    private TextView selectedTypesProsthesisTextView;
    private TextView selectedTypesProsthesis;

    /**
     * Replaced with the host activity in onAttach and set back to the no-op listener in onDetach.
     */
    private onRiseElementDetailsListener listener = systemDummyListener;

    public RiseElementDetailFragment() {
        //Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments must be non-null here, so the fragment has to be created with an arguments
        // bundle holding the element under this key. The edit fragment reads the same key.
        riseElement = getArguments().getParcelable("AppCore.service.managers.RiseElementsManagerGetRiseElement");
        return inflater.inflate(R.layout.v2_rise_element_details_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A saved element overrides the argument read in onCreateView, so after recreation the
        // fragment shows what setRiseElement last set.
        if (savedInstanceState != null &&  savedInstanceState.containsKey(STATE_SAVED_DOCTOR)){
            riseElement = savedInstanceState.getParcelable(STATE_SAVED_DOCTOR);
        }

        if (getView() != null) {
            name = (TextView) getView().findViewById(R.id.v2_riseElement_details_name);
            phone = (TextView) getView().findViewById(R.id.v2_riseElement_details_percent);
            selectedElementsProsthesisTextView = (TextView) getView().findViewById(R.id.v2_riseElement_detail_selectedElementProsthesisTextView);
            selectedElementsProsthesis = (TextView) getView().findViewById(R.id.v2_riseElement_detail_selectedElementProsthesis);
            selectedTypesProsthesisTextView = (TextView) getView().findViewById(R.id.v2_riseElement_detail_selectedTypeProsthesisTextView);
            selectedTypesProsthesis = (TextView) getView().findViewById(R.id.v2_riseElement_detail_selectedTypeProsthesis);
            // Criterion rows start hidden; LoadRiseElementData shows a row only if it resolved at
            // least one name for it.
            selectedElementsProsthesisTextView.setVisibility(View.GONE);
            selectedElementsProsthesis.setVisibility(View.GONE);
            selectedTypesProsthesisTextView.setVisibility(View.GONE);
            selectedTypesProsthesis.setVisibility(View.GONE);

            // riseElement must be non-null at this point; there is no fallback as in the edit
            // fragment.
            name.setText(riseElement.name);
            // The format string comes from resources, and percent is passed as its only argument.
            String phoneText = String.format(ADTD_Application.getResString(R.string.percentFormat), riseElement.percent);
            phone.setText(phoneText);

            // Started after the view fields are bound, because onPostExecute writes into them.
            new LoadRiseElementData(riseElement.criterion_elementProsthesis, riseElement.criterion_typeProsthesis).execute();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Activity activity = getActivity();
        // The check uses getActivity rather than the context argument and fails fast with
        // IllegalStateException if the host lacks the interface.
        if (!(activity instanceof onRiseElementDetailsListener)){
            throw new IllegalStateException("Activity must implement fragment's onRiseElementDetailsListener.");
        }

        this.listener = (onRiseElementDetailsListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Swapping back to the no-op listener drops the reference to the detached activity, so
        // later calls through listener do nothing.
        this.listener = systemDummyListener;
    }

    public interface onRiseElementDetailsListener{
        void onBtnEditClicked(RiseElement riseElement);
        void onBtnDeleteClicked(RiseElement riseElement);
    }

    /**
     * Hands the element currently shown to the host; this fragment does no editing itself.
     */
    public void editElement(){
        listener.onBtnEditClicked(riseElement);
    }

    /**
     * Shows a list dialog whose items are OK at index 0 and Cancel at index 1; only a tap on OK
     * forwards the element to the host's delete callback.
     */
    public void deleteElement(){
        // setup the alert builder
        String[] items = new String[]{ADTD_Application.getResString(android.R.string.ok), ADTD_Application.getResString(android.R.string.cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(ADTD_Application.getResString(R.string.dialog_delete_title));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped item's index in items; Cancel (1) only closes the dialog.
                if (which == 0){
                    listener.onBtnDeleteClicked(riseElement);
                }
            }
        });
        // create and show the alert dialog
        final AlertDialog dialog = builder.create();
        dialog.show();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onActivityCreated, where it takes precedence over the argument.
        outState.putParcelable(STATE_SAVED_DOCTOR, riseElement);
    }

    /**
     * Needs onActivityCreated to have bound name and phone first, or name.setText throws
     * NullPointerException. The criterion rows keep the previous element's state until the new
     * task finishes.
     */
    public void setRiseElement(RiseElement newDoctor){
        this.riseElement = newDoctor;

        name.setText(riseElement.name);
        String phoneText = String.format(ADTD_Application.getResString(R.string.percentFormat), riseElement.percent);
        phone.setText(phoneText);

        new LoadRiseElementData(riseElement.criterion_elementProsthesis, riseElement.criterion_typeProsthesis).execute();
    }

    /**
     * doInBackground fills the string fields and flags off the UI thread; onPostExecute reads them
     * on the UI thread to update the views. Each instance is executed once, with a new one per
     * element shown.
     */
    private class LoadRiseElementData extends AsyncTask<Void, Void, Void> {

        private String elementsProsthesisParams;
        private String typesProsthesisParams;
        private String typesProsthesisData;
        private String elementsProsthesisData;
        /**
         * These stay false when a criterion is null or empty, when parsing fails before the first
         * entry, or when its array is empty; the row is then hidden.
         */
        private boolean hasElementsProsthesis = false;
        private boolean hasTypesProsthesis = false;

        LoadRiseElementData(String criterionElementProsthesis, String criterionTypeProsthesis) {
            this.elementsProsthesisParams = criterionElementProsthesis;
            this.typesProsthesisParams = criterionTypeProsthesis;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A null or empty criterion means no selection, so elementsProsthesisData stays null
            // and the row stays hidden.
            if (elementsProsthesisParams != null && !elementsProsthesisParams.equals("")) {
                elementsProsthesisData = "";

                //Load from database
                ElementsProsthesisDataSource elementsProsthesisManager = ElementsProsthesisDataSource.getInstance();

                //Create list by JSON
                try {
                    // Expects the shape RiseElementEditFragment builds: an object whose
                    // "elementsProsthesis" array holds objects with an "elementProsthesis" id.
                    JSONObject jsonobj = new JSONObject(elementsProsthesisParams);
                    JSONArray jArray = jsonobj.getJSONArray("elementsProsthesis");
                    for(int i = 0; i< jArray.length(); i++){
                        JSONObject object = jArray.getJSONObject(i);
                        // Each name is followed by ",\n". For example, names A and B give
                        // "A,\nB,\n".
                        elementsProsthesisData += elementsProsthesisManager.getElementProsthesisById(object.getString("elementProsthesis")).name+",\n";
                        hasElementsProsthesis = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (hasElementsProsthesis) {
                    // Cuts the final two characters ",\n", so "A,\nB,\n" becomes "A,\nB". The flag
                    // guarantees at least one entry, so the string is long enough.
                    elementsProsthesisData = elementsProsthesisData.substring(0, elementsProsthesisData.length() - 2);
                }
            }

            Log.d(TAG_DEBUG, "el="+elementsProsthesisParams + "! \n t="+ typesProsthesisParams+"!");
            // Same steps as for elements, using the "typesProsthesis" array and the
            // "typeProsthesis" key.
            if (typesProsthesisParams != null && !typesProsthesisParams.equals("")) {
                typesProsthesisData = "";

                //Load from database
                TypesProsthesisDataSource typesProsthesisManager = TypesProsthesisDataSource.getInstance();

                //Create list by JSON
                try {
                    JSONObject jsonobj = new JSONObject(typesProsthesisParams);
                    JSONArray jArray = jsonobj.getJSONArray("typesProsthesis");
                    for(int i = 0; i< jArray.length(); i++){
                        JSONObject object = jArray.getJSONObject(i);

                        typesProsthesisData += typesProsthesisManager.getTypeProsthesisById(object.getString("typeProsthesis")).name+",\n";
                        hasTypesProsthesis = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (hasTypesProsthesis) {
                    // Removes the trailing ",\n", as for elements.
                    typesProsthesisData = typesProsthesisData.substring(0, typesProsthesisData.length() - 2);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Both branches set visibility explicitly, so a task started from setRiseElement fully
            // replaces the rows left by the previous element.
            if (hasElementsProsthesis) {
                selectedElementsProsthesisTextView.setVisibility(View.VISIBLE);
                selectedElementsProsthesis.setVisibility(View.VISIBLE);
                selectedElementsProsthesis.setText(elementsProsthesisData);
            } else {
                selectedElementsProsthesisTextView.setVisibility(View.GONE);
                selectedElementsProsthesis.setVisibility(View.GONE);
            }
            if (hasTypesProsthesis) {
                selectedTypesProsthesisTextView.setVisibility(View.VISIBLE);
                selectedTypesProsthesis.setVisibility(View.VISIBLE);
                selectedTypesProsthesis.setText(typesProsthesisData);
            } else {
                selectedTypesProsthesisTextView.setVisibility(View.GONE);
                selectedTypesProsthesis.setVisibility(View.GONE);
            }
        }

    }
}
