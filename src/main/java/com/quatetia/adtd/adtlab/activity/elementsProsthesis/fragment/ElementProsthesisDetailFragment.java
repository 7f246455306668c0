/*
 * Shows one prosthesis element's name and formatted price and forwards edit and delete requests to
 * the hosting activity. The element arrives in the fragment arguments and is replaced by the copy
 * saved in onSaveInstanceState when the fragment is recreated. It can also be swapped later
 * through setElementProsthesis. editElement and deleteElement are public and are not called within
 * this class; delete first asks for confirmation in a list dialog. The host must implement
 * onElementProsthesisDetailsListener, and a do-nothing listener stands in while the fragment is
 * detached.
 */
package com.quatetia.adtd.adtlab.activity.elementsProsthesis.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;

public class ElementProsthesisDetailFragment extends Fragment {

    private static final String TAG_DEBUG = ".activity.elementsProsthesis.fragment.ElementProsthesisDetailFragment";
    private static final String STATE_SAVED_DOCTOR =
            ".activity.elementsProsthesis.fragment.ElementProsthesisDetailFragment_elementProsthesis";

    private static onElementProsthesisDetailsListener systemDummyListener = new onElementProsthesisDetailsListener() {
        @Override
        public void onBtnEditClicked(ElementProsthesis doctor) {

        }

        @Override
        public void onBtnDeleteClicked(ElementProsthesis doctor) {

        }
    };

    private onElementProsthesisDetailsListener listener = systemDummyListener;

    /**
     * The current element. It is set from the arguments in onCreateView, may be overwritten by
     * saved state in onActivityCreated, and can later be replaced by setElementProsthesis.
     */
    private ElementProsthesis doctor;

    private TextView name;
    private TextView price;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The element is read again each time the view is created, using the same key that
        // ElementProsthesisEditActivity uses for its fragment argument.
        doctor = getArguments().getParcelable("AppCore.service.managers.ElementsProsthesisManagerGetElementsProsthesis");
        return inflater.inflate(R.layout.v2_element_prosthesis_details_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getView() != null) {
            name = getView().findViewById(R.id.v2_element_prosthesis_details_name);
            price = getView().findViewById(R.id.v2_element_prosthesis_details_price);

            // Saved state takes priority over the arguments, so an element set through
            // setElementProsthesis before recreation is kept.
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey(STATE_SAVED_DOCTOR)) {
                    doctor = savedInstanceState.getParcelable(STATE_SAVED_DOCTOR);
                }
            }

            name.setText(doctor.name);
            // The short currency is appended to the moneyFormat pattern before formatting, so the
            // price and the currency appear in one text.
            price.setText(String.format(ADTD_Application.getResString(R.string.moneyFormat) + SharedPreferenceHelper.getShortCurrency(getContext()), doctor.price));
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        Activity a = getActivity();
        if (a instanceof onElementProsthesisDetailsListener) {
            listener = (onElementProsthesisDetailsListener) a;
        } else {
            throw new IllegalStateException("Activity must implement fragment's onElementProsthesisDetailsListener.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = systemDummyListener;
    }


    public void editElement() {
        listener.onBtnEditClicked(doctor);
    }

    public void deleteElement() {
        // Item order matters: the click handler treats index 0 (OK) as confirmation, and index 1
        // (Cancel) does nothing.
        final String[] items = {ADTD_Application.getResString(android.R.string.ok),
                ADTD_Application.getResString(android.R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(ADTD_Application.getResString(R.string.dialog_delete_title));

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // listener is read at click time, so a dialog answered after detach reaches
                    // the dummy listener and nothing is deleted.
                    listener.onBtnDeleteClicked(doctor);
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current element, including one set through setElementProsthesis, for
        // onActivityCreated to restore.
        outState.putParcelable(STATE_SAVED_DOCTOR, doctor);
    }

    /**
     * This method needs the views bound in onActivityCreated. The price is formatted the same way
     * as there.
     */
    public void setElementProsthesis(ElementProsthesis newDoctor) {
        doctor = newDoctor;
        name.setText(doctor.name);
        price.setText(String.format(ADTD_Application.getResString(R.string.moneyFormat) + SharedPreferenceHelper.getShortCurrency(getContext()), doctor.price));
    }

    public interface onElementProsthesisDetailsListener {
        void onBtnEditClicked(ElementProsthesis doctor);

        void onBtnDeleteClicked(ElementProsthesis doctor);
    }
}
