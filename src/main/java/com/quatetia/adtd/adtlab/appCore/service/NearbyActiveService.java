/*
 * Runs an Android service, both started and bound, that holds a Nearby advertising server and,
 * once advertising begins, pushes locally cached unsynced data to a peer. A client binds, gets the
 * instance through NearbyServiceBinder.getService and calls initServer, which registers a local
 * broadcast receiver and creates the NearbyConnectionServer. The receiver acts on status codes
 * carried in BROADCAST_ACTION intents: it starts a cache sync through NearbyConnectionClient when
 * there is data to send, or rebuilds the server when asked. Sync progress comes back through
 * mUpdateHandler and is reposted on EventBus. foreground and background toggle a notification
 * whose action sends the Stop_Service intent that ends the service.
 */
package com.quatetia.adtd.adtlab.appCore.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.NeedSyncElsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.NearbyConnectionClient;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.NearbyConnectionServer;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.CacheSyncViaNearby;
import com.quatetia.adtd.adtlab.appCore.utils.SyncEvent;

import org.greenrobot.eventbus.EventBus;

public class NearbyActiveService extends Service {

    private static final String TAG = NearbyActiveService.class.getSimpleName();

    /**
     * Notification id passed to startForeground, which requires a non-zero id.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Null until initServer runs and again after cancelConnection; recreateServer replaces it.
     */
    NearbyConnectionServer connectionServer;

    public static final String BROADCAST_ACTION = "com.quatetia.adtd.adtlab.appCore.service.NearbyActiveService";

    /**
     * Set to true by the receiver on any incoming broadcast, and back to false in onCreate and
     * onDestroy. It does not follow the server's actual advertising state.
     */
    private boolean isServerRunning;

    @Override
    public void onCreate() {
        super.onCreate();
        isServerRunning = false;
        Log.d(TAG, "onCreate Service !!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand Service !!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        // START_STICKY below lets the system restart the service with a null intent, so both the
        // intent and its action are checked before comparing.
        if (intent != null) {
            Log.d(TAG, "intent != null");
            if (intent.getAction() != null) {
                Log.d(TAG, "intent.getAction() != null");
                // Stop_Service is the action set on the notification's cancel PendingIntent in
                // createNotification.
                if (intent.getAction().equals("Stop_Service")) {
                    Log.d(TAG, "intent.getAction().equals(ConstantsValues.STOP_SERVICE)");
                    stopSelf();
                }
            }
        }
        return START_STICKY;
    }

    /**
     * One binder instance serves every bind. It hands out this service object directly, so it is
     * usable only by clients in the same process.
     */
    private final IBinder serviceBinder = new NearbyServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        if (Log.isLoggable(TAG, Log.VERBOSE))
            Log.v(TAG, "Binding service");
        return serviceBinder;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy service !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!1");
        isServerRunning = false;
        // Guarded by isReceiverRegistered so that unregistering happens only after initServer has
        // registered br.
        if (isReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(br);
        }
        // Tears down the server and clears the nearby-sync-running preference before the service
        // goes away.
        cancelConnection();
        super.onDestroy();
    }

    private boolean isReceiverRegistered = false;

    /**
     * Until this is called, broadcasts have no effect, because br is registered only here. Setting
     * needSyncAfterStartAdvertising to true allows one cache sync on the next advertising-started
     * broadcast.
     */
    public void initServer() {
        Log.d(TAG, "NearbyActiveService initServer");
        IntentFilter intentFilter = new IntentFilter(NearbyActiveService.BROADCAST_ACTION);
        // Registered with the app's local broadcasts, so other apps cannot reach br.
        LocalBroadcastManager.getInstance(this).registerReceiver(br, intentFilter);
        isReceiverRegistered = true;
        SharedPreferenceHelper.setNeedSyncAfterStartAdvertising(ADTD_Application.getContext(), true);
        connectionServer = new NearbyConnectionServer();
    }

    /**
     * Stops advertising, drops all endpoints and nulls the server so that later calls skip that
     * part. The nearby-sync-running preference is cleared even when there was no server.
     */
    public void cancelConnection() {
        Log.d(TAG, "cancelConnection");
        if (connectionServer != null) {
            connectionServer.stopAdvertising();
            connectionServer.disconnectFromAllEndpoints();
            connectionServer.stopAllEndpoints();
            connectionServer = null;
        }
        SharedPreferenceHelper.setNearbySyncRunning(ADTD_Application.getContext(), false);
    }

    /**
     * Returns only the flag; the server's advertising state is read just for logging.
     */
    public boolean isServerRunning() {
        Log.d(TAG, "isServerRunning =" + isServerRunning);
        if (connectionServer != null) {
            boolean isAdvertising = connectionServer.isAdvertising();
            Log.d(TAG, "isAdvertising =" + isAdvertising);
        }
        return isServerRunning;
    }

    private BroadcastReceiver br = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            // Status code sent under nearby_service_action; a missing extra reads as 0.
            int result = intent.getIntExtra("nearby_service_action", 0);
            boolean isWiFiSyncRunning = SharedPreferenceHelper.isNearbySyncRunning(context);
            isServerRunning = true;
            Log.d(TAG, "onReceive");
            Log.d(TAG, "isWiFiSyncRunning Service !!!!!!!!!!!!!!!!!!!!!!!!!!!!!" + isWiFiSyncRunning);
            boolean needTrySync = SharedPreferenceHelper.needSyncAfterStartAdvertising(context);
            Log.d(TAG, "needTrySync =" + needTrySync);
            Log.d(TAG, "result == ConstantsValues.NEARBY_ADVERTISING_STARTED =" + (result == ConstantsValues.NEARBY_ADVERTISING_STARTED));
            // 64: advertising started
            if (result == ConstantsValues.NEARBY_ADVERTISING_STARTED && !isWiFiSyncRunning && needTrySync) {
                // Counts cached work in three stores. Details awaiting confirmation are counted
                // only on a device that is not the main one.
                NeedSyncElsDataSource needSyncElsDataSource = NeedSyncElsDataSource.getInstance();
                int countCache = needSyncElsDataSource.getNeedSyncElsCount();
                int countDetailsCache = 0;
                boolean isMainDevice = SharedPreferenceHelper.isMainDevice(ADTD_Application.getContext());
                if (!isMainDevice) {
                    TempDetailsForConfirmingDataSource tempDetailsForConfirmingDataSource = TempDetailsForConfirmingDataSource.getInstance();
                    countDetailsCache = tempDetailsForConfirmingDataSource.getDetailsListSize();
                }
                DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();
                int countDefaultDetailsCache = detailsDataSource.getNeedSyncOrdersCount();
                // Example: 0 cached elements, 0 pending orders and 3 temp details on a non-main
                // device gives 3 > 0, so a sync starts. With all counts at 0 nothing happens, and
                // needSyncAfterStartAdvertising stays true for the next broadcast.
                if (countCache > 0 || countDetailsCache > 0 || countDefaultDetailsCache > 0) {
                    Log.d(TAG, "DATABASE CONTAINS CACHE");
                    // Cleared before starting, so later advertising-started broadcasts do not
                    // launch a second sync until initServer sets the flag again.
                    SharedPreferenceHelper.setNeedSyncAfterStartAdvertising(context, false);
                    CacheSyncViaNearby cacheSyncViaNearby = new CacheSyncViaNearby(context, null, mUpdateHandler);
                    // No reference to the client is kept; sync progress arrives as messages on
                    // mUpdateHandler.
                    new NearbyConnectionClient(cacheSyncViaNearby);
                }
            } else if (result == ConstantsValues.NEARBY_ADVERTISING_NEED_RECREATE && !isWiFiSyncRunning) {
                recreateServer();

            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            EventBus.getDefault().post(new SyncEvent(msg.what));
        }
    };

    public class NearbyServiceBinder extends Binder {
        public NearbyActiveService getService() {

            return NearbyActiveService.this;
        }
    }

    /**
     * Puts the service in the foreground with the notification built below; background reverses
     * this.
     */
    public void foreground() {
        Log.d(TAG, "startForeground(NOTIFICATION_ID, createNotification())");
        startForeground(NOTIFICATION_ID, createNotification());
    }

    public void background() {
        // Passing true removes the notification along with the foreground state.
        stopForeground(true);
    }

    private Notification createNotification() {
        // The intent targets this service itself, so tapping the turn-off action delivers
        // Stop_Service to onStartCommand.
        Intent cancelIntent = new Intent(this, NearbyActiveService.class);
        cancelIntent.setAction("Stop_Service");
        PendingIntent pCancelIntent = PendingIntent.getService(this, 0,
                cancelIntent, 0);
        NotificationCompat.Builder foregroundNotification = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.foreground_notification_title))
                .addAction(android.R.drawable.ic_delete, getString(R.string.turn_off)
                        , pCancelIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            foregroundNotification.setSmallIcon(R.drawable.ic_launcher_square_middle); //API level 24
        } else {
            foregroundNotification.setSmallIcon(R.drawable.notification_small_icon);
        }
        // Tapping the notification body opens MainMenuActivity. FLAG_UPDATE_CURRENT keeps any
        // existing PendingIntent with request code 0 and updates its extras.
        Intent resultIntent = new Intent(this, MainMenuActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
                0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        foregroundNotification.setContentIntent(resultPendingIntent);
        return foregroundNotification.build();
    }

    /**
     * Only a server that is advertising is torn down through cancelConnection, which also clears
     * the nearby-sync-running preference. A fresh NearbyConnectionServer then replaces the field
     * in every case.
     */
    private void recreateServer() {
        if (connectionServer!=null && connectionServer.isAdvertising()){
            cancelConnection();
        }
        connectionServer = new NearbyConnectionServer();
    }
}
