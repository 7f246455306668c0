package com.quatetia.adtd.adtlab.activity.doctors;

import android.os.Bundle;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.loaders.DoctorsListLoader;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;

import java.util.List;

// Parent activity for doctor lists: starts a DoctorsListLoader on resume;
// subclasses receive the loaded doctors in setDoctors.

public class DoctorsListParentActivity extends ADTD_Activity {


    DoctorsListLoader loader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctors_list_parent);
    }



    @Override
    public void onResume() {
        super.onResume();


        // A new loader is created on each resume, so the list reloads whenever the screen comes
        // back to the foreground.
        loader = new DoctorsListLoader(this);
        loader.execute();
    }


    @Override
    public void onPause () {
        // Relies on onResume having assigned loader before the first pause.
        loader.cancel(false);   // cancel loading if task is running
        super.onPause();
    }





    /**
     * Empty hook. Subclasses override it to receive the loaded doctors.
     */
    public void setDoctors(List<Doctor> doctors){}






}
