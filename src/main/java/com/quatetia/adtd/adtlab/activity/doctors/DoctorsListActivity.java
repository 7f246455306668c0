/*
 * Shows the doctors list screen. The parent class starts a DoctorsListLoader on each resume and
 * cancels it on pause. This class shows a progress bar meanwhile, and when setDoctors receives a
 * list it hides the bar and puts a fresh DoctorsListFragment built from that list into the
 * container. Clicks from the list fragment open the add screen or a doctor's details screen, and a
 * granted call permission starts a phone call. onStart, onPause, onStop and onDestroy only log
 * under the "life_cycle" tag around their superclass calls.
 */
package com.quatetia.adtd.adtlab.activity.doctors;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.doctors.fragment.DoctorsListFragment;
import com.quatetia.adtd.adtlab.activity.doctors.fragment.ParentDoctorListFragment;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;

import java.util.ArrayList;
import java.util.List;

public class DoctorsListActivity extends DoctorsListParentActivity implements ParentDoctorListFragment.onDoctorItemClickListener {

    private static final String TAG_DEBUG = ".activity.doctors.DoctorsListActivity";

    private static final String TAG = "life_cycle";

    private ProgressBar progressBar;
    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Replaces the layout that the parent's onCreate set, since setContentView runs again
        // after super.onCreate.
        setContentView(R.layout.v2_doctors_activity);
        Log.d(TAG, "DoctorsListActivity onCreate");


        toolbar = (Toolbar) findViewById(R.id.v2_doctors_activity_toolbar);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "DoctorsListActivity onResume");

        // Looked up on every resume, after super.onResume has started the loader; the bar stays
        // visible until setDoctors hides it, and the null check keeps things working if the layout
        // lacks it.
        progressBar = (ProgressBar) findViewById(R.id.v2_doctors_activity_progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart () {
        Log.d(TAG, "DoctorsListActivity onStart");

        super.onStart();
    }

    @Override
    public void onPause () {
        Log.d(TAG, "DoctorsListActivity OnPause");

        super.onPause();
    }

    @Override
    protected void onStop () {
        Log.d(TAG, "DoctorsListActivity onStop");

        super.onStop();
    }

    @Override
    public void onDestroy () {
        Log.d(TAG, "DoctorsListActivity onDestroy");

        super.onDestroy();
    }




    //listeners:
    @Override
    public void onBtnAddDoctorClicked() {
        Intent intent = new Intent(this, DoctorAddActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDoctorClicked(Doctor doctor) {
        Log.d(TAG, "doctorId="+doctor._id);
        Intent intent = new Intent(this, DoctorDetailsActivity.class);
        // The whole Doctor object travels to the details screen as a parcelable extra under
        // "doctor_data".
        intent.putExtra("doctor_data", doctor);
        startActivity(intent);
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    @Override
    public void setDoctors(List<Doctor> doctors) {

        // progressBar is still null if setDoctors runs before the first onResume lookup, so hiding
        // is skipped then.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }


        // Each delivered list builds a new fragment, and replace() swaps out the previous one, so
        // reloading after a resume does not stack lists.
        DoctorsListFragment doctorsListFragment = new DoctorsListFragment();
        Bundle temp = new Bundle();
        // putParcelableArrayList takes an ArrayList, so the list passed in must really be one, for
        // example an ArrayList of Doctor; any other List type makes the cast throw
        // ClassCastException.
        temp.putParcelableArrayList("doctorsLoaded", (ArrayList<? extends Parcelable>) doctors);
        doctorsListFragment.setArguments(temp);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.v2_doctors_activity_fragmentContainer, doctorsListFragment)
                .commit();
    }




    @Override
    public void jobAfterGrantedCallPermission(String number){
        try {
            // Builds a URI such as "tel:5551234"; ACTION_CALL places the call directly, and a
            // SecurityException from a missing permission is caught and printed.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
            startActivity(intent);
        } catch (SecurityException e) { e.printStackTrace(); }
    }




}
