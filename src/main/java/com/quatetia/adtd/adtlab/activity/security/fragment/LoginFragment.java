/*
 * Shows a login form, optionally after a two-second splash, and checks the typed e-mail and
 * password against technicians loaded in the background through LoadTechniciansListData. The login
 * button stays disabled until processFinish delivers that list, so a check cannot run against the
 * empty initial list. A match stores the technician's id and admin flag in shared preferences,
 * then calls the host's onLogin. The forgotten-password link finds the technician by e-mail alone
 * and hands its e-mail and password to the host. onAttach requires the host activity to implement
 * OnLoginListener.
 */
package com.quatetia.adtd.adtlab.activity.security.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.security.utils.AsyncResponse;
import com.quatetia.adtd.adtlab.activity.security.utils.LoadTechniciansListData;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

import java.util.ArrayList;
import java.util.List;

/**
 * Login form (e-mail and password of a stored technician), optionally behind a splash. A right
 * pair makes that technician the current one and goes to the host's OnLoginListener.
 */
public class LoginFragment extends Fragment implements AsyncResponse {

    private static final String ARG_SHOW_SPLASH = "show_splash";
    private static final int SPLASH_DELAY = 2000;

    private View splash;
    private View loginForm;
    private EditText edLogin;
    private EditText edPassword;
    private Button btnLogin;
    private TextView tvForgotPassword;
    private OnLoginListener mListener;
    private ADTD_Activity currentActivity;
    /**
     * Starts empty and is replaced by processFinish. findTechnician searches whichever list is
     * current.
     */
    private List<Technician> technicians = new ArrayList<>();
    private LoadTechniciansListData loadTechniciansListData;

    public LoginFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        splash = view.findViewById(R.id.login_splash);
        loginForm = view.findViewById(R.id.login_form);
        edLogin = (EditText) view.findViewById(R.id.input_login);
        edPassword = (EditText) view.findViewById(R.id.input_password);
        btnLogin = (Button) view.findViewById(R.id.btn_login);
        tvForgotPassword = (TextView) view.findViewById(R.id.btn_forgot_password);
        // Kept for hideKeyboard after a login attempt. The cast throws ClassCastException if the
        // host is not an ADTD_Activity.
        currentActivity = (ADTD_Activity) getActivity();

        btnLogin.setEnabled(false);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
                // The keyboard is hidden after login returns, so it is also hidden after a failure
                // has shown its error.
                ADTD_Activity.hideKeyboard(currentActivity);
            }
        });
        tvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendForgottenPassword();
            }
        });

        // Missing arguments and a missing show_splash key both mean no splash.
        boolean showSplash = getArguments() != null && getArguments().getBoolean(ARG_SHOW_SPLASH, false);
        if (showSplash) {
            splash.setVisibility(View.VISIBLE);
            loginForm.setVisibility(View.GONE);
            // After SPLASH_DELAY (2000 ms) the splash is swapped for the form. Until then the form
            // is GONE and cannot be used.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    splash.setVisibility(View.GONE);
                    loginForm.setVisibility(View.VISIBLE);
                }
            }, SPLASH_DELAY);
        } else {
            splash.setVisibility(View.GONE);
            loginForm.setVisibility(View.VISIBLE);
        }

        // The list is loaded each time the view is created. delegate is set before execute so the
        // result reaches processFinish.
        loadTechniciansListData = new LoadTechniciansListData("0");
        loadTechniciansListData.delegate = this;
        loadTechniciansListData.execute();
        return view;
    }

    @Override
    public void processFinish(List<Technician> list) {
        Log.d("my_logs", "LoginFragment technicians loaded = " + list.size());
        technicians = list;
        // Enabling the button here is what allows login. An empty list still enables it, and then
        // every attempt fails.
        if (btnLogin != null) {
            btnLogin.setEnabled(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at attach time if the host lacks OnLoginListener. After that, mListener is null
        // only after onDetach.
        if (context instanceof OnLoginListener) {
            mListener = (OnLoginListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnLoginListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnLoginListener {
        void onLogin();
        void onSendMailForgetPassword(String email, String password);
    }

    /**
     * Compares e-mails ignoring case and returns the first technician that matches, or null when
     * none does.
     */
    private Technician findTechnician(String login) {
        for (Technician technician : technicians) {
            if (login.equalsIgnoreCase(technician.email)) {
                return technician;
            }
        }
        return null;
    }

    public void login() {
        // The e-mail is trimmed, but the password is compared exactly as typed, spaces included.
        String login = edLogin.getText().toString().trim();
        String password = edPassword.getText().toString();
        Technician technician = findTechnician(login);

        // An unknown e-mail, an empty password and a mismatch all take the same failure path, so
        // the message does not say which field was wrong.
        if (technician == null || password.isEmpty() || !password.equals(technician.password)) {
            onLoginFailed();
            return;
        }

        SharedPreferenceHelper.setString(getContext(), "technician_id", technician._id);
        // Only an isAdmin value of 1 stores true. 0 or any other value stores false.
        SharedPreferenceHelper.setBoolean(getContext(), "is_admin", technician.isAdmin == 1);
        // If the fragment is detached, the preferences are still written but onLogin is not
        // called.
        if (mListener != null) {
            mListener.onLogin();
        }
    }

    public void onLoginFailed() {
        edPassword.setError(getString(R.string.password_failed));
        Toast.makeText(getActivity().getApplicationContext(), R.string.login_failed, Toast.LENGTH_LONG).show();
    }

    private void sendForgottenPassword() {
        Technician technician = findTechnician(edLogin.getText().toString().trim());
        if (technician == null) {
            edLogin.setError(getString(R.string.loginError));
            return;
        }
        // Clears an error left by an earlier lookup that failed.
        edLogin.setError(null);
        if (mListener != null) {
            mListener.onSendMailForgetPassword(technician.email, technician.password);
        }
        // This toast shows whenever the technician was found, even if no listener received the
        // e-mail.
        Toast.makeText(getActivity().getApplicationContext(), R.string.password_sent, Toast.LENGTH_LONG).show();
    }
}
