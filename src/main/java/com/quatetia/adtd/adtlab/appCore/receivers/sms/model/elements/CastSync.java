/*
 * Applies a cast record carried in an SMS body. The background step splits the body on semicolons,
 * loads the cast by its id, seeds blank defaults when no stored row was found, copies the received
 * fields over, saves with replace and calls ADTD_Application.update. onPostExecute then finishes
 * the broadcast's pending result on the main thread.
 */
package com.quatetia.adtd.adtlab.appCore.receivers.sms.model.elements;

import android.content.BroadcastReceiver;
import android.os.AsyncTask;

import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CastsDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Cast;

public class CastSync extends AsyncTask<Void, Void, Void> {
  public static final String TAG = "PaymentConfirmTask";

  private BroadcastReceiver.PendingResult pendingResult;
  private String smsBody;
  private String[] partsSMS;
  private Cast cast;

  public CastSync(BroadcastReceiver.PendingResult pendingResult, String smsBody) {
    this.pendingResult = pendingResult;
    this.smsBody = smsBody;
  }

  protected Void doInBackground(Void... params) {
    partsSMS = smsBody.split(";");

    CastsDataSource castsDataSource = CastsDataSource.getInstance();
    cast = castsDataSource.getCastById(partsSMS[0]);

    Log.d(TAG, "doInBackground cast = " + cast);
    if (cast._id == null) // if cast is not in databases
      fillDefaultParams();
    // Runs after the defaults so received values always win, while a stored cast keeps its own
    // patronymic, address, inform and needSync.
    fillReceivedParams();

    castsDataSource.replace(cast);
    ADTD_Application.update();

    return null;
  }

  @Override
  protected void onPostExecute(final Void v) {
    super.onPostExecute(v);

    pendingResult.finish();
  }

  private void fillReceivedParams() {
    cast._id = partsSMS[0];
    cast.soname = partsSMS[1];
    cast.name = partsSMS[2];
    cast.phone = partsSMS[3];
    cast.email = partsSMS[4];
    cast.isDefault = Integer.valueOf(partsSMS[5]);
    // The file name is derived from the id, so id "12" gives "avatar12.png".
    cast.avatar = "avatar" + partsSMS[0] + ".png";

    cast.visible = 1;
  }

  private void fillDefaultParams() {
    cast.patronymic = "";
    cast.address = "";
    cast.inform = "";

    cast.needSync = 0;
  }
}
