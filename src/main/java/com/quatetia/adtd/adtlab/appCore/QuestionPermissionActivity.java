/*
 * Base activity for actions that need permissions. Each showConfirm method passes a permission
 * set, a message and a request code to askPermissions. runJob maps the code to one jobAfterGranted
 * hook; the hooks are empty here, so subclasses override the ones they use. A hook runs either at
 * once or from onRequestPermissionsResult, and only when every permission in its set is granted; a
 * denial or Cancel runs nothing.
 */
package com.quatetia.adtd.adtlab.appCore;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.log.Log;

/**
 * Asks for runtime permissions. A granted permission runs its jobAfterGranted hook at once;
 * otherwise an explanation dialog is shown, then the system request, and the hook runs on grant.
 */
public class QuestionPermissionActivity extends AppCompatActivity {
    private static final String TAG_DEBUG = "AppCore.QuestionPermissionActivity";

    /**
     * Request codes; each must stay distinct, because runJob picks the hook by code alone.
     */
    private static final int REQUEST_CALL = 201;
    private static final int REQUEST_STORE = 202;
    private static final int REQUEST_CONTACTS_AND_STORAGE = 203;
    private static final int REQUEST_RECORD_AND_STORE = 204;
    private static final int REQUEST_LOCATION = 205;
    private static final int REQUEST_SMS = 206;
    private static final int REQUEST_FINGERPRINT = 207;
    private static final int REQUEST_CAMERA = 208;

    /**
     * Protected and used by showConfirmRecordAndStoreDialog, so a subclass can change what that
     * request asks for.
     */
    protected String[] permissionsRequired = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Kept across the system dialog so the call hook gets the number; a later call request
     * overwrites it.
     */
    private String callNumber;

    public void showConfirmCallDialog(String number) {
        // Stored before asking, because the grant callback carries only the request code.
        callNumber = number;
        askPermissions(new String[]{Manifest.permission.CALL_PHONE},
                R.string.permission_call_message, REQUEST_CALL);
    }

    public void showConfirmStoreDialog() {
        askPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                R.string.permission_storage_message, REQUEST_STORE);
    }

    public void showConfirmContactsAndStorageDialog() {
        askPermissions(new String[]{Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                R.string.permission_contacts_storage_message, REQUEST_CONTACTS_AND_STORAGE);
    }

    public void showConfirmRecordAndStoreDialog() {
        askPermissions(permissionsRequired, R.string.permission_record_storage_message,
                REQUEST_RECORD_AND_STORE);
    }

    public void showConfirmLocationDialog() {
        askPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                R.string.permission_location_message, REQUEST_LOCATION);
    }

    public void showConfirmSMSDialog() {
        askPermissions(new String[]{Manifest.permission.SEND_SMS,
                        Manifest.permission.RECEIVE_SMS},
                R.string.permission_sms_message, REQUEST_SMS);
    }

    public void showConfirmFingerprintDialog() {
        askPermissions(new String[]{Manifest.permission.USE_FINGERPRINT},
                R.string.permission_fingerprint_message, REQUEST_FINGERPRINT);
    }

    public void showConfirmCameraDialog() {
        askPermissions(new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                R.string.permission_camera_message, REQUEST_CAMERA);
    }

    public void jobAfterGrantedCallPermission(String number) {
    }

    public void jobAfterGrantedStoragePermission() {
    }

    public void jobAfterGrantedReadStoragePermission() {
    }

    public void jobAfterGrantedContactsPermission() {
    }

    public void jobAfterGrantedCameraPermission() {
    }

    public void jobAfterGrantedCoarseLocationPermission() {
    }

    public void jobAfterGrantedSMSPermission() {
    }

    public void jobAfterGrantedRecordPermission() {
    }

    public void jobAfterGrantedFingerprintPermission() {
    }

    private void askPermissions(final String[] permissions, int messageId, final int requestCode) {
        // If every permission is already held, no dialog appears and the hook runs synchronously
        // inside the showConfirm call.
        if (isGranted(permissions)) {
            runJob(requestCode);
            return;
        }
        // The explanation dialog comes before the system request; Cancel just dismisses it, and no
        // hook runs.
        new AlertDialog.Builder(this)
                .setTitle(R.string.permission_title)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        ActivityCompat.requestPermissions(QuestionPermissionActivity.this,
                                permissions, requestCode))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private boolean isGranted(String[] permissions) {
        for (String permission : permissions) {
            // Returns false at the first permission not granted, so one missing permission sends
            // the whole set through the dialog.
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts false for an empty result array, which the system delivers when a request is
        // interrupted. Any denial then clears it; for example, camera granted and storage denied
        // gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        Log.d(TAG_DEBUG, "onRequestPermissionsResult requestCode=" + requestCode + " granted=" + granted);
        if (granted) {
            runJob(requestCode);
        }
    }

    /**
     * Codes not listed fall to default and are ignored here.
     */
    private void runJob(int requestCode) {
        switch (requestCode) {
            case REQUEST_CALL:
                // Uses the number saved by showConfirmCallDialog.
                jobAfterGrantedCallPermission(callNumber);
                break;
            case REQUEST_STORE:
                jobAfterGrantedStoragePermission();
                break;
            case REQUEST_CONTACTS_AND_STORAGE:
                // The contacts-and-storage request runs only the contacts hook.
                jobAfterGrantedContactsPermission();
                break;
            case REQUEST_RECORD_AND_STORE:
                jobAfterGrantedRecordPermission();
                break;
            case REQUEST_LOCATION:
                jobAfterGrantedCoarseLocationPermission();
                break;
            case REQUEST_SMS:
                jobAfterGrantedSMSPermission();
                break;
            case REQUEST_CAMERA:
                jobAfterGrantedCameraPermission();
                break;
            case REQUEST_FINGERPRINT:
                jobAfterGrantedFingerprintPermission();
                break;
            default:
                break;
        }
    }
}
