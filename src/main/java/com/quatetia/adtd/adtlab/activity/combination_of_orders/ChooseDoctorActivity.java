/*
 * Shows the doctors passed to setDoctors as a list and opens CheckOrdersForActionsActivity for the
 * doctor who is tapped. setDoctors overrides a method of DoctorsListParentActivity. onCreate sets
 * up the toolbar and hides the list behind a progress bar. setDoctors attaches a new adapter and
 * the click listener, then swaps the progress bar for the list. The listener's lambda logs the
 * doctor and forwards it to onDoctorClicked.
 */
package com.quatetia.adtd.adtlab.activity.combination_of_orders;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.combination_of_orders.adapters.DoctorsListRVAdapter;
import com.quatetia.adtd.adtlab.activity.doctors.DoctorsListParentActivity;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;

import java.util.List;

public class ChooseDoctorActivity extends DoctorsListParentActivity {

    public static final String TAG = "ChooseDoctorActivity";

    private RecyclerView rv;
    private ProgressBar progressBar;
    private DoctorsListRVAdapter.OnItemClickListener onItemClickListener = doctor -> {
        Log.d(TAG, "doctor_id=" + doctor._id + doctor.soname);
        onDoctorClicked(doctor);
    };

    // life cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_doctor);

        Toolbar toolbar = (Toolbar) findViewById(R.id.choose_doctor_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        rv = (RecyclerView) findViewById(R.id.choose_doctor_rv);
        progressBar = (ProgressBar) findViewById(R.id.v2_doctors_activity_progressBar);

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // The spacing decoration is added once here, so repeated setDoctors calls do not stack
        // extra spacing on the list.
        rv.addItemDecoration(new VerticalSpaceItemDecoration(7));

        // The list stays hidden until setDoctors has attached an adapter.
        rv.setVisibility(View.GONE);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void setDoctors(List<Doctor> doctors) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rv.setLayoutManager(linearLayoutManager);
        rv.setHasFixedSize(true);
        // Each call builds a new adapter for the given list and replaces the previous one, along
        // with its listener binding.
        DoctorsListRVAdapter doctorsListRVAdapter = new DoctorsListRVAdapter(doctors);
        rv.setAdapter(doctorsListRVAdapter);
        doctorsListRVAdapter.setItemClickListener(onItemClickListener);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        rv.setItemAnimator(itemAnimator);

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        rv.setVisibility(View.VISIBLE);
    }

    // custom methods
    private void onDoctorClicked(Doctor doctor){
        // The extra keys "doctor" and "checked_action" must match the ones that
        // CheckOrdersForActionsActivity reads in onCreate. That screen compares the COMBINE_ACTION
        // value against its own mode constants.
        Intent intent = new Intent(this, CheckOrdersForActionsActivity.class);
        intent.putExtra("doctor", doctor);
        intent.putExtra("checked_action", ConstantsValues.COMBINE_ACTION);
        startActivity(intent);

    }

}
