/*
 * Shows one stored technician read-only and forwards the user's actions on it to the host activity
 * through onTechnicianDetailsListener. The technician comes from the fragment arguments in
 * onCreateView. A copy saved by onSaveInstanceState can replace it, and so can a later
 * setTechnician call; every callback passes whichever copy is current. Empty phone, email, address
 * or info hide their views, and an empty phone also hides the call button. The host must implement
 * the listener interface, and must be a TechnicianDetailActivity for calling to work. onDetach
 * restores the no-op stub and clears the click listeners.
 */
package com.quatetia.adtd.adtlab.activity.technicians.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.technicians.TechnicianDetailActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;

import java.io.File;

public class TechnicianDetailFragment extends Fragment {

    // declare private variables
    private static final String TAG_DEBUG = ".activity.technicians.fragment.TechnicianDetailFragment";
    /**
     * Bundle key used by onSaveInstanceState and read back in onActivityCreated.
     */
    private static final String STATE_SAVED_TECHNICIAN = TAG_DEBUG + "_technician";


    private TextView soname;
    private TextView name;
    private TextView patronymic;
    private ImageView avatar;

    private TextView phone;
    private TextView email;
    private TextView address;
    private TextView information;

    private ImageView btnCall;

    private CardView btnEditTechniciansPrices;
    private CardView btnTechniciansWorks;

    // system dummy listener
    private static onTechnicianDetailsListener systemDummyListener = new onTechnicianDetailsListener() {

        @Override
        public void onBtnEditClicked(Technician technician) {

        }

        @Override
        public void onBtnDeleteClicked(Technician technician) {

        }

        @Override
        public void onBtnTechnicianWorksClicked(Technician technician) {

        }

        @Override
        public void onBtnEditTechniciansPricesClicked(Technician technician) {

        }

    };

    /**
     * Starts as the no-op stub, so button callbacks outside the attached period do nothing.
     */
    private onTechnicianDetailsListener listener = systemDummyListener;

    private Technician technician;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The fragment must be created with arguments holding a Technician under exactly this key;
        // without arguments getArguments() is null and this line throws.
        technician = getArguments().getParcelable("AppCore.service.managers.TechniciansManagerGetTechnician");
        return inflater.inflate(R.layout.fragment_technician_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views, and the listeners bound to them, only exist when a layout was inflated;
        // editTechnician, deleteTechnician and setTechnician rely on that.
        if (getView() != null) {

            soname = (TextView) getView().findViewById(R.id.technician_details_soname);
            name = (TextView) getView().findViewById(R.id.technician_details_name);
            patronymic = (TextView) getView().findViewById(R.id.technician_details_patronymic);
            avatar = (ImageView) getView().findViewById(R.id.technician_details_avatar);

            phone = (TextView) getView().findViewById(R.id.technician_details_phone);
            email = (TextView) getView().findViewById(R.id.technician_details_email);
            address = (TextView) getView().findViewById(R.id.technician_details_address);
            information = (TextView) getView().findViewById(R.id.technician_details_information);

            btnCall = (ImageView) getView().findViewById(R.id.technician_details_btn_call);
            btnEditTechniciansPrices = (CardView) getView().findViewById(R.id.technician_details_btn_editTechnicianPrices);
            btnTechniciansWorks = (CardView) getView().findViewById(R.id.technician_details_btn_works);

            // The saved copy replaces the argument copy, both for the views below and for later
            // callbacks.
            if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SAVED_TECHNICIAN)) {
                technician = savedInstanceState.getParcelable(STATE_SAVED_TECHNICIAN);
            }


            soname.setText(technician.soname);
            name.setText(technician.name);
            patronymic.setText(technician.patronymic);

            try {
                // The stored avatar is a file name relative to AVATARS_DIRECTORY. A missing or
                // unreadable file decodes to null, so the camera placeholder set just before stays
                // in place, and a bitmap from an earlier technician never lingers.
                Bitmap avatarBitmap = BitmapFactory.decodeFile(FilePaths.AVATARS_DIRECTORY + File.separator + technician.avatar);
                avatar.setImageResource(R.drawable.camera_icon);
                if (avatarBitmap != null) {
                    avatar.setImageBitmap(avatarBitmap);
                }
            }
            catch (NullPointerException e) {
                e.printStackTrace();
            }

            // Text fields are expected to be non-null; length zero hides the view rather than
            // showing a blank line.
            if (technician.phone.length() > 0) {
                phone.setText(technician.phone);
                phone.setVisibility(View.VISIBLE);
                btnCall.setVisibility(View.VISIBLE);
            }
            else {
                phone.setVisibility(View.GONE);
                btnCall.setVisibility(View.GONE);
            }

            if (technician.email.length() > 0) {
                email.setText(technician.email);
                email.setVisibility(View.VISIBLE);
            }
            else {
                email.setVisibility(View.GONE);
            }

            if (technician.address.length() > 0) {
                address.setText(technician.address);
                address.setVisibility(View.VISIBLE);
            }
            else {
                address.setVisibility(View.GONE);
            }

            if (technician.inform.length() > 0) {
                information.setText(technician.inform);
                information.setVisibility(View.VISIBLE);
            }
            else {
                information.setVisibility(View.GONE);
            }

            btnCall.setOnClickListener(v -> {

                // On devices without telephony a toast is shown instead. On devices with it, the
                // cast requires the host to be a TechnicianDetailActivity.
                if ( ADTD_Application.hasTelephony() ) {
                    TechnicianDetailActivity activity = (TechnicianDetailActivity) getActivity();
                    activity.showConfirmCallDialog(technician.phone);
                }
                else {
                    Toast.makeText(ADTD_Application.getContext().getApplicationContext(), ADTD_Application.getContext().getResources().getString(R.string.not_supported_in_your_device),
                            Toast.LENGTH_LONG).show();
                }
            });

            // The lambdas read the technician field when clicked, so a later setTechnician also
            // changes what these buttons send.
            btnEditTechniciansPrices.setOnClickListener(v -> listener.onBtnEditTechniciansPricesClicked(technician));
            btnTechniciansWorks.setOnClickListener(v -> listener.onBtnTechnicianWorksClicked(technician));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails at once if the host does not implement the callback interface, so the listener
        // field always holds a real target while attached.
        Activity activity = getActivity();
        if (activity instanceof onTechnicianDetailsListener) {
            listener = (onTechnicianDetailsListener) activity;
        }
        else {
            throw new IllegalStateException("Activity must implement fragment's onTechnicianDetailsListener.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = systemDummyListener;

        // btnCall being non-null implies onActivityCreated found the views, and the other two
        // buttons are assumed bound along with it.
        if (btnCall != null) {
            btnCall.setOnClickListener(null);
            btnEditTechniciansPrices.setOnClickListener(null);
            btnTechniciansWorks.setOnClickListener(null);
        }
    }

    /**
     * Passes the current technician, which may be the argument copy, the restored copy or the one
     * given to setTechnician.
     */
    public void editTechnician() {
        listener.onBtnEditClicked(technician);
    }

    public void deleteTechnician() {

        // The order matters: the click handler treats index 0 (OK) as confirm, and any other
        // index, here Cancel, does nothing.
        final String[] items = new String[] {ADTD_Application.getResString(android.R.string.ok),
                ADTD_Application.getResString(android.R.string.cancel) };
        final String[] itemsNotAllowed = new String[] {ADTD_Application.getResString(android.R.string.cancel) };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setIcon(R.mipmap.ic_launcher);

        // A technician with isAdmin equal to 1 cannot be deleted here; that dialog offers only
        // Cancel and never calls the listener.
        if (technician.isAdmin == 1) {
            builder.setTitle(ADTD_Application.getResString(R.string.dialog_not_allowed_delete_title));

            builder.setItems(itemsNotAllowed, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        }
        else {

            builder.setTitle(ADTD_Application.getResString(R.string.dialog_delete_title));

            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        listener.onBtnDeleteClicked(technician);
                    }
                }
            });

        }

        AlertDialog alertDialog = builder.create();

        alertDialog.show();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current technician so a recreated fragment shows this copy instead of the
        // original argument.
        outState.putParcelable(STATE_SAVED_TECHNICIAN, technician);
    }


    /**
     * Needs the views bound by onActivityCreated and throws otherwise. It refreshes the displayed
     * fields but does not rebind click listeners, which already read the field at click time. The
     * placeholder here is android.R.drawable.ic_menu_camera, while onActivityCreated uses
     * R.drawable.camera_icon.
     */
    public void setTechnician(Technician newTechnician) {
        technician = newTechnician;
        soname.setText(technician.soname);
        name.setText(technician.name);
        patronymic.setText(technician.patronymic);

        try {
            Bitmap avatarBitmap = BitmapFactory.decodeFile(FilePaths.AVATARS_DIRECTORY + File.separator + technician.avatar);
            avatar.setImageResource(android.R.drawable.ic_menu_camera);
            if (avatarBitmap != null) {
                avatar.setImageBitmap(avatarBitmap);
            }
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (technician.phone.length() > 0) {
            phone.setText(technician.phone);
            phone.setVisibility(View.VISIBLE);
            btnCall.setVisibility(View.VISIBLE);
        }
        else {
            phone.setVisibility(View.GONE);
            btnCall.setVisibility(View.GONE);
        }

        if (technician.email.length() > 0) {
            email.setText(technician.email);
            email.setVisibility(View.VISIBLE);
        }
        else {
            email.setVisibility(View.GONE);
        }

        if (technician.address.length() > 0) {
            address.setText(technician.address);
            address.setVisibility(View.VISIBLE);
        }
        else {
            address.setVisibility(View.GONE);
        }

        if (technician.inform.length() > 0) {
            information.setText(technician.inform);
            information.setVisibility(View.VISIBLE);
        }
        else {
            information.setVisibility(View.GONE);
        }

    }

    /**
     * The host implements these to carry out edit, delete and the two navigation actions for the
     * shown technician.
     */
    public interface onTechnicianDetailsListener {

        void onBtnEditClicked(Technician technician);
        void onBtnDeleteClicked(Technician technician);
        void onBtnTechnicianWorksClicked(Technician technician);
        void onBtnEditTechniciansPricesClicked(Technician technician);

    }
}
