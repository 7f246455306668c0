package com.quatetia.adtd.adtlab.activity.casts;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.casts.fragment.CastAddFragment;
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

/*
 * Activity for adding new cast.
 * Stores main View of adding process.
 * Additional Views and forms located in fragments of hosted CastAddFragment.
 */

public class CastAddActivity extends ADTD_Activity implements CastAddFragment.OnCastAddListener {
    //hosted fragment with the form for adding new cast
    CastAddFragment castAddFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //setting main View
        setContentView(R.layout.v2_cast_add_activity);
        Toolbar toolbar = findViewById(R.id.v2_cast_add_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //setting listeners to toolbar buttons
        ImageButton search = findViewById(R.id.imageButton_search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmContactsAndStorageDialog();
            }
        });

        if (savedInstanceState != null) {
            castAddFragment = (CastAddFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.v2_cast_add_fragment_container);
        }

        if (castAddFragment == null) {
            castAddFragment = new CastAddFragment();

            //loading fragment in fragment_container
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.v2_cast_add_fragment_container, castAddFragment)
                    .commit();
        }
    }

    /**
     *  Implementation of interface for getting a new cast from CastAddFragment
     * @param cast - created cast that will be added to database
     * @param isAvatarChosen - parameter that say is picture of the cast updated
     */
    @Override
    public void onCastCreated(Cast cast, boolean isAvatarChosen) {
        //start adding new cast in async task
        new AddNewCast(cast).execute();
    }

    @Override
    public void jobAfterGrantedStoragePermission() {
        //start picture crop fragment
        castAddFragment.picCropImage();
    }

    @Override
    public void jobAfterGrantedContactsPermission() {
        //start searching cast in contacts
        castAddFragment.searchCast();
    }

    /**
     * Class for adding new cast in async task
     */
    private class AddNewCast extends AsyncTask<Void, Void, Cast> {
        private Cast cast;

        AddNewCast(Cast cast) {
            this.cast = cast;
        }

        @Override
        protected Cast doInBackground(Void... params) {

            CastsDataSource castsDataSource = CastsDataSource.getInstance();
            //add new cast in database and get added cast
            Cast newCast = castsDataSource.createCast(cast);

            boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
            boolean isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());

            if (isWifiSyncEnabled || isSMSSyncCreateEnabled) {
                //create cast string in special marked format
                String castStr = SyncMessageGenerator.getCastMessage(newCast);
                //creating NeedSyncElement of cast
                NeedSyncElement syncElement = SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_CAST, ConstantsValues.MODE_SYNC_CREATE, Integer.valueOf(newCast._id), castStr);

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

            return newCast;
        }

        @Override
        protected void onPostExecute(Cast cast) {
            super.onPostExecute(cast);
            try {
                finish();
            }
            catch(NullPointerException e){
                e.printStackTrace();
            }
        }
    }
}
