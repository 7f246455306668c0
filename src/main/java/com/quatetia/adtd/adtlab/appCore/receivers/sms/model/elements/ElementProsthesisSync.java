/*
 * Writes one prosthesis element received by SMS as id;name;price into the local store on a
 * background thread, then finishes the broadcast's pending result. There is no default branch:
 * whatever getElementProsthesisById returns is overwritten with the three received fields and
 * saved with replace.
 */
package com.quatetia.adtd.adtlab.appCore.receivers.sms.model.elements;

import android.content.BroadcastReceiver;
import android.os.AsyncTask;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;

public class ElementProsthesisSync extends AsyncTask<Void, Void, Void> {
  public static final String TAG = "ElementProsthesisSync";

  private BroadcastReceiver.PendingResult pendingResult;
  private String smsBody;
  private String[] partsSMS;
  private ElementProsthesis elementProsthesis;

  public ElementProsthesisSync(BroadcastReceiver.PendingResult pendingResult, String smsBody) {
    this.pendingResult = pendingResult;
    this.smsBody = smsBody;
  }

  @Override
  protected Void doInBackground(Void... params) {
    Log.d(TAG, "doInBackground");

    partsSMS = smsBody.split(";");

    ElementsProsthesisDataSource elementsProsthesisDataSource = ElementsProsthesisDataSource.getInstance();
    elementProsthesis = elementsProsthesisDataSource.getElementProsthesisById(partsSMS[0]);

    fillReceivedParams();

    elementsProsthesisDataSource.replace(elementProsthesis);

    return null;
  }

  @Override
  protected void onPostExecute(final Void v) {
    super.onPostExecute(v);

    pendingResult.finish();
  }

  private void fillReceivedParams() {
    elementProsthesis._id = partsSMS[0];
    elementProsthesis.name = partsSMS[1];
    // Double.valueOf accepts "1500" or "1500.5" but throws NumberFormatException on a blank or
    // non-numeric price, which stops the task before replace.
    elementProsthesis.price = Double.valueOf(partsSMS[2]);

    // Set for every record, new or stored, since no _id check precedes this method.
    elementProsthesis.needSync = 0;
  }
}
