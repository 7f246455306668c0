/*
 * Shows one CAD_CAM record passed in the launching intent and lets the user edit or delete it.
 * Editing sends the record to CAD_CAMEditActivity for a result. The returned record replaces the
 * shown one, is written to the database in the background and queued for sync, and then the screen
 * closes. Deleting removes the record in the background, queues a delete sync message, then
 * closes. Both background tasks use the same two preference flags to choose between a broadcast to
 * the nearby sync receiver and an SMS send.
 */
package com.quatetia.adtd.adtlab.activity.cadCams;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.cadCams.fragment.CAD_CAMDetailFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CAD_CAMsDataSource;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.GSMSyncSender;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;
import com.quatetia.adtd.adtlab.appCore.models.NeedSyncElement;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator;

public class CAD_CAMDetailsActivity extends ADTD_Activity
        implements CAD_CAMDetailFragment.onCADCAMDetailsListener {
    /**
     * Request code for the edit screen. onActivityResult below does not compare it, so any result
     * that carries data is handled as an edit.
     */
    private static final int CODE_CAD_CAM_EDIT = 121;
    /**
     * The record currently shown. It is replaced when an edit result comes back.
     */
    private CAD_CAM cadCam;
    private CAD_CAMDetailFragment cadCamDetailFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the fragment is built below, because it becomes the fragment's argument.
        cadCam = getIntent().getParcelableExtra("cadCam_data");
        setContentView(R.layout.v2_cad_cam_details_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.v2_cad_cam_details_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The toolbar buttons only forward to the fragment. The fragment field is assigned later
        // in this same method, before any click can arrive.
        ImageButton edit = (ImageButton) this.findViewById(R.id.imageButton_edit);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cadCamDetailFragment.editCadCam();
            }
        });
        ImageButton delete = (ImageButton) this.findViewById(R.id.imageButton_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cadCamDetailFragment.deleteCadCam();
            }
        });
        Bundle bundle = new Bundle();
        // The same key string is used when building the edit fragment's arguments in
        // CAD_CAMEditActivity.
        bundle.putParcelable("AppCore.service.managers.CAT_CAMsManagerGetCAT_CAM", cadCam);

        cadCamDetailFragment = new CAD_CAMDetailFragment();
        cadCamDetailFragment.setArguments(bundle);

        // A new fragment is built on every onCreate, including after recreation. replace, rather
        // than add, swaps out any fragment already in the container.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.v2_cadCams_details_activity_fragmentContainer, cadCamDetailFragment)
                .commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBtnEditClicked(CAD_CAM cadCam) {
        Intent intent = new Intent(this, CAD_CAMEditActivity.class);
        intent.putExtra("editedCadCam", cadCam);
        // The result comes back through onActivityResult, with the edited record under
        // "updated_CadCam".
        startActivityForResult(intent, CODE_CAD_CAM_EDIT);
    }

    @Override
    public void onBtnDeleteClicked(CAD_CAM cadCam) {
        new Deleter(cadCam).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null data, as when the edit screen is left with up or back, means nothing is updated and
        // this screen stays open.
        if (data != null) {
            CAD_CAM updated_cadCam = (CAD_CAM) data.getParcelableExtra("updated_CadCam");
            // The fragment and the field are updated at once, so the edit is shown before the
            // Updater finishes and closes the activity.
            cadCamDetailFragment.setCadCam(updated_cadCam);
            cadCam = updated_cadCam;
            new Updater(updated_cadCam).execute();
        }
    }


    @Override
    public void jobAfterGrantedCallPermission(String number) {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
            startActivity(intent);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the given record in the background, queues a delete sync message built from that
     * same record, then closes the screen.
     */
    private class Deleter extends AsyncTask<Void, Void, Void> {
        private CAD_CAM cad_cam;

        Deleter(CAD_CAM cadCam) {
            cad_cam = cadCam;
        }

        @Override
        protected Void doInBackground(Void... params) {

            CAD_CAMsDataSource cad_caMsDataSource = CAD_CAMsDataSource.getInstance();
            cad_caMsDataSource.deleteCAD_CAM(cad_cam);

            // sync
            boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
            boolean isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());
            // Same channel rule as in Updater: when both are on, the broadcast wins, and SMS is
            // sent only when nearby sync is off.
            if (isWifiSyncEnabled|| isSMSSyncCreateEnabled) {
                String cadCamStr = SyncMessageGenerator.getCadCamDeleteMessage(cad_cam);

                NeedSyncElement syncElement =

                        SyncHelper.addNeedSyncElement(
                                ConstantsValues.TYPE_SYNC_DELETE_CAD_CAM,
                                ConstantsValues.MODE_SYNC_DELETE,
                                Integer.valueOf(cad_cam._id),
                                cadCamStr);

                if (isWifiSyncEnabled) {
                    Intent syncIntent =
                            new Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION");
                    syncIntent.putExtra
                            ("nsd_service_action",
                                    ConstantsValues.NEED_SYNC);
                    ADTD_Application.getContext().sendBroadcast(syncIntent);
                } else {
                    new GSMSyncSender(syncElement).sendSyncSMS(false);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                CAD_CAMDetailsActivity.this.finish();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the edited record, then queues the returned copy for sync with the same type and
     * create mode that the add screen uses, and closes the screen.
     */
    private class Updater extends AsyncTask<Void, Void, Void> {
        private CAD_CAM cad_cam;

        Updater(CAD_CAM cadCam) {
            cad_cam = cadCam;
        }

        @Override
        protected Void doInBackground(Void... params) {
            CAD_CAMsDataSource doctorsDataSource = CAD_CAMsDataSource.getInstance();
            // The returned record supplies the _id and the message for sync. It is logged first.
            CAD_CAM newCadCam = doctorsDataSource.updateCAD_CAM(cad_cam);

            Log.e("my_logs", "newCadCam =" + newCadCam);

            // sync
            boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
            boolean isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());
            if (isWifiSyncEnabled || isSMSSyncCreateEnabled) {
                String cadCamStr = SyncMessageGenerator.getCadCamMessage(newCadCam);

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
                    new GSMSyncSender(syncElement).sendSyncSMS(false);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // Closes the details screen after the update, so the user lands back on the screen
                // that opened it.
                CAD_CAMDetailsActivity.this.finish();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
