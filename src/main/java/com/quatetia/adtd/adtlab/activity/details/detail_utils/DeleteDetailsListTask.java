/*
 * Deletes one detail through DeleteDetailHelper on a background thread, with no follow-up on the
 * main thread, unlike DeleteDetailTask, which also refreshes and closes an activity.
 */
package com.quatetia.adtd.adtlab.activity.details.detail_utils;

import android.os.AsyncTask;

import com.quatetia.adtd.adtlab.appCore.models.Detail;

public class DeleteDetailsListTask extends AsyncTask<Void, Void, Void> {


    private Detail detail;

    public DeleteDetailsListTask(Detail detail) {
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
    }

}
