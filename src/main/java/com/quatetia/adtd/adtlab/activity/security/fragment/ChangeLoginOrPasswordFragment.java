/*
 * Lets the signed-in technician change either their login email or their password, chosen by the
 * "type" argument passed to newInstance. onCreate loads the technician whose id is stored in
 * preferences and reads the admin flag. onCreateView shows only the input for that type and wires
 * the button. On a click the new value is validated, written to the technician record, and copied
 * into the saved credentials when the user is admin. It is then sent out over nearby sync or SMS
 * before the host activity is told through OnChangeLoginOrPasswordListener.
 */
package com.quatetia.adtd.adtlab.activity.security.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.GSMSyncHelper;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;

import java.util.List;

public class ChangeLoginOrPasswordFragment extends Fragment {
    /**
     * Bundle key for the mode string; the code acts only on the values "login" and "password".
     */
    private static final String ARG_TYPE = "type";

    private String mType;

    private LinearLayout currentLoginLayout;

    private TextInputLayout loginLayout;
    private TextInputLayout passwordLayout;

    private EditText edLogin;
    private EditText edPassword;

    private Button btnChangeLoginOrPassword;

    private TextView tvCurrentLogin;

    private ADTD_Activity currentActivity;
    private OnChangeLoginOrPasswordListener mListener;
    private Technician technician;

    /**
     * Email shown as the current login in "login" mode; it is captured once in onCreate and is not
     * refreshed after a change.
     */
    private String currentEmail = "";

    TechniciansDataSource techniciansDataSource = TechniciansDataSource.getInstance();

    private boolean isAdmin = false;

    public ChangeLoginOrPasswordFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory rather than the constructor so mType is restored from arguments when the
     * fragment is recreated.
     */
    public static ChangeLoginOrPasswordFragment newInstance(String type) {
        ChangeLoginOrPasswordFragment fragment = new ChangeLoginOrPasswordFragment();

        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getString(ARG_TYPE);
        }

        // The technician id comes from preferences, so the fragment always edits the signed-in
        // technician's record, never one picked elsewhere.
        String technicianId = SharedPreferenceHelper.getString(getContext(), "technician_id", "");
        isAdmin = SharedPreferenceHelper.getBoolean(getContext(), "is_admin", false);
        technician = techniciansDataSource.getTechnicianById(technicianId);
        currentEmail = technician.email;

        // Cached for hideKeyboard and the sync preference checks, which need the hosting
        // ADTD_Activity.
        currentActivity = (ADTD_Activity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_login_or_password, container, false);

        edLogin = (EditText) view.findViewById(R.id.input_login);
        edPassword = (EditText) view.findViewById(R.id.input_password);

        tvCurrentLogin  = (TextView) view.findViewById(R.id.current_login);

        btnChangeLoginOrPassword = (Button) view.findViewById(R.id.btn_change_password);
        btnChangeLoginOrPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking mType again here means one button serves both modes; a type other than
                // the two cases does nothing on click.
                ADTD_Activity.hideKeyboard(currentActivity);
                switch (mType) {
                    case "login":
                        if (validateLogin()) {
                            String email = edLogin.getText().toString();
                            // The technician object loaded in onCreate is changed in place and
                            // saved, so later syncs in changeSecurityData use the updated record.
                            technician.email = email;
                            techniciansDataSource.updateTechnician(technician);
                            // Only admins have the stored login and password preferences
                            // overwritten, keeping saved credentials in step with the database.
                            if (isAdmin) {
                                SharedPreferenceHelper.setString(getContext(), "prefLogin", email);
                            }
                            changeSecurityData(email);
                        }
                        break;
                    case "password":
                        if (validatePassword()) {
                            String password = edPassword.getText().toString();
                            technician.password = password;
                            techniciansDataSource.updateTechnician(technician);
                            if (isAdmin) {
                                SharedPreferenceHelper.setString(getContext(), "prefPassword", password);
                            }
                            changeSecurityData(password);
                        }
                        break;
                }
            }
        });

        loginLayout = (TextInputLayout) view.findViewById(R.id.login_layout);
        currentLoginLayout = (LinearLayout) view.findViewById(R.id.current_login_layout);
        passwordLayout = (TextInputLayout) view.findViewById(R.id.password_layout);

        // Both layouts start hidden unless the XML says otherwise; only the one matching mType is
        // made visible, and the button label changes only in login mode.
        switch (mType) {
            case "login":
                loginLayout.setVisibility(View.VISIBLE);
                tvCurrentLogin.setText(currentEmail);
                currentLoginLayout.setVisibility(View.VISIBLE);
                btnChangeLoginOrPassword.setText(getString(R.string.change_login));
                break;
            case "password":
                passwordLayout.setVisibility(View.VISIBLE);
                break;
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, because changeSecurityData calls it
        // without a null check.
        if (context instanceof OnChangeLoginOrPasswordListener) {
            mListener = (OnChangeLoginOrPasswordListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnLoginListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment does not keep a reference to the old activity.
        mListener = null;
    }

    /**
     * Rejects a login that matches any stored technician's email, including one equal to the
     * current email, before checking its format.
     */
    public boolean validateLogin() {
        boolean valid = true;
        String login = edLogin.getText().toString();

        List<Technician> technicians = techniciansDataSource.getTechnicians();
        // Returns early on the first match, so the duplicate error wins over the format error.
        for (Technician technician : technicians) {
            if (login.equals(technician.email)) {
                edLogin.setError(getString(R.string.emailError));
                valid = false;
                return valid;
            }
        }
        if (TextUtils.isEmpty(login)
                || !Patterns.EMAIL_ADDRESS.matcher(login).matches()) {
            edLogin.setError(getString(R.string.loginError));
            valid = false;
        } else {
            edLogin.setError(null);
        }
        return valid;
    }

    public boolean validatePassword() {
        boolean valid = true;
        String password = edPassword.getText().toString();
        // Accepts lengths 2 to 12 inclusive; for example "a" fails, a 12-character value passes,
        // and a 13-character one fails.
        if (password.isEmpty() || password.length() < 2 || password.length() > 12) {
            edPassword.setError(getString(R.string.passwordError));
            valid = false;
        } else {
            edPassword.setError(null);
        }
        return valid;
    }

    /**
     * Nearby sync takes precedence over SMS, so at most one channel is used; if neither is enabled
     * the change stays local. Either way the listener is notified last.
     */
    private void changeSecurityData(String data) {
        boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(currentActivity);
        boolean syncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(currentActivity);
        Log.d("my_logs", "isNearbySyncEnabled = " + isWifiSyncEnabled + " syncCreateEnabled = " + syncCreateEnabled);

        if (isWifiSyncEnabled) {
            syncChangeViaWiFi(data);
        } else if (syncCreateEnabled) {
            syncChangeViaGSM(data);
        }

        mListener.onChangeLoginOrPassword(mType);
    }

    /**
     * The argument holds the new email or the new password, depending on mType.
     */
    private void syncChangeViaGSM(String login) {
        switch (mType) {
            case "login":
                new GSMSyncHelper(true).sendChangeLoginSMS(technician._id, login);
                break;
            case "password":
                new GSMSyncHelper(true).sendChangePasswordSMS(technician._id, login);
                break;
        }
    }

    private void syncChangeViaWiFi(String data) {
        String message = getChangeSecurityDataMessage(data);
        int code = -1;
        // The queued element gets code 34 in password mode and 38 for any other mode.
        if (mType.equals("password")) {
            code = 34;
        } else {
            code = 38;
        }
        // The change is queued before the broadcast below, so the receiver that handles NEED_SYNC
        // already finds it waiting.
        SyncHelper.addNeedSyncElement(code, 2, Integer.valueOf(technician._id), message);

        Intent intent = new Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION");
        intent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC);
        ADTD_Application.getContext().sendBroadcast(intent);
    }

    private String getChangeSecurityDataMessage(String data) {
        return technician._id + ";" + data;
    }

    /**
     * The host implements this to react after a change has been saved; type is "login" or
     * "password".
     */
    public interface OnChangeLoginOrPasswordListener {
        void onChangeLoginOrPassword(String type);
    }
}
