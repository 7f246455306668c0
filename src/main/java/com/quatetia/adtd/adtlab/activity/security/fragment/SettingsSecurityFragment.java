/*
 * Collects a login and a password, checks their lengths, and hands them to the host activity
 * through OnSavePasswordListener after a 2-second progress dialog. A click on the button calls
 * onButtonPressed, which calls signUp. If validate fails, signUp calls onSignupFailed, which shows
 * a toast and re-enables the button. Otherwise the button is disabled, and a delayed Runnable
 * calls onSignupSuccess and then closes the dialog. The host must implement the listener or
 * attaching throws, and the view fields are only usable after onCreateView.
 */
package com.quatetia.adtd.adtlab.activity.security.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;

public class SettingsSecurityFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back.
     */
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private EditText edLogin;
    private EditText edPassword;
    private Button createPassword;
    private OnSavePasswordListener mListener;
    private ProgressDialog mProgressDialog;

    public SettingsSecurityFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SettingsSecurityFragment.
     */
    public static SettingsSecurityFragment newInstance(String param1, String param2) {
        SettingsSecurityFragment fragment = new SettingsSecurityFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Values go into the arguments bundle so the system can restore them when it re-creates
        // the fragment through the empty constructor.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the bare constructor instead of
        // newInstance; both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings_security, container, false);
        // These lookups fill the fields that validate and signUp read, so those methods depend on
        // the view having been created first.
        edLogin=(EditText)view.findViewById(R.id.input_login);
        edPassword=(EditText)view.findViewById(R.id.input_password);
        createPassword =(Button) view.findViewById(R.id.btn_create_password);
        createPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonPressed();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // The dialog may still be up if the view is torn down before the 2000 ms delay ends, so it
        // is closed here through the saved reference.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroyView();
    }

    public void onButtonPressed() {
        signUp();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement the interface makes attach fail with a
        // RuntimeException, so the listener is set for as long as the fragment is attached.
        if (context instanceof OnSavePasswordListener) {
            mListener = (OnSavePasswordListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnSavePasswordListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener on detach is why onSignupSuccess checks it for null before calling
        // back.
        mListener = null;
    }

    public interface OnSavePasswordListener {
       void onSavePassword(String login, String password);
    }

    public void signUp(){
        if (!validate()) {
            onSignupFailed();
            return;
        }

        // Disabling the button keeps the user from starting a second submission while the dialog
        // is showing.
        createPassword .setEnabled(false);

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        mProgressDialog = progressDialog;
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.creating_password));
        progressDialog.show();

        // Both texts are read now and captured by the Runnable, so edits made during the delay do
        // not change what is passed on.
        final String login = edLogin.getText().toString();
        final String password = edPassword .getText().toString();

        // new Handler() binds to the Looper of the calling thread, which is the UI thread for a
        // click; the success callback runs 2000 ms later.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        onSignupSuccess(login, password);
                        progressDialog.dismiss();
                    }
                }, 2000);
    }

    public void onSignupSuccess(String login, String password) {
        createPassword .setEnabled(true);

        if (mListener != null) {
            mListener.onSavePassword(login, password);
        }

    }


    public void onSignupFailed() {
        Toast.makeText(getActivity().getApplicationContext(), R.string.login_failed, Toast.LENGTH_LONG).show();

        createPassword.setEnabled(true);
    }

    /**
     * Both fields are always checked, so the user sees an error on every invalid field at once
     * rather than only the first.
     */
    public boolean validate() {
        boolean valid = true;

        String login = edLogin.getText().toString();
        String password = edPassword .getText().toString();


        // The login needs at least 5 characters: "abcd" is rejected and "abcde" is accepted.
        if (login.isEmpty() || login.length() < 5) {
            edLogin.setError(getString(R.string.loginError));
            valid = false;
        } else{
           // Clears any error left from an earlier failed attempt.
           edLogin.setError(null);
        }



        // The password must be 6 to 12 characters, both ends inclusive: 5 characters fail, 6 and
        // 12 pass, and 13 fail.
        if (password.isEmpty() || password.length() < 6 || password.length() > 12) {
            edPassword .setError(getString(R.string.passwordError ));
            valid = false;
        } else {
           edPassword.setError(null);
        }

        return valid;
    }

}
