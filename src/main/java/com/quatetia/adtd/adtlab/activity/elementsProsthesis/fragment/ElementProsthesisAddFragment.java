/*
 * Collects a name and a price for a new prosthesis element and passes the resulting
 * ElementProsthesis to the hosting activity. The views are bound in onActivityCreated, and the
 * done button calls saveElement. The host, which onAttach requires to implement
 * OnElementProsthesisAddListener, receives the new object. Between onDetach and the next onAttach,
 * a do-nothing listener takes its place.
 */
package com.quatetia.adtd.adtlab.activity.elementsProsthesis.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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

public class ElementProsthesisAddFragment extends Fragment {

    private static final String TAG_DEBUG = ".activity.elementsProsthesis.fragment.ElementProsthesisAddFragment";

    /**
     * This shared no-op listener keeps listener non-null, so a click arriving after detach goes
     * nowhere instead of failing.
     */
    private static OnElementProsthesisAddListener systemDummyListener = new OnElementProsthesisAddListener() {
        @Override
        public void onElementProsthesisCreated(ElementProsthesis elementProsthesis) {
        }
    };

    private OnElementProsthesisAddListener listener = systemDummyListener;

    private FloatingActionButton floatingActionButton;
    private EditText nameF;
    private EditText percentF;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v2_element_prosthesis_add_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        if (getView() != null) {
            nameF = getView().findViewById(R.id.v2_element_prosthesis_add_name);
            floatingActionButton = getView().findViewById(R.id.v2_element_prosthesis_add_fragment_done);
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveElement();
                }
            });
            nameF = getView().findViewById(R.id.v2_element_prosthesis_add_name);
            percentF = getView().findViewById(R.id.v2_element_prosthesis_add_price);

            Log.d(TAG_DEBUG, "onActivityCreated");
        }
    }

    private void saveElement() {
        // The name is passed on as typed, with no check for empty text.
        String doctorName = nameF.getText().toString();
        double price;
        try {
            // Only the price is validated. Text that parseDouble rejects, such as an empty field
            // or "12,5", shows a toast and creates nothing, while "12.5" becomes 12.5.
            price = Double.parseDouble(percentF.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(getContext().getApplicationContext(),
                    ADTD_Application.getResString(R.string.typeProsthesis_add_invalidPrice), Toast.LENGTH_LONG).show();
            return;
        }
        // Every element created here carries the fixed id "-1", and the listener receives the
        // object exactly as built.
        ElementProsthesis doctor = new ElementProsthesis("-1", doctorName, price, 1);
        listener.onElementProsthesisCreated(doctor);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // The host is taken from getActivity() rather than from the context argument, and
        // attaching fails at once with IllegalStateException if it does not implement the
        // interface.
        Activity a = getActivity();
        if (a instanceof OnElementProsthesisAddListener) {
            listener = (OnElementProsthesisAddListener) a;
        } else {
            throw new IllegalStateException("Activity must implement fragment's OnElementProsthesisAddListener.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = systemDummyListener;
    }


    public interface OnElementProsthesisAddListener {
        void onElementProsthesisCreated(ElementProsthesis doctor);
    }
}
