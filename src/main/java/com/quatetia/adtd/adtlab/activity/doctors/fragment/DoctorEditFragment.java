/*
 * Edit form for a doctor, used to change an existing record or, when none is given, to fill in a
 * new one. onActivityCreated loads the doctor from the arguments, the saved state or a new Doctor,
 * then fills the fields. getImage opens a gallery picker that writes its result to the temp avatar
 * file; onActivityResult previews that file and sets isAvatarChanged. The floating button calls
 * saveDoctor, which builds a new Doctor from the fields, hands it to the host's
 * OnDoctorEditListener and deletes the temp file.
 */
package com.quatetia.adtd.adtlab.activity.doctors.fragment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.doctors.DoctorEditActivity;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;
import com.quatetia.adtd.adtlab.appCore.utils.ScalingUtilities;
import com.quatetia.adtd.adtlab.appCore.utils.Util;

import java.io.File;

public class DoctorEditFragment extends Fragment {
	private final static String TAG_DEBUG = ".activity.v2.doctors_v2.fragment.DoctorEditFragment";
	private final static String STATE_SAVED_DOCTOR = TAG_DEBUG + "_doctor";
	private final static String STATE_AVATAR_CHANGED = TAG_DEBUG + "_avatar_changed";
	/**
	 * Same value as Activity.RESULT_OK.
	 */
	private final static int RESULT_CODE_OK = -1;

	/**
	 * Request code that marks a result in onActivityResult as coming from getImage's picker.
	 */
	private final static int REQ_CODE_PICK_IMAGE = 1002;
	/**
	 * Set after an image is picked and kept in the saved state. It decides whether save processes
	 * the temp avatar file.
	 */
	private boolean isAvatarChanged = false;

	private EditText sonameF, nameF, patronymic, phoneF, emailF, addressF, informationF, taskFieldF;
	private ImageButton avatarF;

	private Doctor doctor;
	private OnDoctorEditListener listener = systemDummyListener;
	private FloatingActionButton floatingActionButton;

	public DoctorEditFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.v2_doctor_edit_fragment, container, false);

		doctor = getArguments().getParcelable("AppCore.service.managers.DoctorsManagerGetDoctor");

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getView() != null) {

			floatingActionButton = (FloatingActionButton) getView().findViewById(R.id.v2_doctor_edit_fragment_done);
			floatingActionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveDoctor();
				}
			});

			avatarF = (ImageButton) getView().findViewById(R.id.v2_doctor_edit_avatar);
			avatarF.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The host must be a DoctorEditActivity, because the avatar tap asks it to
					// show its confirmation dialog.
					DoctorEditActivity doctorEditActivity = (DoctorEditActivity) getActivity();
					doctorEditActivity.showConfirmStoreDialog();
				}
			});

			sonameF = (EditText) getView().findViewById(R.id.v2_doctor_edit_soname);
			nameF = (EditText) getView().findViewById(R.id.v2_doctor_edit_name);
			patronymic = (EditText) getView().findViewById(R.id.v2_doctor_edit_patronymic);

			phoneF = (EditText) getView().findViewById(R.id.v2_doctor_edit_phone);
			emailF = (EditText) getView().findViewById(R.id.v2_doctor_edit_email);
			addressF = (EditText) getView().findViewById(R.id.v2_doctor_edit_address);

			informationF = (EditText) getView().findViewById(R.id.v2_doctor_edit_information);
			taskFieldF = (EditText) getView().findViewById(R.id.v2_doctor_edit_taskField);


			// Saved state overrides the arguments and restores isAvatarChanged, so a picked but
			// unsaved avatar survives recreation.
			if (savedInstanceState != null &&
					savedInstanceState.containsKey(STATE_SAVED_DOCTOR)) {
				doctor = savedInstanceState.getParcelable(STATE_SAVED_DOCTOR);
				isAvatarChanged = savedInstanceState.getBoolean(STATE_AVATAR_CHANGED, false);
			}

			// With no doctor in either the arguments or the saved state, the form edits a blank
			// Doctor.
			if (doctor == null) {
				doctor = new Doctor();
			}

			sonameF.setText(doctor.soname);
			nameF.setText(doctor.name);
			patronymic.setText(doctor.patronymic);

			phoneF.setText(doctor.phone);
			emailF.setText(doctor.email);
			addressF.setText(doctor.address);

			informationF.setText(doctor.inform);
			taskFieldF.setText(doctor.tackField);

			try {
				Bitmap myBitmap = BitmapFactory.decodeFile(FilePaths.AVATARS_DIRECTORY + File.separator +
						doctor.avatar);
				if (myBitmap != null)
					avatarF.setImageBitmap(myBitmap);
				else
					avatarF.setImageResource(R.drawable.camera_icon);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			// When a new image is pending, the 200x200 preview of the temp file replaces the
			// stored avatar loaded just above.
			if (isAvatarChanged) {
				avatarF.setImageBitmap(ScalingUtilities.decodeFile(FilePaths.TEMP_AVATAR,
						200, 200, ScalingUtilities.ScalingLogic.FIT));
			}

			Log.d(TAG_DEBUG, "onActivityCreated");
		}
	}

	private void saveDoctor() {
		Log.d(TAG_DEBUG, "saveDoctor()");

		String soname = sonameF.getText().toString();
		String name = nameF.getText().toString();
		String patronymic_ = patronymic.getText().toString();
		String phone_f = phoneF.getText().toString();
		String email_f = emailF.getText().toString();
		String address_f = addressF.getText().toString();
		String inform_f = informationF.getText().toString();
		String taskField = taskFieldF.getText().toString();

		String avatarPath;

		// Only a changed avatar is processed: Util.decodeFile reads the temp file at up to
		// 500x500, and the string it returns becomes the avatar path. Otherwise the existing path
		// is kept.
		if (isAvatarChanged) {
			avatarPath = Util.decodeFile(FilePaths.TEMP_AVATAR, 500, 500, FilePaths.NEW_DOCTOR_AVATAR);
		} else {
			avatarPath = doctor.avatar;
		}

		// Copies the id, active order count and credit from the loaded doctor; every other field
		// is taken from the form.
		final Doctor up_doctor = new Doctor(
				doctor._id, soname, name, patronymic_,
				phone_f, email_f, address_f, inform_f, taskField,
				avatarPath, doctor.activeOrdersCount, doctor.doctorsCredit,
				1, 1, 1);

		listener.onDoctorEdited(up_doctor, isAvatarChanged);
		// delete temp file with new avatar
		Log.d(TAG_DEBUG, "(before temp.png).deleteDetails()");
		// The temp file is removed after the listener has been called; when no image was picked
		// the file may not exist, and a failed delete is only logged.
		File f = new File(FilePaths.TEMP_AVATAR);
		if (!f.delete()) {
			Log.e(TAG_DEBUG, "no deleteDetails avatar");
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// If activity attaching this fragment doesn't implement required interface, also learn user about that
		Activity activity = getActivity();
		// As in the details fragment, a host without the listener interface is rejected as soon as
		// the fragment attaches.
		if (!(activity instanceof OnDoctorEditListener)) {
			throw new IllegalStateException("Activity must implement fragment's OnDoctorAddListener.");
		}
		listener = (OnDoctorEditListener) activity;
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
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		// Only an OK result for the picker request is handled; cancelled picks and other request
		// codes leave the avatar and the flag as they were.
		switch (resultCode) {
			case RESULT_CODE_OK: {

				switch (requestCode) {
					case REQ_CODE_PICK_IMAGE: {
						// The image is read from TEMP_AVATAR rather than from the returned intent,
						// because getImage told the picker to write there through EXTRA_OUTPUT.
						Bitmap selectedImage = ScalingUtilities.decodeFile(FilePaths.TEMP_AVATAR,
								200, 200, ScalingUtilities.ScalingLogic.FIT);
						if (selectedImage != null)
							Log.d(TAG_DEBUG, "selectedImage.getRowBytes() = " + selectedImage.getRowBytes());
						else
							Log.e(TAG_DEBUG, "selectedImage == null");

						avatarF.setImageBitmap(selectedImage);
						isAvatarChanged = true;
						break;
					}

				}
			}
		}
	}

	public interface OnDoctorEditListener {
		void onDoctorEdited(Doctor newDoctor, boolean isAvatarChanged);
	}

	private static OnDoctorEditListener systemDummyListener = new OnDoctorEditListener() {
		@Override
		public void onDoctorEdited(Doctor doctor, boolean isAvatarChanged) {
		}
	};

	/**
	 * Asks the gallery for a cropped, scaled PNG saved to the temp file; the fragment's own
	 * startActivityForResult routes the result back to onActivityResult here.
	 */
	public void getImage() {
		File f = new File(FilePaths.TEMP_AVATAR);
		Uri tempUri2 = Uri.fromFile(f);
		Intent galleryIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		galleryIntent.putExtra("outputFormat", Bitmap.CompressFormat.PNG);
		galleryIntent.putExtra("crop", "true");
		galleryIntent.putExtra("scale", true);
		galleryIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri2);
		startActivityForResult(galleryIntent, REQ_CODE_PICK_IMAGE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores both keys that onActivityCreated reads when the fragment is recreated.
		outState.putParcelable(STATE_SAVED_DOCTOR, doctor);
		outState.putBoolean(STATE_AVATAR_CHANGED, isAvatarChanged);
	}
}
