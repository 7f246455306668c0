/*
 * Applies payments to a batch of details off the UI thread, then queues and sends a sync message
 * for them. onPreExecute reads the nearby and SMS sync flags, and doInBackground runs each map
 * entry through PaymentHelper and saves it to the main or temporary data source by its type.
 * syncPayment then builds a sync element from the map and picks a channel. onPostExecute notifies
 * the listener once the work ends, even when the map was empty and nothing was paid.
 */
package com.quatetia.adtd.adtlab.activity.details.detail_utils;

import android.os.AsyncTask;

import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.GSMSyncSender;
import com.quatetia.adtd.adtlab.appCore.interfaces.OnActionDoneListener;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.NeedSyncElement;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PaymentTask extends AsyncTask<Void, Void, Void> {
    private boolean isWifiSyncEnabled;
    private boolean isSMSSyncEnabled;
    /**
     * Keys are the details to pay and values are the cash for each. This is the caller's own map,
     * and syncPayment may remove entries from it, so the caller's map is changed too.
     */
    private HashMap<Detail, Double> cashMap;
    private boolean isAdmin;
    private int modePayment;
    private OnActionDoneListener listener;

    public PaymentTask(HashMap<Detail, Double> cashMap, boolean isAdmin,
                       OnActionDoneListener listener, int modePayment) {
        this.listener = listener;
        this.cashMap = cashMap;
        this.isAdmin = isAdmin;
        this.modePayment = modePayment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The sync flags are read here on the UI thread, before doInBackground starts, and stay
        // fixed for the rest of the task.
        isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application
                .getContext());
        isSMSSyncEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (!cashMap.isEmpty()) {
            DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();
            TempDetailsForConfirmingDataSource tempDataSource =
                    TempDetailsForConfirmingDataSource.getInstance();

            for (Map.Entry<Detail, Double> entry : cashMap.entrySet()) {
                Detail detail = entry.getKey();
                Double cash = entry.getValue();
                // The returned detail is what gets saved, but cashMap keeps the passed-in object
                // as its key, so later steps read typeDetail from the original detail.
                detail = new PaymentHelper().paymentDetail(isAdmin, detail, cash,
                        modePayment);
                // Any type other than DEFAULT_DETAIL, including TEMP_DETAIL, goes to the temporary
                // confirming store.
                if (detail.typeDetail == ConstantsValues.DEFAULT_DETAIL) {
                    detailsDataSource.updateDetail(detail, false);
                } else {
                    tempDataSource.updateDetail(detail);
                }
            }
            // Runs once, after every entry is saved, and only when the map held at least one
            // entry.
            syncPayment();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (listener != null) listener.onActionDone();
    }


    /**
     * Removes every TEMP_DETAIL entry from the given map and returns true if any entry remains.
     * Matching details are collected first and removed afterwards, so the map is not changed while
     * its entry set is being walked. Example: two DEFAULT_DETAIL entries and one TEMP_DETAIL entry
     * leave two entries and return true, while a map of TEMP_DETAIL entries alone returns false.
     */
    private boolean resolvedNotSyncedOrders(HashMap<Detail, Double> cashMap) {
        List<Detail> listNotDefaultOrders = new ArrayList<>();
        Iterator<Map.Entry<Detail, Double>> iterator = cashMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Detail, Double> entry = iterator.next();
            Detail detail = entry.getKey();
            if (detail.typeDetail == ConstantsValues.TEMP_DETAIL) {
                listNotDefaultOrders.add(detail);
            }
        }
        for (Detail detail : listNotDefaultOrders) {
            cashMap.remove(detail);
        }
        return !cashMap.isEmpty();
    }

    private void syncPayment() {
        // When neither channel is on, the short-circuit skips resolvedNotSyncedOrders, so the map
        // is not pruned. When only temporary details were paid, there is nothing left to sync. In
        // both cases the task just refreshes the application.
        if (!(isWifiSyncEnabled || isSMSSyncEnabled) || !resolvedNotSyncedOrders(cashMap)) {
            ADTD_Application.update();
        } else {
            NeedSyncElement needSyncElement;
            // Admin payments carry the admin flag and payment mode in a TYPE_SYNC_PAYMENT element.
            // Other payments send only the map, under TYPE_SYNC_MULTIPLE_PAYMENT.
            if (isAdmin) {
                String message = SyncMessageGenerator.getPaymentMessage(cashMap, isAdmin, modePayment);
                needSyncElement = SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_PAYMENT,
                        ConstantsValues.MODE_SYNC_EDIT, 0, message);
            } else {
                String message = SyncMessageGenerator.getPaymentMessage(cashMap);
                needSyncElement = SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_MULTIPLE_PAYMENT, ConstantsValues.MODE_SYNC_EDIT,
                        0, message);
            }
            // Nearby sync takes priority: when both channels are on, the element is left for the
            // nearby path and no SMS is sent.
            if (isWifiSyncEnabled) {
                ADTD_Application.haveSyncPossibility = true;
                ADTD_Application.update();
            } else {
                GSMSyncSender gsmSender = new GSMSyncSender(needSyncElement);//send GSM sync message;
                gsmSender.sendSyncSMS(true);
            }
        }
    }
}
