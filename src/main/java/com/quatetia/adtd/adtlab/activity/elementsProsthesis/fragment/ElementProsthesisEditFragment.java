/*
 * Edits one ElementProsthesis through a name field and a price field, then hands the result to the
 * hosting activity. The element comes from the fragment arguments, is replaced by the saved copy
 * after recreation, and becomes a new empty element when neither exists; its values then fill the
 * form. Tapping the floating button parses the price, builds a new element with the original _id
 * and passes it to the listener. The listener is the activity between onAttach and onDetach, and a
 * no-op stub at other times.
 */
package com.quatetia.adtd.adtlab.activity.elementsProsthesis.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;

public class ElementProsthesisEditFragment extends Fragment {
    /**
     * Starts as the no-op stub so that a button tap before attach or after detach does nothing.
     */
    private OnElementProsthesisEditListener listener = systemDummyListener;
    private FloatingActionButton floatingActionButton;
    private EditText nameF;
    private EditText percentF;
    private ElementProsthesis doctor;
    // строка тега для вывода сообщений LogCat
    private static final String TAG_DEBUG = ".activity.elementsProsthesis.fragment.ElementProsthesisEditFragment";
    /**
     * Bundle key under which the current element is kept across recreation.
     */
    private static final String STATE_SAVED_DOCTOR = TAG_DEBUG + "_elementProsthesis";

    public interface OnElementProsthesisEditListener {
        void onElementProsthesisEdited(ElementProsthesis elementProsthesis);
    }

    private static OnElementProsthesisEditListener systemDummyListener = new OnElementProsthesisEditListener() {
        @Override
        public void onElementProsthesisEdited(ElementProsthesis elementProsthesis) {

        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments must be set before the view is created, and this key must match the one the
        // caller used to store the element. The value read here can still be replaced by saved
        // state in onActivityCreated.
        doctor = getArguments().getParcelable("AppCore.service.managers.ElementsProsthesisManagerGetElementsProsthesis");

        return inflater.inflate(R.layout.v2_element_prosthesis_edit_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            nameF = (EditText) getView().findViewById(R.id.v2_elementProsthesis_edit_name);
            percentF = (EditText) getView().findViewById(R.id.v2_elementProsthesis_edit_price);
            floatingActionButton = (FloatingActionButton) getView().findViewById(R.id.v2_element_prosthesis_edit_fragment_done);
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveElement();
                }
            });
            // Saved state wins over the arguments, so a recreated fragment shows the element it
            // held before, not the one it was first given.
            if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SAVED_DOCTOR)) {
                doctor = savedInstanceState.getParcelable(STATE_SAVED_DOCTOR);
            }
            // Neither the arguments nor saved state held an element, so the form starts from a new
            // one and the edit goes out with that element's _id.
            if (doctor == null) {
                doctor = new ElementProsthesis();
            }

            nameF.setText(doctor.name);
            percentF.setText(String.valueOf(doctor.price));
            Log.d(TAG_DEBUG, "onActivityCreated");
        }
    }

    private void saveElement() {
        String name;
        double price;

        name = nameF.getText().toString();
        try {
            // Text such as "12.5" parses to 12.5. Empty or non-numeric text throws, shows the
            // invalid-price toast, and nothing reaches the listener.
            price = Double.parseDouble(percentF.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(getContext().getApplicationContext(), ADTD_Application.getResString(R.string.typeProsthesis_add_invalidPrice), Toast.LENGTH_LONG).show();
            return;
        }
        // Keeps the original _id so the receiver can match the edit to its element; name and price
        // come from the form, not from doctor.
        ElementProsthesis updoctor = new ElementProsthesis(doctor._id ,name, price, 1);
        listener.onElementProsthesisEdited(updoctor);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = getActivity();
        // The host activity must implement the listener, otherwise attaching fails with
        // IllegalStateException.
        if (!(activity instanceof OnElementProsthesisEditListener))
            throw new IllegalStateException("Activity must implement fragment's OnElementProsthesisEditListener.");
        listener = (OnElementProsthesisEditListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so that a detached fragment never calls into it.
        listener = systemDummyListener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_SAVED_DOCTOR, doctor);
    }
}
