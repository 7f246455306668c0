/*
 * Shared base activity that keeps one nearby-sync service alive across all activities of the app
 * and gives them common dialogs, toasts, a progress popup and a preference-driven theme. Static
 * counters and static service fields are shared by every instance: onStart binds the service when
 * nearby sync is enabled and nothing is bound yet, and the connection callback moves the service
 * to the background and starts its server if needed. onStop counts started activities down, and
 * when the last one stops it either promotes the service to the foreground or stops it, then
 * unbinds if this instance did the binding. The sync error dialogs and the wait popup are kept in
 * fields so that cancelDialogs can dismiss them before a new one is shown and in onDestroy.
 */
package com.quatetia.adtd.adtlab.appCore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.synchronization.TrySyncActivity;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.NearbySyncTask;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nsd.NsdClientHelper;
import com.quatetia.adtd.adtlab.appCore.service.NearbyActiveService;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;

/**
 * All activities built on this class share the static fields below, so a binding made by one
 * activity is seen by every other instance in the process.
 */
public class ADTD_Activity extends QuestionPermissionActivity {
    private final static String TAG_DEBUG = "AppCore.ADTD_Activity";
    /**
     * Process-wide lifecycle counters; counterCreate and counterResume are only logged, while
     * counterStart decides in onStop whether any started activity remains.
     */
    private static int counterCreate = 0;
    public static int counterStart = 0;
    private static int counterResume = 0;

    public AlertDialog dialogCheckPairedDeviceConnection;
    public AlertDialog dialogNotConnected;
    public AlertDialog dialogWiFiNotEnabled;
    public ProgressDialog progressDialogWait;
    public ProgressBar progressBar;
    /**
     * Per instance: set only by doBindService and never cleared, so only an activity that bound
     * the service itself tries to unbind it in onStop.
     */
    private boolean isWiFiServiceWasBounded = false;
    protected boolean isAdmin = false;
    /**
     * Static, so the binder and service captured by one activity's connection stay reachable after
     * that activity is gone.
     */
    static NearbyActiveService.NearbyServiceBinder binder;

    private static NearbyActiveService nearbyActiveService;
    static Intent wifiIntent;
    /**
     * Static guard: while one activity holds the binding, onStart in any other activity skips
     * binding.
     */
    private static boolean serviceBound;

    /**
     * Each instance has its own connection object, and unbindService must receive the same object
     * that was passed to bindService.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d("my_logs", "Service bound");
            binder = (NearbyActiveService.NearbyServiceBinder) service;
            nearbyActiveService = binder.getService();
            // Runs on every connect, so the service returns to background mode whenever an
            // activity binds again after it was promoted in onStop.
            nearbyActiveService.background();
            boolean isServerRunning = nearbyActiveService.isServerRunning();
            Log.d("my_logs", "nearbyActiveService.isServerRunning() =" + isServerRunning);
            // The server is started only when not already running, so a second bind does not
            // create a second server.
            if (!isServerRunning) {
                nearbyActiveService.initServer();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("my_logs", "Service disconnect");
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per creation, so a later change to the preference is seen only after the
        // activity is recreated.
        isAdmin = SharedPreferenceHelper.getBoolean(this, "is_admin", false);

        if (Debug.isDebuggerConnected()) {
            Log.e(TAG_DEBUG, "DEBUG_MODE");
        } else {
            Log.e(TAG_DEBUG, "NOT DEBUG_MODE");
        }
        Log.d("life_cycle", "ADTD_Activity onCreate counterCreate =" + counterCreate);
        counterCreate++;
    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.d("life_cycle", "ADTD_Activity onStart counterStart =" + counterStart);
        Log.d("life_cycle", "serviceBound =" + serviceBound);
        // Binding happens only if no activity holds it and the nearby-sync preference is on; with
        // sync off the service is neither started nor bound here.
        if (!serviceBound) {
            boolean wifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(this);
            if (wifiSyncEnabled) {
                Log.d("life_cycle", "Util.hasWiFiConnection(this) = true");
                doBindService();
            }
        }
        // Incremented after the bind check, so a counter value of zero in onStop means no started
        // activity remains.
        counterStart++;
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d("life_cycle", "ADTD_Activity onResume counterResume =" + counterResume);
        counterResume++;

        boolean needShowSyncMessage = SharedPreferenceHelper.needShowSyncMessage(this);
        boolean isSMSSyncEnabled = SharedPreferenceHelper.isSMSSyncEnabled(this);
        boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(this);

        // The flag is cleared before the dialog is shown, so the message appears at most once per
        // time the flag is set, even if the activity resumes again.
        if (needShowSyncMessage && (isSMSSyncEnabled || isWifiSyncEnabled)) {
            SharedPreferenceHelper.setNeedShowSyncMessage(this, false);
            showMsgNeedSyncDialog();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.d("life_cycle", "ADTD_Activity onPause counterResume =" + counterResume);
        // Decremented in step with onResume so the logged value tracks the number of resumed
        // instances.
        counterResume--;
    }


    @Override
    protected void onStop() {
        super.onStop();
        Log.d("life_cycle", "ADTD_Activity onStop counterStart =" + counterStart);
        // Example: activities A and B are started, so counterStart is 2; stopping A gives 1 and
        // nothing happens; stopping B gives 0, so the service goes to the foreground if its server
        // runs, or is stopped if it does not.
        counterStart--;
        if (counterStart == 0 && nearbyActiveService != null) {
            if (nearbyActiveService.isServerRunning()) {
                nearbyActiveService.foreground();
            } else {
                // The application context is used so the stop does not depend on this activity's
                // lifetime.
                getApplicationContext().stopService(new Intent(this, NearbyActiveService.class));
            }
        }
        Log.d("life_cycle", "isWiFiServiceWasBounded =" + isWiFiServiceWasBounded);
        // unbindService throws IllegalArgumentException when the connection was not registered
        // with this context; the catch keeps onStop going in that case.
        if (isWiFiServiceWasBounded) {
            Log.d("life_cycle", "serviceBound =" + serviceBound);
            if (serviceBound) {
                try {
                    doUnbindService();
                    Log.e("my_logs", "UNBIND SERVICE");
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            Log.d("life_cycle", "isWiFiServiceWasBounded =" + isWiFiServiceWasBounded);
        }
    }

    @Override
    public void onDestroy() {
        // Tracked dialogs are dismissed before super.onDestroy so none stays attached to the
        // window of a finished activity.
        cancelDialogs();
        super.onDestroy();
        Log.d("life_cycle", "ADTD_Activity onDestroy counterCreate =" + counterCreate);
        counterCreate--;
    }


    //**************************************End Life cycle**********************************************

    public boolean isLargeScreen() {
        // The mask keeps only the size bits of screenLayout; LARGE and XLARGE both pass the check
        // because XLARGE has the higher value.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Static so any AppCompatActivity can use it, not only subclasses of this class.
     */
    public static void hideKeyboard(AppCompatActivity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // A flags value of 0 hides the keyboard with no extra conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Unlike the other sync dialogs, this one does not call cancelDialogs first, so an earlier
     * tracked dialog may stay open under it.
     */
    public void showDialogCheckPairedDeviceConnection(final NsdClientHelper.OnChooseActionListener listener, boolean needShowGSMOption) {
        final android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.app_name));
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.setMessage(R.string.msg_can_not_find_paired_device_for_nearby_sync)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.try_later), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        listener.onChooseTryLater();
                    }
                })
                .setPositiveButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        listener.onChooseTryAgain();
                    }
                });
        // The third option, which routes the listener to SMS sync, is added only when the caller
        // allows the GSM fallback.
        if (needShowGSMOption) {
            alertDialogBuilder.setNeutralButton(getString(R.string.try_via_gsm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            listener.onChooseTryViaSMS();
                        }
                    });
        }
        // Kept in a field so cancelDialogs can dismiss it later.
        dialogCheckPairedDeviceConnection = alertDialogBuilder.create();
        try {
            // Any exception from show is caught and printed, so the caller keeps running even when
            // the dialog cannot be displayed.
            dialogCheckPairedDeviceConnection.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Offers only "try later" and, optionally, the GSM fallback; cancelDialogs runs first so at
     * most one tracked dialog is visible.
     */
    public void showDialogNotConnected(final NearbySyncTask.OnChooseActionListener listener, boolean needShowGSMOption) {
        cancelDialogs();
        final android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.app_name));
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.setMessage(R.string.msg_wifi_not_connected)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.try_later), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        listener.onChooseTryLater();
                    }
                });
        if (needShowGSMOption) {
            alertDialogBuilder.setNeutralButton(getString(R.string.try_via_gsm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            listener.onChooseTryViaSMS();
                        }
                    });
        }

        dialogNotConnected = alertDialogBuilder.create();
        dialogNotConnected.show();
    }

    /**
     * Like the not-connected dialog, but it adds a positive button that hands control to the
     * listener to turn WiFi on.
     */
    public void showDialogWiFiNotEnabled(final NearbySyncTask.OnChooseActionListener listener, boolean needShowGSMOption) {
        cancelDialogs();
        final android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.app_name));
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.setMessage(R.string.msg_wifi_not_enabled)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.try_later), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        listener.onChooseTryLater();
                    }
                })
                .setPositiveButton(getString(R.string.enable_wifi), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        listener.onChooseEnableWiFi();
                    }
                });
        if (needShowGSMOption) {
            alertDialogBuilder.setNeutralButton(getString(R.string.try_via_gsm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            listener.onChooseTryViaSMS();
                        }
                    });
        }
        dialogWiFiNotEnabled = alertDialogBuilder.create();
        dialogWiFiNotEnabled.show();
    }


    /**
     * The dialog is not kept in a field, so cancelDialogs and onDestroy never dismiss it; "sync
     * now" opens TrySyncActivity.
     */
    public void showMsgNeedSyncDialog() {

        final android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.app_name));
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.setMessage(R.string.need_sync_message)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.try_later), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(getString(R.string.sync_now), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        startActivity(new Intent(ADTD_Activity.this, TrySyncActivity.class));
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Shown after a PDF is generated; cancelling also hides progressBar, if one was assigned,
     * because the export is finished.
     */
    public void showDialogGoToPDFFolder() {
        final android.support.v7.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setIcon(R.mipmap.ic_launcher);
        String msg = getString(R.string.pdf_generated);
        builder.setMessage(msg)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                        dialog.cancel();
                    }
                })
                .setPositiveButton(getString(R.string.go_to_folder), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        Uri selectedUri = Uri.parse(FilePaths.PDF_DIRECTORY);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // A generic folder type is used so that any installed file explorer able
                        // to browse the PDF directory can answer the intent.
                        intent.setDataAndType(selectedUri, "resource/folder");
                        // The resolve check avoids starting an intent that no app handles; if none
                        // is found the user is offered a file manager instead.
                        if (intent.resolveActivityInfo(getPackageManager(), 0) != null) {
                            Log.e("my_logs", "PDF CHOOSER FOUND");
                            startActivity(intent);
                        } else {
                            // if you reach this place, it means there is no any file
                            // explorer app installed on your device
                            showDialogNeedFileProvider();
                            Log.e("my_logs", "PDF CHOOSER NOT FOUND!!!!!!!!!!!!!!!!11");
                        }
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void showDialogNeedFileProvider() {
        final android.support.v7.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(getString(R.string.need_file_manager_message))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(getString(R.string.install), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Searches the app store for a file manager; if no store app resolves the
                        // intent, the button does nothing except close the dialog.
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=file manager"));
                        if (marketIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(marketIntent);
                        }
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Only the four dialogs stored in fields are dismissed; dialogs built into local variables are
     * not affected.
     */
    public void cancelDialogs() {
        Log.d("my_logs", "cancelDialogs");
        if (dialogCheckPairedDeviceConnection != null && dialogCheckPairedDeviceConnection.isShowing()) {
            dialogCheckPairedDeviceConnection.dismiss();
        }
        if (dialogNotConnected != null && dialogNotConnected.isShowing()) {
            dialogNotConnected.dismiss();
        }
        if (dialogWiFiNotEnabled != null && dialogWiFiNotEnabled.isShowing()) {
            dialogWiFiNotEnabled.dismiss();
        }
        // The null and isShowing checks let this run safely before any dialog has been created or
        // after one has already closed.
        if (progressDialogWait != null && progressDialogWait.isShowing()) {
            progressDialogWait.dismiss();
        }
    }


    public void makeToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    public void makeToast(int text) {
        makeToast(getResources().getString(text));
    }

    /**
     * Earlier tracked dialogs, including a previous wait popup, are dismissed before the field is
     * replaced, so no visible popup is left without a reference.
     */
    public void showProgressWait() {
        cancelDialogs();
        progressDialogWait = new ProgressDialog(this);
        progressDialogWait.setTitle(getString(R.string.progress_bar_wait_title));
        progressDialogWait.setMessage(getString(R.string.progress_bar_wait_message));
        progressDialogWait.setCancelable(false);
        progressDialogWait.show();
    }

    /**
     * Does nothing when no wait popup is showing, so it can be called at any stage of a sync.
     */
    public void changeProgressDialogMessage() {
        if (progressDialogWait != null && progressDialogWait.isShowing()) {
            progressDialogWait.setTitle(getString(R.string.progress_bar_wait_title_1));
            progressDialogWait.setMessage(getString(R.string.sync_in_progress));
        }
    }

    /**
     * The framework calls this when it needs the theme; the stored style is applied with force
     * over the base theme unless it equals the default theme.
     */
    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        int currentTheme = SharedPreferenceHelper.getTheme(this);
        if (currentTheme != R.style.MyMaterialTheme) {
            theme.applyStyle(currentTheme, true);
        }
        return theme;
    }


    /********************************************Nearby********************************************/


    public void doBindService() {
        Log.e("my_logs", "doBindService BBBBBBBBBBBBBBBBBBBBBBBBBBBB");
        wifiIntent = new Intent(this, NearbyActiveService.class);
        getApplicationContext().startService(wifiIntent);
        bindService(wifiIntent, mConnection, 0);
        isWiFiServiceWasBounded = true;
        serviceBound = true;
    }

    /**
     * Clearing the static flag lets the next onStart in any activity bind again.
     */
    public void doUnbindService() {
        Log.e("my_logs", "doUnbindService BBBBBBBBBBBBBBBBBBBBBBBBBBBBBB");
        if (serviceBound) {
            unbindService(mConnection);
            serviceBound = false;
        }
    }


}
