/*
 * Shows a form for creating a rise element: a name, an integer percent, and two multi-select
 * spinners for prosthesis types and elements. The host activity must implement
 * OnRiseElementAddListener, and onAttach enforces this. Once the activity is created, the fragment
 * fills both spinners with a loading placeholder and asks the host to load the two lists. The
 * setters below replace the placeholder and record each selection as a JSON-shaped string of the
 * chosen ids. The done button validates the form and hands a new RiseElement to the host.
 */
package com.quatetia.adtd.adtlab.activity.riseElement.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.customViews.multiSelectSpinner.MultiSpinner;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

import java.util.ArrayList;
import java.util.List;

public class RiseElementAddFragment extends Fragment {

    private static final String TAG_DEBUG = ".activity.riseElements.fragment.RiseElementsAddFragment";
    private FloatingActionButton floatingActionButton;

    private List<TypeProsthesis> typeProsthesisList = new ArrayList<>();
    private List<ElementProsthesis> elementProsthesisList = new ArrayList<>();

    //UI
    private EditText nameF,percentF;
    /**
     * Each holds the JSON-shaped id string for the current selection. It is null before any
     * selection and "" when the last selection chose nothing.
     */
    private String typesProsthesis, elementsProsthesis;
    private MultiSpinner typeProsthesisMultiSpinner,  elementsProsthesisMultiSpinner;

    //LISTENER
    public interface OnRiseElementAddListener {
        void onRiseElementCreated(RiseElement riseElement);
        void onRiseElementAddFragmentLoadElementsProsthesis();
        void onRiseElementAddFragmentLoadTypesProsthesis();
    }

    /**
     * This no-op listener is used before onAttach and after onDetach, so listener calls made
     * outside those times have no effect and do not throw.
     */
    private static OnRiseElementAddListener systemDummyListener = new OnRiseElementAddListener() {
        @Override
        public void onRiseElementCreated(RiseElement riseElement) { }

        @Override
        public void onRiseElementAddFragmentLoadElementsProsthesis() {

        }

        @Override
        public void onRiseElementAddFragmentLoadTypesProsthesis() {

        }
    };
    private OnRiseElementAddListener listener = systemDummyListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v2_rise_element_add_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // All view lookups depend on the inflated layout, so nothing is wired up if getView() is
        // null.
        if (getView() != null) {
            floatingActionButton = (FloatingActionButton) getView().findViewById(R.id.v2_rise_element_add_fragment_done);
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveRiseElement();
                }
            });

            nameF = (EditText) getView().findViewById(R.id.v2_riseElement_add_name);
            percentF = (EditText) getView().findViewById(R.id.v2_riseElement_add_percent);

            List<String> defaultValues = new ArrayList<>();
            defaultValues.add(ADTD_Application.getResString(R.string.loading_text));
            // The same single-item adapter with the loading text is given to both spinners until
            // the setters replace it.
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, defaultValues);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            typeProsthesisMultiSpinner = (MultiSpinner) getView().findViewById(R.id.v2_riseElement_add_multiSpinnerTypeProsthesis);
            elementsProsthesisMultiSpinner = (MultiSpinner) getView().findViewById(R.id.v2_riseElement_add_multiSpinnerElementsProsthesis);

            typeProsthesisMultiSpinner.setAdapter(arrayAdapter);
            elementsProsthesisMultiSpinner.setAdapter(arrayAdapter);

            // The two load requests go to the host. The spinners must already be assigned above,
            // because the setters use them.
            listener.onRiseElementAddFragmentLoadElementsProsthesis();
            listener.onRiseElementAddFragmentLoadTypesProsthesis();
            Log.d(TAG_DEBUG, "onActivityCreated");
        }
    }

    private void saveRiseElement() {
        String doctorName = nameF.getText().toString();
        // Checks run in order: an empty name, then a non-integer percent, then no selection in
        // either spinner. Each failure shows a toast and creates nothing.
        if (doctorName.equals("")) {
            Toast.makeText(getContext().getApplicationContext(), ADTD_Application.getResString(R.string.name_not_entered), Toast.LENGTH_LONG).show();
        }
        else {
            int percent;

            try{
                // Empty or non-numeric text throws NumberFormatException, which is caught and ends
                // the save.
                percent = Integer.parseInt(percentF.getText().toString());
            }
            catch (NumberFormatException e) {
                Toast.makeText(getContext().getApplicationContext(), ADTD_Application.getResString(R.string.percent_not_int), Toast.LENGTH_LONG).show();
                return;
            }

            Log.d(TAG_DEBUG, "typesProsthesis ="+ typesProsthesis);
            Log.d(TAG_DEBUG, "elementsProsthesis ="+ elementsProsthesis);

            // One non-empty selection is enough, so the other field may be null or "" in the new
            // RiseElement.
            if ((typesProsthesis != null && !typesProsthesis.isEmpty()) || (elementsProsthesis != null && !elementsProsthesis.isEmpty())) {
                // The new RiseElement is passed to the host and is not stored by this fragment.
                RiseElement riseElement = new RiseElement("-1", doctorName, typesProsthesis, elementsProsthesis, percent, 1);
                listener.onRiseElementCreated(riseElement);
            }
            else {
                Toast.makeText(getContext().getApplicationContext(), ADTD_Application.getResString(R.string.no_item_selected), Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Activity activity = getActivity();
        // Attaching to an activity that lacks the listener interface fails immediately with
        // IllegalStateException.
        if (!(activity instanceof OnRiseElementAddListener)) {
            throw new IllegalStateException("Activity must implement fragment's OnRiseElementAddListener.");
        }
        listener = (OnRiseElementAddListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = systemDummyListener;
    }

    /**
     * This needs the spinners that onActivityCreated assigns. The items are copied into the field
     * list, so later changes to the caller's list do not affect the names shown.
     */
    public void setElementsProsthesisList(final List<ElementProsthesis> elementsProsthesisList) {
        elementProsthesisList.clear();
        elementProsthesisList.addAll(elementsProsthesisList);

        // An empty list shows a "list empty" placeholder and leaves elementsProsthesis as it was.
        if (elementsProsthesisList.size() > 0) {
            elementsProsthesisMultiSpinner.setAdapter(null);

            List<String> elementProsthesis = new ArrayList<>();
            for (int i =0;i<elementProsthesisList.size();i++) {
                elementProsthesis.add(elementProsthesisList.get(i).name);
            }
            elementsProsthesisMultiSpinner.setItems(elementProsthesis, ADTD_Application.getResString(R.string.selectAction), ADTD_Application.getResString(R.string.selectedAll), ADTD_Application.getResString(R.string.selectedNone), new MultiSpinner.MultiSpinnerListener() {
                @Override
                public void onItemsSelected(boolean[] selected,int[] count) {
                    elementsProsthesis = "{\n\"data\": \"elementsProsthesisSelected\",\n\"elementsProsthesis\": [";
                    String tempParam = "";
                    boolean isEmpty=true;
                    for (int i=0; i<elementProsthesisList.size(); i++) {
                        if (selected[i]) {
                            isEmpty = false;
                            if (tempParam.equals("")) tempParam+="";
                            else tempParam+=", ";
                            // Ids are joined with ", ". For example, selecting ids "a" and "c"
                            // gives the header, then "{"elementProsthesis": "a"}", a comma, and
                            // "{"elementProsthesis": "c"}", followed by "]}".
                            tempParam+="\n{\"elementProsthesis\": \"" + elementsProsthesisList.get(i)._id + "\"}";
                        }
                    }
                    elementsProsthesis+=tempParam;
                    elementsProsthesis+="]}";
                    // With nothing selected the built string is discarded and replaced by "",
                    // which saveRiseElement treats as no selection.
                    if (isEmpty) {
                        elementsProsthesis = "";
                    }
                    Log.e(TAG_DEBUG,"elProsthesis="+elementsProsthesis);
                }
            });

        }
        else {
            List<String> defaultValues = new ArrayList<>();
            defaultValues.add(ADTD_Application.getResString(R.string.list_empty));
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, defaultValues);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            elementsProsthesisMultiSpinner.setAdapter(arrayAdapter);
        }
    }

    /**
     * This mirrors setElementsProsthesisList for prosthesis types. It needs the type spinner from
     * onActivityCreated, and an empty list shows the "list empty" placeholder.
     */
    public void setTypeProsthesisList(List<TypeProsthesis> type_prosthesis) {
        typeProsthesisList.clear();
        typeProsthesisList.addAll(type_prosthesis);

        if (typeProsthesisList.size() > 0) {
            typeProsthesisMultiSpinner.setAdapter(null);

            List<String> riseElement = new ArrayList<>();
            for (int i =0;i<typeProsthesisList.size();i++) {
                riseElement.add(typeProsthesisList.get(i).name);
            }
            typeProsthesisMultiSpinner.setItems(riseElement, ADTD_Application.getResString(R.string.selectAction), ADTD_Application.getResString(R.string.selectedAll), ADTD_Application.getResString(R.string.selectedNone), new MultiSpinner.MultiSpinnerListener() {
                @Override
                public void onItemsSelected(boolean[] selected, int[] count) {
                    typesProsthesis = "{\n\"data\": \"typesProsthesisSelected\",\n\"typesProsthesis\": [";
                    String tempParam = "";
                    boolean isEmpty=true;
                    for (int i=0; i<typeProsthesisList.size(); i++) {
                        if (selected[i]) {
                            isEmpty = false;
                            if (tempParam.equals("")) tempParam+="";
                            else tempParam+=", ";
                            // Each selected type adds an object keyed "typeProsthesis", in list
                            // order and separated by ", ". For example, choosing the first and
                            // third types yields two such objects inside the "typesProsthesis"
                            // array.
                            tempParam+="\n{\"typeProsthesis\": \"" + typeProsthesisList.get(i)._id + "\"}";
                        }
                    }
                    typesProsthesis+=tempParam;
                    typesProsthesis+="]}";
                    // An empty selection resets typesProsthesis to "" instead of leaving an empty
                    // array string.
                    if (isEmpty) {
                        typesProsthesis = "";
                    }
                    Log.e(TAG_DEBUG,"typeProsthesis="+typesProsthesis);
                }
            });

        }
        else {
            List<String> defaultValues = new ArrayList<>();
            defaultValues.add(ADTD_Application.getResString(R.string.list_empty));
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, defaultValues);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            typeProsthesisMultiSpinner.setAdapter(arrayAdapter);
        }
    }


}
