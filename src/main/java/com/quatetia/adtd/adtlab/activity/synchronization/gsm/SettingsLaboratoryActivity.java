/*
 * Lets the user choose whether this device is the main one and whether SMS sync is on, plus the
 * paired device's phone number, all loaded from and saved through SharedPreferenceHelper. onCreate
 * fills the switches and the number field from stored values before it attaches the listeners, so
 * those first setChecked calls don't reach onCheckedChanged. When the user turns SMS sync on,
 * onCheckedChanged switches it back off and asks for confirmation, and
 * jobAfterGrantedSMSPermission later turns it on without firing the listener. The done button
 * stores or clears the number according to isSettingsChanged, starts a HandShakeSMSTask with both
 * switch states and closes the screen.
 */
package com.quatetia.adtd.adtlab.activity.synchronization.gsm;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.utils.sync.security.HandShakeSMSTask;

public class SettingsLaboratoryActivity extends ADTD_Activity implements CompoundButton.OnCheckedChangeListener {

    public static final String TAG = "SetLabActivity";
    /**
     * Value of checkedItem meaning the SMS sync switch asked for confirmation;
     * jobAfterGrantedSMSPermission acts only on this value.
     */
    public static final int CHECKED_CREATE = 1;

    private SwitchCompat chBoxIsMainDevice;
    private SwitchCompat chBoxSMSSync;
    private EditText etPairedDevicePhone;

    private FloatingActionButton floatingActionButton;

    String pairedDevicePhoneNumber;
    /**
     * Number typed in the field, read when the done button is clicked; isSettingsChanged compares
     * the stored number against it, so it must be set before that call.
     */
    private String phoneNumber;

    /**
     * Cached stored states; isSMSSyncCreateEnabled is read again inside isSettingsChanged, and
     * isMainDevice follows the main-device switch.
     */
    boolean isWiFiSyncEnabled, isSMSSyncCreateEnabled, isMainDevice;

    /**
     * Stays 0 until the user turns the SMS switch on, then becomes CHECKED_CREATE.
     */
    private int checkedItem = 0;
    private boolean sendProposal;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_laboratory);

        Log.d(TAG, "IS_MAIN_DEVICE =" + SharedPreferenceHelper.isMainDevice(this));

        Toolbar toolbar = (Toolbar) findViewById(R.id.settings_laboratory_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        etPairedDevicePhone = (EditText) findViewById(R.id.phone_number_paired_device);
        etPairedDevicePhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        chBoxIsMainDevice = (SwitchCompat) findViewById(R.id.ch_box_is_main_device);
        chBoxSMSSync = (SwitchCompat) findViewById(R.id.ch_box_sync_create);

        floatingActionButton = (FloatingActionButton) findViewById(R.id.fb_settings_lab_done);

        sendProposal = SharedPreferenceHelper.getBoolean(this, "proposal", false);
        isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(SettingsLaboratoryActivity.this);
        isWiFiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(SettingsLaboratoryActivity.this);
        isMainDevice = SharedPreferenceHelper.isMainDevice(SettingsLaboratoryActivity.this);

        // While either sync is on, the main-device role is locked to its stored value; otherwise
        // the switch keeps its layout state and stays clickable.
        if (isWiFiSyncEnabled || isSMSSyncCreateEnabled ){
            chBoxIsMainDevice.setClickable(false);
            chBoxIsMainDevice.setChecked(isMainDevice);
        }
        chBoxSMSSync.setChecked(isSMSSyncCreateEnabled);

        pairedDevicePhoneNumber = SharedPreferenceHelper.getPairedDevicePhone(SettingsLaboratoryActivity.this);
        etPairedDevicePhone.setText(SharedPreferenceHelper.getPairedDevicePhone(SettingsLaboratoryActivity.this));

        // Listeners come after the initial setChecked calls; attached earlier, restoring SMS sync
        // as on would run onCheckedChanged, which unchecks the switch and opens the confirm
        // dialog.
        chBoxIsMainDevice.setOnCheckedChangeListener(this);
        chBoxSMSSync.setOnCheckedChangeListener(this);

        // With the stored proposal flag set, the non-cancelable wait dialog opens together with
        // the screen.
        if (sendProposal) {
            showMessageWaitDialog();
        }

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendProposal = SharedPreferenceHelper.getBoolean(SettingsLaboratoryActivity.this,
                        "proposal", false);
                // Has to be read before isSettingsChanged runs, because that method compares the
                // stored number with this field.
                phoneNumber = etPairedDevicePhone.getText().toString();
                // The stored number changes only when settings changed.
                // With SMS on, a valid number is kept. With SMS off, the number is cleared and SMS
                // sync is disabled.
                if (isSettingsChanged() && validPhoneNumber(phoneNumber) && chBoxSMSSync.isChecked()){
                    SharedPreferenceHelper.setPairedDevicePhone(SettingsLaboratoryActivity.this, phoneNumber);
                } else if (isSettingsChanged() && !chBoxSMSSync.isChecked()){
                    SharedPreferenceHelper.setPairedDevicePhone(SettingsLaboratoryActivity.this, "");
                    SharedPreferenceHelper.setSMSSyncEnabled(SettingsLaboratoryActivity.this, false);
                }
                    // Runs on every click whichever branch was taken, passing the switch states as
                    // they are at this moment.
                    HandShakeSMSTask handShake = new HandShakeSMSTask(chBoxIsMainDevice.isChecked(), chBoxSMSSync.isChecked());
                    handShake.execute();
                    finish();

            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void jobAfterGrantedSMSPermission() {
        switch (checkedItem) {
            case CHECKED_CREATE:
                Log.d("gsm_sync", "jobAfterGrantedSMSPermission");
                // The listener is detached so this setChecked(true) doesn't reach
                // onCheckedChanged, which would uncheck the switch and ask again.
                chBoxSMSSync.setOnCheckedChangeListener(null);
                chBoxSMSSync.setChecked(true);
                chBoxSMSSync.setOnCheckedChangeListener(this);
                break;
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        hideKeyboard(SettingsLaboratoryActivity.this);

        // Called only so an invalid number gets flagged on the field; the result isn't used here.
        validPhoneNumber(etPairedDevicePhone.getText().toString());

        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.ch_box_is_main_device:
                    isMainDevice = isChecked;
                    break;
                case R.id.ch_box_sync_create:
                    // stays off until the user confirms and the SMS permission is granted
                    chBoxSMSSync.setChecked(false);
                    checkedItem = CHECKED_CREATE;
                    showConfirmSMSDialog();
                    break;
            }
        } else {
            // Unchecking SMS sync does nothing here; the done button clears the stored number and
            // disables SMS sync when it finds the switch off.
            switch (buttonView.getId()) {
                case R.id.ch_box_is_main_device:
                    isMainDevice = isChecked;
                    break;
            }
        }
    }

    /**
     * Not cancelable by back press or outside touch, so only the Close button dismisses it.
     */
    private void showMessageWaitDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsLaboratoryActivity.this);
        alertDialogBuilder.setTitle(getString(R.string.wait));
        alertDialogBuilder
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(R.string.msg_sms_synch_proposal_sent)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    private String encode (String originalInput){
        // Uses the platform default charset; with Base64.DEFAULT the output ends with a line
        // break.
        return Base64.encodeToString(originalInput.getBytes(), Base64.DEFAULT);
    }

    /**
     * True when the stored SMS flag differs from the switch; otherwise false only if the stored
     * number matches phoneNumber under PhoneNumberUtils.compare, so "555-1234" stored and
     * "5551234" typed count as unchanged. It also refreshes the two cached fields.
     */
    private boolean isSettingsChanged (){
        boolean  isChanged = true;

        isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(SettingsLaboratoryActivity.this);
        if (isSMSSyncCreateEnabled != chBoxSMSSync.isChecked()){
            Log.d("SettingsChanged", "isSMSSyncEnabled != chBoxSMSSync.isChecked()");
        } else {
            pairedDevicePhoneNumber = SharedPreferenceHelper.getPairedDevicePhone(SettingsLaboratoryActivity.this);

            if (PhoneNumberUtils.compare(pairedDevicePhoneNumber,phoneNumber)) {
                isChanged = false;
            }
        }

        return isChanged;
    }

    private boolean validPhoneNumber(String phoneNumber) {
        boolean check;
        // Patterns.PHONE accepts digits with common separators, e.g. "+1 555 123 4567"; an empty
        // field fails and gets the error mark as well.
        if (TextUtils.isEmpty(phoneNumber) || !Patterns.PHONE.matcher(phoneNumber).matches()) {
            etPairedDevicePhone.setError(getString(R.string.incorrectPhoneError));
            check = false;
        } else {
            check = true;
        }
        return check;
    }
}
