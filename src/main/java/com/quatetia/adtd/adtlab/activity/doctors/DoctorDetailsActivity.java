/*
 * Detail screen for one doctor received under the intent extra "doctor_data". It shows the doctor
 * in DoctorDetailFragment and turns the fragment's button callbacks into navigation: debt orders,
 * the doctor's works, prices, or editing. Editing runs DoctorEditActivity for a result; the
 * returned doctor is shown and then saved by Updater, while deletion is handled by Deleter. Both
 * tasks queue a sync record with the same nearby-first, SMS-fallback rule and then close the
 * screen.
 */
package com.quatetia.adtd.adtlab.activity.doctors;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.accountMoney.IndebtedOrdersListByDoctorActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailsByDoctorListActivity;
import com.quatetia.adtd.adtlab.activity.doctors.fragment.DoctorDetailFragment;
import com.quatetia.adtd.adtlab.activity.prices.PricesSelectCategoryActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.GSMSyncSender;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.NeedSyncElement;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator;

public class DoctorDetailsActivity extends ADTD_Activity implements DoctorDetailFragment.onDoctorDetailsListener {

    /**
     * The lifecycle overrides only log under this tag before or after calling super.
     */
    private final static String TAG = "life_cycle";
    private final static String TAG_DEBUG = "DoctorDetailsActivity";

    private DoctorDetailFragment doctorDetailFragment;
    private Doctor doctor;
    /**
     * Passed to the editor, but onActivityResult never compares it, so any result that carries
     * data is handled as an edit.
     */
    private static final int CODE_DOCTOR_EDIT = 121;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "DetailsActivity onCreate");

        doctor = getIntent().getParcelableExtra("doctor_data");
        Log.d(TAG, "Doctor " + doctor);
        setContentView(R.layout.v2_doctor_details_activity);
        Toolbar toolbar = (Toolbar)findViewById(R.id.v2_doctor_details_activity_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Reads the "is_admin" key directly and defaults to false, so the edit and delete buttons
        // are wired and shown only when the flag is set.
        boolean isAdmin = SharedPreferenceHelper.getBoolean(this, "is_admin", false);
        if (isAdmin){
            ImageButton edit = (ImageButton) findViewById(R.id.imageButton_edit);
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // doctorDetailFragment is assigned further down in onCreate, before any click
                    // can arrive.
                    doctorDetailFragment.editDoctor();
                }
            });
            edit.setVisibility(View.VISIBLE);

            ImageButton delete = (ImageButton) findViewById(R.id.imageButton_delete);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doctorDetailFragment.deleteDoctor();
                }
            });
            delete.setVisibility(View.VISIBLE);
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("AppCore.service.managers.DoctorsManagerGetDoctor", doctor);

        doctorDetailFragment = new DoctorDetailFragment();
        doctorDetailFragment.setArguments(bundle);

        // replace is used, so after recreation the restored fragment is swapped for a new one
        // built from the intent's doctor.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.v2_doctor_details_activity_fragmentContainer, doctorDetailFragment)
                .commit();

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "DetailsActivity onResume");
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "DetailsActivity onStart");
        super.onStart();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "DetailsActivity OnPause");

        super.onPause();

    }

    @Override
    protected void onStop() {
        Log.d(TAG, "DetailsActivity onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "DetailsActivity onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBtnCreditDetailsClicked(Doctor doctor) {
        // Does nothing unless the doctor has a positive credit.
        if (doctor.doctorsCredit > 0) {
            Intent intentCredit = new Intent(this, IndebtedOrdersListByDoctorActivity.class);
            intentCredit.putExtra("selectedDoctor", doctor);
            startActivity(intentCredit);
        }
    }

    @Override
    public void onBtnEditClicked(Doctor doctor) {
        Intent intentEdit = new Intent(this, DoctorEditActivity.class);
        intentEdit.putExtra("editedDoctor", doctor);
        // Started for a result so that the edited doctor comes back through onActivityResult.
        startActivityForResult(intentEdit, CODE_DOCTOR_EDIT);
    }

    @Override
    public void onBtnDeleteClicked( Doctor doctor) {

        new Deleter(doctor)
                .execute();
    }

    @Override
    public void onBtnDoctorWorksClicked(Doctor doctor) {
        Intent intentDoctorWorks = new Intent(this, DetailsByDoctorListActivity.class);
        intentDoctorWorks.putExtra("selectedDoctor", doctor);
        startActivity(intentDoctorWorks);
    }

    @Override
    public void onBtnEditDoctorsPricesClicked(Doctor doctor){
        Intent intentPricesSelectCategoryActivity = new Intent(DoctorDetailsActivity.this, PricesSelectCategoryActivity.class);
        intentPricesSelectCategoryActivity.putExtra("price_for", doctor);
        intentPricesSelectCategoryActivity.putExtra("type_price", ConstantsValues.TYPE_PRISE_DOCTOR);
        startActivity(intentPricesSelectCategoryActivity);
    }


    @Override
    public void onActivityResult(int requestcode, int resultcode, Intent data){

        // When no data comes back, nothing is updated and the screen stays open.
        if (data != null){
            Doctor updatedDoctor = data.getParcelableExtra("updated_Doctor");
            // The fragment shows the edited doctor at once, before the database write below has
            // finished.
            doctorDetailFragment.setDoctor(updatedDoctor);
            doctor=updatedDoctor;
            boolean isAvatarChanged = data.getBooleanExtra("isAvatarChanged", false);
            Log.d(TAG_DEBUG, updatedDoctor._id +" "+ updatedDoctor.avatar);

            // Updater saves and syncs the doctor and then finishes this activity, so a successful
            // edit also closes the details screen.
            new Updater(updatedDoctor, isAvatarChanged)
                    .execute();


        }

    }

    @Override
    public void jobAfterGrantedCallPermission(String number) {

        try
        {
            // If call permission is missing at this point, startActivity throws SecurityException,
            // which is only printed.
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+number));
            startActivity(callIntent);
        }
        catch(SecurityException e){
            e.printStackTrace();
        }
    }

    private class Deleter extends AsyncTask<Void, Void, Void> {

        private Doctor doctor;

        Deleter(Doctor doctor){
            this.doctor = doctor;
        }

        @Override
        protected Void doInBackground(Void... params) {
            DoctorsDataSource doctorsDataSource = DoctorsDataSource.getInstance();
            // The row is deleted first; the sync message is then built from the doctor passed in,
            // because no stored copy remains.
            doctorsDataSource.deleteDoctor(doctor);

            boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
            boolean isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());
            if (isWifiSyncEnabled || isSMSSyncCreateEnabled) {
                String doctorStr = SyncMessageGenerator.getDoctorDeleteMessage(doctor);
                // 22 - doctor delete object, 3 - delete
                NeedSyncElement syncElement = SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_DELETE_DOCTOR, ConstantsValues.MODE_SYNC_DELETE, Integer.valueOf(doctor._id), doctorStr);
                if (isWifiSyncEnabled){
                    ADTD_Application.haveSyncPossibility = true;
                    ADTD_Application.update();
                }else {
                    new GSMSyncSender(syncElement).sendSyncSMS(true);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            try{
                DoctorDetailsActivity.this.finish();
            }catch (NullPointerException e){
                e.printStackTrace();
            }

        }
    }

    private class Updater extends AsyncTask<Void, Void, Void> {

        private Doctor doctor;
        boolean isAvatarChanged;

        Updater(Doctor doctor, boolean isAvatarChanged){
            this.doctor = doctor;
            this.isAvatarChanged = isAvatarChanged;
        }

        @Override
        protected Void doInBackground(Void... params) {
            DoctorsDataSource doctorsDataSource = DoctorsDataSource.getInstance();
            // The doctor returned by updateDoctor is used for the sync message. This edit path
            // passes false to sendSyncSMS, whereas create and delete pass true.
            Doctor newDoctor = doctorsDataSource.updateDoctor(doctor);


            boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
            boolean isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());
            if (isWifiSyncEnabled  || isSMSSyncCreateEnabled ) {
                String doctorStr = SyncMessageGenerator.getDoctorMessage(newDoctor);
                // 21 - doctor object, 2 - update
                NeedSyncElement syncElement = SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_DOCTOR, ConstantsValues.MODE_SYNC_EDIT, Integer.valueOf(newDoctor._id), doctorStr);
                if (isWifiSyncEnabled){
                    ADTD_Application.haveSyncPossibility = true;
                    ADTD_Application.update();
                }else {
                    new GSMSyncSender(syncElement).sendSyncSMS(false);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            try{
                DoctorDetailsActivity.this.finish();
            }catch (NullPointerException e){
                e.printStackTrace();
            }

        }
    }


}
