/*
 * Shows a password field in a dialog and loads, in the background, the technician whose id is
 * stored under technician_id in shared preferences. processFinish keeps that technician's
 * password, and OK compares the typed text with it. Only a match calls the host's
 * onConfirmPasswordInteraction with the type given to newInstance and then closes the dialog.
 * Cancel closes it without any callback. onAttach requires the host to implement
 * OnConfirmPasswordListener.
 */
package com.quatetia.adtd.adtlab.activity.security.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.security.utils.AsyncResponse;
import com.quatetia.adtd.adtlab.activity.security.utils.LoadTechniciansListData;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

import java.util.List;

/**
 * Asks for the current technician's password before a change of login or password; a right one
 * is reported to the host with the type of change.
 */
public class RequestPasswordDialogFragment extends DialogFragment implements AsyncResponse {
    private static final String ARG_TYPE = "type";
    /**
     * The change type passed through newInstance. It is handed back unchanged to the host on
     * success.
     */
    private String type;

    /**
     * Null until processFinish runs. While it is null, which includes the case where no technician
     * was found, every entry fails validation.
     */
    String currentPassword = null;

    LoadTechniciansListData loadTechniciansListData;
    private OnConfirmPasswordListener mListener;

    private EditText edPassword;
    private Button btnCancel;
    private Button btnOk;

    public RequestPasswordDialogFragment() {}

    /**
     * The type travels in the arguments Bundle, so onCreate restores it when the system recreates
     * the fragment.
     */
    public static RequestPasswordDialogFragment newInstance(String type) {
        RequestPasswordDialogFragment fragment = new RequestPasswordDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString(ARG_TYPE);
            Log.d("my_logs", "RequestPasswordDialogFragment onCreate type = " + type);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_request_password_dialog, container, false);
        getDialog().setTitle(R.string.confirm_password_dialog_title);

        edPassword = view.findViewById(R.id.input_password);

        btnCancel = view.findViewById(R.id.btn_cancel_dialog);
        btnCancel.setOnClickListener(v -> {
            RequestPasswordDialogFragment.this.dismiss();
        });
        btnOk = view.findViewById(R.id.btn_ok_password);
        btnOk.setOnClickListener(v -> {
            boolean valid = validate(edPassword.getText().toString());
            // validate runs first, so a wrong password shows its error even without a listener. A
            // right password with no listener leaves the dialog open.
            if (mListener != null && valid) {
                mListener.onConfirmPasswordInteraction(type);
                RequestPasswordDialogFragment.this.dismiss();
            }
        });

        // The password is checked against the logged-in technician, whose id LoginFragment writes
        // under this key.
        String currentTechnicianId = SharedPreferenceHelper.getString(getContext(), "technician_id", "");
        loadTechniciansListData = new LoadTechniciansListData(currentTechnicianId);
        loadTechniciansListData.delegate = this;
        loadTechniciansListData.execute();
        return view;
    }

    private boolean validate(String text) {
        // Null or empty text fails before any comparison. On failure the error is set on the field
        // and the dialog stays open.
        if (text != null && !text.equals("") && text.equals(currentPassword)) {
            return true;
        } else {
            edPassword.setError(getString(R.string.password_failed));
            return false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnConfirmPasswordListener) {
            mListener = (OnConfirmPasswordListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnConfirmPasswordListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void processFinish(final List<Technician> list) {
        // Only the first technician in the result is used. An empty result leaves currentPassword
        // null.
        if (!list.isEmpty()) {
            currentPassword = list.get(0).password;
        }
    }

    public interface OnConfirmPasswordListener {

        void onConfirmPasswordInteraction(String type);
    }
}
