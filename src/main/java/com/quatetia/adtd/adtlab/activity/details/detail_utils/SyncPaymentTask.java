/*
 * Applies a payment sync message to stored details. The body starts with an admin flag and a
 * payment mode, followed by id and cash pairs. The detail for each pair is loaded and run through
 * PaymentHelper, and all results are written in one updateDetails call. Built with a
 * PendingResult, onPostExecute refreshes the application and finishes the broadcast.
 */
package com.quatetia.adtd.adtlab.activity.details.detail_utils;

import android.content.BroadcastReceiver;
import android.os.AsyncTask;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;

import java.util.ArrayList;

public class SyncPaymentTask extends AsyncTask<Void, Void, Void> {
    private String messageBody;
    private BroadcastReceiver.PendingResult pendingResult;
    /**
     * Holds the paid details from the last doInBackground run. It is package-private, so code in
     * this package can read it after the task runs.
     */
    ArrayList<Detail> details;
    public static final String TAG = "SyncPaymentTask";


    public SyncPaymentTask(BroadcastReceiver.PendingResult pendingResult, String messageBody) {
        this.messageBody = messageBody;
        this.pendingResult = pendingResult;
    }

    public SyncPaymentTask(String messageBody) {
        this.messageBody = messageBody;
        Log.d(TAG, "SyncPaymentTask");
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Log.d(TAG, "SyncPaymentTask messageBody =" + messageBody);

        String[] partsMessage = messageBody.split(";");
        // A first part of "0" means admin; any other value means not admin.
        boolean isAdmin = partsMessage[0].equals("0");
        int modePayment = Integer.valueOf(partsMessage[1]);

        DetailsDataSource dataSource = DetailsDataSource.getInstance();
        // The pair count is (parts - 2) / 2, so an unpaired trailing part is dropped. Example:
        // "0;1;12;100;15;50" has 6 parts and 2 pairs: admin, mode 1, id 12 paid 100 and id 15 paid
        // 50.
        String[] idArray = new String[(partsMessage.length - 2) / 2];
        double[] cashArray = new double[(partsMessage.length - 2) / 2];
        for (int i = 0; i < (partsMessage.length - 2) / 2; i++) {
            idArray[i] = partsMessage[i * 2 + 2];
            cashArray[i] = Double.valueOf(partsMessage[i * 2 + 3]);
        }

        details = new ArrayList<>(idArray.length);
        PaymentHelper helper = new PaymentHelper();
        for (int i = 0; i < idArray.length; i++) {
            Detail detail = dataSource.getDetailById(idArray[i]);
            double cash = cashArray[i];
            details.add(helper.paymentDetail(isAdmin, detail, cash, modePayment));
        }

        // Unlike PaymentTask, every detail goes to the main data source, whatever its type.
        dataSource.updateDetails(details);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (pendingResult != null) {
            ADTD_Application.update();
            pendingResult.finish();//for sync task
        }
    }
}
