/*
 * Applies an edit to a detail received by SMS: the body is parsed into a Detail and merged into
 * the details store. An unknown id is inserted. For an existing one, the local fullPayment and
 * isSended values are kept, and the record is flagged for sync when the incoming values differ. It
 * is then replaced, its alarm rescheduled and the app refreshed. The broadcast's pending result is
 * finished in onPostExecute, after the background work.
 */
package com.quatetia.adtd.adtlab.appCore.receivers.sms.model.edit;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.receivers.sms.model.ParserSMSToDetail;
import com.quatetia.adtd.adtlab.appCore.receivers.sms.model.SyncSMSTask;
import com.quatetia.adtd.adtlab.appCore.utils.AlarmHelper;

public class EditDetailSMSTask extends SyncSMSTask {
    public static final String TAG = "PaymentConfirmTask";
    /**
     * Kept here because the base class's field is private; onPostExecute finishes it.
     */
    private BroadcastReceiver.PendingResult pendingResult;
    private String smsBody;
    private ParserSMSToDetail parserSMSToDetail;

    public EditDetailSMSTask(Context context, BroadcastReceiver.PendingResult pendingResult, String smsBody) {
        super(context, pendingResult);
        this.smsBody = smsBody;
        parserSMSToDetail = new ParserSMSToDetail(context);
        this.pendingResult = pendingResult;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Detail detail = parserSMSToDetail.parseSMSToDetail(smsBody);
        DetailsDataSource dataSource = DetailsDataSource.getInstance();

        // An unknown id comes back as an object whose _id is null, which selects the insert
        // branch.
        Detail oldDetail = dataSource.getDetailById(detail._id);

        if (oldDetail._id == null) {
            dataSource.insertDetailSync(detail, 0);
        } else {
            // Local values win: when the SMS differs, the stored value is put back and needSync
            // set to 1 so the change is synced.
            if (detail.fullPayment != oldDetail.fullPayment) {
                detail.fullPayment = oldDetail.fullPayment;
                detail.needSync = 1;
            }
            if (detail.isSended != oldDetail.isSended) {
                detail.isSended = oldDetail.isSended;
                detail.needSync = 1;
            }
            updateDetail(detail);
        }
        return null;
    }


    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        if (pendingResult != null)
            pendingResult.finish();
    }

    private void updateDetail(Detail detail) {
        DetailsDataSource dataSource = DetailsDataSource.getInstance();
        dataSource.replace(detail);

        AlarmHelper.doAlarm(detail);
        ADTD_Application.update();
    }
}
