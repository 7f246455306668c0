/*
 * Advertises this device's sync server through Android network service discovery so that peers can
 * find it. registerService removes any earlier registration, builds a fresh listener and registers
 * the given port under "_http._tcp." with the local name. That name is the stored one when nearby
 * sync is enabled and a fixed one otherwise. Registration results go out as a broadcast Intent
 * carrying an nsd_service_action extra and, when a Handler was supplied, as an empty message.
 * tearDown unregisters and clears the listener, and it also serves as the reset step before each
 * registration.
 */
package com.quatetia.adtd.adtlab.appCore.nearby_sync.nsd;

import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;

public class NsdServerHelper {

    public static final String TAG = "NsdServerHelper";

    private static final String SERVICE_TYPE = "_http._tcp.";

    /**
     * Non-null only while a registration is requested or active; tearDown uses it to decide
     * whether there is anything to unregister.
     */
    NsdManager.RegistrationListener mRegistrationListener;
    /**
     * Starts as the requested name and is replaced by the name the system reports once
     * registration succeeds.
     */
    private String mServiceName;
    NsdManager mNsdManager;
    private Handler mHandler ;
    private Context context;


    public NsdServerHelper(Context _context) {
        context = _context;
        mNsdManager = (NsdManager) _context.getSystemService(Context.NSD_SERVICE);

        //  local service name
        boolean isNearbySyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(_context);

        if (isNearbySyncEnabled) {
            mServiceName = SharedPreferenceHelper.getLocalServerName(_context);
        } else {
            mServiceName = "DTLab";
        }

    }

    /**
     * Adds a Handler that receives the same results as message codes; the single-argument
     * constructor leaves it null, so only broadcasts are sent.
     */
    public NsdServerHelper(Context _context, Handler handler) {
        this(_context);
        mHandler = handler;
    }

    public void registerService(int port) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // A listener can serve only one registration, so the old registration is removed
            // before a new listener is made.
            tearDown();  // Cancel any previous registration request
            initializeRegistrationListener();

            NsdServiceInfo serviceInfo = new NsdServiceInfo();
            serviceInfo.setPort(port);

            serviceInfo.setServiceName(mServiceName);

            // The service type is the ip protocol followed by an underscore,
            // followed by the service type.
            serviceInfo.setServiceType(SERVICE_TYPE);

            mNsdManager.registerService(serviceInfo,
                    NsdManager.PROTOCOL_DNS_SD, mRegistrationListener);

        }
    }

    public void initializeRegistrationListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mRegistrationListener = new NsdManager.RegistrationListener() {
                @Override
                public void onServiceRegistered(NsdServiceInfo serviceInfo) {
                    // Save the service name.  Android may have changed it in order to
                    // resolve a conflict, so update the name you initially requested
                    // with the name Android actually used.

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mServiceName = serviceInfo.getServiceName();
                        if (mHandler != null) {
                            // Success sends the code REGISTER_WIFI_SERVICE, which differs from the
                            // broadcast extra NSD_SERVICE_REGISTERED, while failure uses
                            // NSD_SERVICE_REGISTER_FAILED for both.
                            mHandler.sendEmptyMessage(ConstantsValues.REGISTER_WIFI_SERVICE);
                        }

                        Intent intent = new Intent("com.quatetia.adtd.adtlab.appCore.wifi_sinch.wifi_tasks.NearbySyncTask");
                        intent.putExtra("nsd_service_action", ConstantsValues.NSD_SERVICE_REGISTERED);

                        context.sendBroadcast(intent);

                        Log.e(TAG, "Service registered: " + mServiceName+"SSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSS");
                    }
                }

                @Override
                public void onRegistrationFailed(NsdServiceInfo arg0, int arg1) {
                    Log.e(TAG, "Service registration failed: " + arg1+"SSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSS");

                    // Cleared only if it is still the current listener, so a failure from an older
                    // registration does not drop a newer one; after that, tearDown has nothing to
                    // unregister.
                    if (mRegistrationListener == this) {
                        mRegistrationListener = null;
                    }

                    Intent intent = new Intent("com.quatetia.adtd.adtlab.appCore.wifi_sinch.wifi_tasks.NearbySyncTask");
                    intent.putExtra("nsd_service_action", ConstantsValues.NSD_SERVICE_REGISTER_FAILED);

                    context.sendBroadcast(intent);

                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(ConstantsValues.NSD_SERVICE_REGISTER_FAILED);
                    }
                }

                @Override
                public void onServiceUnregistered(NsdServiceInfo arg0) {
                    // Service has been unregistered.  This only happens when you call
                    // NsdManager.unregisterService() and pass in this listener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        Log.e(TAG, "Service unregistered: " + arg0.getServiceName());
                    }
                }

                @Override
                public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                    Log.e(TAG, "Service unregistration failed: " + errorCode);
                }

            };
        }
    }

    /**
     * Unregistering is asynchronous and reports back through the listener's unregistered
     * callbacks. The field is cleared right away, so a second call does nothing.
     */
    public void tearDown() {
        if (mRegistrationListener != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Log.e(TAG, "UNREGISTER SERVICE");
                mNsdManager.unregisterService(mRegistrationListener);
            }
            mRegistrationListener = null;
        }
    }


}
