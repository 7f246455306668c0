/*
 * Updates one CAD/CAM record from a semicolon-separated SMS body on a background thread, then
 * finishes the broadcast's pending result in onPostExecute. doInBackground looks the record up by
 * the first field, fills defaults only when the lookup returns no id, overwrites the received
 * fields, and writes the record back with insert.
 */
package com.quatetia.adtd.adtlab.appCore.receivers.sms.model.elements;

import android.content.BroadcastReceiver;
import android.os.AsyncTask;

import com.quatetia.adtd.adtlab.appCore.database.datasource.CAD_CAMsDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;

public class CadCamSync extends AsyncTask<Void, Void, Void> {
  public static final String TAG = "CadCamSync";

  private BroadcastReceiver.PendingResult pendingResult;
  private String smsBody;
  private String[] partsSMS;
  private CAD_CAM cadCam;

  public CadCamSync(BroadcastReceiver.PendingResult pendingResult, String smsBody) {
    this.pendingResult = pendingResult;
    this.smsBody = smsBody;
  }

  @Override
  protected Void doInBackground(Void... params) {
    Log.d(TAG, "doInBackground");

    partsSMS = smsBody.split(";");

    CAD_CAMsDataSource cadCaMsDataSource = CAD_CAMsDataSource.getInstance();
    cadCam = cadCaMsDataSource.getCAD_CAMById(partsSMS[0]);

    if (cadCam._id == null) // if CAD_CAM is not in databases
      fillDefaultParams();
    fillReceivedParams();

    cadCaMsDataSource.insert(cadCam);

    return null;
  }

  @Override
  protected void onPostExecute(final Void v) {
    super.onPostExecute(v);

    pendingResult.finish();
  }

  private void fillReceivedParams() {
    cadCam._id = partsSMS[0];
    cadCam.name = partsSMS[1];
    cadCam.phone = partsSMS[2];
    cadCam.email = partsSMS[3];
    cadCam.isDefault = Integer.valueOf(partsSMS[4]);

    cadCam.visible = 1;
  }

  private void fillDefaultParams() {
    cadCam.address = "";
    cadCam.inform = "";

    cadCam.needSync = 0;
  }
}
