/*
 * Edits or creates a RiseElement. Name and percent come from text fields, and the two criterion
 * strings are JSON built from the selections in two MultiSpinner lists. Once the views are bound,
 * onActivityCreated asks the host, through OnRiseElementEditListener, to load the element and type
 * lists; setElementsProsthesisList and setTypeProsthesisList fill the spinners when the host
 * supplies them and rebuild the matching criterion string on every selection change. The done
 * button parses the percent and passes a new RiseElement with the current criteria to
 * onRiseElementEdited. A no-op listener stands in while detached.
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

public class RiseElementEditFragment extends Fragment {

    private static final String TAG_DEBUG = ".activity.riseElement.fragment.RiseElementEditFragment";
    private static final String STATE_SAVED_DOCTOR = TAG_DEBUG + "_riseElement";

    private EditText nameF;
    private EditText percentF;
    private MultiSpinner typeProsthesisMultiSpinner;
    private MultiSpinner elementsProsthesisMultiSpinner;
    private RiseElement riseElement;
    /**
     * Copies of the lists supplied by the host; index i here matches spinner item i and
     * selected[i].
     */
    private List<TypeProsthesis> typeProsthesisList = new ArrayList<>();
    private List<ElementProsthesis> elementProsthesisList = new ArrayList<>();

    private FloatingActionButton floatingActionButton;
    /**
     * Current criterion JSON for each spinner. Each starts from the element's stored value, is
     * rebuilt on every selection change, is empty when nothing is selected, and is sent on save.
     */
    private String typesProsthesis;
    private String elementsProsthesis;

    /**
     * No-op listener shared by all instances, so calls made while detached do nothing.
     */
    private static OnRiseElementEditListener systemDummyListener = new OnRiseElementEditListener() {
        @Override
        public void onRiseElementEdited(RiseElement newRiseElement) {
        }

        @Override
        public void onRiseElementEditFragmentLoadTypesProsthesis(RiseElement riseElement) {
        }

        @Override
        public void onRiseElementEditFragmentLoadElementsProsthesis(RiseElement riseElement) {
        }
    };

    private OnRiseElementEditListener listener = systemDummyListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the key is absent this yields null, which onActivityCreated replaces with a new
        // RiseElement.
        riseElement = getArguments().getParcelable("AppCore.service.managers.RiseElementsManagerGetRiseElement");
        return inflater.inflate(R.layout.v2_rise_element_edit_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getView() != null) {
            nameF = (EditText) getView().findViewById(R.id.v2_riseElement_edit_name);
            percentF = (EditText) getView().findViewById(R.id.v2_riseElement_edit_percent);

            //Prepare Spinners
            List<String> list = new ArrayList<>();
            // A single placeholder item is shown until the host supplies the real lists.
            list.add(ADTD_Application.getResString(R.string.loading_text));

            ArrayAdapter<String> adapaterLoading = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, list);
            adapaterLoading.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            typeProsthesisMultiSpinner = (MultiSpinner) getView().findViewById(R.id.v2_riseElement_edit_multiSpinnerTypeProsthesis);
            elementsProsthesisMultiSpinner = (MultiSpinner) getView().findViewById(R.id.v2_riseElement_edit_multiSpinnerElementsProsthesis);

            // One placeholder adapter is shared by both spinners; each is later replaced through
            // setItems or an empty-list adapter.
            typeProsthesisMultiSpinner.setAdapter(adapaterLoading);
            elementsProsthesisMultiSpinner.setAdapter(adapaterLoading);

            floatingActionButton = (FloatingActionButton) this.getView().findViewById(R.id.v2_rise_element_edit_fragment_done);
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveRisElement();
                }
            });

            // The saved element overrides the argument. This runs after the views are bound but
            // before the fields are filled from it.
            if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SAVED_DOCTOR)) {
                riseElement = savedInstanceState.getParcelable(STATE_SAVED_DOCTOR);
            }

            // With no element in the arguments or the saved state, a new default RiseElement is
            // edited, and its _id goes into the element built on save.
            if (riseElement == null) {
                riseElement = new RiseElement();
            }

            nameF.setText(riseElement.name);
            percentF.setText(String.valueOf(riseElement.percent));

            // Copying the stored criteria means a spinner the user never touches keeps its stored
            // value on save.
            typesProsthesis = riseElement.criterion_typeProsthesis;
            elementsProsthesis = riseElement.criterion_elementProsthesis;

            // Issued only after both spinners are bound, because the host's answer may call the
            // setters, which use them.
            listener.onRiseElementEditFragmentLoadElementsProsthesis(riseElement);
            listener.onRiseElementEditFragmentLoadTypesProsthesis(riseElement);

            Log.d(TAG_DEBUG, "onActivityCreated");

        }
    }

    /**
     * The percent must parse as an int. For example, "12" gives 12, while "12.5" or an empty field
     * shows a toast and returns without calling the listener. The name is passed as typed.
     */
    private void saveRisElement() {
        String name = nameF.getText().toString();
        int percent;
        try {
            percent = Integer.parseInt(percentF.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(getContext().getApplicationContext(), ADTD_Application.getResString(R.string.percent_not_int), Toast.LENGTH_LONG).show();
            return;
        }

        // Builds a new object instead of changing riseElement, keeping its _id and the current
        // criterion strings.
        RiseElement d = new RiseElement(riseElement._id, name, typesProsthesis, elementsProsthesis, percent, 1);
        listener.onRiseElementEdited(d);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Activity activity = getActivity();
        // Fails fast if the host activity does not implement the callbacks this fragment relies
        // on.
        if (!(activity instanceof OnRiseElementEditListener)) {
            throw new IllegalStateException("Activity must implement fragment's OnRiseElementEditListener.");
        }

        this.listener = (OnRiseElementEditListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = systemDummyListener;
    }

    /**
     * selected is parallel to the list: selected[i] preselects item i. For example, flags {true,
     * false, true} over names A, B, C give the summary "A, C". An empty list shows a single
     * list_empty placeholder instead.
     */
    public void setElementsProsthesisList(final List<ElementProsthesis> elementsProsthesisList, boolean[] selected) {
        elementProsthesisList.clear();
        elementProsthesisList.addAll(elementsProsthesisList);

        if (elementsProsthesisList.size() > 0) {
            // Drops the loading placeholder before the real items are installed.
            elementsProsthesisMultiSpinner.setAdapter(null);
            List<String> elements = new ArrayList<>();

            String preselected = "";
            for(int i = 0; i < selected.length; i++){
                if(selected[i]){
                    preselected += elementProsthesisList.get(i).name+", ";
                }
            }
            // Removes the trailing ", " only when at least one name was added.
            if (preselected.length() >= 2) {
                preselected = preselected.substring(0,preselected.length()-2);
            }

            for(int i=0;i<elementProsthesisList.size();i++){
                elements.add(elementProsthesisList.get(i).name);
            }

            elementsProsthesisMultiSpinner.setItems(elements, preselected,
                    ADTD_Application.getResString(R.string.selectedAll),
                    ADTD_Application.getResString(R.string.selectedNone),
                    new MultiSpinner.MultiSpinnerListener() {
                        @Override
                        public void onItemsSelected(boolean[] selected, int[] count) {
                            // Rebuilt from scratch on every change. Selecting ids 3 and 7 yields
                            // an object with "data": "elementsProsthesisSelected" and an
                            // "elementsProsthesis" array of {"elementProsthesis": "3"} and
                            // {"elementProsthesis": "7"}, the shape LoadRiseElementData parses.
                            elementsProsthesis = "{\n" +
                                    "\"data\": \"elementsProsthesisSelected\",\n" +
                                    "\"elementsProsthesis\": [";

                            String el = "";
                            boolean empty = true; //Check empty list
                            for (int i = 0; i < elementProsthesisList.size(); i++) {
                                if (selected[i]){
                                    empty = false;
                                    // ", " goes only between entries, so the array has no trailing
                                    // comma.
                                    if (!el.equals("")) {
                                        el += ", ";
                                    }
                                    // The id is read from the list passed in, which holds the same
                                    // items in the same order as the copy.
                                    el += "\n{\"elementProsthesis\": \""+elementsProsthesisList.get(i)._id+"\"}";
                                }
                            }

                            elementsProsthesis = elementsProsthesis+el;
                            elementsProsthesis = elementsProsthesis+"]}";

                            // No selection stores "", which the details fragment treats as no
                            // criterion.
                            if (empty) {
                                elementsProsthesis = "";
                            }

                            Log.e(TAG_DEBUG, "elProsthesis="+elementsProsthesis);
                        }
                    });
            // Applies the initial flags to the spinner after its items are set.
            elementsProsthesisMultiSpinner.setValues(selected);
        } else {
            List<String> list = new ArrayList<>();
            list.add(ADTD_Application.getResString(R.string.list_empty));

            ArrayAdapter<String> adapaterLoading = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, list);
            adapaterLoading.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            elementsProsthesisMultiSpinner.setAdapter(adapaterLoading);
        }
    }

    /**
     * Same flow as for elements. Here the loop runs over the list size, so selected must be at
     * least as long as the list.
     */
    public void setTypeProsthesisList(List<TypeProsthesis> typeProsthesis, boolean[] selected) {

        typeProsthesisList.clear();
        typeProsthesisList.addAll(typeProsthesis);

        if (typeProsthesisList.size() > 0) {
            typeProsthesisMultiSpinner.setAdapter(null);

            List<String> types = new ArrayList<>();

            String preselected = "";

            for (int i = 0; i < typeProsthesisList.size(); i++) {
                types.add(typeProsthesisList.get(i).name);
                if (selected[i]) {
                    // The name comes from the parameter, which holds the same items as
                    // typeProsthesisList.
                    preselected += typeProsthesis.get(i).name + ", ";
                }
            }
            if (preselected.length() >= 2) {
                preselected = preselected.substring(0, preselected.length() - 2);
            }

            typeProsthesisMultiSpinner.setItems(types, preselected,
                    ADTD_Application.getResString(R.string.selectedAll),
                    ADTD_Application.getResString(R.string.selectedNone),
                    new MultiSpinner.MultiSpinnerListener() {
                        @Override
                        public void onItemsSelected(boolean[] selected, int[] count) {
                            // Same shape as the elements string, with "typesProsthesisSelected", a
                            // "typesProsthesis" array and "typeProsthesis" ids.
                            typesProsthesis = "{\n" +
                                    "\"data\": \"typesProsthesisSelected\",\n" +
                                    "\"typesProsthesis\": [";

                            String tp = "";
                            boolean empty = true; //Check empty list
                            for (int i = 0; i < typeProsthesisList.size(); i++) {
                                if (selected[i]){
                                    empty = false;
                                    if (!tp.equals("")) {
                                        tp += ", ";
                                    }
                                    tp += "\n{\"typeProsthesis\": \""+ typeProsthesisList.get(i)._id +"\"}";
                                }
                            }

                            typesProsthesis = typesProsthesis+tp;
                            typesProsthesis = typesProsthesis+"]}";

                            // An empty selection stores "", so the saved element carries no type
                            // criterion.
                            if (empty) {
                                typesProsthesis = "";
                            }

                            Log.e(TAG_DEBUG, "typeProsthesis="+typesProsthesis);
                        }
                    });
            typeProsthesisMultiSpinner.setValues(selected);
        } else {
            List<String> list = new ArrayList<>();
            list.add(ADTD_Application.getResString(R.string.list_empty));

            ArrayAdapter<String> adapaterLoading = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, list);
            adapaterLoading.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            typeProsthesisMultiSpinner.setAdapter(adapaterLoading);
        }
    }

    /**
     * onRiseElementEdited receives the element built on save. The two load callbacks receive the
     * element being edited and are called from onActivityCreated.
     */
    public interface OnRiseElementEditListener {
        void onRiseElementEdited(RiseElement d);

        void onRiseElementEditFragmentLoadTypesProsthesis(RiseElement riseElement);

        void onRiseElementEditFragmentLoadElementsProsthesis(RiseElement riseElement);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores riseElement as loaded or created. The criterion strings are not put in the
        // bundle, so after recreation they are reset from this element's stored criteria.
        outState.putParcelable(STATE_SAVED_DOCTOR, riseElement);
    }
}
