/*
 * Shows one technician, received as the technician_data extra, through TechnicianDetailFragment
 * and carries out the actions the fragment reports. The toolbar edit and delete buttons call into
 * the fragment, and the listener methods here respond. Edit opens TechnicianEditActivity for a
 * result, while the works and prices actions open other screens. An edit result is shown in the
 * fragment and saved by Updater, and a delete is done by Deleter. Both run on a background thread,
 * queue a sync record, signal Nearby or send an SMS, and then close this activity.
 */
package com.quatetia.adtd.adtlab.activity.technicians;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.DetailsByTechnicianListActivity;
import com.quatetia.adtd.adtlab.activity.prices.PricesSelectCategoryActivity;
import com.quatetia.adtd.adtlab.activity.technicians.fragment.TechnicianDetailFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.GSMSyncSender;
import com.quatetia.adtd.adtlab.appCore.models.NeedSyncElement;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator;

public class TechnicianDetailActivity extends ADTD_Activity implements TechnicianDetailFragment.onTechnicianDetailsListener {
    // Activity KEY
    private static final int CODE_TECHNICIAN_EDIT = 121;

    // General Data
    private Technician technician;

    // fragments
    private TechnicianDetailFragment technicianDetailFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_technician_detail);

        //  get Technician
        technician = getIntent().getParcelableExtra("technician_data");

        // find and init Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.technician_details_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Edit button
        ImageButton edit = (ImageButton) findViewById(R.id.imageButton_edit);
        // Delegates to the fragment rather than acting here.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // send fragment edit method
                technicianDetailFragment.editTechnician();
            }
        });

        // Delete button
        ImageButton delete = (ImageButton) findViewById(R.id.imageButton_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // send fragment delete method
                technicianDetailFragment.deleteTechnician();
            }
        });

        // init Technician Details Fragment
        Bundle bundle = new Bundle();
        // If the technician_data extra is missing, technician is null and the fragment receives
        // null under this key.
        bundle.putParcelable("AppCore.service.managers.TechniciansManagerGetTechnician", technician);
        technicianDetailFragment = new TechnicianDetailFragment();
        technicianDetailFragment.setArguments(bundle);

        // Uses replace rather than add, so after recreation the restored fragment is swapped for
        // this new one with fresh arguments instead of being stacked.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.technician_details_activity_fragmentContainer, technicianDetailFragment)
                .commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBtnEditClicked(Technician technician) {
        Intent intent = new Intent(this, TechnicianEditActivity.class);
        intent.putExtra("editedTechnician", technician);
        // The edit screen's result is read in onActivityResult under the updated_Technician key.
        startActivityForResult(intent, CODE_TECHNICIAN_EDIT);
    }

    /**
     * The delete and its sync run in Deleter, and the activity closes when it finishes.
     */
    @Override
    public void onBtnDeleteClicked(Technician technician) {
        // delete technician
        new Deleter(technician).execute();
    }

    @Override
    public void onBtnTechnicianWorksClicked(Technician technician) {
        Intent intent = new Intent(this, DetailsByTechnicianListActivity.class);
        intent.putExtra("selectedTechnician", technician);
        startActivity(intent);
    }

    @Override
    public void onBtnEditTechniciansPricesClicked(Technician technician) {
        Intent intent = new Intent(this, PricesSelectCategoryActivity.class);
        intent.putExtra("price_for", technician);
        // type_price tells the prices screen these are this technician's prices, with the
        // technician itself passed under price_for.
        intent.putExtra("type_price", ConstantsValues.TYPE_PRISE_TECHNICIAN);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any returned Intent, whatever the request or result code, is taken as an edit result; a
        // return without data leaves the screen unchanged.
        if (data != null) {
            Technician updatedTechnician = data.getParcelableExtra("updated_Technician");
            technicianDetailFragment.setTechnician(updatedTechnician);
            technician = updatedTechnician;

            // Updater finishes the activity afterwards, so saving an edit also leaves this screen.
            new Updater(updatedTechnician).execute();
        }
    }

    @Override
    public void jobAfterGrantedCallPermission(String number) {
        try {
            // ACTION_CALL dials at once and needs the call permission; a SecurityException is only
            // logged.
            Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
            startActivity(intentCall);
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
    }

    // delete technician from DB
    private class Deleter extends AsyncTask<Void, Void, Void> {

        private Technician technician;

        Deleter(Technician technicianForDelete) {
            this.technician = technicianForDelete;
        }

        @Override
        protected Void doInBackground(Void... params) {
            TechniciansDataSource techniciansDataSource = TechniciansDataSource.getInstance();
            // The delete runs first; the sync message below is built from the passed-in object,
            // since its row is gone.
            techniciansDataSource.deleteTechnician(this.technician);

            boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
            boolean isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());

            // Same channel rule as on create: a record is queued if either channel is on, Nearby
            // is preferred, and SMS is used only when Nearby is off.
            if (isWifiSyncEnabled || isSMSSyncCreateEnabled) {

                final String technicianStr = SyncMessageGenerator.getTechnicianDeleteMessage(technician);
                // Delete uses its own sync type and mode, with the id taken from the passed-in
                // technician.
                final NeedSyncElement syncElement = SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_DELETE_TECHNICIAN, ConstantsValues.MODE_SYNC_DELETE, Integer.valueOf(technician._id), technicianStr);

                if (isWifiSyncEnabled) {
                    // sync via Nearby
                    Intent nearbyServiceIntent = new Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION");
                    nearbyServiceIntent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC);
                    ADTD_Application.getContext().sendBroadcast(nearbyServiceIntent);
                } else {
                    // sync via GSM
                    new GSMSyncSender(syncElement).sendSyncSMS(false);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                // The activity closes after deletion because the technician it showed no longer
                // exists.
                finish();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }
    }

    // update technician in DB
    private class Updater extends AsyncTask<Void, Void, Void> {

        private Technician technician;

        Updater(Technician technicianForUpdate) {
            this.technician = technicianForUpdate;
        }

        @Override
        protected Void doInBackground(Void... params) {

            TechniciansDataSource techniciansDataSource = TechniciansDataSource.getInstance();
            // The object returned by updateTechnician, not the input, supplies the sync message
            // and the id.
            final Technician receivedTechnician = techniciansDataSource.updateTechnician(this.technician);

            boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
            boolean isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());

            if (isWifiSyncEnabled || isSMSSyncCreateEnabled) {

                final String technicianStr = SyncMessageGenerator.getTechnicianMessage(receivedTechnician);
                // Same sync type as on create but edit mode, with the id of the updated row.
                final NeedSyncElement syncElement = SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_TECHNICIAN, ConstantsValues.MODE_SYNC_EDIT, Integer.valueOf(receivedTechnician._id), technicianStr);

                if (isWifiSyncEnabled) {
                    // sync via Nearby
                    Intent nearbyServiceIntent = new Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION");
                    nearbyServiceIntent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC);
                    ADTD_Application.getContext().sendBroadcast(nearbyServiceIntent);
                } else {
                    // sync via GSM
                    new GSMSyncSender(syncElement).sendSyncSMS(false);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                // Closing after an update returns to the previous screen instead of showing the
                // edited details.
                finish();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }
    }
}
