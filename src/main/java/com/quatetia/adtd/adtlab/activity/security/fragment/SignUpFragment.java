/*
 * Registration form that takes an email-style login, a password and its confirmation, and passes
 * the login and password to the host's OnSignUpListener. Each click runs signUp and then hides the
 * keyboard. signUp validates the fields, then checks for an active network. With a network, it
 * shows a 2-second progress dialog and then calls onSignUpSuccess. Without one, it shows an alert
 * whose "yes" button checks again and runs the same delayed path only if a network has appeared. A
 * successful sign-up disables every input, and the host activity must be both an ADTD_Activity and
 * an OnSignUpListener.
 */
package com.quatetia.adtd.adtlab.activity.security.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;

public class SignUpFragment extends Fragment {

    private EditText edLogin;
    private EditText edPassword;
    private EditText edPasswordConfirm;
    private Button createPassword;
    private OnSignUpListener mListener;
    /**
     * Host activity, cast in onCreateView and used only to hide the soft keyboard after a click.
     */
    private ADTD_Activity currentActivity;
    private ProgressDialog mProgressDialog;

    public SignUpFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments, so onCreate has nothing to read back.
     */
    public static SignUpFragment newInstance() {
        SignUpFragment fragment = new SignUpFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_signup, container, false);
        edLogin = (EditText)view.findViewById(R.id.input_login);
        edPassword = (EditText)view.findViewById(R.id.input_password);
        edPasswordConfirm = (EditText)view.findViewById(R.id.input_password_confirm);
        createPassword =(Button) view.findViewById(R.id.btn_create_password);
        // The cast throws ClassCastException if the host activity is not an ADTD_Activity.
        currentActivity = (ADTD_Activity)getActivity();
        createPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signUp();
                // Runs after signUp whatever the outcome, so the keyboard is hidden on success, on
                // failure and when the alert is shown.
                ADTD_Activity.hideKeyboard(currentActivity);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Closes a progress dialog that is still showing if the view goes away before the delayed
        // Runnable runs.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without OnSignUpListener makes attach fail, so the listener is present while the
        // fragment is attached.
        if (context instanceof OnSignUpListener) {
            mListener = (OnSignUpListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnLoginListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, which is why onSignUpSuccess checks it for null.
        mListener = null;
    }

    public interface OnSignUpListener {
        void onSignUp(String login, String password);
    }

    public void signUp(){
        if (!validate()) {
            onSignUpFailed();
        }
        else {
            // getActiveNetworkInfo returns null when there is no default network; only that null
            // case leads to the retry alert, and any non-null result goes straight to submission.
            ConnectivityManager conMgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
            if (netInfo == null){
                // no connection: ask the user to retry once the network is back
                new AlertDialog.Builder(getContext())
                        .setIcon(R.mipmap.ic_launcher)
                        .setTitle(getResources().getString(R.string.app_name))
                        .setMessage(getResources().getString(R.string.internet_error))
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Connectivity is checked again when "yes" is pressed; if there is
                                // still no network, the alert simply closes and the user must
                                // press the button again.
                                ConnectivityManager conMgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                                final NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
                                if(netInfo!=null) {
                                    // This repeats the online branch step for step: it disables
                                    // the button, saves and shows the dialog, captures the texts,
                                    // and runs the delayed success.
                                    createPassword.setEnabled(false);
                                    final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                                    mProgressDialog = progressDialog;
                                    progressDialog.setIndeterminate(true);
                                    progressDialog.setMessage(getString(R.string.creating_password));
                                    progressDialog.show();
                                    // The texts are read when "yes" is pressed, not when the
                                    // button was first clicked.
                                    final String login = edLogin.getText().toString();
                                    final String password = edPassword.getText().toString();
                                    new android.os.Handler().postDelayed(
                                            new Runnable() {
                                                public void run() {
                                                    onSignUpSuccess(login, password);
                                                    progressDialog.dismiss();
                                                }
                                            }, 2000);
                                }
                            }
                        })
                        .show();
            }else{
                createPassword.setEnabled(false);
                final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                // Saved so that onDestroyView can close the dialog if the view is destroyed during
                // the delay.
                mProgressDialog = progressDialog;
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(R.string.creating_password));
                progressDialog.show();
                final String login = edLogin.getText().toString();
                final String password = edPassword.getText().toString();
                // The Runnable calls onSignUpSuccess before dismissing, so the inputs are locked
                // and the listener has been told by the time the dialog closes.
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                onSignUpSuccess(login, password);
                                progressDialog.dismiss();
                            }
                        }, 2000);
            }
        }
    }

    public void onSignUpSuccess(String login, String password) {
        // Unlike the settings screen, success leaves the button and all three fields disabled, so
        // the form cannot be submitted again.
        createPassword .setEnabled(false);
        edPasswordConfirm.setEnabled(false);
        edPassword.setEnabled(false);
        edLogin.setEnabled(false);
        if (mListener != null) {
            mListener.onSignUp(login, password);
        }
    }

    public void onSignUpFailed() {
        Toast.makeText(getActivity().getApplicationContext(), R.string.login_failed, Toast.LENGTH_LONG).show();
        // Re-enabling the button covers the case where an earlier step left it disabled.
        createPassword.setEnabled(true);
    }

    /**
     * Checks every field, sets or clears each field's error, and returns false if any check fails.
     */
    public boolean validate() {
        boolean valid = true;

        String login = edLogin.getText().toString();
        String password = edPassword .getText().toString();
        String passwordConfirm = edPasswordConfirm.getText().toString();

        if (TextUtils.isEmpty(login) || !Patterns.EMAIL_ADDRESS.matcher(login).matches()) {
            edLogin.setError(getString(R.string.loginError));
            valid = false;
        } else{
           edLogin.setError(null);
        }

        // The password must be 2 to 12 characters inclusive: "a" fails and "ab" passes.
        if (password.isEmpty() || password.length() < 2 || password.length() > 12) {
            edPassword.setError(getString(R.string.passwordError ));
            valid = false;
        } else {
            edPassword.setError(null);
            // The confirmation is compared only once the password length is valid; otherwise the
            // confirmation field keeps whatever error it already had.
            if (!password.equals(passwordConfirm)) {
                edPasswordConfirm.setError(getString(R.string.password_does_not_match));
                valid = false;
            } else {
                edPasswordConfirm.setError(null);
            }
        }

        return valid;
    }

}
