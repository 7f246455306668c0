/*
 * Lets the user edit one price for either a doctor or a technician, picked by the int argument
 * "type_price". onCreateView reads the model and the "type" string from the arguments, and
 * onActivityCreated puts the model's newPrice into the text field. Saved state replaces the model
 * from the arguments, and an empty model is used if neither gives one. Tapping the floating button
 * parses the field and hands a rebuilt model carrying the new value to the host activity through
 * OnPriceEditListener. The host must implement that listener, and onDetach swaps in a no-op
 * listener.
 */
package com.quatetia.adtd.adtlab.activity.prices.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;

public class PriceEditFragment extends Fragment {

	/**
	 * Bundle key under which onSaveInstanceState stores whichever model matches typePrice.
	 */
	private static final String STATE_SAVED_PRICE= ".activity.prices.fragment.PriceEditFragment_price";

	private static final String TAG_DEBUG = ".activity.prices.fragment.PriceEditFragment";
	private static final String TAG = "my_logs";

	private Price price;
	private PriceForTechnician priceForTechnician;

	private EditText priceF;

	/**
	 * Chooses which warning toast savePrice shows when the entered text is not a number.
	 */
	private String type;
	/**
	 * Compared with the two TYPE_PRISE constants to decide which of price and priceForTechnician
	 * is in use; the other stays null.
	 */
	private int typePrice;

	//variables for click listener
	public interface OnPriceEditListener{
		void onPriceEdited(Price price);
		void onPriceEdited(PriceForTechnician price);

	}

	/**
	 * No-op listener held before onAttach and after onDetach, so button clicks never call through
	 * a null listener.
	 */
	private static OnPriceEditListener systemDummyListener = new OnPriceEditListener() {
		@Override
		public void onPriceEdited(Price price) {

		}

		@Override
		public void onPriceEdited(PriceForTechnician price) {

		}
	};

	private OnPriceEditListener listener = systemDummyListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment requires an arguments bundle. If "type_price" matches neither constant, no
		// model is loaded, the field stays unset and saving sends nothing.
		typePrice = getArguments().getInt("type_price");
		Log.d(TAG, "PriceEditFragment typePrice = "+typePrice);
		//Check type of price: 1 = Price, 2 = PriceForTechnician
		if (typePrice == ConstantsValues.TYPE_PRISE_DOCTOR){
			// Both price kinds arrive under the same argument key; typePrice decides which class
			// it is read as.
			price = getArguments().getParcelable("AppCore.service.managers.PricesManagerGetPrice");
		} else if (typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN){
			priceForTechnician = getArguments().getParcelable("AppCore.service.managers.PricesManagerGetPrice");
		}
		type = getArguments().getString("type");
		return inflater.inflate(R.layout.v2_price_edit_fragment, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getView() != null){
			//Prepare to observe parameters of clicking elements
			FloatingActionButton floatingActionButton = (FloatingActionButton) getView().findViewById(R.id.v2_price_edit_fragment_done);
			floatingActionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					savePrice();
				}
			});

			priceF = (EditText)getView().findViewById(R.id.v2_price_edit_price);

			if (typePrice == ConstantsValues.TYPE_PRISE_DOCTOR){
				// A model restored from saved state takes precedence over the one from the
				// arguments.
				if (savedInstanceState != null) {
					if (savedInstanceState.containsKey(STATE_SAVED_PRICE)) {
						price = savedInstanceState.getParcelable(STATE_SAVED_PRICE);
					}
				}
				// Falls back to an empty Price so that reading newPrice and the ids later does not
				// fail on null.
				if (price == null)
					price = new Price();
				priceF.setText(String.valueOf(price.newPrice));
			} else if (typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN){
				if (savedInstanceState != null) {
					if (savedInstanceState.containsKey(STATE_SAVED_PRICE)) {
						priceForTechnician = savedInstanceState.getParcelable(STATE_SAVED_PRICE);
					}
				}
				if (priceForTechnician == null) {
					priceForTechnician = new PriceForTechnician();
				}
				priceF.setText(String.valueOf(priceForTechnician.newPrice));
			}


			Log.d(TAG_DEBUG, "onActivityCreated");
		}
	}

	/**
	 * Parses the field and, on success, sends a new model built from the loaded model's ids and
	 * the parsed value to the listener.
	 */
	private void savePrice(){
		double newPriceValue;
		try {
			Log.d(TAG, "before Double.parseDouble");
			// Double.parseDouble accepts text such as "12.5" and gives 12.5. An empty field or
			// "12,5" throws NumberFormatException.
			newPriceValue = Double.parseDouble(priceF.getText().toString());
		} catch (NumberFormatException e){
			// Only the three listed type strings produce a toast; any other type returns without a
			// message.
			switch (type) {
				//Если при добавление прайса, указана некоректная цена, программа высает предупреждение
				case "riseElements:": {
					Toast.makeText(getContext().getApplicationContext(), ADTD_Application.getResString(R.string.percent_not_int), Toast.LENGTH_LONG).show();
					break;
				}
				case "typeProsthesis:":
				case "elementProsthesis:":{
					Toast.makeText(getContext().getApplicationContext(), ADTD_Application.getResString(R.string.typeProsthesis_add_invalidPrice), Toast.LENGTH_LONG).show();
					break;
				}
			}
			// Stops here so the listener is never called with an unparsed value.
			return;
		}

		Log.d(TAG, "before new Price");
		if (typePrice == ConstantsValues.TYPE_PRISE_DOCTOR){
			// Keeps the loaded price's _id, doctorId and elementId, and passes the new value with
			// the last argument fixed at 1.
			Price up_price = new Price(price._id, price.doctorId, price.elementId, newPriceValue, 1);
			listener.onPriceEdited(up_price);
		} else if (typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN){
			PriceForTechnician up_price = new PriceForTechnician(priceForTechnician._id,priceForTechnician.technicianId,priceForTechnician.elementId,newPriceValue,1);
			listener.onPriceEdited(up_price);
		}
	}

	@Override
	public void onAttach(Context context) {
		// Throws when the host activity does not implement OnPriceEditListener, so a host missing
		// the listener fails as soon as the fragment is attached.
		super.onAttach(context);
		Activity activity = getActivity();
		if (activity instanceof OnPriceEditListener){
			listener = (OnPriceEditListener) activity;
		} else {
			throw new IllegalStateException("Activity must implement fragment's OnPriceEditListener.");
		}

	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = systemDummyListener;
	}

	/**
	 * Saves the model as loaded, not the text currently in the field.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (typePrice == ConstantsValues.TYPE_PRISE_DOCTOR){
			outState.putParcelable(STATE_SAVED_PRICE, price);
		} else if (typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN){
			outState.putParcelable(STATE_SAVED_PRICE, priceForTechnician);
		}


	}
}
