/*
 * Marks a set of detail records as fully paid, working from a semicolon-separated list of detail
 * ids in a message body. The lookups and the single batch update run in doInBackground.
 * onPostExecute then calls ADTD_Application.update() on the main thread. When a broadcast
 * PendingResult was supplied, it is finished only after that update, so the receiver's async work
 * ends once the database write is done.
 */
package com.quatetia.adtd.adtlab.appCore.receivers.sms.model.multi_pay_technic;

import android.content.BroadcastReceiver;
import android.os.AsyncTask;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;

import java.util.ArrayList;

public class MultipleTechnicianPaymentTask extends AsyncTask<Void, Void, Void> {
    public static final String TAG = "SendConfirmSMSTask";
    private String message;
    private BroadcastReceiver.PendingResult pendingResult;

    /**
     * Chains to the message-only constructor first, so the message is stored and logged before the
     * pending result is attached.
     */
    public MultipleTechnicianPaymentTask(BroadcastReceiver.PendingResult pendingResult, String message) {
        this(message);
        this.pendingResult = pendingResult;
    }

    public MultipleTechnicianPaymentTask(String message) {
        this.message = message;
        Log.d(TAG, "MultipleTechnicianPaymentTask");
    }

    @Override
    protected Void doInBackground(Void... params) {
        // For example "12;15" yields ids "12" and "15"; split drops trailing empty fields, so
        // "12;" yields only "12".
        String [] detailsIds = message.split(";");
        DetailsDataSource dataSource = DetailsDataSource.getInstance();
        ArrayList<Detail> details = new ArrayList<>();
        Detail detail;
        for (String id : detailsIds) {
            detail = dataSource.getDetailById(id);
            // Each loaded detail is changed in memory only here; nothing reaches the database
            // until the batch update below.
            detail.fullPayment = 1;
            details.add(detail);
        }
        // The size check skips the update when no ids came out of the split, e.g. a body of just
        // ";".
        if(details.size() > 0)
            dataSource.updateDetails(details);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        ADTD_Application.update();
        // pendingResult stays null when the message-only constructor was used.
        if(pendingResult!=null)
            pendingResult.finish();
        super.onPostExecute(aVoid);
    }
}
