/*
 * Saves one prosthesis type received by SMS on a background thread, then finishes the broadcast's
 * pending result. doInBackground loads the type by the first field, overwrites all seven received
 * fields whether or not it was stored before, and passes the result to insert.
 */
package com.quatetia.adtd.adtlab.appCore.receivers.sms.model.elements;

import android.content.BroadcastReceiver;
import android.os.AsyncTask;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

public class TypeProsthesisSync extends AsyncTask<Void, Void, Void> {
  public static final String TAG = "TypeProsthesisSync";

  private BroadcastReceiver.PendingResult pendingResult;
  private String smsBody;
  private String[] partsSMS;
  private TypeProsthesis typeProsthesis;

  public TypeProsthesisSync(BroadcastReceiver.PendingResult pendingResult, String smsBody) {
    this.pendingResult = pendingResult;
    this.smsBody = smsBody;
  }

  @Override
  protected Void doInBackground(Void... params) {
    Log.d(TAG, "doInBackground");

    partsSMS = smsBody.split(";");

    TypesProsthesisDataSource typesProsthesisDataSource = TypesProsthesisDataSource.getInstance();
    typeProsthesis = typesProsthesisDataSource.getTypeProsthesisById(partsSMS[0]);

    fillReceivedParams();

    typesProsthesisDataSource.insert(typeProsthesis);

    return null;
  }

  @Override
  protected void onPostExecute(final Void v) {
    super.onPostExecute(v);

    pendingResult.finish();
  }

  private void fillReceivedParams() {
    typeProsthesis._id = partsSMS[0];
    typeProsthesis.name = partsSMS[1];
    // Fields run id;name;price;color;removable;needCast;needCAD_CAM, e.g.
    // "9;Crown;1200.0;3;0;1;0". The price is parsed as a double and the last four as integers, so
    // a non-numeric value throws NumberFormatException.
    typeProsthesis.price = Double.valueOf(partsSMS[2]);
    typeProsthesis.colorTypeProsthesis = Integer.valueOf(partsSMS[3]);
    typeProsthesis.removable = Integer.valueOf(partsSMS[4]);
    typeProsthesis.needCast = Integer.valueOf(partsSMS[5]);
    typeProsthesis.needCAD_CAM = Integer.valueOf(partsSMS[6]);

    typeProsthesis.needSync = 0;
  }
}
