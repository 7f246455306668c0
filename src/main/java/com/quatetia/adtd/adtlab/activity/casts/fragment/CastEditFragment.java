/*
 * Edits a Cast in a form. The cast comes from the arguments or from saved state, or is a new Cast
 * when neither gives one, and its fields fill the text views and the default switch. Tapping the
 * avatar hands control to the host CastEditActivity, and picCropImage starts an image pick whose
 * result is expected in the temporary avatar file; onActivityResult previews that file and sets
 * isAvatarChanged. The done button runs saveCast, which reads the form, turns the temporary file
 * into the stored avatar when it changed, deletes the temporary file and passes a new Cast to the
 * host's OnCastEditListener. The cast and the avatar-changed flag both survive recreation through
 * saved state.
 */
package com.quatetia.adtd.adtlab.activity.casts.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.casts.CastEditActivity;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Cast;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;
import com.quatetia.adtd.adtlab.appCore.utils.ScalingUtilities;
import com.quatetia.adtd.adtlab.appCore.utils.Util;

import java.io.File;

public class CastEditFragment extends Fragment {
    /**
     * Request code linking picCropImage's startActivityForResult to the matching case in
     * onActivityResult.
     */
    private static final int REQ_CODE_PICK_IMAGE = 1002;
	/**
	 * -1 is the value of Activity.RESULT_OK.
	 */
	private static final int RESULT_CODE_OK = -1;

    private static final String TAG_DEBUG = ".activity.v2.casts.fragment.CastEditFragment";
    private static final String STATE_SAVED_DOCTOR = TAG_DEBUG + "_cast";
    private static final String STATE_AVATAR_CHANGED = TAG_DEBUG + "_avatarChanged";

    private EditText sonameF;
    private EditText nameF;
    private EditText patronymic;
    private ImageButton avatarF;
    private EditText phoneF;
    private EditText emailF;
    private EditText addressF;
	private SwitchCompat checkBoxIsDefault;
    private EditText informationF;

    private Cast cast;
    /**
     * True once a picked image is waiting in the temporary avatar file. It is saved across
     * recreation and decides whether saveCast stores a new avatar or keeps the old name.
     */
    private boolean isAvatarChanged = false;

    /**
     * No-op until onAttach and again after onDetach, so a save outside attachment reaches no
     * activity.
     */
    private OnCastEditListener listener = systemDummyListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cast = getArguments().getParcelable("AppCore.service.managers.CastsManagerGetCast");
        return inflater.inflate(R.layout.v2_cast_edit_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            nameF = (EditText) getView().findViewById(R.id.v2_cast_edit_name);
            // The done button is the only path into saveCast.
            FloatingActionButton floatingActionButton = (FloatingActionButton) getView().findViewById(R.id.v2_cast_edit_fragment_done);
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveCast();
                }
            });

            avatarF = (ImageButton) getView().findViewById(R.id.v2_cast_edit_avatar);
            avatarF.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host must be a CastEditActivity, whose jobAfterGrantedStoragePermission
                    // method handles the avatar tap.
                    CastEditActivity activity = (CastEditActivity) getActivity();
                    activity.jobAfterGrantedStoragePermission();
                }
            });

            sonameF = (EditText) getView().findViewById(R.id.v2_cast_edit_soname);
            nameF = (EditText) getView().findViewById(R.id.v2_cast_edit_name);
            patronymic = (EditText) getView().findViewById(R.id.v2_cast_edit_patronymic);
            phoneF = (EditText) getView().findViewById(R.id.v2_cast_edit_phone);
            emailF = (EditText) getView().findViewById(R.id.v2_cast_edit_email);
            addressF = (EditText) getView().findViewById(R.id.v2_cast_edit_address);
            informationF = (EditText) getView().findViewById(R.id.v2_cast_edit_information);
            checkBoxIsDefault = (SwitchCompat) getView().findViewById(R.id.ch_box_is_default);

            // On recreation, the saved cast replaces the argument cast, and the flag is restored,
            // defaulting to false when its key is absent.
            if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SAVED_DOCTOR)) {
                cast = savedInstanceState.getParcelable(STATE_SAVED_DOCTOR);
            }
            if (savedInstanceState != null) {
                isAvatarChanged = savedInstanceState.getBoolean(STATE_AVATAR_CHANGED, false);
            }

            // No cast in the arguments or saved state means a new entry, so the form is filled
            // from a freshly constructed Cast.
            if (cast == null) {
                cast = new Cast();
            }

            sonameF.setText(cast.soname);
            nameF.setText(cast.name);
            patronymic.setText(cast.patronymic);
            phoneF.setText(cast.phone);
            emailF.setText(cast.email);
            addressF.setText(cast.address);
            informationF.setText(cast.inform);

            // The stored avatar is shown if it decodes, else the camera icon. A pending pick then
            // overrides both, read again from the temporary file at 200 by 200, so the preview
            // survives rotation.
            Bitmap avatarBitmap = BitmapFactory.decodeFile(FilePaths.AVATARS_DIRECTORY + File.separator + cast.avatar);
            if (avatarBitmap != null) {
                avatarF.setImageBitmap(avatarBitmap);
            }
            else {
                avatarF.setImageResource(R.drawable.camera_icon);
            }
            if (isAvatarChanged) {
                avatarF.setImageBitmap(ScalingUtilities.decodeFile(FilePaths.TEMP_AVATAR, 200, 200, ScalingUtilities.ScalingLogic.FIT));
            }

	        checkBoxIsDefault.setChecked(Util.intToBoolean(cast.isDefault));

            Log.d(TAG_DEBUG, "onActivityCreated");
        }
    }


    private void saveCast() {
        String doctorSoname = sonameF.getText().toString();
        String doctorName = nameF.getText().toString();
        String doctorPatronymic = patronymic.getText().toString();
        String doctorPhone = phoneF.getText().toString();
        String doctorEmail = emailF.getText().toString();
        String doctorAddress = addressF.getText().toString();
        String doctorInformation = informationF.getText().toString();
	    // The switch state is turned back into the int form that Cast stores.
	    int isDefault = Util.booleanToInt(checkBoxIsDefault.isChecked());
        String castAvatar;
        // With a new image, the temporary file is decoded at 500 by 500 into the new-avatar path,
        // and the returned string becomes the avatar value. Otherwise the existing avatar name is
        // reused.
        if (isAvatarChanged) {
            castAvatar = Util.decodeFile(FilePaths.TEMP_AVATAR,
                    500, 500, FilePaths.NEW_CAST_AVATAR);
        } else {
            castAvatar = cast.avatar;
        }

        // The temporary file is deleted on every save, whether or not an image was picked. A
        // failed delete, for example when no file exists because nothing was picked, is only
        // logged.
        File deleteTemp = new File(FilePaths.TEMP_AVATAR);
        if (!deleteTemp.delete()) {
            Log.e(TAG_DEBUG, "no deleteDetails avatar");
        }

        // The original _id is kept so the edited cast keeps its identity. The result is a new
        // object, and the cast field stays as it was.
        Cast upCast = new Cast(
                cast._id, doctorSoname, doctorName, doctorPatronymic, doctorPhone, doctorEmail,
                doctorAddress, doctorInformation, castAvatar, 1, 1, isDefault);

        // The second argument tells the host whether a new avatar was stored for this save.
        listener.onCastEdited(upCast, isAvatarChanged);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = getActivity();
        // A host that doesn't implement OnCastEditListener fails at attach time with
        // IllegalStateException.
        if (!(activity instanceof OnCastEditListener)) {
            throw new IllegalStateException("Activity must implement fragment's OnCastEditListener.");
        }
        listener = (OnCastEditListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (avatarF != null) {
            avatarF.setOnClickListener(null);
        }
        // Back to the no-op listener, so a late save reaches no detached activity.
        listener = systemDummyListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result is handled. A cancelled pick keeps the current preview and flag
        // unchanged.
        if (resultCode == RESULT_CODE_OK) {

            switch (requestCode) {

                case REQ_CODE_PICK_IMAGE: {

                    // The picked image is read from the temporary file named in picCropImage's
                    // output extra, scaled to fit 200 by 200 for the preview.
                    Bitmap selectedImage = ScalingUtilities.decodeFile(FilePaths.TEMP_AVATAR, 200, 200, ScalingUtilities.ScalingLogic.FIT);
                    avatarF.setImageBitmap(selectedImage);

                    isAvatarChanged = true;
                    break;
                }
            }
        }
    }

    /**
     * Starts a gallery pick with crop extras, asking for PNG output written to the temporary
     * avatar file. onActivityResult later reads that same file.
     */
    public void picCropImage() {
        File tempFile = new File(FilePaths.TEMP_AVATAR);
        Uri tempUri = Uri.fromFile(tempFile);

        Intent i = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        i.putExtra("outputFormat", Bitmap.CompressFormat.PNG);
        i.putExtra("crop", "true");
        i.putExtra("scale", true);
        i.putExtra("output", tempUri);
        startActivityForResult(i, REQ_CODE_PICK_IMAGE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_SAVED_DOCTOR, cast);
        // The flag is saved alongside the cast so a pending pick isn't lost on rotation.
        outState.putBoolean(STATE_AVATAR_CHANGED, isAvatarChanged);
    }

    /**
     * Callback the host activity must implement to receive the edited cast.
     */
    public interface OnCastEditListener {
        void onCastEdited(Cast newCast, boolean isChanged);
    }

    private static OnCastEditListener systemDummyListener = new OnCastEditListener() {
        @Override
        public void onCastEdited(Cast newCast, boolean isChanged) {
        }

    };
}
