/*
 * Creates or updates a doctor from an SMS body of the form id;soname;name;phone;email on a
 * background thread. It then saves the doctor with replace, calls ADTD_Application.update and
 * finishes the broadcast's pending result on the main thread. Defaults are set only when the
 * lookup returns a doctor without an id, and the received fields are written afterwards so they
 * take precedence.
 */
package com.quatetia.adtd.adtlab.appCore.receivers.sms.model.elements;

import android.content.BroadcastReceiver;
import android.os.AsyncTask;

import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;

public class DoctorSync extends AsyncTask<Void, Void, Void> {
  public static final String TAG = "PaymentConfirmTask";

  private BroadcastReceiver.PendingResult pendingResult;
  private String smsBody;
  private String[] partsSMS;
  private Doctor doctor;

  public DoctorSync(BroadcastReceiver.PendingResult pendingResult, String smsBody) {
    this.pendingResult = pendingResult;
    this.smsBody = smsBody;
  }

  protected Void doInBackground(Void... params) {
    partsSMS = smsBody.split(";");

    DoctorsDataSource doctorsDataSource = DoctorsDataSource.getInstance();
    doctor = doctorsDataSource.getDoctorById(partsSMS[0]);

    if (doctor._id == null) // if doctor is not in databases
      fillDefaultParams();
    fillReceivedParams();

    doctorsDataSource.replace(doctor);
    ADTD_Application.update();

    return null;
  }

  @Override
  protected void onPostExecute(final Void v) {
    super.onPostExecute(v);

    pendingResult.finish();
  }

  private void fillReceivedParams() {
    // This local array shadows the field but holds the same parts, split from the same body.
    String[] partsSMS = smsBody.split(";");

    doctor._id = partsSMS[0];
    doctor.soname = partsSMS[1];
    doctor.name = partsSMS[2];
    doctor.phone = partsSMS[3];
    doctor.email = partsSMS[4];
    doctor.avatar = "avatar" + partsSMS[0] + ".png";

    doctor.visible = 1;
  }

  private void fillDefaultParams() {
    doctor.patronymic = "";
    doctor.address = "";
    doctor.inform = "";
    doctor.tackField = "";
    doctor.activeOrdersCount = 0;
    doctor.doctorsCredit = 0.0;

    // Unlike the cast and CAD/CAM tasks, a new doctor starts with both sync flags set to 1.
    doctor.needSync = 1;
    doctor.needSyncG = 1;
  }
}
