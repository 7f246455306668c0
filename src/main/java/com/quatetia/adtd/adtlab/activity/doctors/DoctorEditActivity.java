/*
 * Hosts a DoctorEditFragment for one doctor and passes the edit back to the activity that started
 * this one. onCreate takes the doctor from the launching intent, gives it to a new fragment as
 * arguments and puts the fragment in the container. The fragment later reports through
 * onDoctorEdited, which packs the doctor and the avatar flag into the result and closes the
 * screen.
 */
package com.quatetia.adtd.adtlab.activity.doctors;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.doctors.fragment.DoctorEditFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;

public class DoctorEditActivity extends ADTD_Activity implements DoctorEditFragment.OnDoctorEditListener {
    private static final String TAG_DEBUG = ".adtd.adtd.activity.v2.doctors_v2.DoctorAddActivity";
    DoctorEditFragment doctorEditFragment;



    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_doctor_edit_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.v2_doctor_edit_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The launching intent must carry the doctor under this key, because its _id is read on
        // the next line.
        Doctor doctor = getIntent().getParcelableExtra("editedDoctor");
        Log.d(TAG_DEBUG, doctor._id);
        Bundle bundle = new Bundle();
        // The doctor goes into the fragment's arguments under a different key than the one the
        // intent used.
        bundle.putParcelable("AppCore.service.managers.DoctorsManagerGetDoctor", doctor);

        doctorEditFragment = new DoctorEditFragment ();
        doctorEditFragment.setArguments(bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.v2_doctor_edit_activity_fragmentContainer, doctorEditFragment)
                .commit();
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onDoctorEdited(Doctor doctor, boolean isAvatarChanged) {

        Intent intent = new Intent();
        intent.putExtra("updated_Doctor", doctor);
        intent.putExtra("isAvatarChanged", isAvatarChanged);
        // RESULT_OK with both extras lets the caller read "updated_Doctor" and "isAvatarChanged";
        // finish() then returns control to it.
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public void jobAfterGrantedStoragePermission() {
        // Relies on doctorEditFragment having been assigned in onCreate, because this
        // ADTD_Activity hook hands the work to that fragment.
        doctorEditFragment.getImage();
    }


}
