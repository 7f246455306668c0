/*
 * Makes the inherited floating action button ask the host listener to add a doctor.
 */
package com.quatetia.adtd.adtlab.activity.doctors.fragment;

import android.os.Bundle;

public class DoctorsListFragment extends ParentDoctorListFragment {

    public DoctorsListFragment() { }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            floatingActionButton.setOnClickListener(view -> listener.onBtnAddDoctorClicked());
        }
    }
}
