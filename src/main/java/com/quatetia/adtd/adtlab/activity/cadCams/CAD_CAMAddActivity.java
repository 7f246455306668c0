/*
 * Runs the screen for creating a new CAD_CAM record. The fragment hands over a filled-in record
 * through onCadCamCreated. A background task then stores it, queues a sync message when nearby or
 * SMS sync is on, and closes the activity. The toolbar search button forwards to the fragment, so
 * the fragment field must be set before any click. onCreate sets it by adding a new fragment on a
 * first start, or by looking up the one the fragment manager restored after recreation.
 */
package com.quatetia.adtd.adtlab.activity.cadCams;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.cadCams.fragment.CAD_CAMAddFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CAD_CAMsDataSource;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.GSMSyncSender;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;
import com.quatetia.adtd.adtlab.appCore.models.NeedSyncElement;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator;

public class CAD_CAMAddActivity extends ADTD_Activity
        implements CAD_CAMAddFragment.OnCadCamAddListener {
    /**
     * Assigned on both branches of onCreate. The search click handler dereferences it, so it must
     * not be left null.
     */
    CAD_CAMAddFragment cad_camAddFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_cad_cam_add_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.v2_cad_cam_add_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ImageButton search = (ImageButton) this.findViewById(R.id.imageButton_search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cad_camAddFragment.searchCadCam();
            }
        });

        // A null bundle means a first start. Otherwise the fragment manager has already re-added
        // the earlier fragment, and adding another would put two in the container, so the existing
        // one is fetched by container id instead.
        if (savedInstanceState == null) {
            cad_camAddFragment = new CAD_CAMAddFragment();

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.v2_cad_cam_add_fragment_container, cad_camAddFragment)
                    .commit();
        } else {
            cad_camAddFragment = (CAD_CAMAddFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.v2_cad_cam_add_fragment_container);
        }
    }

    @Override
    public void onCadCamCreated(CAD_CAM cadCam) {
        // The database write and the sync work run off the main thread, and the activity closes
        // only when that task finishes.
        new AddNewCadCam(cadCam).execute();
    }

    /**
     * Carries the fragment's record into the background task and returns the stored copy.
     */
    private class AddNewCadCam extends AsyncTask<Void, Void, CAD_CAM> {
        private CAD_CAM cadCam;

        AddNewCadCam(CAD_CAM cadCam) {
            this.cadCam = cadCam;
        }

        @Override
        protected CAD_CAM doInBackground(Void... params) {
            CAD_CAMsDataSource cad_caMsDataSource = CAD_CAMsDataSource.getInstance();
            // The returned record, not the one passed in, is what the sync message and _id below
            // are built from.
            CAD_CAM newCadCam = cad_caMsDataSource.createCAD_CAM(cadCam);

            // sync
            boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
            boolean isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());
            // Sync is queued if either channel is on. When both are on, the broadcast branch runs
            // and no SMS is sent here.
            if (isWifiSyncEnabled || isSMSSyncCreateEnabled) {
                String cadCamStr = SyncMessageGenerator.getCadCamMessage(newCadCam);

                // The element is built whenever sync is on, but only the SMS branch below uses the
                // returned value.
                NeedSyncElement syncElement =
                        SyncHelper.addNeedSyncElement(
                                ConstantsValues.TYPE_SYNC_CAD_CAM,
                                ConstantsValues.MODE_SYNC_CREATE,
                                Integer.valueOf(newCadCam._id),
                                cadCamStr);

                if (isWifiSyncEnabled) {
                    Intent syncIntent =
                            new Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION");
                    syncIntent.putExtra
                            ("nsd_service_action",
                                    ConstantsValues.NEED_SYNC);
                    ADTD_Application.getContext().sendBroadcast(syncIntent);
                } else {
                    // Reached only when nearby sync is off and SMS sync is on.
                    new GSMSyncSender(syncElement).sendSyncSMS(false);
                }
            }

            return newCadCam;
        }

        @Override
        protected void onPostExecute(CAD_CAM cadCam) {
            super.onPostExecute(cadCam);
            try {
                // Closes the screen whether or not sync was queued. A NullPointerException here is
                // only printed.
                CAD_CAMAddActivity.this.finish();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
