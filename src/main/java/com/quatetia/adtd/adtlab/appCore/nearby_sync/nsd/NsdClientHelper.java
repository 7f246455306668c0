/*
 * Finds a peer's service through Android network service discovery and resolves it to an address
 * for the sync client. discoverServices starts a DNS-SD browse for "_http._tcp.". Each found
 * service whose type and name match the expected remote name is queued by name in a Resolver, and
 * the first match starts resolving the head of that queue. Failures retry the same head up to a
 * shared limit, tryAgain drops the head and resolves the next one, and a successful resolve stores
 * the result for getChosenServiceInfo. initializeNsd must run before discovery so that a resolve
 * listener exists.
 */
package com.quatetia.adtd.adtlab.appCore.nearby_sync.nsd;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.NearbySyncTask;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class NsdClientHelper {

    public static final String TAG = "NsdClientHelper";
    private static final String SERVICE_TYPE = "_http._tcp.";

    //  remote service name
    private  String remoteServiceName;
    private NsdManager mNsdManager;

    private NsdManager.ResolveListener mResolveListener;
    private NsdManager.DiscoveryListener mDiscoveryListener;
    private NsdServiceInfo mService;
    private Resolver resolver;
    private boolean resolvingInitialized = false;
    /**
     * Counts resolve failures across all queued services and is never reset, so the limit in
     * onResolveFailed applies to the whole helper.
     */
    int countfailed = 0;
    private NearbySyncTask task;

    public NsdClientHelper(Context context, NearbySyncTask task) {
        mNsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);

        this.task  = task;

        //  remote service name
        boolean isNearbySyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(context);

        // With nearby sync enabled the stored remote name is used and later matched as a
        // substring; otherwise a fixed name is matched exactly.
        if(isNearbySyncEnabled){
            remoteServiceName = SharedPreferenceHelper.getRemoteServerName(context);
        } else {
            remoteServiceName = "DTLab";
            Log.d(TAG, "paired ServiceName = " + remoteServiceName);
        }

    }

    /**
     * Only prepares the resolve listener. It must be called before discoverServices because
     * Resolver.resolve passes this listener to NsdManager.
     */
    public void initializeNsd() {
        initializeResolveListener();
    }

    /**
     * Initialize the DiscoveryListener
     */
    public void  initializeDiscoveryListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            mDiscoveryListener = new NsdManager.DiscoveryListener() {

                //  Called as soon as service discovery begins.
                @Override
                public void onDiscoveryStarted(String regType) {
                    Log.d(TAG, "Service discovery started");
                    // Arms the inactivity timeout each time discovery starts; see
                    // startDiscoveryTimerTask.
                    startDiscoveryTimerTask();
                }

                @Override
                public void onServiceFound(NsdServiceInfo service) {

                    try {
                        // A service was found! Do something with it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            Log.d(TAG, "Service discovery success " + service.getServiceName());
                            // pairing
                            boolean isNearbySyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(task.context);

                            // A service passes only with the expected type and with a name that
                            // contains the remote name when nearby sync is enabled, or equals it
                            // exactly when it is disabled. For example, with exact matching, a
                            // service named remoteServiceName plus " (2)" is rejected.
                            if (!service.getServiceType().equals(SERVICE_TYPE)) {
                                // Service type is the string containing the protocol and
                                // transport layer for this service.
                                Log.d(TAG, "Unknown Service Type: " + service.getServiceType());
                            } else if ((service.getServiceName().contains(remoteServiceName) && isNearbySyncEnabled) ||
                                    (service.getServiceName().equals(remoteServiceName) && !isNearbySyncEnabled) ) {
                                // pairing

                                Log.d(TAG, "service.getServiceName() = " + service.getServiceName() );
                                // The Resolver is created once, on the first match, and its
                                // constructor sets resolvingInitialized. Only that first match
                                // starts resolve, which clears release, so later matches just join
                                // the queue for tryAgain.
                                if (!resolvingInitialized) {
                                    resolver = new Resolver();
                                }
                                resolver.addService(service);
                                if (resolver.release) {
                                    resolver.resolve();
                                }
                            } else {
                                Log.e(TAG, "NOT CONTAINS getServiceName()= " + service.getServiceName() + " remoteServiceName = " + remoteServiceName );
                            }
                        }
                    }
                    catch (IllegalArgumentException iae){
                        Log.e(TAG, "Whole block IllegalArgumentException" + iae);
                        iae.printStackTrace();
                    }
                }

                @Override
                public void onServiceLost(NsdServiceInfo service) {
                    Log.e(TAG, "service lost " + service);
                    // Forgets the chosen service only when the lost one has the same name;
                    // services queued in the Resolver are left unchanged.
                    if (mService != null && service != null
                            && mService.getServiceName().equals(service.getServiceName())) {
                        mService = null;
                    }
                }

                @Override
                public void onDiscoveryStopped(String serviceType) {
                    Log.e(TAG, "DISCOVERY STOPPED: " + serviceType);
                }

                @Override
                public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                    Log.e(TAG, "Discovery failed: Error code: " + errorCode);
                    // Cleared without calling stop, so a later stopDiscovery does not try to stop
                    // a discovery that never started.
                    mDiscoveryListener = null;

                    // прекратить диалоги успешной передачи
                    task.cancelDialogs();
                    task.jobAfterFailedSending(false);

                }

                @Override
                public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                    Log.e(TAG, "Discovery failed: Error code: " + errorCode);
                }

            };
        }
    }

    private void initializeResolveListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mResolveListener = new NsdManager.ResolveListener() {

                //Called when the resolve fails. Use the error code to debug.
                @Override
                public void onResolveFailed(NsdServiceInfo serviceInfo,
                                            int errorCode) {
                    Log.e(TAG, "Resolve failed " + errorCode);

                    // Retries the same head service. Failures 1 to 9 resolve again, and the tenth
                    // failure overall stops discovery and reports a failed send.
                    countfailed++;

                    if (countfailed < 10) {
                        resolver.resolve();
                    } else {
                        stopDiscovery();
                        task.jobAfterFailedSending(false);
                    }
                }

                @Override
                public void onServiceResolved(NsdServiceInfo serviceInfo) {


                        // Resolving succeeded, so the discovery timeout is cancelled.
                        if (mTimer != null) {
                            mTimer.cancel();
                        }

                        // прекратить диалоги успешной передачи
                        task.cancelDialogs();

                        Log.e(TAG, "Resolve Succeeded " + serviceInfo);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // Stored for getChosenServiceInfo; discovery itself keeps running.
                            mService = serviceInfo;
                        }
                    }

            };
        }
    }

    public void discoverServices() {
        Log.d(TAG, "discoverServices()");

        // Stopping first and building a fresh listener is needed because NsdManager rejects a
        // discovery listener that is already in use.
        stopDiscovery();  // Cancel any existing discovery request
        initializeDiscoveryListener();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mNsdManager.discoverServices(
                    SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
        }
    }

    public void stopDiscovery() {
        if (mDiscoveryListener != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mNsdManager.stopServiceDiscovery(mDiscoveryListener);
            }
            // Cleared so that repeated calls are no-ops and discoverServices can start a new
            // discovery.
            mDiscoveryListener = null;
        }
    }


    public NsdServiceInfo getChosenServiceInfo() {
        return mService;
    }

    /**
     * Queue of matching services, unique by name, that are resolved one at a time from the head.
     */
    private class Resolver {

        LinkedList<NsdServiceInfo> listServices = new LinkedList<NsdServiceInfo>();

        /**
         * Never set back to true, so after the first attempt resolving is driven only by
         * onResolveFailed and tryAgain.
         */
        boolean release = true;

        Resolver() {
            resolvingInitialized = true;
        }

        void addService(NsdServiceInfo service) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Log.d(TAG, "Method addService(NsdServiceInfo service) =" + service.getServiceName());
                // Only the first announcement of a name is queued; later ones with the same
                // service name are dropped.
                if (listServices.isEmpty()) {
                    listServices.addLast(service);
                } else {
                    if(!listContainsSuchService(service)) {
                        listServices.addLast(service);
                    }
                }
            }
        }

        void resolve() {
            release = false;


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (!listServices.isEmpty()) {
                    try {
                        // Always resolves the head. The head is removed only by tryAgain, so
                        // repeated calls retry the same service.
                        mNsdManager.resolveService(listServices.getFirst(),
                                mResolveListener);
                    } catch (IllegalArgumentException iae){
                        iae.printStackTrace();
                        initializeResolveListener();
                        resolve();
                    }

                } else {
                    // Nothing is left to try, for example after tryAgain removed the last entry,
                    // so discovery stops and the task is told the send failed.
                    stopDiscovery();

                    task.jobAfterFailedSending(false);
                    Log.e(TAG, "listServices Empty");
                }
            }
        }

        boolean listContainsSuchService(NsdServiceInfo targetService) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                String targetServiceName = targetService.getServiceName();
                for (NsdServiceInfo service: listServices) {
                    if (service.getServiceName().equals(targetServiceName)) {
                        return true;
                    }
                }
            }
            return false;
        }



    }

    private  Timer mTimer;


    // stops discovery after a timeout when there is no activity
    public void startDiscoveryTimerTask(){

        // Any earlier timer is cancelled, so only one timeout is pending at a time.
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }

        // The timeout is armed only when the task has no activity.
        if(task.activity == null){
            final Timer timer = new Timer();
            mTimer = timer;
            TimerTask timerTask = new TimerTask(){
                @Override
                public void run() {

                    Log.e(TAG, "timerTask  run()!!!!!!!!!!!!!!!!!!!!!!!!");
                    stopDiscovery();
                    // Cancels the timer it was created with rather than mTimer, which a later call
                    // may already have replaced.
                    timer.cancel();
                }
            };



            // Fires 10000 ms, that is ten seconds, after discovery started, unless a successful
            // resolve cancels it first.
            mTimer.schedule(timerTask, 10000L);
        }
    }
    /**
     * Drops the head service and resolves the next queued match; with none left, resolve stops
     * discovery and reports failure.
     */
    public void tryAgain() {
        resolver.listServices.pollFirst();
        resolver.resolve();
    }

    public interface OnChooseActionListener {
        void onChooseTryAgain ();
        void onChooseTryLater ();
        void onChooseTryViaSMS();
    }
}
