/*
 * Shows one Cast read-only. The cast comes from the fragment arguments in onCreateView, or from
 * saved state in onActivityCreated, which binds the views, fills them and wires the call button.
 * Empty phone, email, address and information strings hide their views, and an empty phone also
 * hides the call button. The host activity must implement onCastDetailsListener: deleteCast and
 * editCast hand it the current cast, and setCast swaps in another cast and refills the views
 * already bound. The cast field is the one shared state, and whatever it holds is what gets shown,
 * saved on rotation, edited and deleted.
 */
package com.quatetia.adtd.adtlab.activity.casts.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import com.quatetia.adtd.adtlab.activity.casts.CastDetailsActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Cast;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;
import com.quatetia.adtd.adtlab.appCore.utils.Util;

import java.io.File;

public class CastDetailFragment extends Fragment {
    private static final String TAG_DEBUG = ".activity.v2.casts.fragment.CastDetailFragment";
    /**
     * Bundle key under which onSaveInstanceState stores the shown cast and onActivityCreated reads
     * it back.
     */
    private static final String STATE_SAVED_DOCTOR = TAG_DEBUG + "_cast";

    private TextView soname;
    private TextView name;
    private TextView patronymic;
    private ImageView avatar;
    private TextView phone;
    private TextView email;
    private TextView address;
    private TextView information;
    private ImageView btnCall;
    private SwitchCompat checkBoxIsDefault;

    /**
     * Current cast. It is set from the arguments, may be replaced by saved state or setCast, and
     * is passed to every listener call.
     */
    private Cast cast;

    /**
     * Starts as the no-op listener and goes back to it on detach, so edit or delete calls outside
     * attachment do nothing instead of reaching an activity that is gone.
     */
    private onCastDetailsListener listener = systemDummyListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The argument key must match the one the host uses when it builds the arguments, and
        // Bundle.getParcelable gives null for a key that is absent.
        cast = getArguments().getParcelable("AppCore.service.managers.CastsManagerGetCast");
        Log.d(TAG_DEBUG, "cast =" + cast);
        return inflater.inflate(R.layout.v2_cast_details_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound here, after onCreateView has inflated the layout. setCast relies on
        // these fields already being set.
        if (getView() != null) {
            soname = (TextView) getView().findViewById(R.id.v2_cast_details_soname);
            name = (TextView) getView().findViewById(R.id.v2_cast_details_name);
            patronymic = (TextView) getView().findViewById(R.id.v2_cast_details_patronymic);
            avatar = (ImageView) getView().findViewById(R.id.v2_cast_details_avatar);
            phone = (TextView) getView().findViewById(R.id.v2_cast_details_phone);
            email = (TextView) getView().findViewById(R.id.v2_cast_details_email);
            address = (TextView) getView().findViewById(R.id.v2_cast_details_address);
            information = (TextView) getView().findViewById(R.id.v2_cast_details_information);
            btnCall = (ImageView) getView().findViewById(R.id.v2_cast_details_btn_call);
            checkBoxIsDefault = (SwitchCompat) getView().findViewById(R.id.ch_box_is_default);

            // A cast saved by onSaveInstanceState replaces the argument cast, both for the views
            // and for later edit and delete calls.
            if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SAVED_DOCTOR)) {
                cast = savedInstanceState.getParcelable(STATE_SAVED_DOCTOR);
            }

            soname.setText(cast.soname);
            name.setText(cast.name);
            patronymic.setText(cast.patronymic);
            // BitmapFactory.decodeFile returns null when the file named by cast.avatar under the
            // avatars directory is missing or can't be decoded.
            Bitmap avatarBitmap = BitmapFactory.decodeFile(FilePaths.AVATARS_DIRECTORY + File.separator + cast.avatar);
            Log.d(TAG_DEBUG, cast.avatar);
            // The camera icon is set first as a placeholder and is replaced only when decoding
            // succeeded, so a cast with no stored avatar still shows an image.
            avatar.setImageResource(R.drawable.camera_icon);
            if (avatarBitmap != null) {
                avatar.setImageBitmap(avatarBitmap);
            }

            // The phone is shown only when non-empty, and the call button follows the phone view.
            // For example, an empty string hides both.
            if (cast.phone.length() > 0) {
                phone.setText(cast.phone);
                phone.setVisibility(View.VISIBLE);
                btnCall.setVisibility(View.VISIBLE);
            } else {
                phone.setVisibility(View.GONE);
                btnCall.setVisibility(View.GONE);
            }

            // Email, address and information follow the same rule: a zero-length string sets the
            // view to GONE so it takes no space.
            if (cast.email.length() > 0) {
                email.setText(cast.email);
                email.setVisibility(View.VISIBLE);
            } else
                email.setVisibility(View.GONE);

            if (cast.address.length() > 0) {
                address.setText(cast.address);
                address.setVisibility(View.VISIBLE);
            } else
                address.setVisibility(View.GONE);

            if (cast.inform.length() > 0) {
                information.setText(cast.inform);
                information.setVisibility(View.VISIBLE);
            } else
                information.setVisibility(View.GONE);


	        // The default flag is stored as an int and converted for the switch.
	        // setClickable(false) keeps the switch display-only, so the user can't change it here.
	        checkBoxIsDefault.setChecked(Util.intToBoolean(cast.isDefault));
	        checkBoxIsDefault.setClickable(false);

            // Calling needs telephony, and without it a long toast is shown. With it, the host is
            // cast to CastDetailsActivity, so this fragment must live in that activity, which
            // shows the confirm dialog for the number.
            btnCall.setOnClickListener(v -> {
                if (ADTD_Application.hasTelephony()) {
                    CastDetailsActivity activity = (CastDetailsActivity)getActivity();
                    activity.showConfirmCallDialog(cast.phone);
                }
                else	{
                    Toast.makeText(ADTD_Application.getContext().getApplicationContext(),
                            ADTD_Application.getContext().getResources().getString(R.string.not_supported_in_your_device),
                            Toast.LENGTH_LONG)
                            .show();
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = getActivity();
        // The check is made against getActivity, not the context argument. A host that doesn't
        // implement the interface fails at once with IllegalStateException.
        if (!(activity instanceof onCastDetailsListener)) {
            throw new IllegalStateException("Activity must implement fragment's onCastDetailsListener.");
        }
        listener = (onCastDetailsListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Resetting to the no-op listener and clearing the call button's click listener stops
        // later events from reaching the detached activity.
        listener = systemDummyListener;
        if (btnCall != null) {
            btnCall.setOnClickListener(null);
        }
    }

    /**
     * Asks for confirmation in a list dialog with two items: yes at index 0 and cancel at index 1.
     */
    public void deleteCast() {
        String[] items = {ADTD_Application.getResString(android.R.string.yes), ADTD_Application.getResString(android.R.string.cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(ADTD_Application.getResString(R.string.dialog_delete_title));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only the first item reports the deletion. Choosing cancel (which is 1) or
                // dismissing the dialog only closes it.
                if (which == 0) {
                    listener.onBtnDeleteClicked(cast);
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void editCast() {
        // Passes the current cast, which may be the restored or setCast one rather than the
        // argument cast.
        listener.onBtnEditClicked(cast);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the cast here keeps a cast given by setCast across recreation, since the
        // arguments still hold the first one.
        outState.putParcelable(STATE_SAVED_DOCTOR, cast);
    }

    /**
     * Must be called after onActivityCreated has bound the views, since it writes to them
     * directly. The call button's listener reads the cast field when clicked, so it uses the new
     * cast's phone without being registered again.
     */
    public void setCast(Cast newDoctor) {
        cast = newDoctor;
        soname.setText(cast.soname);
        name.setText(cast.name);
        patronymic.setText(cast.patronymic);
        Bitmap avatarBitmap = BitmapFactory.decodeFile(FilePaths.AVATARS_DIRECTORY + File.separator + cast.avatar);
        Log.d(TAG_DEBUG, cast.avatar);
        avatar.setImageBitmap(avatarBitmap);
        if (cast.phone.length() > 0) {
            phone.setText(cast.phone);
            phone.setVisibility(View.VISIBLE);
            btnCall.setVisibility(View.VISIBLE);
        } else {
            phone.setVisibility(View.GONE);
            btnCall.setVisibility(View.GONE);
        }

        if (cast.email.length() > 0) {
            email.setText(cast.email);
            email.setVisibility(View.VISIBLE);
        } else
            email.setVisibility(View.GONE);

        if (cast.address.length() > 0) {
            address.setText(cast.address);
            address.setVisibility(View.VISIBLE);
        } else
            address.setVisibility(View.GONE);

        if (cast.inform.length() > 0) {
            information.setText(cast.inform);
            information.setVisibility(View.VISIBLE);
        } else
            information.setVisibility(View.GONE);
        // The switch keeps the setClickable(false) from onActivityCreated, so only its checked
        // state is updated.
        checkBoxIsDefault.setChecked(Util.intToBoolean(cast.isDefault));
    }

    /**
     * Callbacks the host activity must implement. Each one receives the cast currently held by the
     * fragment.
     */
    public interface onCastDetailsListener {
        void onBtnEditClicked(Cast cast);

        void onBtnDeleteClicked(Cast cast);
    }

    /**
     * Shared no-op listener, used whenever no activity is attached.
     */
    private static onCastDetailsListener systemDummyListener = new onCastDetailsListener() {
        public void onBtnEditClicked(Cast cast) {
        }
        public void onBtnDeleteClicked(Cast cast) {
        }
    };
}
