/*
 * Shows one Cast, taken from the "cast_data" intent extra, inside a CastDetailFragment, and
 * carries out its edit and delete actions. The toolbar buttons call into the fragment, and the
 * fragment's interface methods onBtnEditClicked and onBtnDeleteClicked are handled here. Edit
 * opens CastEditActivity for a result: the returned cast is shown, then Updater saves it and the
 * activity closes. Delete runs Deleter, which also closes the activity. Both tasks write to
 * CastsDataSource on a background thread. If nearby or SMS sync is enabled, they record a
 * NeedSyncElement and then either broadcast a sync request, which takes precedence, or send that
 * element by SMS. jobAfterGrantedCallPermission starts a call to the given number.
 */
package com.quatetia.adtd.adtlab.activity.casts;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.casts.fragment.CastDetailFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CastsDataSource;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.GSMSyncSender;
import com.quatetia.adtd.adtlab.appCore.models.Cast;
import com.quatetia.adtd.adtlab.appCore.models.NeedSyncElement;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator;

/**
 *  Class to show and implement details of one of the casts.
 *  Additional CastDetailsFragment hosted to show detailed view of single cast
 */
public class CastDetailsActivity extends ADTD_Activity implements CastDetailFragment.onCastDetailsListener {

    private CastDetailFragment castDetailFragment;
    private Cast cast;

    /**
     * onActivityResult handles any result with non-null data the same way, without comparing
     * requestCode to this value.
     */
    private static final int CODE_CAST_EDIT = 121;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //gets cast data from previous activity
        cast = getIntent().getParcelableExtra("cast_data");
        //setting main view
        setContentView(R.layout.v2_cast_details_activity);

        Toolbar toolbar = findViewById(R.id.v2_cast_details_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //setting listeners to toolbar buttons
        ImageButton edit = findViewById(R.id.imageButton_edit);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // castDetailFragment is assigned further down in onCreate, before any click can
                // arrive, so both toolbar listeners can use it.
                castDetailFragment.editCast();
            }
        });
        ImageButton delete = findViewById(R.id.imageButton_delete);
        delete.setOnClickListener(v -> castDetailFragment.deleteCast());

        //passing cast to the hosting fragment
        final Bundle extras = new Bundle();
        // The cast reaches the fragment under this argument key, separate from the intent's
        // "cast_data" extra.
        extras.putParcelable("AppCore.service.managers.CastsManagerGetCast", cast);

        // replace runs on every onCreate, re-creation included, so a new fragment built from the
        // intent's cast takes the container each time.
        castDetailFragment = new CastDetailFragment();
        castDetailFragment.setArguments(extras);

        //replacing fragment content with received data
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.v2_cast_details_activity_fragmentContainer, castDetailFragment)
                .commit();
    }


    //Event handlers
    /**
     * Handles pressing edit button on DetailsFragment
     * @param cast passed from the castDetailsFragment
     */
    @Override
    public void onBtnEditClicked(Cast cast) {
        Intent intent = new Intent(this, CastEditActivity.class);
        // CastEditActivity gets the cast under "editedCast"; onActivityResult reads the result
        // back under "updated_Cast", with an optional "isAvatarChanged" flag that defaults to
        // false.
        intent.putExtra("editedCast", cast);
        startActivityForResult(intent, CODE_CAST_EDIT);
    }

    @Override
    public void onBtnDeleteClicked(Cast cast) {
        new Deleter(cast).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with no data, such as when the editor closes without setting one, is ignored
        // and this activity stays open.
        if (data != null) {
            Cast updatedCast = data.getParcelableExtra("updated_Cast");
            // The shown fragment is updated first, then Updater saves in the background and
            // finishes this activity when done.
            castDetailFragment.setCast(updatedCast);

            cast = updatedCast;

            boolean isAvatarChanged = data.getBooleanExtra("isAvatarChanged", false);
            new Updater(updatedCast, isAvatarChanged).execute();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void jobAfterGrantedCallPermission(String phoneNumber) {
        try
        {
            // Builds a tel: URI, e.g. 12345 gives "tel:12345"; ACTION_CALL places the call
            // directly and throws SecurityException without the call permission, which is caught
            // and printed here.
            String uri = "tel:" + phoneNumber;
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
            startActivity(intent);
        }
        catch (SecurityException e) {
            e.printStackTrace();
        }
    }


    //Async tasks

    /**
     * Update task to call data model interface and save updated Cast object
     */
    private class Updater extends AsyncTask<Void, Void, Void> {
        private Cast cast;
        boolean isAvatarChanged;

        Updater(Cast cast, boolean isAvatarChanged) {
            this.cast = cast;
            this.isAvatarChanged = isAvatarChanged;
        }

        @Override
        protected Void doInBackground(Void... params) {
            CastsDataSource castsDataSource = CastsDataSource.getInstance();
            // The sync message below is built from the cast returned by updateCast, not from the
            // one passed in.
            Cast updatedCast = castsDataSource.updateCast(cast);

            boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
            boolean isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());

            // Sync runs if either mode is on; when both are on, only the broadcast path is taken.
            // The SMS path sends the NeedSyncElement recorded just before.
            if (isWifiSyncEnabled || isSMSSyncCreateEnabled) {
                //create cast string in special marked format
                String castStr = SyncMessageGenerator.getCastMessage(updatedCast);
                //creating NeedSyncElement of cast
                NeedSyncElement syncElement = SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_CAST, ConstantsValues.MODE_SYNC_EDIT, Integer.valueOf(updatedCast._id), castStr);

                if (isWifiSyncEnabled)
                {
                    //send data using Wi-Fi synchronization
                    Intent intent = new Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION");
                    intent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC);
                    // The broadcast carries only the NEED_SYNC action code and no cast data.
                    ADTD_Application.getContext().sendBroadcast(intent);
                }
                else
                {
                    //send data using SMS synchronization
                    new GSMSyncSender(syncElement).sendSyncSMS(false);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try
            {
                // Closing after the save returns to the previous screen rather than staying on the
                // updated cast.
                finish();
            }
            catch(NullPointerException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Follows the same steps as Updater, but deletes the cast and syncs it with the delete sync
     * type and mode.
     */
    private class Deleter extends AsyncTask<Void, Void, Void> {
        private Cast cast;

        Deleter(Cast cast) {
            this.cast = cast;
        }

        @Override
        protected Void doInBackground(Void... params) {
            CastsDataSource castsDataSource = CastsDataSource.getInstance();
            // Deletion happens first, so the delete message and the sync id come from the
            // in-memory cast passed in, not from storage.
            castsDataSource.deleteCast(cast);

            boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
            boolean isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());

            if (isWifiSyncEnabled || isSMSSyncCreateEnabled) {
                //create cast string in special marked format
                String castStr = SyncMessageGenerator.getCastDeleteMessage(cast);
                //creating NeedSyncElement of cast
                NeedSyncElement syncElement = SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_DELETE_CAST, ConstantsValues.MODE_SYNC_DELETE, Integer.valueOf(cast._id), castStr);

                if (isWifiSyncEnabled)
                {
                    //send data using Wi-Fi synchronization
                    Intent intent = new Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION");
                    intent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC);
                    ADTD_Application.getContext().sendBroadcast(intent);
                }
                else
                {
                    //send data using SMS synchronization
                    new GSMSyncSender(syncElement).sendSyncSMS(false);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try
            {
                // Finishing after deletion leaves this screen, which would otherwise still show
                // the removed cast.
                finish();
            }
            catch(NullPointerException e){
                e.printStackTrace();
            }
        }
    }
}
