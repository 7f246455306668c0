/*
 * Handles an SMS that confirms a locally created detail. The temporary id and the new id are taken
 * from the body, and the temporary record is moved to the new id in the main details store.
 * updateDetail stores the detail under the new id, then copies the temporary image and record
 * directories to folders named after the new id and deletes the sources. The temporary copy is
 * removed only after that. The pending result is finished whether or not the temporary detail was
 * found.
 */
package com.quatetia.adtd.adtlab.appCore.receivers.sms.model.edit;

import android.content.BroadcastReceiver;
import android.os.AsyncTask;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.service.managers.FileManager;
import com.quatetia.adtd.adtlab.appCore.utils.AlarmHelper;
import com.quatetia.adtd.adtlab.appCore.utils.CopyFilesHelper;

import java.io.File;
import java.io.IOException;

public class EditDetailConfirmTask extends AsyncTask<Void, Void, Void> {
    public static final String TAG = "PaymentConfirmTask";
    private BroadcastReceiver.PendingResult pendingResult;
    private String smsBody;

    public EditDetailConfirmTask(BroadcastReceiver.PendingResult pendingResult, String smsBody) {
        this.pendingResult = pendingResult;
        this.smsBody = smsBody;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Ids are separated by semicolons: 15;42 gives temporary id 15 and new id 42. A body with
        // no semicolon throws ArrayIndexOutOfBoundsException at partsSMS[1].
        String[] partsSMS = smsBody.split(";");
        String tempDetailId = partsSMS[0];
        String newDetailId  = partsSMS[1];
        TempDetailsForConfirmingDataSource tempDataSource = TempDetailsForConfirmingDataSource.getInstance();
        Detail tempDetail = tempDataSource.getDetailById(tempDetailId);
        Log.d(TAG, "tempDetail = " + tempDetail.toString());
        // A missing temporary detail shows up as a null _id, not a null object; in that case
        // nothing is moved or deleted.
        if (tempDetail._id != null) {
            DetailsDataSource dataSource = DetailsDataSource.getInstance();
            tempDetail._id = newDetailId;
            Log.d(TAG, "DetailId = " + newDetailId);
            updateDetail(dataSource, tempDetail, tempDetailId);

            new AlarmHelper().doAlarm(tempDetail);
            // Deleted only after the detail has been stored under the new id, its files moved and
            // its alarm set.
            tempDataSource.deleteDetail(tempDetailId);
        }
        pendingResult.finish();
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
    }

    public void updateDetail(DetailsDataSource dataSource, Detail detail, String tempDetailId) {
        CopyFilesHelper helper = new CopyFilesHelper();
        dataSource.replace(detail);
        String _id = detail._id;
        com.quatetia.adtd.adtlab.appCore.log.Log.d("my_logs", "id=" + _id);
        // If either id contains a path separator, the file move is skipped, so neither id can add
        // a directory level to the paths built below. The detail is still stored and the app
        // refreshed.
        if (!isSingleNameComponent(_id) || !isSingleNameComponent(tempDetailId)) {
            ADTD_Application.update();
            return;
        }
        // For ids 15 and 42, this copies temp_orders/order15 to order42 and
        // temp_orders_records/order_record15 to order_record42 under FileManager's files
        // directory.
        File sourceImgDir = new File(FileManager.FILES_DIRECTORY("temp_orders" + File.separator + "order" + tempDetailId));
        File targetImgDir = new File(FileManager.FILES_DIRECTORY("order" + _id));
        File sourceRecordDir = new File(FileManager.FILES_DIRECTORY("temp_orders_records" + File.separator + "order_record" + tempDetailId));
        File targetRecordDir = new File(FileManager.FILES_DIRECTORY("order_record" + _id));
        try {
            helper.copyDirectory(sourceImgDir, targetImgDir);
            helper.copyDirectory(sourceRecordDir, targetRecordDir);

            CopyFilesHelper.deleteRecursive(sourceImgDir);
            CopyFilesHelper.deleteRecursive(sourceRecordDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ADTD_Application.update();
    }

    /**
     * A null id counts as a single name component and passes the check.
     */
    private static boolean isSingleNameComponent(String id) {
        return id == null || (id.indexOf('/') < 0 && id.indexOf(File.separatorChar) < 0);
    }
}
