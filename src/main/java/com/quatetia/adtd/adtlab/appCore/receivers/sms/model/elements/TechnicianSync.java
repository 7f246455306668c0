/*
 * Creates or updates a technician from an SMS body id;soname;name;phone;email;password on a
 * background thread, saves it with replace, and finishes the broadcast's pending result in
 * onPostExecute. A lookup result without an id is treated as new. It receives blank profile
 * fields, zero counters and credit, no admin right, and both sync flags set before the received
 * fields overwrite it.
 */
package com.quatetia.adtd.adtlab.appCore.receivers.sms.model.elements;

import android.content.BroadcastReceiver;
import android.os.AsyncTask;

import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

public class TechnicianSync extends AsyncTask<Void, Void, Void> {
  public static final String TAG = "TechnicianSync";

  private BroadcastReceiver.PendingResult pendingResult;
  private String smsBody;
  private String[] partsSMS;
  private Technician technician;

  public TechnicianSync(BroadcastReceiver.PendingResult pendingResult, String smsBody) {
    this.pendingResult = pendingResult;
    this.smsBody = smsBody;
  }

  @Override
  protected Void doInBackground(Void... params) {
    Log.d(TAG, "doInBackground");

    partsSMS = smsBody.split(";");

    TechniciansDataSource techniciansDataSource = TechniciansDataSource.getInstance();
    // The first field is the lookup key, so the id decides whether an existing technician is
    // updated or a new one is built.
    technician = techniciansDataSource.getTechnicianById(partsSMS[0]);

    if (technician._id == null)
      fillDefaultParams();
    fillReceivedParams();

    techniciansDataSource.replace(technician);

    return null;
  }

  @Override
  protected void onPostExecute(final Void v) {
    super.onPostExecute(v);

    pendingResult.finish();
  }

  private void fillReceivedParams() {
    String[] partsSMS = smsBody.split(";");

    technician._id = partsSMS[0];
    technician.soname = partsSMS[1];
    technician.name = partsSMS[2];
    technician.phone = partsSMS[3];
    technician.email = partsSMS[4];
    // The sixth field is required; a body with only five fields throws
    // ArrayIndexOutOfBoundsException here.
    technician.password = partsSMS[5];
    technician.avatar = "avatar" + partsSMS[0] + ".png";

    technician.visible = 1;
  }

  private void fillDefaultParams() {
    technician.patronymic = "";
    technician.address = "";
    technician.inform = "";
    technician.tackField = "";
    technician.activeOrdersCount = 0;
    technician.techniciansCredit = 0.0;
    technician.isAdmin = 0;

    technician.needSync = 1;
    technician.needSyncG = 1;
  }
}
