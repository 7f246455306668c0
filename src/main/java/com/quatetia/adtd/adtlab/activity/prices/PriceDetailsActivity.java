/*
 * Shows one price, for a doctor or a technician, and carries out its edit and delete. onCreate
 * picks the price from the intent according to typePrice, hands it to PriceDetailFragment and
 * wires the toolbar buttons to the fragment; the fragment answers through onBtnEditClicked or
 * onBtnDeleteClicked. Editing opens PriceEditActivity for a result, and the returned price is
 * shown, stored and queued for sync in the background. Deleting removes the price and queues a
 * delete message. Each update or delete task closes this screen when it finishes.
 */
package com.quatetia.adtd.adtlab.activity.prices;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.prices.fragment.PriceDetailFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.GSMSyncSender;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.NeedSyncElement;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator;

public class PriceDetailsActivity extends ADTD_Activity implements PriceDetailFragment.onPriceDetailsListener {

	private static final String TAG = "my_logs";
	/**
	 * Request code passed to PriceEditActivity; onActivityResult does not compare against it.
	 */
	private static final int CODE_PRICE_EDIT = 121;

	/**
	 * Only one of price and priceForTechnician is set, matching typePrice; the other stays null.
	 */
	private Price price;
	private PriceForTechnician priceForTechnician;
	/**
	 * The "type" extra, passed on unchanged to the fragment and to the edit screen; it becomes
	 * "NONE:" when absent.
	 */
	private String type;
	private int typePrice;

	/**
	 * Created in onCreate after the button listeners are set. The listeners read this field only
	 * when clicked, and by then it is assigned.
	 */
	private PriceDetailFragment priceDetailFragment;

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// 1 = prices for doctors, 2 = prices for technicians
		typePrice = intent.getIntExtra("type_price", ConstantsValues.TYPE_PRISE_DOCTOR);
		Log.d(TAG, "PriceDetailsActivity typePrice = " + typePrice);
		// A missing "price_data" falls back to an empty price object, so the fragment gets a
		// non-null parcel for either of the two kinds. With any other typePrice neither branch
		// runs, type stays null and no price goes into the bundle.
		if (typePrice == ConstantsValues.TYPE_PRISE_DOCTOR) {
			price = intent.getParcelableExtra("price_data");
			if(price == null){
				price = new Price();
			}
			type = intent.getStringExtra("type");
			if(type == null){
				type = "NONE:";
			}
		} else if (typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN) {
			priceForTechnician = intent.getParcelableExtra("price_data");
			if(priceForTechnician == null){
				priceForTechnician = new PriceForTechnician();
			}
			type = intent.getStringExtra("type");
			if(type == null){
				type = "NONE:";
			}
		}

		setContentView(R.layout.v2_price_details_activity);
		Toolbar toolbar = (Toolbar) findViewById(R.id.v2_price_details_activity_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		ImageButton edit = (ImageButton) findViewById(R.id.imageButton_edit);
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Handled by the fragment rather than here; the activity only holds the fragment
				// reference.
				priceDetailFragment.editPrice();
			}
		});
		ImageButton delete = (ImageButton) findViewById(R.id.imageButton_delete);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				priceDetailFragment.deletePrice();
			}
		});

		// Doctor and technician prices use different bundle keys. typePrice and type are added for
		// both.
		Bundle bundle = new Bundle();
		if ( typePrice == ConstantsValues.TYPE_PRISE_DOCTOR) {
			Log.d(TAG, "price =" + price);
			bundle.putParcelable("AppCore.service.managers.PricesManagerGetPrice", price);
		} else if (typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN) {
			Log.d(TAG, "price =" + priceForTechnician);
			bundle.putParcelable("AppCore.service.managers.PricesForTechniciansManagerGetPrice", priceForTechnician);
		}
		bundle.putInt("type_price", typePrice);
		bundle.putString("type", type);

		priceDetailFragment = new PriceDetailFragment();
		priceDetailFragment.setArguments(bundle);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.v2_prices_details_activity_fragmentContainer, priceDetailFragment)
				.commit();
	}

	@Override
	public void onBtnEditClicked(Price price) {
		Intent intent = new Intent (this, PriceEditActivity.class);
		intent.putExtra("editedPrice", price);
		intent.putExtra("type", type);
		intent.putExtra("type_price", typePrice);
		startActivityForResult(intent, CODE_PRICE_EDIT);
	}

	@Override
	public void onBtnEditClicked(PriceForTechnician price) {
		Intent intent = new Intent (this, PriceEditActivity.class);
		intent.putExtra("editedPrice", price);
		intent.putExtra("type", type);
		intent.putExtra("type_price", typePrice);
		startActivityForResult(intent, CODE_PRICE_EDIT);
	}

	@Override
	public void onBtnDeleteClicked(Price price) {
		new DeleterPriceForDoctor(price).execute();
	}

	@Override
	public void onBtnDeleteClicked(PriceForTechnician price) {
		new DeleterPriceForTechnician(price).execute();
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data){
		if(data!=null){
			if (typePrice == ConstantsValues.TYPE_PRISE_DOCTOR) {
				Price updatedPrice = data.getParcelableExtra("updated_Price");
				priceDetailFragment.setPriceForDoctor(updatedPrice);
				price = updatedPrice;
				new UpdaterPriseForDoctor(updatedPrice).execute();
			} else if (typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN) {
				PriceForTechnician updatedPrice = data.getParcelableExtra("updated_Price");
				priceDetailFragment.setPriceForTechnician(updatedPrice);
				priceForTechnician = updatedPrice;
				new UpdaterPriseForTechnician(updatedPrice).execute();
			}
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	/**
	 * Stores an edited doctor price, queues it for sync and then closes the details screen.
	 */
	private class UpdaterPriseForDoctor extends AsyncTask<Void, Void, Void> {

		private Price mPrice;
		boolean isWifiSyncEnabled;
		boolean isSMSSyncEditEnabled;

		UpdaterPriseForDoctor(Price price) {
			mPrice = price;
		}

		@Override
		protected Void doInBackground(Void... params) {
			PricesDataSource pricesDataSource = PricesDataSource.getInstance();
			// The return value of updatePrice, not mPrice, feeds the sync message and the id.
			Price newPrice = pricesDataSource.updatePrice(mPrice);
			boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
			boolean isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());
			// queue the updated price for nearby or SMS sync
			if(isWifiSyncEnabled || isSMSSyncCreateEnabled) {
				String priceStr = SyncMessageGenerator.getPriceMessage(newPrice);
				// Queued with TYPE_SYNC_PRICE and MODE_SYNC_CREATE, the same pair the add screen
				// uses, so an update is queued in the same form as a new price.
				NeedSyncElement syncElement = SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_PRICE, ConstantsValues.MODE_SYNC_CREATE, Integer.valueOf(newPrice._id), priceStr);
				// With nearby on, only a broadcast is sent; with nearby off and SMS on, an SMS is
				// sent. With both off the block is skipped and nothing is queued.
				if(isWifiSyncEnabled) {
					Intent syncIntent = new Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION");
					syncIntent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC);
					ADTD_Application.getContext().sendBroadcast(syncIntent);
				} else{
					(new GSMSyncSender(syncElement)).sendSyncSMS(false);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			try {
				finish();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Technician version of the update task, using the technician data source and
	 * TYPE_SYNC_PRICE_FOR_TECHNICIAN.
	 */
	private class UpdaterPriseForTechnician extends AsyncTask<Void, Void, Void> {

		private PriceForTechnician priceForTechnician;

		UpdaterPriseForTechnician(PriceForTechnician typeProsthesis) {
			this.priceForTechnician = typeProsthesis;
		}


		@Override
		protected Void doInBackground(Void... params) {
			PricesForTechniciansDataSource pricesDataSource = PricesForTechniciansDataSource.getInstance();
			PriceForTechnician newPrice = pricesDataSource.updatePrice(priceForTechnician);
			boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
			boolean isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());
			// queue the updated price for nearby or SMS sync
			if(isWifiSyncEnabled || isSMSSyncCreateEnabled) {
				String priceStr = SyncMessageGenerator.getPriceMessage(newPrice);
				// As in the doctor update, the element is queued with MODE_SYNC_CREATE.
				NeedSyncElement syncElement = SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_PRICE_FOR_TECHNICIAN, ConstantsValues.MODE_SYNC_CREATE, Integer.valueOf(newPrice._id), priceStr);
				if(isWifiSyncEnabled) {
					Intent syncIntent = new Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION");
					syncIntent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC);
					ADTD_Application.getContext().sendBroadcast(syncIntent);
				} else{
					(new GSMSyncSender(syncElement)).sendSyncSMS(false);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			try {
				finish();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes a doctor price and queues a delete notice for sync.
	 */
	private class DeleterPriceForDoctor extends AsyncTask<Void, Void, Void> {

		private Price mPrice;

		DeleterPriceForDoctor(Price price) {
			mPrice = price;
		}

		@Override
		protected Void doInBackground(Void... params) {

			PricesDataSource pricesDataSource = PricesDataSource.getInstance();
			// Nothing is read back after the delete, so the message and id below come from mPrice
			// as it was passed in.
			pricesDataSource.deletePrice(mPrice);
			boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
			boolean isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());
			// queue the deletion for nearby or SMS sync
			if(isWifiSyncEnabled || isSMSSyncCreateEnabled) {
				String priceStr = SyncMessageGenerator.getPriceDeleteMessage(mPrice);
				// A delete uses its own sync type with MODE_SYNC_DELETE, and getPriceDeleteMessage
				// instead of getPriceMessage.
				NeedSyncElement syncElement = SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_DELETE_PRICE, ConstantsValues.MODE_SYNC_DELETE, Integer.valueOf(mPrice._id), priceStr);
				// Same channel choice as the other tasks: a broadcast when nearby sync is on,
				// otherwise an SMS.
				if(isWifiSyncEnabled) {
					Intent syncIntent = new Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION");
					syncIntent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC);
					ADTD_Application.getContext().sendBroadcast(syncIntent);
				} else{
					(new GSMSyncSender(syncElement)).sendSyncSMS(false);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			try {
				finish();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Technician version of the delete task, tagged TYPE_SYNC_DELETE_PRICE_FOR_TECHNICIAN with
	 * MODE_SYNC_DELETE.
	 */
	private class DeleterPriceForTechnician extends AsyncTask<Void, Void, Void> {

		private PriceForTechnician priceForTechnician;
		boolean isWifiSyncEnabled;
		boolean isSMSSyncDeleteAndPayEnabled;

		DeleterPriceForTechnician(PriceForTechnician priceForTechnician) {
			this.priceForTechnician = priceForTechnician;
		}

		@Override
		protected Void doInBackground(Void... params) {
			PricesForTechniciansDataSource pricesDataSource = PricesForTechniciansDataSource.getInstance();
			pricesDataSource.deletePrice(priceForTechnician);
			boolean isWifiSyncEnabled  = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
			boolean isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());
			// queue the deletion for nearby or SMS sync
			if(isWifiSyncEnabled || isSMSSyncCreateEnabled) {
				// Built from the passed-in object, as in the doctor delete.
				String priceStr = SyncMessageGenerator.getPriceDeleteMessage(priceForTechnician);
				NeedSyncElement syncElement = SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_DELETE_PRICE_FOR_TECHNICIAN, ConstantsValues.MODE_SYNC_DELETE, Integer.valueOf(priceForTechnician._id), priceStr);
				if(isWifiSyncEnabled) {
					Intent syncIntent = new Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION");
					syncIntent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC);
					ADTD_Application.getContext().sendBroadcast(syncIntent);
				} else{
					(new GSMSyncSender(syncElement)).sendSyncSMS(false);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			try {
				finish();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}
}
