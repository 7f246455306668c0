/*
 * Deletes one detail through DeleteDetailHelper on a background thread, then refreshes the
 * application and closes the activity that started it.
 */
package com.quatetia.adtd.adtlab.activity.details.detail_utils;

import android.os.AsyncTask;

import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.models.Detail;

import java.lang.ref.WeakReference;

public class DeleteDetailTask extends AsyncTask<Void, Void, Void> {

    /**
     * A weak reference, so the task does not keep a closed activity alive.
     */
    private WeakReference<ADTD_Activity> activityRef;
    private Detail detail;

    public DeleteDetailTask(ADTD_Activity activity, Detail detail) {
        this.activityRef = new WeakReference<>(activity);
        this.detail = detail;
    }

    @Override
    protected Void doInBackground(Void... params) {
        DeleteDetailHelper deleteDetailHelper = new DeleteDetailHelper();
        deleteDetailHelper.deleteDetail(detail);
        return null;
    }

    @Override
    protected void onPostExecute(Void voids) {
        super.onPostExecute(voids);
        try {
            ADTD_Application.update();
            // get returns null once the activity is gone. The resulting exception is caught and
            // printed, and the refresh above has already run by then.
            activityRef.get().finish();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

}
