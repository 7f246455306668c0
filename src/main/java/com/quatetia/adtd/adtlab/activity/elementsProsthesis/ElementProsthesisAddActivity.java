/*
 * Hosts the form fragment for a new element prosthesis and stores whatever element that fragment
 * reports through onElementProsthesisCreated. A background task saves the element through
 * ElementsProsthesisDataSource. If nearby or SMS sync is enabled, the task then queues a sync
 * record for the saved element and either broadcasts a sync request or sends an SMS. When the task
 * ends, the activity closes.
 */
package com.quatetia.adtd.adtlab.activity.elementsProsthesis;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.elementsProsthesis.fragment.ElementProsthesisAddFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.GSMSyncSender;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.NeedSyncElement;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator;

public class ElementProsthesisAddActivity extends ADTD_Activity implements
        ElementProsthesisAddFragment.OnElementProsthesisAddListener {
    ElementProsthesisAddFragment elementProsthesisAddFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_element_prosthesis_add_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.v2_element_prosthesis_add_activity_toolbar);
        // Setting toolbar as the ActionBar with setSupportActionBar() call
        setSupportActionBar(toolbar);
        // Hides the toolbar title text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // On recreation the fragment manager restores the fragment already in the container.
        // Adding it again here would stack a second copy, so the field is assigned only on a first
        // start.
        if (savedInstanceState == null) {
            elementProsthesisAddFragment = new ElementProsthesisAddFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.v2_element_prosthesis_add_fragment_container, elementProsthesisAddFragment)
                    .commit();
        }
    }

    /**
     * Receives created in
     * {@link ElementProsthesisAddFragment} element prosthesis
     * and offers it to database
     *
     * @param elementProsthesis created element prosthesis to save
     */
    @Override
    public void onElementProsthesisCreated(ElementProsthesis elementProsthesis) {
        // A new task is created for each call, because an AsyncTask instance can be executed only
        // once. The database write then runs off the UI thread.
        new AddNewElementProsthesis(elementProsthesis).execute();
    }

    /**
     * Attempts to create new element prosthesis at database
     */
    private class AddNewElementProsthesis extends AsyncTask<Void, Void, ElementProsthesis> {
        private ElementProsthesis elementProsthesis;

        AddNewElementProsthesis(ElementProsthesis elementProsthesis) {
            this.elementProsthesis = elementProsthesis;
        }

        @Override
        protected ElementProsthesis doInBackground(Void... params) {
            ElementsProsthesisDataSource elementsProsthesisDataSource = ElementsProsthesisDataSource.getInstance();
            // The sync message and record below use the returned object, not the input, so they
            // carry the _id the data source gave it.
            ElementProsthesis newElementProsthesis = elementsProsthesisDataSource.createElementProsthesis(elementProsthesis);

            boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application
                    .getContext());
            boolean isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application
                    .getContext());
            // Either flag queues a sync record, but only one channel sends it. With nearby sync
            // on, the broadcast is sent even if SMS is also on. With nearby off and SMS on, the
            // SMS is sent.
            if (isWifiSyncEnabled || isSMSSyncCreateEnabled) {
                String elementProsthesisStr = SyncMessageGenerator.getElementProsthesisMessage(newElementProsthesis);
                NeedSyncElement syncElement = SyncHelper
                        .addNeedSyncElement(ConstantsValues.TYPE_SYNC_EL_PROSTHESIS, ConstantsValues.MODE_SYNC_CREATE, Integer.valueOf(newElementProsthesis._id), elementProsthesisStr);
                if (isWifiSyncEnabled) {
                    // Requests a sync through a broadcast with this action string and the extra
                    // nsd_service_action set to NEED_SYNC. Any receiver registered for that action
                    // handles it.
                    Intent syncIntent = new Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION");
                    syncIntent.putExtra("nsd_service_action",
                            ConstantsValues.NEED_SYNC);
                    ADTD_Application.getContext().sendBroadcast(syncIntent);
                } else {
                    new GSMSyncSender(syncElement).sendSyncSMS(false);
                }
            }
            // Goes to onPostExecute, which ignores it and only closes the screen.
            return newElementProsthesis;
        }

        @Override
        protected void onPostExecute(ElementProsthesis elementProsthesis) {
            super.onPostExecute(elementProsthesis);
            try {
                // Runs on the UI thread after the save and sync steps, so the screen closes only
                // once the element is stored.
                ElementProsthesisAddActivity.this.finish();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
    }

}
