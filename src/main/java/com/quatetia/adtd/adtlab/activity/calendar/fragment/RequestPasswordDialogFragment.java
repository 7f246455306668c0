/*
 * Lets the user pick a technician's email from a spinner and type a password, then reports the
 * Detail with that technician's id to the host. The Detail comes in through newInstance's
 * arguments, and its technician value is given to LoadTechniciansListData, an async task started
 * in onCreateView whose processFinish callback fills the spinner. Selecting a spinner item stores
 * that technician's email, password and id. Ok passes only when the passwordSaved preference is
 * true and the typed text matches the selected technician's password; it then calls
 * OnConfirmPasswordListener and dismisses. The task is cancelled when the view is destroyed.
 */
package com.quatetia.adtd.adtlab.activity.calendar.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.security.utils.AsyncResponse;
import com.quatetia.adtd.adtlab.activity.security.utils.LoadTechniciansListData;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

import java.util.List;

public class RequestPasswordDialogFragment extends DialogFragment implements AsyncResponse {
    private static final String ARG_DETAIL = "detail";
    private Detail detail;

    String currentEmail = "";
    /**
     * Stays empty until a spinner item is selected, and validate rejects empty input, so Ok cannot
     * pass before a selection.
     */
    String currentPassword = "";
    String currentTechnicianId = "1";

    LoadTechniciansListData loadTechniciansListData;
    private OnConfirmPasswordListener mListener;

    private Spinner spinnerLogin;
    private EditText edPassword;
    private Button btnCancel;
    private Button btnOk;

    public RequestPasswordDialogFragment() {}

    public static RequestPasswordDialogFragment newInstance(
            Detail detail
    ) {
        RequestPasswordDialogFragment fragment = new RequestPasswordDialogFragment();
        Bundle args = new Bundle();
        // The Detail is stored as a Parcelable in the arguments so it comes back with the
        // fragment; onCreate reads it back.
        args.putParcelable(ARG_DETAIL, detail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            detail = getArguments().getParcelable(ARG_DETAIL);
            Log.d("my_logs", "RequestPasswordDialogFragment onCreate detail = " + detail.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_request_password_dialog2, container, false);
        getDialog().setTitle(R.string.confirm_password_dialog_title);

        spinnerLogin = view.findViewById(R.id.spinner_login);
        edPassword = view.findViewById(R.id.input_password);

        btnCancel = view.findViewById(R.id.btn_cancel_dialog);
        btnCancel.setOnClickListener(v -> {
            RequestPasswordDialogFragment.this.dismiss();
        });
        btnOk = view.findViewById(R.id.btn_ok_password);
        btnOk.setOnClickListener(v -> {
            // On failure validate sets the error on the password field itself, so the dialog just
            // stays open.
            boolean valid = validate(edPassword.getText().toString());
            // mListener is null after onDetach; then Ok does nothing, even for a valid password.
            if (mListener != null && valid) {
                mListener.onConfirmPasswordInteraction(detail, currentTechnicianId);
                RequestPasswordDialogFragment.this.dismiss();
            }
        });

        loadTechniciansListData = new LoadTechniciansListData(detail.technician);
        // delegate is set before execute so that processFinish is called on this fragment with the
        // loaded list.
        loadTechniciansListData.delegate = this;
        loadTechniciansListData.execute();
        return view;
    }

    //Metod that validate input text
    private boolean validate(String text){
        //check is prefrence have "password"
        Boolean isPasswordSaved = SharedPreferenceHelper.getBoolean(getContext(), "passwordSaved", false);
        // The passwordSaved preference is a gate: while it is false, every input is rejected
        // whatever the spinner selection.
        if(!isPasswordSaved){
            edPassword.setError(getString(R.string.password_failed));
            return false;
        }

        // Accepts only a non-empty, exact, case-sensitive match with the selected technician's
        // password; e.g. a selected password "ab" with typed "AB" fails.
        if(text != null && !text.equals("") && currentPassword.equals(text)){
            return true;
        }
        else {
            edPassword.setError(getString(R.string.password_failed));
            return false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnConfirmPasswordListener; otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnConfirmPasswordListener) {
            mListener = (OnConfirmPasswordListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnLoginListener");
        }
    }

    @Override
    public void onDestroyView() {
        // cancel(false) marks the task cancelled without interrupting a background load already
        // running.
        loadTechniciansListData.cancel(false);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void processFinish(final List<Technician> list) {
        // Labels are built in list order, so a spinner position indexes the same technician in
        // list; onItemSelected relies on this to read the password and id by position.
        String[] techniciansEmails = new String[list.size()];
        int i = 0;
        for (Technician technician : list) {
            techniciansEmails[i++] = technician.email;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, techniciansEmails);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        if(spinnerLogin == null){
            Log.d("my_logs","spinnerLogin = null");
        }

        spinnerLogin.setAdapter(adapter);
        spinnerLogin.setPrompt(getString(R.string.login));
        //set listener to spinner changes
        spinnerLogin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                currentEmail = list.get(position).email;
                currentPassword = list.get(position).password;
                currentTechnicianId = list.get(position)._id;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    public interface OnConfirmPasswordListener {

        /**
         * Receives the Detail from the arguments and the id of the technician whose password
         * matched.
         */
        void onConfirmPasswordInteraction(Detail detail, String technicianId);
    }
}
