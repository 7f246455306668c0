/*
 * Shows one doctor's record read-only and forwards the user's actions to the host activity. The
 * doctor comes from the fragment arguments in onCreateView, or from the saved state in
 * onActivityCreated, which binds the views, fills them and wires the click handlers. The host must
 * implement onDoctorDetailsListener; onAttach stores it and onDetach swaps it back to a no-op
 * listener. setDoctor refreshes the same views later, so it relies on onActivityCreated having run
 * first. editDoctor and deleteDoctor are public entry points; delete only reaches the listener
 * after the user confirms in a dialog.
 */
package com.quatetia.adtd.adtlab.activity.doctors.fragment;

import android.app.Activity;
import android.content.Context;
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
import com.quatetia.adtd.adtlab.activity.doctors.DoctorDetailsActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;

import java.io.File;

public class DoctorDetailFragment extends Fragment {
	/**
	 * Listener with empty methods, used whenever no activity is attached, so any click that
	 * arrives before onAttach or after onDetach does nothing instead of throwing.
	 */
	private static onDoctorDetailsListener systemDummyListener = new onDoctorDetailsListener() {
		@Override
		public void onBtnEditClicked(Doctor doctor) {
		}

		@Override
		public void onBtnDeleteClicked(Doctor doctor) {
		}

		@Override
		public void onBtnCreditDetailsClicked(Doctor doctor) {
		}

		@Override
		public void onBtnDoctorWorksClicked(Doctor doctor) {
		}

		@Override
		public void onBtnEditDoctorsPricesClicked(Doctor doctor) {
		}
	};

	private onDoctorDetailsListener listener = systemDummyListener;
	private final static String TAG_DEBUG = ".activity.v2.doctors_v2.fragment.DoctorDetailFragment";
	/**
	 * Bundle key under which onSaveInstanceState stores the doctor and onActivityCreated reads it
	 * back.
	 */
	private final static String STATE_SAVED_DOCTOR = TAG_DEBUG + "_doctor";
	private Doctor doctor;

	private TextView sonameF, nameF, patronymic, phoneF, emailF, addressF, creditValue, informationF, taskFieldF;
	private ImageView avatarF;
	private ImageView btnCall;
	private CardView btnCreditDetails, btnEditDoctorsPrices, btnDoctorsWorks;

	public DoctorDetailFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.v2_doctor_details_fragment, container, false);

		// getArguments() must be non-null and must hold a Doctor under this key; the value is
		// replaced in onActivityCreated when there is saved state.
		doctor = getArguments().getParcelable("AppCore.service.managers.DoctorsManagerGetDoctor");

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getView() != null) {

			sonameF = (TextView) getView().findViewById(R.id.v2_doctor_details_soname);
			nameF = (TextView) getView().findViewById(R.id.v2_doctor_details_name);
			patronymic = (TextView) getView().findViewById(R.id.v2_doctor_details_patronymic);
			avatarF = (ImageView) getView().findViewById(R.id.v2_doctor_details_avatar);
			phoneF = (TextView) getView().findViewById(R.id.v2_doctor_details_phone);
			emailF = (TextView) getView().findViewById(R.id.v2_doctor_details_email);
			addressF = (TextView) getView().findViewById(R.id.v2_doctor_details_address);
			creditValue = (TextView) getView().findViewById(R.id.v2_doctor_details_creditValue);
			informationF = (TextView) getView().findViewById(R.id.v2_doctor_details_information);
			taskFieldF = (TextView) getView().findViewById(R.id.v2_doctor_details_taskField);


			btnCall = (ImageView) getView().findViewById(R.id.v2_doctor_details_btn_call);
			btnEditDoctorsPrices = (CardView) getView().findViewById(R.id.v2_doctor_details_btn_editDoctorPrices);
			btnDoctorsWorks = (CardView) getView().findViewById(R.id.v2_doctor_details_btn_works);
			btnCreditDetails = (CardView) getView().findViewById(R.id.v2_doctor_details_btn_creditDetails);

			// Saved state takes precedence over the arguments, so after recreation the fragment
			// shows the doctor it held last, including one set through setDoctor.
			if (savedInstanceState != null &&
					savedInstanceState.containsKey(STATE_SAVED_DOCTOR)) {
				doctor = savedInstanceState.getParcelable(STATE_SAVED_DOCTOR);
			}

			// grant access to details for only admin
			boolean isAdmin = SharedPreferenceHelper.getBoolean(getContext(), "is_admin", false);
			// Non-admins never see the credit amount or the credit and price buttons; the is_admin
			// preference defaults to false, so a missing flag counts as non-admin.
			if (!isAdmin) {
				btnCreditDetails.setVisibility(View.GONE);
				creditValue.setVisibility(View.GONE);
				btnEditDoctorsPrices.setVisibility(View.GONE);
			}
			// hide credit value and details as it is 0 and no need to
			else {
				// For an admin with zero credit, the amount and details button are hidden and the
				// no_credit text is shown in their place.
				if (doctor.doctorsCredit == 0) {
					btnCreditDetails.setVisibility(View.GONE);
					TextView creditText = (TextView) getView().findViewById(R.id.v2_doctor_details_creditText);
					creditText.setText(getResources().getString(R.string.no_credit));
					creditText.setVisibility(View.VISIBLE);
					creditValue.setVisibility(View.GONE);
				}

			}

			sonameF.setText(doctor.soname);
			nameF.setText(doctor.name);
			patronymic.setText(doctor.patronymic);

			try {
				Bitmap myBitmap = BitmapFactory.decodeFile(FilePaths.AVATARS_DIRECTORY +
						File.separator + doctor.avatar);
				// The placeholder is set first and replaced only when the file decodes;
				// BitmapFactory.decodeFile returns null for a missing or unreadable file.
				avatarF.setImageResource(R.drawable.camera_icon);
				if (myBitmap != null)
					avatarF.setImageBitmap(myBitmap);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}


			// phone, email, address, inform and tackField must be non-null, because each is tested
			// with length(); an empty value hides its view, and an empty phone also hides the call
			// button.
			if (doctor.phone.length() > 0) {
				phoneF.setText(doctor.phone);
				phoneF.setVisibility(View.VISIBLE);
				btnCall.setVisibility(View.VISIBLE);
			} else {
				phoneF.setVisibility(View.GONE);
				btnCall.setVisibility(View.GONE);
			}

			if (doctor.email.length() > 0) {
				emailF.setText(doctor.email);
				emailF.setVisibility(View.VISIBLE);
			} else
				emailF.setVisibility(View.GONE);

			if (doctor.address.length() > 0) {
				addressF.setText(doctor.address);
				addressF.setVisibility(View.VISIBLE);
			} else
				addressF.setVisibility(View.GONE);
			
			// The currency suffix is appended to the pattern before formatting, so it becomes part
			// of the format string, and doctorsCredit fills the pattern's placeholder.
			String text = String.format(ADTD_Application.getResString(R.string.moneyFormat)
					+ SharedPreferenceHelper.getShortCurrency(getContext()), doctor.doctorsCredit);
			creditValue.setText(text);

			if (doctor.inform.length() > 0) {
				informationF.setText(doctor.inform);
				informationF.setVisibility(View.VISIBLE);
			} else
				informationF.setVisibility(View.GONE);

			if (doctor.tackField.length() > 0) {
				taskFieldF.setText(doctor.tackField);
				taskFieldF.setVisibility(View.VISIBLE);
			} else
				taskFieldF.setVisibility(View.GONE);

			// The host must be a DoctorDetailsActivity, since the handler casts to it to show the
			// call confirmation; devices without telephony get a toast instead.
			btnCall.setOnClickListener(view -> {

				if (ADTD_Application.hasTelephony()) {
					DoctorDetailsActivity doctorActivity = (DoctorDetailsActivity) getActivity();
					doctorActivity.showConfirmCallDialog(this.doctor.phone);
				} else {
					Toast.makeText(ADTD_Application.getContext().getApplicationContext(),
							ADTD_Application.getContext().getResources()
									.getString(R.string.not_supported_in_your_device),
							Toast.LENGTH_LONG).show();
				}

			});

			btnEditDoctorsPrices.setOnClickListener(view -> listener.onBtnEditDoctorsPricesClicked(doctor));

			btnCreditDetails.setOnClickListener(view -> listener.onBtnCreditDetailsClicked(doctor));

			btnDoctorsWorks.setOnClickListener(view -> listener.onBtnDoctorWorksClicked(doctor));
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// If activity attaching this fragment doesn't implement required interface, also learn user about that
		Activity activity = getActivity();
		// The host is read from getActivity() rather than from the context argument, and attaching
		// to a host without the interface fails at once.
		if (!(activity instanceof onDoctorDetailsListener)) {
			throw new IllegalStateException("Activity must implement fragment's onTechnicianDetailsListener.");
		}
		listener = (onDoctorDetailsListener) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Resets to the no-op listener and drops the click handlers, if onActivityCreated has
		// bound the buttons.
		listener = systemDummyListener;

		// All four buttons are bound together in onActivityCreated, so a non-null btnCall means
		// the other three are bound too.
		if (btnCall != null) {
			btnCall.setOnClickListener(null);
			btnEditDoctorsPrices.setOnClickListener(null);
			btnCreditDetails.setOnClickListener(null);
			btnDoctorsWorks.setOnClickListener(null);
		}
	}

	/**
	 * Passes the current doctor, which may have been replaced by setDoctor or by restored state.
	 */
	public void editDoctor() {
		listener.onBtnEditClicked(doctor);
	}

	/**
	 * Option 0 is OK and option 1 is Cancel; only OK notifies the listener, and choosing Cancel
	 * does nothing more.
	 */
	public void deleteDoctor() {
		String[] deleteMenuItems = {
				ADTD_Application.getResString(android.R.string.ok),
				ADTD_Application.getResString(android.R.string.cancel)};
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setTitle(ADTD_Application.getResString(R.string.dialog_delete_title));
		builder.setItems(deleteMenuItems, (dialog, which) -> {
			if (which == 0) {
				listener.onBtnDeleteClicked(this.doctor);
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	public interface onDoctorDetailsListener {
		void onBtnEditClicked(Doctor doctor);

		void onBtnDeleteClicked(Doctor doctor);

		void onBtnCreditDetailsClicked(Doctor doctor);

		void onBtnDoctorWorksClicked(Doctor doctor);

		void onBtnEditDoctorsPricesClicked(Doctor doctor);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current doctor so that onActivityCreated can restore it instead of the
		// argument.
		outState.putParcelable(STATE_SAVED_DOCTOR, doctor);
	}

	/**
	 * Swaps in a new doctor and refreshes the text, avatar and optional fields using the same
	 * empty-string rules as onActivityCreated, with a different placeholder icon. The views must
	 * already be bound, and credit visibility is left as onActivityCreated set it.
	 */
	public void setDoctor(Doctor newDoctor) {
		doctor = newDoctor;

		sonameF.setText(doctor.soname);
		nameF.setText(doctor.name);
		patronymic.setText(doctor.patronymic);

		try {
			Bitmap myBitmap = BitmapFactory.decodeFile(FilePaths.AVATARS_DIRECTORY +
					File.separator + doctor.avatar);
			avatarF.setImageResource(android.R.drawable.ic_menu_camera);
			if (myBitmap != null)
				avatarF.setImageBitmap(myBitmap);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		if (doctor.phone.length() > 0) {
			phoneF.setText(doctor.phone);
			phoneF.setVisibility(View.VISIBLE);
			btnCall.setVisibility(View.VISIBLE);
		} else {
			phoneF.setVisibility(View.GONE);
			btnCall.setVisibility(View.GONE);
		}

		if (doctor.email.length() > 0) {
			emailF.setText(doctor.email);
			emailF.setVisibility(View.VISIBLE);
		} else
			emailF.setVisibility(View.GONE);

		if (doctor.address.length() > 0) {
			addressF.setText(doctor.address);
			addressF.setVisibility(View.VISIBLE);
		} else
			addressF.setVisibility(View.GONE);

		if (doctor.inform.length() > 0) {
			informationF.setText(doctor.inform);
			informationF.setVisibility(View.VISIBLE);
		} else
			informationF.setVisibility(View.GONE);

		if (doctor.tackField.length() > 0) {
			taskFieldF.setText(doctor.tackField);
			taskFieldF.setVisibility(View.VISIBLE);
		} else
			taskFieldF.setVisibility(View.GONE);
		
		String text = String.format(ADTD_Application.getResString(R.string.moneyFormat)
				+ SharedPreferenceHelper.getShortCurrency(getContext()), doctor.doctorsCredit);
		creditValue.setText(text);
	}

}
