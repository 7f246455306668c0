/*
 * Shows the security settings screen with buttons for changing login and password, plus checkboxes
 * for the password prompt and fingerprint use. Button clicks are passed on to whichever listener
 * interfaces the host activity implements. The checkboxes write their state straight into
 * preferences. Only admins see the password checkbox. The fingerprint checkbox appears only when
 * the device supports fingerprints and the user is an admin.
 */
package com.quatetia.adtd.adtlab.activity.security.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.utils.Util;

public class ChangeSecurityDataFragment extends Fragment {

    /**
     * Kept from onAttach for the permission check in hasFingerprintPermission.
     */
    private Context context;

    private OnChangeLoginButtonPressedListener changeLoginListener;
    private OnChangePasswordButtonPressedListener changePasswordListener;
    private OnFingerprintPermissionNeededListener fingerprintPermissionNeededListener;

    private Button btnChangeLogin;
    private Button btnChangePassword;

    private CheckBox checkBoxPasswordUse;
    private CheckBox checkBoxFingerPrintUse;

    public ChangeSecurityDataFragment() {
        // Required empty public constructor
    }

    public static ChangeSecurityDataFragment newInstance() {
        return new ChangeSecurityDataFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_change_security_data, container, false);

        btnChangeLogin = (Button) view.findViewById(R.id.button_change_login);
        // The listener is optional; without one the click is only logged.
        btnChangeLogin.setOnClickListener(v -> {
            Log.d("my_logs", "changeLoginListener.onChangeLoginButtonPressed();");
            if (changeLoginListener != null) changeLoginListener.onChangeLoginButtonPressed();
        });

        btnChangePassword = (Button) view.findViewById(R.id.button_change_password);
        btnChangePassword.setOnClickListener(v -> {
            Log.d("my_logs", "changePasswordListener.onChangePasswordButtonPressed();");
            if (changePasswordListener != null) changePasswordListener.onChangePasswordButtonPressed();
        });

        checkBoxPasswordUse = view.findViewById(R.id.password_checker);
        checkBoxFingerPrintUse = view.findViewById(R.id.fingerprint_checker);

        // Non-admins never see the password option, so their request_password preference is never
        // changed from this screen.
        boolean isAdmin = SharedPreferenceHelper.getBoolean(getContext(), "is_admin", false);
        if (!isAdmin) checkBoxPasswordUse.setVisibility(View.GONE);

        boolean isPasswordChecked = SharedPreferenceHelper.getBoolean(getContext(), "request_password", false);
        // The box shows the opposite of the preference: request_password true leaves it unchecked,
        // and false or unset shows it checked.
        checkBoxPasswordUse.setChecked(!isPasswordChecked);

        // Checking the box stores request_password as false, and unchecking stores true, the same
        // inverse mapping used above.
        checkBoxPasswordUse.setOnCheckedChangeListener(((buttonView, isChecked) -> SharedPreferenceHelper.setBoolean(getContext(), "request_password", !isChecked)));

        // The fingerprint box is not made visible here otherwise and gets no listener, so its
        // preference cannot be changed from this screen.
        if (Util.canUseFingerPrint(getContext()) && isAdmin) {
            checkBoxFingerPrintUse.setVisibility(View.VISIBLE);

            boolean useFingerprint = SharedPreferenceHelper.useFingerprint(getContext());
            checkBoxFingerPrintUse.setChecked(useFingerprint);

            checkBoxFingerPrintUse.setOnCheckedChangeListener(((buttonView, isChecked) -> {
                // Turning it on below Android M stores nothing. On M and above without
                // USE_FINGERPRINT, the host is asked to obtain permission and the preference is
                // not yet set. Turning it off always stores false.
                if (isChecked) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!hasFingerprintPermission()) {
                            fingerprintPermissionNeededListener.onFingerprintNeeded();

                        } else {
                            SharedPreferenceHelper.setUseFingerprint(getContext(), true);
                        }
                    }
                } else {
                    SharedPreferenceHelper.setUseFingerprint(getContext(), false);
                }
            }));
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each listener is assigned only if the host implements that interface; the others stay
        // null.
        this.context = context;
        if (context instanceof OnChangeLoginButtonPressedListener) {
            changeLoginListener = (OnChangeLoginButtonPressedListener) context;
        }

        if (context instanceof OnChangePasswordButtonPressedListener) {
            changePasswordListener = (OnChangePasswordButtonPressedListener) context;
        }

        if (context instanceof OnFingerprintPermissionNeededListener) {
            fingerprintPermissionNeededListener = (OnFingerprintPermissionNeededListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the two button listeners are cleared here.
        changeLoginListener = null;
        changePasswordListener = null;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean hasFingerprintPermission() {
        int result = ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public interface OnChangeLoginButtonPressedListener {
        void onChangeLoginButtonPressed();
    }

    public interface OnChangePasswordButtonPressedListener {
        void onChangePasswordButtonPressed();
    }

    public interface OnFingerprintPermissionNeededListener {
        void onFingerprintNeeded();
    }
}
