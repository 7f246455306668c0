/*
 * Edits one technician's details in a form and hands the result to the hosting activity. The
 * technician comes in through the fragment arguments, or from saved state after recreation.
 * onActivityCreated binds the views, fills the fields and shows the stored avatar. getImage starts
 * an image picker that writes to the temp avatar file, and onActivityResult previews that file and
 * sets isAvatarChanged. saveTechnician turns the temp file into a stored avatar, checks the email,
 * builds a new Technician, passes it to the listener and then deletes the temp file.
 */
package com.quatetia.adtd.adtlab.activity.technicians.fragment;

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
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.technicians.TechnicianEditActivity;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;
import com.quatetia.adtd.adtlab.appCore.utils.ScalingUtilities;
import com.quatetia.adtd.adtlab.appCore.utils.Util;

import java.io.File;
import java.util.List;

public class TechnicianEditFragment extends Fragment {
    /**
     * Used as the log tag and as the prefix of the saved-state keys below.
     */
    private final static String TAG_DEBUG = ".activity.technician.fragment.TechnicianEditFragment";

    private static final String STATE_SAVED_TECHNICIAN = TAG_DEBUG + "_technician";
    private static final String STATE_AVATAR_CHANGED = TAG_DEBUG + "_avatarChanged";
    private FloatingActionButton floatingActionButton;

    private EditText nameF;
    private EditText sonameF;
    private EditText patronymic;
    private EditText phoneF;
    private EditText emailF;
    private EditText addressF;
    private ImageButton avatarF;
    private EditText informationF;

    private Technician technician;
    /**
     * The email as loaded, which saveTechnician compares against to detect a change; for a new
     * technician it stays "", so any entered email counts as changed.
     */
    private String oldEmail = "";
    private TechniciansDataSource techniciansDataSource = TechniciansDataSource.getInstance();
    private static final int REQ_CODE_PICK_IMAGE = 1002;
    /**
     * Set once a picked image has been written to TEMP_AVATAR; it is saved across recreation so
     * the preview and the save path keep using the temp file.
     */
    private boolean isAvatarChanged = false;
    /**
     * Same value as Activity.RESULT_OK.
     */
    private static final int RESULT_CODE_OK = -1;


    public interface OnTechnicianEditListener {
        void onTechnicianEdited(Technician technician, boolean isEmailChanged, boolean isAvatarChanged);
    }

    /**
     * A no-op listener, used before attach and after detach so callbacks never reach a null or
     * detached activity.
     */
    private static OnTechnicianEditListener systemDummyListener = new OnTechnicianEditListener() {

        @Override
        public void onTechnicianEdited(Technician technician, boolean isEmailChanged, boolean isAvatarChanged) {
            //do not implement
        }
    };

    private OnTechnicianEditListener listener = systemDummyListener;


    public TechnicianEditFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must be non-null here; a missing technician entry gives null, which
        // onActivityCreated replaces with an empty Technician.
        technician = getArguments().getParcelable("AppCore.service.managers.TechniciansManagerGetTechnician");
        return inflater.inflate(R.layout.fragment_technician_edit, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            floatingActionButton = (FloatingActionButton) getView().findViewById(R.id.technician_edit_fragment_done);
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveTechnician();
                }
            });

            avatarF = (ImageButton) getView().findViewById(R.id.technician_edit_avatar);
            avatarF.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TechnicianEditActivity activity = (TechnicianEditActivity) getActivity();
                    activity.showConfirmStoreDialog();
                }
            });
            sonameF = (EditText) getView().findViewById(R.id.technician_edit_soname);
            nameF = (EditText) getView().findViewById(R.id.technician_edit_name);
            patronymic = (EditText) getView().findViewById(R.id.technician_edit_patronymic);
            phoneF = (EditText) getView().findViewById(R.id.technician_edit_phone);
            emailF = (EditText) getView().findViewById(R.id.technician_edit_email);
            addressF = (EditText) getView().findViewById(R.id.technician_edit_address);
            informationF = (EditText) getView().findViewById(R.id.technician_edit_information);

            // After recreation the saved technician replaces the one from the arguments, and the
            // pending-avatar flag comes back with it.
            if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SAVED_TECHNICIAN)) {
                technician = savedInstanceState.getParcelable(STATE_SAVED_TECHNICIAN);
                isAvatarChanged = savedInstanceState.getBoolean(STATE_AVATAR_CHANGED, false);
            }

            // A blank Technician keeps the field reads below and technician._id in saveTechnician
            // from hitting null; oldEmail stays "".
            if (technician == null) {
                technician = new Technician();
            } else {
                oldEmail = technician.email;
            }
            sonameF.setText(technician.soname);
            nameF.setText(technician.name);
            patronymic.setText(technician.patronymic);
            phoneF.setText(technician.phone);
            emailF.setText(technician.email);
            addressF.setText(technician.address);
            informationF.setText(technician.inform);

                // decodeFile returns null for a missing or unreadable file, and in that case the
                // camera icon is shown as a placeholder.
                try {
                    String thePath = FilePaths.AVATARS_DIRECTORY + File.separator + technician.avatar;
                    Bitmap bitmap = BitmapFactory.decodeFile(thePath);
                    if (bitmap != null) {
                        Log.e(TAG_DEBUG, FilePaths.AVATARS_DIRECTORY + File.separator + technician.avatar);
                        avatarF.setImageBitmap(bitmap);
                    } else {
                        Log.e(TAG_DEBUG, "R.drawable.camera_icon");
                        avatarF.setImageResource(R.drawable.camera_icon);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            // A pick that is still pending overrides the stored avatar preview, scaled to fit
            // within 200x200.
            if (isAvatarChanged) {
                avatarF.setImageBitmap(ScalingUtilities.decodeFile(FilePaths.TEMP_AVATAR, 200, 200, ScalingUtilities.ScalingLogic.FIT));
            }
            Log.d(TAG_DEBUG, "onActivityCreated");
        }
    }

    /**
     * Reads every field and resolves the avatar. It builds and delivers an updated technician only
     * when validateEmail passes; otherwise the error shows on the email field, nothing is sent and
     * the temp file is kept.
     */
    private void saveTechnician() {
        boolean isEmailChanged;

        String technicianSoname = sonameF.getText().toString();
        String technicianName = nameF.getText().toString();
        String technicianPatronymic = patronymic.getText().toString();
        String technicianPhone = phoneF.getText().toString();
        String technicianEmail = emailF.getText().toString();
        String technicianAddress = addressF.getText().toString();
        String technicianAvatar;
        String technicianInformation = informationF.getText().toString();

        if (isAvatarChanged) {
            // Converts the temp image with a 500x500 bound into NEW_TECHNICIAN_AVATAR, and the
            // returned string becomes the avatar value.
            technicianAvatar = Util.decodeFile(FilePaths.TEMP_AVATAR, 500, 500, FilePaths.NEW_TECHNICIAN_AVATAR);
        } else {
            technicianAvatar = technician.avatar;
        }
        if (validateEmail(technicianEmail)) {
            isEmailChanged = (!oldEmail.equals(technicianEmail));
            Log.e("TAG", "technicianAvatar =" + technicianAvatar);
            // Fields the form does not edit (id, tackField, counts, credit, visibility, sync
            // flags, password, admin) are copied unchanged from the loaded technician.
            Technician up_technician = new Technician(technician._id, technicianSoname,
                    technicianName, technicianPatronymic, technicianPhone, technicianEmail,
                    technicianAddress, technicianInformation, technician.tackField, technicianAvatar,
                    technician.activeOrdersCount, technician.techniciansCredit, technician.visible,technician.needSync, technician.needSyncG, technician.password, technician.isAdmin );

            listener.onTechnicianEdited(up_technician, isEmailChanged, isAvatarChanged);
            // Runs after the listener call whether or not the avatar changed; a failed delete,
            // such as when no temp file exists, is only logged.
            File avatarTempFile = new File(FilePaths.TEMP_AVATAR);
            boolean deleteTemp = avatarTempFile.delete();
            if (!deleteTemp) Log.e(TAG_DEBUG, "no deleteDetails avatar");
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Checks getActivity() rather than the context parameter; a host that does not implement
        // the listener fails at attach time.
        Activity a = getActivity();

        if (a instanceof OnTechnicianEditListener) {
            listener = (OnTechnicianEditListener) a;
        } else
            throw new IllegalStateException("Activity must implement fragment's OnTechnicianAddListener.");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (avatarF != null) {
            avatarF.setOnClickListener(null);
        }
        listener = systemDummyListener;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled, so a cancelled pick leaves the preview and
        // isAvatarChanged untouched.
        if (resultCode == RESULT_CODE_OK) {
            switch (requestCode) {
                case REQ_CODE_PICK_IMAGE:
                    // The image is read from TEMP_AVATAR, where getImage asked the picker to write
                    // via EXTRA_OUTPUT, not from the returned intent.
                    Bitmap selectedImage = ScalingUtilities.decodeFile(FilePaths.TEMP_AVATAR, 200, 200, ScalingUtilities.ScalingLogic.FIT);
                    avatarF.setImageBitmap(selectedImage);
                    isAvatarChanged = true;
                    break;
                default:


            }
        }
    }

    /**
     * Public and not called within this class. It opens the gallery picker with crop and scale
     * extras, asks for output into TEMP_AVATAR, and the result returns to onActivityResult under
     * REQ_CODE_PICK_IMAGE.
     */
    public void getImage() {
        File tempFile = new File(FilePaths.TEMP_AVATAR);
        Uri tempUri = Uri.fromFile(tempFile);
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.putExtra("outputFormat", Bitmap.CompressFormat.PNG);
        i.putExtra("crop", "true");
        i.putExtra("scale", true);
        i.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        startActivityForResult(i, REQ_CODE_PICK_IMAGE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the technician as loaded, not the current field texts.
        outState.putParcelable(STATE_SAVED_TECHNICIAN, technician);
        outState.putBoolean(STATE_AVATAR_CHANGED, isAvatarChanged);
    }

    public boolean validateEmail(String email) {
        boolean isValid = true;

        if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            if (!email.equals(technician.email)) {
                List<Technician> list = techniciansDataSource.getTechnicians();
                for (Technician tech : list) {
                    if (email.equals(tech.email)) {
                        emailF.setError(getString(R.string.emailError));
                        isValid = false;
                        break;
                    }
                }
            }

        } else {
            emailF.setError(getString(R.string.loginError));
            isValid = false;
        }
        return isValid;
    }

}
