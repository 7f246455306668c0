/*
 * Runs one cache synchronization over either a nearby connection or GSM and shows its progress on
 * screen. Each button is shown only if its mode is enabled in preferences. A click creates a sync
 * task that is given mUpdateHandler. The handler turns each message's what into a SyncEvent posted
 * on EventBus. onStateChange receives these events on the main thread while the activity is
 * registered between onStart and onStop, and updates the status text, dialogs, buttons and
 * progress bar. modeSync decides which task supplies the element count used for the percentage, so
 * the matching task must exist before counts are read.
 */
package com.quatetia.adtd.adtlab.activity.synchronization;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.CacheSyncViaGSM;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.NearbyConnectionClient;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.CacheSyncViaNearby;
import com.quatetia.adtd.adtlab.appCore.utils.NeedSyncChecker;
import com.quatetia.adtd.adtlab.appCore.utils.SyncEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TrySyncActivity extends ADTD_Activity {

    public static final String TAG = "TrySyncActivity";
    private TextView mStatusView;
    private AppCompatButton btnTryViaWiFi, btnTryViaGSM;
    /**
     * Progress step per element, stored when SYNC_ELEMENT_LOADED arrives.
     */
    int increment =0;
    /**
     * Last computed percentage, 0 to 100; shown as-is when the device connects.
     */
    int progressStatus = 0;
    /**
     * Counts delivery events since the activity was created; it is not reset between attempts.
     */
    int deliveredElCount =0;

    private TextView progressBarPercent;
    private ProgressBar progressBar;
    /**
     * Guards unregisterReceiver, which throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    private boolean isReceiverRegistered = false;
    public ProgressDialog progressDialogWait;
    public AlertDialog dialogNotConnected;
    private CacheSyncViaNearby cacheSyncViaNearby = null;
    private CacheSyncViaGSM cacheSyncViaGSM = null;
    /**
     * Stays 0 until a button is clicked; any value other than MODE_SYNC_WIFI makes
     * getNeedSyncElementCount read the GSM task.
     */
    private int modeSync;
    public static final int MODE_SYNC_WIFI = 100;
    public static final int MODE_SYNC_GSM = 101;

    private Handler mUpdateHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_wifi);
        Toolbar toolbar = (Toolbar) findViewById(R.id.try_sync_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mStatusView = (TextView) findViewById(R.id.try_sync_activity_message);
        progressBar = (ProgressBar) findViewById(R.id.try_sync_activity_progressBar);
        progressBarPercent = (TextView) findViewById(R.id.try_sync_activity_progressBar_percent);


        btnTryViaWiFi = (AppCompatButton) findViewById(R.id.try_sync_activity_btn_try_via_wifi);
        btnTryViaGSM = (AppCompatButton) findViewById(R.id.try_sync_activity_btn_try_via_gsm);
        btnTryViaWiFi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is set before the task starts, so events from the nearby task read the
                // nearby element count.
                modeSync = MODE_SYNC_WIFI;
                startSyncViaNearby();
            }
        });
        btnTryViaGSM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is set right after execute(). Handler messages are dispatched on the
                // main looper only after this click handler returns, so the mode is already set
                // when the first event is handled.
                startSyncViaGSM();
                modeSync = MODE_SYNC_GSM;

            }
        });

        // Tasks capture mUpdateHandler when they are built, so it must exist before either button
        // can start one.
        initUpdateHandler();
        mStatusView.setText(getString(R.string.click_button_to_start));

        boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
        boolean isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());

        // Buttons are only made visible here; a disabled mode keeps its layout visibility.
        if (isWifiSyncEnabled) {
            btnTryViaWiFi.setVisibility(View.VISIBLE);
        }
        if (isSMSSyncCreateEnabled) {
            btnTryViaGSM.setVisibility(View.VISIBLE);
        }

        // When nothing needs syncing, the completed state is shown at once, with a full bar and
        // both buttons disabled.
        if (!NeedSyncChecker.needSync()) {
            showSyncCompleted();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
	    // Registering in onStart and unregistering in onStop means events posted while the
	    // activity is stopped are not delivered to it.
	    EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);

        if (isReceiverRegistered) {
            Log.d(TAG, "unregisterReceiver(receiver);");
            isReceiverRegistered = false;
            unregisterReceiver(receiver);
        }
    }

    /**
     * Any broadcast this receiver gets closes open dialogs and replaces the status with the Wi-Fi
     * connection message.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "hasWiFiConnection onReceive");
            cancelDialogs();
            mStatusView.setText(getString(R.string.has_wifi_connection));
        }
    };

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void startSyncViaNearby() {
        // The task gets the application context, a null second argument and mUpdateHandler,
        // through which its progress reaches onStateChange. The wait dialog stays up until a
        // connect or discovery-failed event closes it.
        cacheSyncViaNearby = new CacheSyncViaNearby(ADTD_Application.getContext(), null, mUpdateHandler);
        new NearbyConnectionClient(cacheSyncViaNearby);
        showProgressWait();

    }

    private void startSyncViaGSM() {
        cacheSyncViaGSM = new CacheSyncViaGSM(mUpdateHandler);
        cacheSyncViaGSM.execute();

    }

    private void initUpdateHandler() {
        // The no-argument Handler binds to the looper of the creating thread, here the main
        // thread, so handleMessage and the EventBus post both run there.
        mUpdateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.e(TAG, "mUpdateHandler handleMessage");
                EventBus.getDefault().post(new SyncEvent(msg.what));
            }
        };
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStateChange(SyncEvent event) {
        Log.d(TAG, "onStateChange(SyncEvent event)");
        switch (event.getEventCode()) {
            // сопряженное устройство не найдено
            case ConstantsValues.DISCOVERY_FAILED:
                String message = getString(R.string.paired_device_not_found);
                // The Wi-Fi button is made visible again so the user can retry after discovery
                // fails.
                btnTryViaWiFi.setVisibility(View.VISIBLE);
                cancelDialogs();
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                showChanges(message);
                break;
            // соединение установлено
            case ConstantsValues.DEVICE_CONNECTED: {
                cancelDialogs();
                String connectedMessage = getString(R.string.connected);
                showChanges(connectedMessage);
                // Both buttons are disabled so a second sync cannot start. The bar appears at the
                // current progressStatus, which is 0 on a first connection.
                btnTryViaWiFi.setEnabled(false);
                btnTryViaGSM.setEnabled(false);

                progressBar.setVisibility(View.VISIBLE);

                progressBar.setMax(100);
                progressBar.setProgress(progressStatus);

                progressBarPercent.setVisibility(View.VISIBLE);
                progressBarPercent.setText(progressStatus + "%");

                break;
            }
            // начало синхронизации: шаг прогресса на один элемент
            case ConstantsValues.SYNC_ELEMENT_LOADED: {
                // 100 / count is integer division, already rounded down before Math.round sees it.
                // With 3 elements the step is 33. With more than 100 elements the step is 0, so the
                // bar itself is drawn from deliveredElCount.
                increment = Math.round(100 / getNeedSyncElementCount());
                break;
            }
            // доставлен очередной элемент
            case ConstantsValues.ELEMENT_DELIVERED:
            // Code 101 is handled exactly like ELEMENT_DELIVERED.
            case 101: {
                String updateSyncMessage = getString(R.string.wait_synch);

                deliveredElCount++;

                showChanges(updateSyncMessage);

                //увеличение значения ProgressBar и под рисование %
                progressStatus = deliveredElCount * 100 / getNeedSyncElementCount();
                progressBar.setProgress(progressStatus);
                progressBarPercent.setText(progressStatus + "%");

                // Using >= still completes the bar if more delivery events arrive than the
                // expected count.
                if (deliveredElCount >= getNeedSyncElementCount()) {
                    showSyncCompleted();
                }
                break;
            }
            // синхронизация завершена
            case ConstantsValues.All_ELEMENTS_DELIVERED: {
                // Clears the flag for showing the sync message. Completion is shown here only if
                // per-element counting has not already done so. Unregistering stops any further
                // events for this activity.
                SharedPreferenceHelper.setNeedShowSyncMessage(this, false);
                if (deliveredElCount < getNeedSyncElementCount()) {
                    showSyncCompleted();
                }
                EventBus.getDefault().unregister(this);
                break;
            }
            default:
                break;
        }
    }

    private int getNeedSyncElementCount() {
        // Precondition: the task matching modeSync has been created; both task fields start as
        // null.
        return modeSync == MODE_SYNC_WIFI ? cacheSyncViaNearby.getNeedSyncElementCount()
                : cacheSyncViaGSM.getNeedSyncElementCount();
    }

    private void showChanges(String message) {
        mStatusView.setText(message);
    }

    private void showSyncCompleted() {
        Log.d(TAG, "showSyncCompleted()");
        String syncCompleted = getString(R.string.Sync_success);
        showChanges(syncCompleted);
        Toast.makeText(this, syncCompleted, Toast.LENGTH_LONG).show();

        // Forces the bar to its maximum and the text to 100% whatever progressStatus holds, then
        // disables both buttons.
        progressBar.setProgress(progressBar.getMax());
        progressBar.setVisibility(View.VISIBLE);

        progressBarPercent.setVisibility(View.VISIBLE);
        progressBarPercent.setText("100%");

        btnTryViaWiFi.setEnabled(false);
        btnTryViaGSM.setEnabled(false);

    }

    @Override
    public void showProgressWait() {
        // Closing open dialogs first keeps only one dialog on screen. This dialog can be left only
        // through its buttons: "try later" asks the nearby task to retry if one exists, and "hide"
        // finishes the activity.
        cancelDialogs();
        progressDialogWait = new ProgressDialog(this);
        progressDialogWait.setTitle(getString(R.string.progress_bar_wait_title));
        progressDialogWait.setMessage(getString(R.string.progress_bar_wait_message));
        progressDialogWait.setCancelable(false);
        progressDialogWait.setButton(ProgressDialog.BUTTON_NEGATIVE,
                getString(R.string.try_later),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (cacheSyncViaNearby != null) {
                            cacheSyncViaNearby.tryLater();
                        }
                    }
                });
        progressDialogWait.setButton(ProgressDialog.BUTTON_POSITIVE,
                getString(R.string.hide),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        TrySyncActivity.this.finish();
                    }
                });
        progressDialogWait.show();
    }

    @Override
    public void cancelDialogs() {
        Log.d(TAG, "cancelDialogs()");
        // Each dialog is dismissed only if it exists and is showing, so this can run before any
        // dialog has been created.
        if (null != dialogNotConnected && dialogNotConnected.isShowing()) {
            dialogNotConnected.dismiss();
        }

        if (null != progressDialogWait && progressDialogWait.isShowing()) {
            progressDialogWait.dismiss();
        }
    }
}
