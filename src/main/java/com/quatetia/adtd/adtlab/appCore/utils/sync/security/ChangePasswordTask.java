/*
 * Applies a password change carried in a message body of the form "technicianId;password". Off the
 * main thread, it loads the technician from TechniciansDataSource, replaces the password and saves
 * it. A task built with a broadcast PendingResult Base64-decodes the body first and finishes the
 * broadcast in onPostExecute; the plain-text constructor skips both.
 */
package com.quatetia.adtd.adtlab.appCore.utils.sync.security;

import android.content.BroadcastReceiver;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

public class ChangePasswordTask extends AsyncTask<Void, Void, Void> {
    public static final String TAG = "PaymentSMSTask";

    /**
     * This is null for the plain-text constructor, and whether it is null decides if the body is
     * decoded.
     */
    private BroadcastReceiver.PendingResult pendingResult;
    private String smsBody;

    private String technicianId;
    private String password;

    public ChangePasswordTask(BroadcastReceiver.PendingResult pendingResult, String smsBody){
        this.pendingResult = pendingResult;
        this.smsBody = smsBody;
        Log.d(TAG, "ChangePasswordTask");
    }

    public ChangePasswordTask(String smsBody){
        this.smsBody = smsBody;
        Log.d(TAG, "ChangePasswordTask");
    }

    @Override
    protected Void doInBackground(Void... nothing) {
        // Parsing fills technicianId and password before the lookup, and the id must name a stored
        // technician.
        parseMessage();
        TechniciansDataSource techniciansDataSource = TechniciansDataSource.getInstance();
        Technician technician = techniciansDataSource.getTechnicianById(technicianId);
        technician.password = password;
        techniciansDataSource.updateTechnician(technician);

        return null;
    }
    @Override
    protected void onPostExecute(Void nothing) {
        super.onPostExecute(nothing);
        // The broadcast is released only after the database update, so the receiver's asynchronous
        // work covers it.
        if(pendingResult!=null){
            pendingResult.finish();
        }
    }

    private void parseMessage() {
        // The body carries the password, so only its length is logged
        if (pendingResult!=null){
            Log.d(TAG, "smsBody length " + (smsBody != null ? smsBody.length() : 0));
            smsBody = decode(smsBody);
        }

        // At least two parts are needed: the first is the id and the second the new password, and
        // further parts are ignored.
        String[] partsMessage = smsBody.split(";");
        technicianId = partsMessage[0];
        Log.d(TAG, "Technician ID ="+technicianId);
        password = partsMessage[1];

    }
    private String decode(String smsBodyEncode){
        // Uses Base64.DEFAULT, and the bytes become text with the platform default charset.
        byte[] data = Base64.decode(smsBodyEncode, Base64.DEFAULT);
        return new String(data);
    }
}
