/*
 * Hosts PriceEditFragment for one doctor or technician price and returns the edited object to the
 * caller. onCreate moves the "editedPrice" extra and the type information into the fragment
 * arguments. The fragment reports through one of the onPriceEdited overloads, which put the result
 * under "updated_Price" with RESULT_OK and close the screen. Nothing is written to the database
 * here; the caller, such as PriceDetailsActivity, stores the returned price.
 */
package com.quatetia.adtd.adtlab.activity.prices;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.prices.fragment.PriceEditFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;

public class PriceEditActivity extends ADTD_Activity implements PriceEditFragment.OnPriceEditListener{

	/**
	 * Log tag used only in onPause.
	 */
	private static final String TAG_DEBUG = ".adtd.adtd.activity.prices.PriceEditActivity";

	private static final String TAG = "my_logs";

	private int typePrice;

	@SuppressLint("CommitTransaction")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.v2_price_edit_activity);
		Toolbar toolbar = (Toolbar) findViewById(R.id.v2_price_edit_activity_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		Intent intent = getIntent();
		// 1 = prices for doctors, 2 = prices for technicians
		typePrice = intent.getIntExtra("type_price", ConstantsValues.TYPE_PRISE_DOCTOR);
		Log.d(TAG, "PriceEditActivity typePrice = " + typePrice);
		String type = intent.getStringExtra("type");

		Bundle bundle = new Bundle();
		// Both kinds go under the same "PricesManagerGetPrice" key, unlike the details screen,
		// which uses a separate key for technician prices. Only the typePrice argument
		// distinguishes them.
		if (typePrice == ConstantsValues.TYPE_PRISE_DOCTOR) {
			Price price = intent.getParcelableExtra("editedPrice");
			bundle.putParcelable("AppCore.service.managers.PricesManagerGetPrice", price);
		} else if (typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN) {
			PriceForTechnician price = intent.getParcelableExtra("editedPrice");
			bundle.putParcelable("AppCore.service.managers.PricesManagerGetPrice", price);
		}

		bundle.putInt("type_price", typePrice);
		bundle.putString("type",  type);
		PriceEditFragment priceEditFragment = new PriceEditFragment ();
		priceEditFragment.setArguments(bundle);
		// replace the container with this fragment
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.v2_prices_edit_activity_fragmentContainer, priceEditFragment)
				.commit();
	}

	@Override
	public void onResume () {
		super.onResume();
	}

	@Override
	public void onPause () {
		Log.d(TAG_DEBUG, "onPause");
		super.onPause();
	}

	@Override
	public void onPriceEdited(Price price) {
		Log.d(TAG, "before setPriceForDoctor " + price.elementId);
		Intent intent = new Intent();
		intent.putExtra("updated_Price", price);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onPriceEdited(PriceForTechnician price) {
		Log.d(TAG, "before setPriceForDoctor " + price.elementId);
		Intent intent = new Intent();
		intent.putExtra("updated_Price", price);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}
}
