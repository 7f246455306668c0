/*
 * Shows one CAD_CAM read-only and forwards edit and delete requests to the host activity. The
 * entry comes from the fragment arguments in onCreateView. It may be replaced from saved state in
 * onActivityCreated and is written back in onSaveInstanceState, so the shown entry survives
 * recreation. onActivityCreated and setCadCam bind the same way: the name always, and phone,
 * email, address and information only when non-empty, hiding the view otherwise. editCadCam and
 * deleteCadCam report to the listener bound in onAttach, and deleteCadCam does so only after the
 * user confirms.
 */
package com.quatetia.adtd.adtlab.activity.cadCams.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.cadCams.CAD_CAMDetailsActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;
import com.quatetia.adtd.adtlab.appCore.utils.Util;

/**
 * Fragment for display of CAD/CAM details
 */

public class CAD_CAMDetailFragment extends Fragment {
    private static final String TAG_DEBUG = ".activity.v2.cadCams.fragment.CAD_CAMDetailFragment";
    /**
     * Bundle key for the current entry; it is read after the arguments, so on recreation the saved
     * entry wins, including one set through setCadCam.
     */
    private static final String STATE_SAVED_DOCTOR = TAG_DEBUG + "cadCam";

    /**
     * Currently shown entry; its phone, email, address and inform strings must be non-null, since
     * their length() is read while binding.
     */
    private CAD_CAM cad_cam;
    private TextView name;
    private TextView phone;
    private TextView information;
    private TextView address;
    private TextView email;
    private ImageView btnCall;
    private SwitchCompat checkBoxIsDefault;

    public interface onCADCAMDetailsListener {
        void onBtnEditClicked(CAD_CAM cadCam);
        void onBtnDeleteClicked(CAD_CAM cadCam);
    }

    /**
     * No-op listener used while not attached, so dialog clicks or edit calls after onDetach do
     * nothing.
     */
    private static onCADCAMDetailsListener systemDummyListener =
            new onCADCAMDetailsListener() {
                @Override
                public void onBtnEditClicked(CAD_CAM cadCam) {
                }

                @Override
                public void onBtnDeleteClicked(CAD_CAM cadCam) {
                }
            };

    private onCADCAMDetailsListener listener = systemDummyListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        //obtain cad_cam from caller's fragment argument
        cad_cam = getArguments().getParcelable(
                "AppCore.service.managers.CAT_CAMsManagerGetCAT_CAM");
        Log.d(TAG_DEBUG, "cad_cam=" + cad_cam);

        //inflate the view
        return inflater.inflate(R.layout.v2_cad_cam_details_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getView() != null){
            name = (TextView) getView().findViewById(R.id.v2_cadCams_details_name);
            phone = (TextView) getView().findViewById(R.id.v2_cadCams_details_phone);
            email = (TextView) getView().findViewById(R.id.v2_cadCams_details_email);
            address = (TextView) getView().findViewById(R.id.v2_cadCams_details_address);
            information = (TextView) getView().findViewById(R.id.v2_cadCams_details_information);
            btnCall = (ImageView) getView().findViewById(R.id.v2_cadCams_details_btn_call);
            checkBoxIsDefault = (SwitchCompat) getView().findViewById(R.id.ch_box_is_default);

            // Saved state replaces the argument entry only when it holds this key.
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey(STATE_SAVED_DOCTOR)) {
                    cad_cam = savedInstanceState.getParcelable(STATE_SAVED_DOCTOR);
                }
            }
            name.setText(cad_cam.name);
            // An empty phone hides both the number and the call button, so no call can be started
            // without a number.
            if(cad_cam.phone.length() > 0){
                phone.setText(cad_cam.phone);
                phone.setVisibility(View.VISIBLE);
                btnCall.setVisibility(View.VISIBLE);
            } else {
                phone.setVisibility(View.GONE);
                btnCall.setVisibility(View.GONE);
            }
            if(cad_cam.email.length() > 0){
                email.setText(cad_cam.email);
                email.setVisibility(View.VISIBLE);
            } else {
                email.setVisibility(View.GONE);
            }
            if(cad_cam.address.length() > 0){
                address.setText(cad_cam.address);
                address.setVisibility(View.VISIBLE);
            } else {
                address.setVisibility(View.GONE);
            }
            if(cad_cam.inform.length() > 0){
                information.setText(cad_cam.inform);
                information.setVisibility(View.VISIBLE);
            } else {
                information.setVisibility(View.GONE);
            }

            // The lambda reads the cad_cam field at click time, so a number set later through
            // setCadCam is the one called. The host must be a CAD_CAMDetailsActivity for the cast;
            // devices without telephony get a toast instead.
            btnCall.setOnClickListener(v -> {
                if (ADTD_Application.hasTelephony()) {
                    CAD_CAMDetailsActivity activity = (CAD_CAMDetailsActivity) getActivity();
                    activity.showConfirmCallDialog(cad_cam.phone);
                } else {
                    Toast.makeText(ADTD_Application.getContext().getApplicationContext(), ADTD_Application.getContext().getResources().getString(R.string.not_supported_in_your_device), Toast.LENGTH_LONG).show();
                }
            });

            checkBoxIsDefault.setChecked(Util.intToBoolean(cad_cam.isDefault));
            // The switch only displays the default flag; making it unclickable stops the user from
            // changing it here.
            checkBoxIsDefault.setClickable(false);
        }
    }

    //Attach the listener to be able dispatch fragment's callbacks
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host comes from getActivity(), not the context argument; a host without
        // onCADCAMDetailsListener fails with IllegalStateException.
        Activity activity = getActivity();
        if (activity instanceof onCADCAMDetailsListener) {
            listener = (onCADCAMDetailsListener) activity;
        } else {
            throw new IllegalStateException(
                    "Activity must implement fragment's onTechnicianDetailsListener.");
        }
    }

    //Set the listener back to dummy
    @Override
    public void onDetach() {
        super.onDetach();
        listener = systemDummyListener;
        // btnCall is null if the views were never bound; clearing its click listener releases the
        // lambda, which holds the fragment.
        if (btnCall != null) {
            btnCall.setOnClickListener(null);
        }
    }

    public void deleteCadCam() {
        // Item 0 is yes and item 1 is cancel; only index 0 triggers the delete callback, and
        // cancel just closes the dialog.
        String items[] = {ADTD_Application.getResString(android.R.string.yes), ADTD_Application.getResString(android.R.string.cancel),};
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(ADTD_Application.getResString(R.string.dialog_delete_title));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    listener.onBtnDeleteClicked(cad_cam);
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    // Notify the listener that Cad Cam Edit is clicked.
    public void editCadCam() {
        listener.onBtnEditClicked(cad_cam);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_SAVED_DOCTOR, cad_cam);
    }

    /**
     * Rebinds the views to a new entry without recreating the fragment. It must only be called
     * after onActivityCreated, because it uses the view fields directly. The new entry is also
     * what onSaveInstanceState will store.
     */
    public void setCadCam(CAD_CAM newDoctor) {
        this.cad_cam = newDoctor;
        name.setText(cad_cam.name);
        if(cad_cam.phone.length() > 0){
            phone.setText(cad_cam.phone);
            phone.setVisibility(View.VISIBLE);
            btnCall.setVisibility(View.VISIBLE);
        } else {
            phone.setVisibility(View.GONE);
            btnCall.setVisibility(View.GONE);
        }
        if(cad_cam.email.length() > 0){
            email.setText(cad_cam.email);
            email.setVisibility(View.VISIBLE);
        } else {
            email.setVisibility(View.GONE);
        }
        if(cad_cam.address.length() > 0){
            address.setText(cad_cam.address);
            address.setVisibility(View.VISIBLE);
        } else {
            address.setVisibility(View.GONE);
        }
        if(cad_cam.inform.length() > 0){
            information.setText(cad_cam.inform);
            information.setVisibility(View.VISIBLE);
        } else {
            information.setVisibility(View.GONE);
        }
        checkBoxIsDefault.setChecked(Util.intToBoolean(cad_cam.isDefault));
    }

} /*END*/
