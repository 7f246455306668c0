/*
 * Settings screen with a single switch that turns nearby sync on or off through Play services,
 * using a chain of dialogs and progress dialogs. Turning it on asks for a main or secondary role,
 * shows an explanation and a confirmation, then shows a progress dialog while the main device
 * waits for a client or the secondary device searches for a server. Progress arrives as SyncEvent
 * objects over EventBus while the screen is between onStart and onStop. A handshake proposal saves
 * the role and restarts NearbyActiveService. Turning it off saves the disabled state, stops that
 * service and, when SMS sync is also off, clears pending sync records on an IO thread. The flags
 * needShowDisabledWiFiDialog and isDialogCancelWithTouch keep the listeners from reacting to
 * switch changes made in code and to cancels caused by dialog buttons.
 */
package com.quatetia.adtd.adtlab.activity.synchronization.nearby;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.NeedSyncElsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.NearbyConnectionClient;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.NearbyConnectionServer;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.HandShakeNearby;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nsd.NsdClientHelper;
import com.quatetia.adtd.adtlab.appCore.service.NearbyActiveService;
import com.quatetia.adtd.adtlab.appCore.utils.SyncEvent;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is the switch's own OnCheckedChangeListener, so every setChecked call made in code
 * also comes back through onCheckedChanged.
 */
public class NearbySyncSettingsActivity extends ADTD_Activity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Holds the subscription of the job that clears sync records, so onDestroy can dispose it
     * before the observer touches views that are gone.
     */
    Disposable disposable;
    public static final String TAG = "Nearby";

    AlertDialog dialogChooseMainDevice;
    /**
     * Created on the main-device path; cancelConnection releases it only after an
     * advertising-started event has set isServerRegistered.
     */
    NearbyConnectionServer connectionServer;
    /**
     * Role picked in the first dialog. setServerName saves it and, only when it is true, records
     * the last detail id as the sync start point.
     */
    boolean isMainDevice = false;
    AlertDialog dialogDiscoveryFailed;
    private Handler mUpdateHandler;
    private ProgressDialog progressDialog;
    /**
     * Set by the first NEARBY_ADVERTISING_STARTED event, so the toast shows once. It also gates
     * the teardown of connectionServer in cancelConnection and in the wait-progress cancel.
     */
    boolean isServerRegistered = false;
    /**
     * Kept so that cancelDialogs, setServerName and "try later" in the discovery-failed dialog can
     * dismiss the confirmation dialog.
     */
    AlertDialog dialogTurnOnSync;
    /**
     * Non-null only after the client path has started; cancelConnection disconnects it and sets it
     * back to null.
     */
    HandShakeNearby handShakeNearby;
    private SwitchCompat chBoxEnableWiFiSync;
    /**
     * Cached copy of the stored preference. It is read again before each decision instead of being
     * trusted.
     */
    boolean isWiFiSyncEnabled;
    private ProgressBar progressBar;
    /**
     * When false, the next unchecked event does not open the disable confirmation.
     * onCheckedChanged sets it back to true after every unchecked event, so setting it to false
     * before setChecked(false) swallows exactly one uncheck.
     */
    boolean needShowDisabledWiFiDialog = true;
    /**
     * Button handlers set this to true before dialog.cancel(), so the cancel listener can tell a
     * button from back or an outside touch. Each cancel listener clears it again.
     */
    boolean isDialogCancelWithTouch = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wi_fi_sync_settings);

        Toolbar my_toolbar = (Toolbar) findViewById(R.id.wifi_settings_toolbar);
        setSupportActionBar(my_toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Below Jelly Bean, a dialog that cannot be cancelled is shown, and its only button
        // finishes the activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            showDialogNotSupportWiFiSync();
        }

        chBoxEnableWiFiSync = (SwitchCompat) findViewById(R.id.ch_box_wifi_synch_enable);
        progressBar = (ProgressBar) findViewById(R.id.progress_nearby_sync);
        chBoxEnableWiFiSync.setOnCheckedChangeListener(this);
        // The switch stays disabled until jobAfterGrantedCoarseLocationPermission or a dialog path
        // enables it again.
        chBoxEnableWiFiSync.setEnabled(false);
        isWiFiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(this);
        // The listener is attached before this line. If the stored value is true, onCheckedChanged
        // runs with isChecked true, and since the preference is also true, no dialog opens. If it
        // is false, nothing changes and no callback fires.
        chBoxEnableWiFiSync.setChecked(isWiFiSyncEnabled);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with unregister in onStop, so sync events reach this screen only while it is
        // visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Play services is checked on every resume. On failure, the error dialog uses request code
        // 1 and finishes the activity when cancelled. If getErrorDialog returns null, nothing is
        // shown.
        int resultAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ADTD_Application.getContext());
        if(resultAvailable != ConnectionResult.SUCCESS) {
            Dialog error = GooglePlayServicesUtil.getErrorDialog(resultAvailable, this, 1,
                    new DialogInterface.OnCancelListener(){
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });
            if(error!=null)
                error.show();
        }
        else
            showConfirmLocationDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 matches the request code passed to getErrorDialog; the result is only logged.
        if (requestCode == 1) {
            Log.e(TAG, "RESULT CODE = " + resultCode);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dialogs are dismissed before unregistering, so none stays open over a stopped screen.
        cancelDialogs();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        Log.e(TAG, "onBackPressed onBackPressed onBackPressed");
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Releases the activity's own client and server endpoints, then disposes the cleanup
        // subscription so onComplete cannot touch views after destruction.
        cancelConnection();
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * ThreadMode.MAIN delivers events on the UI thread, which lets the handler change views and
     * show toasts directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStateChange(SyncEvent event) {
        Log.d(TAG, "onStateChange(SyncEvent event) =" + event.getEventCode());
        switch (event.getEventCode()) {
            // server started
            case ConstantsValues.NEARBY_ADVERTISING_STARTED:
                if (!isServerRegistered) {
                    Toast.makeText(getApplicationContext(), R.string.advertising_started, Toast.LENGTH_LONG).show();
                    isServerRegistered = true;
                }
                break;
            case ConstantsValues.NEARBY_ADVERTISING_FAILED:
                Toast.makeText(getApplicationContext(), "Server Not Found", Toast.LENGTH_LONG).show();
                break;
            // client started
            case ConstantsValues.DISCOVERY_STARTED:
                Toast.makeText(this, "Start Wi-Fi Client", Toast.LENGTH_LONG).show();
                break;
            // failed to find an endpoint
            case ConstantsValues.DISCOVERY_FAILED:
                Toast.makeText(getApplicationContext(), "Server Not Found", Toast.LENGTH_LONG).show();
                // The flag is cleared before setChecked(false) so the uncheck does not open the
                // disable confirmation. The switch is then made usable again and the discovery
                // progress is closed.
                needShowDisabledWiFiDialog = false;
                isWiFiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(this);
                chBoxEnableWiFiSync.setChecked(false);
                chBoxEnableWiFiSync.setEnabled(true);
                if(progressDialog!=null) progressDialog.dismiss();
                break;
            case ConstantsValues.DEVICE_CONNECTED:
                // A connected device ends setup, so the confirmation and progress dialogs are
                // dismissed without running their cancel listeners.
                cancelDialogs();
                break;
            // nearby sync enabled
            case ConstantsValues.HANDSHAKE_PROPOSAL_RECEIVED:
                // The handshake proposal is the point where the role is saved and the service is
                // restarted.
                enableNearbySync();
                Toast.makeText(getApplicationContext(), R.string.nearby_sync_enabled, Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The stored preference decides the outcome, not the switch state that was just set.
        isWiFiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(this);
        Log.d(TAG, "onCheckedChanged = isWiFiSyncEnabled =" + isWiFiSyncEnabled);
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.ch_box_wifi_synch_enable:
                    // A check only starts setup when the preference says sync is off. The switch
                    // is locked while the role dialogs are open.
                    if (!isWiFiSyncEnabled) {
                        chBoxEnableWiFiSync.setEnabled(false);
                        showChooseMainDeviceDialog();
                    }
                    break;
                default:
                    break;
            }
        } else {
            if (buttonView.getId() == R.id.ch_box_wifi_synch_enable) {
                if (needShowDisabledWiFiDialog) {
                    // A user uncheck only opens the confirmation and at once puts the switch back
                    // to the stored value. For example, stored true leads to setChecked(true),
                    // which calls back with isChecked true and the preference true, so nothing
                    // more happens. The real disable waits for "yes".
                    showConfirmDisableWiFiDialog();
                    chBoxEnableWiFiSync.setChecked(isWiFiSyncEnabled);
                }
            }
            // Runs after every unchecked event, whether or not it was suppressed, so a false value
            // lasts for one event only.
            needShowDisabledWiFiDialog = true;
        }
    }

    /**
     * Third dialog in the enable chain. By now the server or client object already exists, so a
     * back or outside cancel must also release it through cancelConnection.
     */
    private void showConfirmEnableWiFiSyncDialog(final boolean isMainDevice) {
        AlertDialog.Builder builder = new AlertDialog.Builder(NearbySyncSettingsActivity.this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.msg_enable_nearby_sync);
        // Only "yes" moves on, to waiting for a client on the main device or to discovering a
        // server otherwise. Back or outside-touch cancel tears down and restores the switch.
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            isDialogCancelWithTouch = true;
            dialog.cancel();
            if (isMainDevice) {
                showProgressWaitConnection();
            } else {
                showProgressDiscovery();
            }
        });
        builder.setOnCancelListener(dialog -> {
            if (!isDialogCancelWithTouch) {
                cancelConnection();
                needShowDisabledWiFiDialog = false;
                isWiFiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(this);
                chBoxEnableWiFiSync.setChecked(isWiFiSyncEnabled);
                chBoxEnableWiFiSync.setEnabled(true);
            }
            isDialogCancelWithTouch = false;
        });

        // Stored so other code can dismiss it later. Dismissing it does not run the cancel
        // listener, so the switch keeps its state.
        dialogTurnOnSync = builder.create();
        dialogTurnOnSync.show();
        if (isLargeScreen()) increaseTextSize(dialogTurnOnSync);

    }

    /**
     * "Yes" clears the flag before disableNearbySync calls setChecked(false). "No" only closes,
     * because onCheckedChanged has already restored the switch.
     */
    private void showConfirmDisableWiFiDialog() {
        AlertDialog.Builder r = new AlertDialog.Builder(NearbySyncSettingsActivity.this);
        r.setIcon(R.mipmap.ic_launcher);
        r.setTitle(R.string.msg_disable_nearby_sync_title);
        r.setMessage(R.string.msg_disable_wifi_sync);
        r.setPositiveButton(R.string.yes, (dialog, which) -> {
            dialog.cancel();
            needShowDisabledWiFiDialog = false;
            disableNearbySync();
        });
        r.setNegativeButton(R.string.no1, (dialog, which) -> dialog.cancel());
        AlertDialog alertDialog = r.create();
        alertDialog.show();
        if (isLargeScreen()) increaseTextSize(alertDialog);
    }

    /**
     * First dialog in the enable chain. Both buttons record the role and open the explanation.
     * Back or an outside touch puts the switch back to the stored value and unlocks it.
     */
    private void showChooseMainDeviceDialog() {
        Log.d(TAG, "showChooseMainDeviceDialog");
        AlertDialog.Builder r = new AlertDialog.Builder(NearbySyncSettingsActivity.this);
        r.setIcon(R.mipmap.ic_launcher);
        r.setTitle(R.string.msg_choose_main_device_title);
        r.setMessage(R.string.msg_choose_main_device);
        r.setPositiveButton(R.string.main, (dialog, which) -> {
            isDialogCancelWithTouch = true;
            dialog.cancel();
            isMainDevice = true;
            showMainDeviceMessageDialog(isMainDevice);
        });
        r.setNegativeButton(R.string.secondary, (dialog, which) -> {
            isDialogCancelWithTouch = true;
            dialog.cancel();
            isMainDevice = false;
            showMainDeviceMessageDialog(isMainDevice);
        });
        r.setOnCancelListener(dialog -> {
            if (!isDialogCancelWithTouch) {
                needShowDisabledWiFiDialog = false;
                isWiFiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(this);
                chBoxEnableWiFiSync.setChecked(isWiFiSyncEnabled);
                chBoxEnableWiFiSync.setEnabled(true);
            }
            isDialogCancelWithTouch = false;
        });

        dialogChooseMainDevice = r.create();
        dialogChooseMainDevice.show();
        if (isLargeScreen()) increaseTextSize(dialogChooseMainDevice);
    }

    /**
     * Second dialog. "Continue" starts the server or client path. "No" restores the switch
     * directly, having set the flag so the cancel listener does not restore it a second time.
     */
    private void showMainDeviceMessageDialog(final boolean isMainDevice) {
        Log.d(TAG, "showChooseMainDeviceDialog isMainDevice =" + isMainDevice);
        AlertDialog.Builder r = new AlertDialog.Builder(NearbySyncSettingsActivity.this);
        r.setIcon(R.mipmap.ic_launcher);
        r.setTitle(R.string.app_name);
        if (isMainDevice) {
            r.setMessage(R.string.msg_main_device);
        } else {
            r.setMessage(R.string.msg_common_device);
        }
        r.setPositiveButton(R.string.action_continue, (dialog, which) -> {
            isDialogCancelWithTouch = true;
            dialog.cancel();
            if (isMainDevice) {
                startWiFiSyncAsServer();
            } else {
                startNearbySyncAsClient();
            }
        });
        r.setNegativeButton(R.string.no, (dialog, which) -> {
            isDialogCancelWithTouch = true;
            dialog.cancel();
            needShowDisabledWiFiDialog = false;
            isWiFiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(this);
            chBoxEnableWiFiSync.setChecked(isWiFiSyncEnabled);
            chBoxEnableWiFiSync.setEnabled(true);

        });
        r.setOnCancelListener(dialog -> {
            if (!isDialogCancelWithTouch) {
                needShowDisabledWiFiDialog = false;
                isWiFiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(this);
                chBoxEnableWiFiSync.setChecked(isWiFiSyncEnabled);
                chBoxEnableWiFiSync.setEnabled(true);
            }
            isDialogCancelWithTouch = false;
        });

        AlertDialog alertDialog = r.create();
        alertDialog.show();
        if (isLargeScreen()) increaseTextSize(alertDialog);

    }

    /**
     * Not cancelable, so the user must choose. "Try later" dismisses dialogTurnOnSync, so that
     * dialog must already have been created, which happens on both start paths before discovery.
     */
    @Override
    public void showDialogCheckPairedDeviceConnection(final NsdClientHelper.OnChooseActionListener listener, boolean needShowGSMOption) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                NearbySyncSettingsActivity.this);
        // set title
        alertDialogBuilder.setTitle(getString(R.string.app_name));
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        // set dialog message
        alertDialogBuilder
                .setMessage(R.string.msg_can_not_find_paired_device_for_nearby_sync)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.try_later), (dialog, id) -> {
                    dialogTurnOnSync.dismiss();
                    dialog.cancel();
                    listener.onChooseTryLater();
                })
                .setPositiveButton(getString(R.string.try_again), (dialog, id) -> {
                    dialog.cancel();
                    listener.onChooseTryAgain();
                });
        // Stored so setServerName can close it when a handshake succeeds.
        dialogDiscoveryFailed = alertDialogBuilder.create();
        dialogDiscoveryFailed.show();
        if (isLargeScreen()) increaseTextSize(dialogDiscoveryFailed);
    }

    private void startWiFiSyncAsServer() {
        Log.d(TAG, "startWiFiSyncAsServer");
        // The confirmation is shown first and the server object is created while it is open.
        // Cancelling it stops the server only if advertising was reported.
        showConfirmEnableWiFiSyncDialog(isMainDevice);
        Log.d(TAG, "startService(new Intent(context, NearbyActiveService.class))");
        connectionServer = new NearbyConnectionServer();
    }

    private void startNearbySyncAsClient() {
        Log.d(TAG, "startNearbySyncAsClient");
        showConfirmEnableWiFiSyncDialog(isMainDevice);
        // The handshake is kept so that cancelConnection and the discovery-progress cancel can
        // stop it. The NearbyConnectionClient instance itself is not kept.
        handShakeNearby = new HandShakeNearby(this, mUpdateHandler);
        new NearbyConnectionClient(handShakeNearby);
    }

    private void disableNearbySync() {
        // The bar is hidden in onComplete of the cleanup job, which only runs when SMS sync is
        // off.
        progressBar.setVisibility(View.VISIBLE);
        if (!SharedPreferenceHelper.isSMSSyncEnabled(this)) {
            // Clearing runs on the IO scheduler and the result is observed on the main thread, so
            // the observer can change views.
            getCompletable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(completableObserver());
        }
        // Prevents the setChecked(false) below from reopening the disable confirmation.
        needShowDisabledWiFiDialog = false;
        chBoxEnableWiFiSync.setChecked(false);
        SharedPreferenceHelper.setNearbySyncEnabled(this, false);
        // Disabling also saves the main-device flag as true.
        SharedPreferenceHelper.setMainDevice(this, true);
        SharedPreferenceHelper.setNeedShowSyncMessage(this, false);
        stopService(new Intent(this, NearbyActiveService.class));
    }

    private void enableNearbySync() {
        // Called from the handshake event. setServerName then saves the role and restarts the
        // service.
        chBoxEnableWiFiSync.setChecked(true);
        chBoxEnableWiFiSync.setEnabled(true);
        SharedPreferenceHelper.setNeedShowSyncMessage(this, false);
        // setServerName itself ends with recreateServer and cancelDialogs, so both run once there
        // and again just below.
        setServerName();
        cancelDialogs();
        recreateServer();
        Log.d(TAG, "rbAlwaysVisible.setChecked(true)");
    }

    private void setServerName() {
        // Every setup dialog is closed. dismiss does not run cancel listeners, so the
        // switch-restore logic stays idle.
        if (dialogTurnOnSync != null) {
            dialogTurnOnSync.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (dialogDiscoveryFailed != null) {
            dialogDiscoveryFailed.cancel();
        }
        if (isMainDevice) {
            DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();
            String lastDetId = detailsDataSource.getLastDetailId();
            // Integer.valueOf throws NumberFormatException if the id is null or not a decimal
            // integer.
            SharedPreferenceHelper.setLastDetailIdForSync(this, Integer.valueOf(lastDetId));
        }

        SharedPreferenceHelper.setMainDevice(this, isMainDevice);
        recreateServer();

        cancelDialogs();
    }


    /**
     * Only the client path opens this, after handShakeNearby has been created. Cancelling stops
     * discovery and restores the switch.
     */
    public void showProgressDiscovery() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.progress_bar_discovery_server_title));
        progressDialog.setMessage(getString(R.string.progress_bar_discovery_server_message));

        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(dialog -> {
            handShakeNearby.nearbyConnection.stopDiscovering();
            Toast.makeText(getApplicationContext(), "Server Not Found", Toast.LENGTH_LONG).show();
            needShowDisabledWiFiDialog = false;
            isWiFiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(this);
            chBoxEnableWiFiSync.setChecked(isWiFiSyncEnabled);
            chBoxEnableWiFiSync.setEnabled(true);
        });
        progressDialog.show();

    }

    /**
     * Main-device wait. Cancelling stops advertising only if advertising was reported, then
     * restores the switch and clears isServerRegistered.
     */
    public void showProgressWaitConnection() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.progress_bar_wait_title));
        progressDialog.setMessage(getString(R.string.progress_bar_wait_message));

        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(dialog -> {
            Log.d(TAG, "isServerRegistered =" + isServerRegistered);
            if (isServerRegistered) {
                if (connectionServer.isAdvertising()) {
                    connectionServer.stopAdvertising();
                }
            }
            Toast.makeText(getApplicationContext(), "Client Not Found", Toast.LENGTH_LONG).show();
            needShowDisabledWiFiDialog = false;
            isWiFiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(this);
            chBoxEnableWiFiSync.setChecked(isWiFiSyncEnabled);
            chBoxEnableWiFiSync.setEnabled(true);
            isServerRegistered = false;
        });
        progressDialog.show();

    }

    /**
     * Must run after show(), because an AlertDialog creates its message and button views only
     * then. Before that, findViewById returns null, which the checks skip.
     */
    private void increaseTextSize(AlertDialog dialog) {
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
        if (messageText != null) {
            messageText.setTextSize(20.0F);
        }

        // button1, button2 and button3 are the positive, negative and neutral buttons; absent
        // buttons are null.
        Button btn1 = (Button) dialog.findViewById(android.R.id.button1);
        Button btn2 = (Button) dialog.findViewById(android.R.id.button2);
        Button btn3 = (Button) dialog.findViewById(android.R.id.button3);

        if (btn1 != null) {
            btn1.setTextSize(20.0F);
        }

        if (btn2 != null) {
            btn2.setTextSize(20.0F);
        }

        if (btn3 != null) {
            btn3.setTextSize(20.0F);
        }
    }

    private void recreateServer() {
        // The running flag is cleared and the activity's own endpoints are released before the
        // service starts, so it does not compete with them.
        SharedPreferenceHelper.setNearbySyncRunning(ADTD_Application.getContext(), false);

        cancelConnection();
        startService(new Intent(this, NearbyActiveService.class));
    }

    @Override
    public void cancelDialogs() {
        // Adds the confirmation and progress dialogs to the base dismissal, dismissing them only
        // if showing. dismiss avoids their cancel listeners.
        super.cancelDialogs();
        if (dialogTurnOnSync != null) {
            if (dialogTurnOnSync.isShowing()) {
                dialogTurnOnSync.dismiss();
            }
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shown only below Jelly Bean. It cannot be cancelled, so leaving the screen is the only way
     * out.
     */
    private void showDialogNotSupportWiFiSync() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                NearbySyncSettingsActivity.this);
        // set title
        alertDialogBuilder.setTitle(getString(R.string.not_supported));
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        // set dialog message
        alertDialogBuilder
                .setMessage(R.string.msg_wifi_sync_not_supported)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
                    // if this button is clicked, close current activity
                    dialog.cancel();
                    finish();
                });
        dialogWiFiNotEnabled = alertDialogBuilder.create();
        dialogWiFiNotEnabled.show();
    }


    private void cancelConnection() {
        // The client is always torn down when it exists. The server is torn down only when
        // isServerRegistered is set, so a server that never reported advertising is left as is.
        if (handShakeNearby != null) {
            handShakeNearby.nearbyConnection.disconnectFromAllEndpoints();
            handShakeNearby.nearbyConnection.stopAllEndpoints();
            handShakeNearby = null;
        }
        if (isServerRegistered) {
            if (connectionServer != null) {
                connectionServer.disconnectFromAllEndpoints();
                connectionServer.stopAllEndpoints();
                if (connectionServer.isAdvertising()) {
                    connectionServer.stopAdvertising();
                }
                isServerRegistered = false;
                connectionServer = null;
            }
        }
    }

    @Override
    public void jobAfterGrantedCoarseLocationPermission() {
        // Enables the switch that onCreate left disabled.
        chBoxEnableWiFiSync.setEnabled(true);
    }

    /**
     * Runs on the IO thread from disableNearbySync. It clears need-sync marks on details, copies
     * the pending temp orders into the details store with the fixed field values shown, then
     * deletes the temp need-sync rows and all need-sync elements. It returns true only to satisfy
     * Callable.
     */
    private boolean clearNeedSyncElements() {
        DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();
        detailsDataSource.clearNeedSyncMarks();


        TempDetailsForConfirmingDataSource tempDetailsForConfirmingDataSource = TempDetailsForConfirmingDataSource.getInstance();
        ArrayList<Detail> tempOrders = tempDetailsForConfirmingDataSource.getActiveOrders();
        for (Detail order : tempOrders) {
            order.typeDetail = 0;
            order.needSync = 0;
            order.videos = "videos";
            detailsDataSource.createOrderWithoutUpdateCache(order);
        }
        tempDetailsForConfirmingDataSource.deleteNeedSyncDetails();
        Log.d(TAG, "tempDetailsForConfirmingDataSource SIZE = " + tempDetailsForConfirmingDataSource.getDetailsListSize());


        NeedSyncElsDataSource needSyncElsDataSource = NeedSyncElsDataSource.getInstance();
        needSyncElsDataSource.deleteNeedSyncElements();
        return true;
    }

    private Completable getCompletable() {
        // fromCallable defers the database work until subscribe and sends any thrown exception to
        // onError.
        return Completable.fromCallable(this::clearNeedSyncElements);
    }

    /**
     * onSubscribe keeps the disposable for onDestroy. onComplete refreshes the application and
     * hides the progress bar. onError only logs.
     */
    private CompletableObserver completableObserver() {
        return new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                Log.d(TAG, "onSubscribe");
                disposable = d;
            }

            @Override
            public void onComplete() {
                ADTD_Application.update();
                progressBar.setVisibility(View.GONE);
                Log.d(TAG, "onComplete: DB updated successfully!");
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "onError: " + e.getMessage());
            }
        };
    }

}
