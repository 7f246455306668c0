/*
 * Stores a rise element from an SMS body id;name;typeCriteria;elementCriteria;percent, where each
 * criterion field is a comma-separated list of ids. The background step loads the element by id
 * and sets needSync to 0 only for a new element. It then fills the received fields, turns both
 * lists into JSON text and saves with replace before onPostExecute finishes the broadcast's
 * pending result.
 */
package com.quatetia.adtd.adtlab.appCore.receivers.sms.model.elements;

import android.content.BroadcastReceiver;
import android.os.AsyncTask;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;

public class RiseElementSync extends AsyncTask<Void, Void, Void> {
  public static final String TAG = "TypeProsthesisSync";

  private BroadcastReceiver.PendingResult pendingResult;
  private String smsBody;
  private String[] partsSMS;
  private RiseElement riseElement;

  public RiseElementSync(BroadcastReceiver.PendingResult pendingResult, String smsBody) {
    this.pendingResult = pendingResult;
    this.smsBody = smsBody;
  }

  @Override
  protected Void doInBackground(Void... params) {
    Log.d(TAG, "doInBackground");

    partsSMS = smsBody.split(";");

    RiseElementsDataSource riseElementsDataSource = RiseElementsDataSource.getInstance();
    riseElement = riseElementsDataSource.getRiseElementById(partsSMS[0]);

    if (riseElement._id == null)
      fillDefaultParams();
    fillReceivedParams();

    riseElementsDataSource.replace(riseElement);

    return null;
  }

  @Override
  protected void onPostExecute(final Void v) {
    super.onPostExecute(v);

    pendingResult.finish();
  }

  private void fillReceivedParams() {
    riseElement._id = partsSMS[0];
    riseElement.name = partsSMS[1];
    // An empty criterion can sit between non-empty fields, e.g. "4;Gold;;2;10", but a trailing
    // empty field would be dropped by split.
    riseElement.criterion_typeProsthesis = getCriterionTypeProsthesis(partsSMS[2]);
    riseElement.criterion_elementProsthesis = getCriterionElementProsthesis(partsSMS[3]);
    riseElement.percent = Integer.valueOf(partsSMS[4]);
  }
  private void fillDefaultParams() {
    riseElement.needSync = 0;
  }

  /**
   * Builds the criterion as JSON text, e.g. "3,5" becomes {"data": "typesProsthesisSelected",
   * "typesProsthesis": [{"typeProsthesis": "3"}, {"typeProsthesis": "5"}]} with newlines between
   * entries; ids go in as plain strings.
   */
  private String getCriterionTypeProsthesis(String criterion) {
    String[] partsCriterion = criterion.isEmpty() ? new String[0] : criterion.split(",");

    String result = "{" + "\n" +
        "\"data\": \"" + "typesProsthesisSelected" + "\",\n" +
        "\"typesProsthesis\": [";

    String tempParam = "";
    boolean isEmpty = true;
    for (int index = 0; index < partsCriterion.length; index++) {
      isEmpty = false;
      if (!tempParam.equals(""))
        tempParam += ", ";
      tempParam += "\n{\"typeProsthesis\": " + "\"" + partsCriterion[index] + "\"}";
    }
    result += tempParam;
    result += "]}";

    // No ids, whether from an empty field or from commas only such as ",", leave isEmpty true and
    // return "" instead of an object with an empty array.
    if (isEmpty)
      result = "";

    return result;
  }
  /**
   * Same construction as the type criterion, keyed on elementsProsthesisSelected and
   * elementProsthesis.
   */
  private String getCriterionElementProsthesis(String criterion) {
    String[] partsCriterion = criterion.isEmpty() ? new String[0] : criterion.split(",");

    String result = "{" + "\n" +
        "\"data\": \"" + "elementsProsthesisSelected" + "\",\n" +
        "\"elementsProsthesis\": [";

    String tempParam = "";
    boolean isEmpty = true;
    for (int index = 0; index < partsCriterion.length; index++) {
      isEmpty = false;
      if (!tempParam.equals(""))
        tempParam += ", ";
      tempParam += "\n{\"elementProsthesis\": " + "\"" + partsCriterion[index] + "\"}";
    }
    result += tempParam;
    result += "]}";

    if (isEmpty)
      result = "";

    return result;
  }
}
