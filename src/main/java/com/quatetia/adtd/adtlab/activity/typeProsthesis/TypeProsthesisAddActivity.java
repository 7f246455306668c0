/*
 * Hosts the fragment for entering a new prosthesis type. When the fragment reports the filled-in
 * type, the activity stores it off the main thread and then closes. AddNewTypeProsthesis writes
 * the record through TypesProsthesisDataSource, and if nearby or SMS sync is enabled it queues a
 * create message and starts delivery. The activity finishes in onPostExecute, so it closes only
 * after the database write and the sync queueing have returned.
 */
package com.quatetia.adtd.adtlab.activity.typeProsthesis;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.typeProsthesis.fragment.TypeProsthesisAddFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.GSMSyncSender;
import com.quatetia.adtd.adtlab.appCore.models.NeedSyncElement;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator;

/**
 * Activity дл€ добавлени€ типа протеза
 */
public class TypeProsthesisAddActivity extends ADTD_Activity
        implements TypeProsthesisAddFragment.OnTypeProsthesisAddListener {

    TypeProsthesisAddFragment typeProsthesisAddFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_type_prosthesis_add_activity);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.v2_type_prosthesis_add_activity_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // On recreation the fragment manager restores the existing fragment, so adding one only on
        // a fresh start keeps a second copy out of the container.
        if (savedInstanceState == null) {
            typeProsthesisAddFragment = new TypeProsthesisAddFragment();

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.v2_type_prosthesis_add_fragment_container,typeProsthesisAddFragment)
                    .commit();
        }
    }

    //создаем новый тип протеза и финишируем активность
    @Override
    public void onTypeProsthesisCreated(TypeProsthesis typeProsthesis) {
        // Called by the fragment. The database and sync work runs in an AsyncTask so that it does
        // not block the main thread.
        new AddNewTypeProsthesis(typeProsthesis).execute();
    }

    private class AddNewTypeProsthesis extends AsyncTask<Void, Void, TypeProsthesis> {
        private TypeProsthesis typeProsthesis;

        AddNewTypeProsthesis(TypeProsthesis typeProsthesis) {
            this.typeProsthesis = typeProsthesis;
        }

        @Override
        protected TypeProsthesis doInBackground(Void... voids) {
            TypesProsthesisDataSource typesProsthesisDataSource = TypesProsthesisDataSource.getInstance();

            // The returned object is the one that gets serialised and whose _id is queued, so sync
            // refers to the record as the data source returned it.
            TypeProsthesis newTypeProsthesis = typesProsthesisDataSource.createTypeProsthesis(typeProsthesis);
            //формируем сообщение на синхронизацию и цепл€ем его в очередь
            boolean isWifiSyncEnabled =
                    SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
            boolean isSMSSyncCreateEnabled =
                    SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());

            // The sync element is queued whenever either sync mode is on, and delivery then uses
            // one channel. With nearby sync on, a broadcast is sent and SMS is skipped even if SMS
            // sync is also on. For example, with nearby off and SMS on, the element is queued and
            // sendSyncSMS is called at once.
            if (isWifiSyncEnabled || isSMSSyncCreateEnabled) {
                String typeProsthesisStr = SyncMessageGenerator.getTypeProsthesisMessage(newTypeProsthesis);
                NeedSyncElement syncElement = SyncHelper.addNeedSyncElement(
                        ConstantsValues.TYPE_SYNC_TYPE_PROSTHESIS, ConstantsValues.MODE_SYNC_CREATE,
                        Integer.valueOf(newTypeProsthesis._id), typeProsthesisStr);

                if (isWifiSyncEnabled) {
                    //send broadcast that we have perform sync
                    Intent syncIntent = new Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION");
                    // The action string and the nsd_service_action extra must match what the
                    // receiving side registers for; otherwise no receiver gets the broadcast.
                    syncIntent.putExtra("nsd_service_action",
                            ConstantsValues.NEED_SYNC);
                    ADTD_Application.getContext().sendBroadcast(syncIntent);
                }
                else {
                    new GSMSyncSender(syncElement).sendSyncSMS(false);
                }
            }

            return newTypeProsthesis;
        }

        @Override
        protected void onPostExecute(TypeProsthesis typeProsthesis) {
            super.onPostExecute(typeProsthesis);
            try {
                // Runs on the main thread after doInBackground, so the screen closes only once the
                // record is saved and sync has been queued.
                finish();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
