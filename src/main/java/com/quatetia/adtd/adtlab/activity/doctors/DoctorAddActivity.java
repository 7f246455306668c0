/*
 * Screen for adding a new doctor. It hosts DoctorAddFragment, which hands back the filled-in
 * Doctor through onDoctorCreated; an AsyncTask then stores it, queues a sync record if nearby or
 * SMS sync is enabled, and closes the screen. The search button opens the base class's
 * contacts-and-storage permission dialog, and the two permission callbacks forward to the fragment
 * for contact search or image cropping.
 */
package com.quatetia.adtd.adtlab.activity.doctors;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.doctors.fragment.DoctorAddFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.GSMSyncSender;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.NeedSyncElement;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator;

public class DoctorAddActivity extends ADTD_Activity implements DoctorAddFragment.OnDoctorAddListener {

    DoctorAddFragment doctorAddFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v2_doctor_add_activity);

        Toolbar toolbar = (Toolbar)findViewById(R.id.v2_doctor_add_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ImageButton btnSearch = (ImageButton) findViewById(R.id.imageButton_search);

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmContactsAndStorageDialog();
            }
        });

        // The fragment is created only on first launch; after recreation the fragment manager has
        // already restored it, so it is looked up instead, and adding it again would stack a
        // second copy.
        if (savedInstanceState == null) {
            doctorAddFragment = new DoctorAddFragment();

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.v2_doctor_add_fragment_container, doctorAddFragment)
                    .commit();
        } else {
            doctorAddFragment = (DoctorAddFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.v2_doctor_add_fragment_container);
        }

    }


    @Override
    public void onDoctorCreated(Doctor doctor) {

        // The database insert and sync queueing run off the main thread.
        new AddNewDoctor(doctor)
                .execute();
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void jobAfterGrantedStoragePermission() {
        // Relies on onCreate having set doctorAddFragment, either as a new instance or from the
        // fragment manager.
        doctorAddFragment.picCropImage();
    }

    @Override
    public void jobAfterGrantedContactsPermission() {
        doctorAddFragment.searchContact();

    }


    private class AddNewDoctor extends AsyncTask<Void, Void, Doctor> {

        private Doctor doctor;

        AddNewDoctor(Doctor doctor){
            this.doctor = doctor;
        }

        @Override
        protected Doctor doInBackground(Void... params) {
            DoctorsDataSource doctorsDataSource = DoctorsDataSource.getInstance();
            // The stored doctor returned here, not the input, supplies the _id that keys the sync
            // record.
            Doctor newDoctor = doctorsDataSource.createDoctor(doctor);

            boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
            boolean isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());
            // A record is queued only if at least one channel is on. Nearby sync wins: it sets the
            // application's sync flag and calls update, and an SMS is sent right away only when
            // nearby sync is off.
            if (isWifiSyncEnabled  || isSMSSyncCreateEnabled ) {
                String doctorStr = SyncMessageGenerator.getDoctorMessage(newDoctor);
                // 21 - doctor object, 1 - create
                NeedSyncElement syncElement = SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_DOCTOR, ConstantsValues.MODE_SYNC_CREATE, Integer.valueOf(newDoctor._id), doctorStr);
                        if (isWifiSyncEnabled){
                    ADTD_Application.haveSyncPossibility = true;
                    ADTD_Application.update();
                }else {
                    new GSMSyncSender(syncElement).sendSyncSMS(true);
                }
            }


            return newDoctor;
        }

        @Override
        protected void onPostExecute(Doctor doctor) {
            super.onPostExecute(doctor);

            // Runs on the main thread after doInBackground returns, so the screen closes only once
            // the insert and sync queueing have finished.
            DoctorAddActivity.this.finish();
        }
    }

}
