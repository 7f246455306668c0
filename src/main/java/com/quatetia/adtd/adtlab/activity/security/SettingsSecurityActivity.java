/*
 * Hosts the security settings screens in a single fragment container and switches between them as
 * the fragments and a confirmation dialog report back. On start it shows the first-time setup
 * fragment when no password has been saved, and otherwise the screen for changing credentials.
 * Changing the login or password takes three steps: a RequestPasswordDialogFragment tagged "login"
 * or "password", then on confirmation a ChangeLoginOrPasswordFragment with the same type, then on
 * completion a return to the change screen with a toast for that type. The saved flag and
 * credentials are kept in shared preferences under "passwordSaved", "prefLogin" and
 * "prefPassword".
 */
package com.quatetia.adtd.adtlab.activity.security;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.security.fragment.ChangeLoginOrPasswordFragment;
import com.quatetia.adtd.adtlab.activity.security.fragment.ChangeSecurityDataFragment;
import com.quatetia.adtd.adtlab.activity.security.fragment.RequestPasswordDialogFragment;
import com.quatetia.adtd.adtlab.activity.security.fragment.SettingsSecurityFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.log.Log;

public class SettingsSecurityActivity extends ADTD_Activity
        implements SettingsSecurityFragment.OnSavePasswordListener,
        ChangeSecurityDataFragment.OnChangeLoginButtonPressedListener,
        ChangeSecurityDataFragment.OnChangePasswordButtonPressedListener,
        RequestPasswordDialogFragment.OnConfirmPasswordListener,
        ChangeLoginOrPasswordFragment.OnChangeLoginOrPasswordListener,
        ChangeSecurityDataFragment.OnFingerprintPermissionNeededListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_security);

        Toolbar toolbar = (Toolbar) findViewById(R.id.settings_security_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The flag defaults to false, so a first run with nothing stored shows the setup fragment;
        // only onSavePassword sets it to true.
        Boolean isPasswordSaved = SharedPreferenceHelper.getBoolean(this, "passwordSaved", false);
        if (!isPasswordSaved) {
            SettingsSecurityFragment settingsSecurityFragment = new SettingsSecurityFragment();
            // replace keeps a single screen fragment in the container at a time.
            getSupportFragmentManager().beginTransaction().replace(R.id.settings_security_activity_fragmentContainer, settingsSecurityFragment).commit();
        } else {
            ChangeSecurityDataFragment changeSecurityDataFragment = new ChangeSecurityDataFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.settings_security_activity_fragmentContainer, changeSecurityDataFragment).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar up arrow behave the same as the Back button.
        onBackPressed();
        return true;
    }


    @Override
    public void onSavePassword(String login, String password) {
        // Sets the flag together with the login and password so the next onCreate picks the change
        // screen; the container is not switched here.
        SharedPreferenceHelper.setBoolean(this, "passwordSaved", true);
        SharedPreferenceHelper.setString(this, "prefLogin", login);
        SharedPreferenceHelper.setString(this, "prefPassword", password);
    }

    @Override
    public void onChangeLoginButtonPressed() {
        Log.d("my_logs", "onChangeLoginButtonPressed type = login");
        DialogFragment dialog;
        // The type string travels through the dialog and comes back in
        // onConfirmPasswordInteraction, where it chooses what the edit fragment changes.
        dialog = RequestPasswordDialogFragment.newInstance("login");
        dialog.show(getSupportFragmentManager(), "RequestPasswordDialogFragment");
    }

    @Override
    public void onChangePasswordButtonPressed() {
        Log.d("my_logs", "onChangePasswordButtonPressed type = password");
        DialogFragment dialog;
        dialog = RequestPasswordDialogFragment.newInstance("password");
        dialog.show(getSupportFragmentManager(), "RequestPasswordDialogFragment");
    }

    @Override
    public void onConfirmPasswordInteraction(String type) {
        Log.d("my_logs", "onChangePasswordButtonPressed type = " + type);
        // type is passed on unchanged, for example "password" after the password button was
        // pressed.
        ChangeLoginOrPasswordFragment changeFragment = ChangeLoginOrPasswordFragment.newInstance(type);
        getSupportFragmentManager().beginTransaction().replace(R.id.settings_security_activity_fragmentContainer, changeFragment).commit();
    }

    @Override
    public void onChangeLoginOrPassword(String type) {
        // The base activity's cancelDialogs runs before the container is swapped back to the
        // change screen.
        cancelDialogs();
        ChangeSecurityDataFragment changeSecurityDataFragment = new ChangeSecurityDataFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.settings_security_activity_fragmentContainer, changeSecurityDataFragment).commit();
        // Only "login" and "password" show a toast; any other type just returns to the change
        // screen silently.
        switch (type) {
            case "login":
                Toast.makeText(getApplicationContext(), getString(R.string.login_change_message),
                        Toast.LENGTH_LONG).show();
                break;
            case "password":
                Toast.makeText(getApplicationContext(), getString(R.string.password_change_message),
                        Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onFingerprintNeeded() {
        // The dialog is shown only on API 23 (M) or later; on older versions the request is
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            showConfirmFingerprintDialog();
        }
    }
}
