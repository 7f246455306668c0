/*
 * Shows an editable form prefilled from an existing CAD_CAM and returns the edited copy to the
 * host activity. The entry arrives in the fragment arguments, may be replaced from saved state,
 * and is saved again in onSaveInstanceState. onActivityCreated binds and fills the views, and the
 * done button calls saveCadCam. saveCadCam builds the updated entry under the same id and passes
 * it to the listener bound in onAttach.
 */
package com.quatetia.adtd.adtlab.activity.cadCams.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;
import com.quatetia.adtd.adtlab.appCore.utils.Util;

/**
 * A Fragment to edit a CAD/CAM entry
 */

public class CAD_CAMEditFragment extends Fragment {
    private static final String TAG_DEBUG = ".activity.v2.cadCams.fragment.CAD_CAMEditFragment";
    private static final String STATE_SAVED_DOCTOR = TAG_DEBUG + "_cadCam";

    public interface OnCadCamEditListener {
        void onCadCamEdited(CAD_CAM cadCam);
    }

    /**
     * No-op listener used while detached, so a save after onDetach goes nowhere.
     */
    private static OnCadCamEditListener systemDummyListener =
            new OnCadCamEditListener() {
                @Override public void onCadCamEdited(CAD_CAM cadCam) {}
            };

    private OnCadCamEditListener listener = systemDummyListener;
    /**
     * Entry being edited; it supplies the id kept by the saved copy.
     */
    private CAD_CAM cad_cam;

    private EditText nameF;
    private EditText phoneF;
    private EditText emailF;
    private EditText addressF;
    private EditText informationF;
    private SwitchCompat checkBoxIsDefault;
    private FloatingActionButton floatingActionButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // obtain cad_cam from caller's fragment argument
        cad_cam = getArguments().getParcelable(
                "AppCore.service.managers.CAT_CAMsManagerGetCAT_CAM");
        return inflater.inflate(R.layout.v2_cad_cam_edit_fragment, container, false);
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getView() != null){
            nameF = (EditText) getView().findViewById(R.id.v2_cadCams_edit_name);
            floatingActionButton = (FloatingActionButton) getView().findViewById(R.id.v2_cadCams_edit_fragment_done);
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveCadCam();
                }
            });

            nameF = (EditText) getView().findViewById(R.id.v2_cadCams_edit_name);
            phoneF = (EditText) getView().findViewById(R.id.v2_cadCams_edit_phone);
            emailF = (EditText) getView().findViewById(R.id.v2_cadCams_edit_email);
            addressF = (EditText) getView().findViewById(R.id.v2_cadCams_edit_address);
            informationF = (EditText) getView().findViewById(R.id.v2_cadCams_edit_information);
            checkBoxIsDefault = (SwitchCompat) getView().findViewById(R.id.ch_box_is_default);

            //Re-assign previously instantiated cad_cam when an app configuration change existed
            if (savedInstanceState != null
                    && savedInstanceState.containsKey(STATE_SAVED_DOCTOR)) {
                this.cad_cam = savedInstanceState.getParcelable(STATE_SAVED_DOCTOR);
            }

            //present existing values in the edit fields
            nameF.setText(cad_cam!=null ? cad_cam.name : "");
            phoneF.setText(cad_cam!=null ? cad_cam.phone : "");
            emailF.setText(cad_cam!=null ? cad_cam.email : "");
            addressF.setText(cad_cam!=null ? cad_cam.address : "");
            informationF.setText(cad_cam!=null ? cad_cam.inform : "");
            checkBoxIsDefault.setChecked(cad_cam != null && Util.intToBoolean(cad_cam.isDefault));

            Log.d(TAG_DEBUG, "onActivityCreated");

        }

    }

    /**
     * cad_cam must be non-null here, since its _id is read. Only the id is kept from the old
     * entry; every other value comes from the form, and the two 1 arguments are fixed as in the
     * add fragment.
     */
    private void saveCadCam() {
        //get text values from layout views
        String doctorName = nameF.getText().toString();
        String doctorPhone = phoneF.getText().toString();
        String doctorEmail = emailF.getText().toString();
        String doctorAddress = addressF.getText().toString();
        String doctorInformation = informationF.getText().toString();
        int isDefault = Util.booleanToInt(checkBoxIsDefault.isChecked());

        CAD_CAM upDoctor = new CAD_CAM(cad_cam._id,
                doctorName,
                doctorPhone,
                doctorEmail,
                doctorAddress,
                doctorInformation,
                1,
                1,
                isDefault);
        listener.onCadCamEdited(upDoctor);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = getActivity();
        // The host must implement OnCadCamEditListener, or attaching fails with
        // IllegalStateException.
        if (activity instanceof OnCadCamEditListener) {
            listener = (OnCadCamEditListener) activity;
        } else {
            throw new IllegalStateException("Activity must implement fragment's OnCadCamEditListener.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Restoring the no-op listener keeps the fragment from holding the old activity.
        listener = systemDummyListener;
    }

    // Store the current cad_cam in a Bundle before the activity
    // (and fragment) is destroyed.
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the entry as loaded, not the text currently in the form.
        outState.putParcelable(STATE_SAVED_DOCTOR, cad_cam);
    }

} /*END*/
