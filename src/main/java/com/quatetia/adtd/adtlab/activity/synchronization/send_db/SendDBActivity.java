/*
 * Drives one side of a Nearby database hand-off: the user sends the local database to a peer or,
 * after receiving one, imports it. Both buttons start disabled and are enabled by the
 * location-permission hook. When the Nearby sync setting is off, the user must start advertising
 * first; when it is on, the send button is shown at once. Progress arrives as SyncEvent objects on
 * the EventBus, which this activity gets only between onStart and onStop, and onStateChange maps
 * each event code to button, panel and dialog changes. A received database path is kept until the
 * apply dialog hands it to BackupData, whose listener callbacks open and close the import progress
 * dialog.
 */
package com.quatetia.adtd.adtlab.activity.synchronization.send_db;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.db_work.backUp.data.BackupData;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.NearbyConnection;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.NearbyConnectionClient;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.NearbyConnectionServer;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SendDB;
import com.quatetia.adtd.adtlab.appCore.utils.SyncEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements BackupData.OnBackupListener so the BackupData built in onCreate reports the start and
 * end of an import back here.
 */
public class SendDBActivity extends ADTD_Activity implements BackupData.OnBackupListener {

    public static final String TAG = "SendDBActivity";

    // General Data:
    // get shared preferences with NearbySettings
    private boolean isWifiSyncEnabled;

    /**
     * Import progress dialog: created in onStartImport and dismissed in onFinishImport or on
     * DISCOVERY_FAILED; it is separate from the inherited progressDialogWait used while
     * discovering.
     */
    private ProgressDialog progressBar;

    Button btnAdvertising, btnSendDb, btnApplyDb;
    LinearLayout ll_done;

    /**
     * A new SendDB is built on every send click and given to a new NearbyConnectionClient; only
     * the latest one is referenced.
     */
    SendDB sendDB;
    /**
     * Assigned only when the advertise button is pressed in manual mode, so it stays null
     * otherwise, which onStop checks before tearing it down.
     */
    NearbyConnection connectionServer;

    BackupData backupData;

    /**
     * Guards DB_DELIVERED so repeated delivery events for one send re-enable the button and toast
     * only once; each send click resets it to false.
     */
    private boolean isDBDelivered = false;
    /**
     * Taken from the DB_RECEIVED event message; until a database arrives it keeps its initial
     * value, and that is what an import would receive.
     */
    private String receivedDBPath = "";

    ///////////////////////////////////// LiFE CYCLE ////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_db);

        // find and init Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_send_db_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // элементы окна
        btnAdvertising = (Button) findViewById(R.id.button_start_advertising);
        btnSendDb = (Button) findViewById(R.id.button_send_db);
        btnApplyDb = (Button) findViewById(R.id.in);
        ll_done = (LinearLayout) findViewById(R.id.ll_done);

        // Both stay disabled until jobAfterGrantedCoarseLocationPermission runs, so no Nearby work
        // can start before that permission.
        btnAdvertising.setEnabled(false);
        btnSendDb.setEnabled(false);

        // кнопка отправки базы данных
        btnSendDb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A sync already flagged as running in shared preferences blocks a second send;
                // the user only gets a toast.
                boolean isWifiSyncRunning = SharedPreferenceHelper.isNearbySyncRunning(ADTD_Application.getContext());
                if (isWifiSyncRunning) {
                    makeToast(R.string.nearby_already_in_progress);
                } else {
                    // Clearing the flag lets the first DB_DELIVERED of this new send be handled.
                    isDBDelivered = false;
                    sendDB = new SendDB(SendDBActivity.this, null);
                    new NearbyConnectionClient(sendDB);
                    // Stays disabled until DB_DELIVERED or onPairedDeviceNotFound enables it
                    // again, so sends cannot overlap.
                    btnSendDb.setEnabled(false);
                }
            }
        });
        // кнопка применения базы данных
        btnApplyDb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Apply only prompts while the send button is visible: after advertising has
                // started in manual mode, or always in automatic mode.
                if (btnSendDb.getVisibility() == View.VISIBLE) {
                    showConfirmToApplyDB();
                }
            }
        });

        // get shared preferences with NearbySettings
        isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());

        // if SYNCS is OFF then connect manually
        if (!isWifiSyncEnabled) {
            // Manual mode: NEARBY_ADVERTISING_STARTED later reveals the send button, and
            // NEARBY_ADVERTISING_FAILED re-enables this button for a retry.
            btnAdvertising.setVisibility(View.VISIBLE);
            btnAdvertising.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnAdvertising.setEnabled(false);
                    // Kept so onStop can disconnect endpoints and stop advertising.
                    connectionServer = new NearbyConnectionServer();
                }
            });
        } else {
            btnSendDb.setVisibility(View.VISIBLE);
        }

        // The listener must be set before importData is called from the apply dialog, or
        // onStartImport and onFinishImport would not reach this activity.
        backupData = new BackupData(this, ConstantsValues.TYPE_SYNCHRONIZATION);
        backupData.setOnBackupListener(SendDBActivity.this);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Register this object as a subscriber to the event bus for state changes
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        // Runs on every resume, so coming back from the Play services error dialog repeats the
        // check.
        final int isAvailable = api.isGooglePlayServicesAvailable(ADTD_Application.getContext());

        if (isAvailable != ConnectionResult.SUCCESS) {
            // Request code 1 is the one onActivityResult logs; cancelling the dialog closes the
            // activity, since Nearby is part of Play services.
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(isAvailable, this,
                    1, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });
            // getErrorDialog can return null for codes it cannot resolve; then nothing is shown
            // and the activity stays open.
            if (errorDialog != null) {
                errorDialog.show();
            }
        } else {
            // Only with Play services available does the activity go on to the inherited location
            // confirmation.
            showConfirmLocationDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            Log.e(TAG, "RESULT CODE = " + resultCode);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // disconnect adv
        if (!isWifiSyncEnabled && connectionServer != null && connectionServer.isAdvertising()) {
            connectionServer.disconnectFromAllEndpoints();
            connectionServer.stopAllEndpoints();
            connectionServer.stopAdvertising();
        }

        // Unregister this object from the event bus
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    //////////////////////////////////////////// processing events //////////////////////////////////////////////////////

    /**
     * Subscribes to state changes. State changes include: advertising starts, connecting starts, new endpoint found
     * data receiving and etc.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onStateChange(SyncEvent event) {
        Log.d(TAG, "onStateChange(SyncEvent event) =" + event.getEventCode());

        switch (event.getEventCode()) {
            // Reveals the send button in both modes; the toast is only shown in manual mode, where
            // the user started advertising.
            case ConstantsValues.NEARBY_ADVERTISING_STARTED:
                // advertising started
                if (!isWifiSyncEnabled) {
                    Toast.makeText(getApplicationContext(), R.string.advertising_started, Toast.LENGTH_LONG).show();
                }
                btnSendDb.setVisibility(View.VISIBLE);
                break;
            case ConstantsValues.NEARBY_ADVERTISING_FAILED:
                btnAdvertising.setEnabled(true);
                break;
            case ConstantsValues.DISCOVERY_STARTED:
                // Hides the done panel left from an earlier receive while a new discovery runs.
                ll_done.setVisibility(View.GONE);
                showProgressWait();
                break;
            case ConstantsValues.DISCOVERY_FAILED:
                // если нет подключений к технику
                Toast.makeText(getApplicationContext(), R.string.none_found, Toast.LENGTH_LONG).show();
                if (progressBar != null)
                    progressBar.dismiss();
                break;
            case ConstantsValues.DEVICE_CONNECTED:
                ll_done.setVisibility(View.GONE);
                changeProgressDialogMessage();
                break;
            case ConstantsValues.DB_DELIVERED:
                // отправлен файл БД
                if (!isDBDelivered) {
                    // Only the first delivery event after a send click acts; later ones are
                    // ignored until the next click clears the flag.
                    isDBDelivered = true;
                    btnSendDb.setEnabled(true);
                    cancelDialogs();
                    Toast.makeText(getApplicationContext(), R.string.db_delivered, Toast.LENGTH_LONG).show();
                }
                break;
            case ConstantsValues.DB_RECEIVED:
                // получен файл БД
                receivedDBPath = event.getMessage();
                // The path is stored before the done panel with the apply button is shown, so
                // applying always uses this database.
                cancelDialogs();
                ll_done.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), R.string.db_received, Toast.LENGTH_LONG).show();
                break;
        }
    }

    /*
    *   diALOGS:
    *
    * */

    private void showConfirmToApplyDB() {

        // Positive choice imports receivedDBPath through BackupData, whose onStartImport and
        // onFinishImport callbacks drive the progress dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.apply_db)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(R.string.apply_db_message);

        // YES
        builder.setPositiveButton(R.string.ok_password, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // apply received DB
                backupData.importData(receivedDBPath);
            }
        });

        // NO
        builder.setNegativeButton(R.string.no1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // show
        builder.show();
    }

    /*
    *
    * ProgressDialogs
    *
    * */

    @Override
    public void showProgressWait() {
        Log.d(TAG, "showProgressWait()");
        // Any open dialog is cancelled first so only one wait dialog exists; it cannot be
        // cancelled by the user.
        cancelDialogs();
        progressDialogWait = new ProgressDialog(SendDBActivity.this);
        progressDialogWait.setTitle(getString(R.string.progress_bar_wait_title));
        progressDialogWait.setMessage(getString(R.string.progress_bar_wait_message));
        progressDialogWait.setCancelable(false);
        progressDialogWait.show();
    }

    @Override
    public void changeProgressDialogMessage() {
        // Only rewrites a wait dialog that is showing; a DEVICE_CONNECTED without one changes
        // nothing.
        if (progressDialogWait != null && progressDialogWait.isShowing()) {
            progressDialogWait.setTitle(getString(R.string.progress_bar_wait_title_1));
            progressDialogWait.setMessage(getString(R.string.sync_in_progress));
        }
    }

    @Override
    public void onFinishExport(String error) {
        // nothing
    }

    @Override
    public void onFinishImport(String error) {
        final Context context = ADTD_Application.getContext();

        // Defaults to the failure text; a null error is the only success case.
        String notify = context.getResources().getString(R.string.import_error);
        if (error == null) {
            notify = context.getResources().getString(R.string.import_success);
        }

        if (progressBar != null) {
            progressBar.dismiss();
        }

        Toast.makeText(getApplicationContext(), notify, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStartImport() {
        // Cannot be cancelled by the user, so they wait while the database is applied;
        // onFinishImport dismisses it.
        progressBar = new ProgressDialog(
                this);
        progressBar.setTitle(ADTD_Application.getContext().getString(R.string.progress_bar_applying_db_title));
        progressBar.setMessage(ADTD_Application.getContext().getString(R.string.progress_bar_applying_db_message));
        progressBar.setCancelable(false);
        progressBar.show();
    }

    @Override
    public void jobAfterGrantedCoarseLocationPermission() {
        // enabled button
        btnSendDb.setEnabled(true);
        btnAdvertising.setEnabled(true);
    }

    /**
     * Lets the user retry a send when no paired device was found.
     */
    @SuppressWarnings("unused")
    public void onPairedDeviceNotFound() {
        // re enabled button
        btnSendDb.setEnabled(true);
    }
}
