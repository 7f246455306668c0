/*
 * Shows the form for adding a price, either for a doctor or for a technician, and saves what the
 * form produces. onCreate copies the intent extras into arguments for PriceAddFragment, which
 * reports back through onPriceCreated or onPriceForTechnicianCreated. Each callback starts an
 * AsyncTask that inserts the price on a background thread and queues a sync element when nearby or
 * SMS sync is on. The activity then closes on the main thread. typePrice is read once in onCreate
 * and handed to the fragment with the other arguments.
 */
package com.quatetia.adtd.adtlab.activity.prices;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.prices.fragment.PriceAddFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.GSMSyncSender;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.NeedSyncElement;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator;

public class PriceAddActivity extends ADTD_Activity implements PriceAddFragment.OnPriceAddListener {

    public static final String TAG = "my_logs";
    /**
     * Price kind taken from the "type_price" extra; it stays at ConstantsValues.TYPE_PRISE_DOCTOR
     * when the extra is absent.
     */
    private int typePrice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_price_add_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.v2_prices_add_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();
        // 1 = prices for doctors, 2 = prices for technicians
        typePrice = intent.getIntExtra("type_price", ConstantsValues.TYPE_PRISE_DOCTOR);
        String type = intent.getStringExtra("type");
        String objectId = intent.getStringExtra("objectId");

        Bundle bundle = new Bundle();
        bundle.putString("type",  type);
        // Both kinds read the same "doctor" extra and only the cast differs, so the caller must
        // put a Doctor there for doctor prices and a Technician for technician prices. A missing
        // extra throws a NullPointerException on ._id, a mismatched object throws a
        // ClassCastException, and any other typePrice leaves "doctor_id" out of the arguments.
        if (typePrice == ConstantsValues.TYPE_PRISE_DOCTOR) {
            bundle.putString("doctor_id", ((Doctor) intent.getParcelableExtra("doctor"))._id);
        } else if (typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN){
            bundle.putString("doctor_id", ((Technician) intent.getParcelableExtra("doctor"))._id);
        }
        bundle.putInt("type_price", typePrice);
        bundle.putString("objectId", objectId);

        // The fragment gets all its input through this bundle: type, the owner id under
        // "doctor_id", typePrice and objectId. type and objectId are null when the intent lacked
        // them.
        PriceAddFragment priceAddFragment = new PriceAddFragment();
        priceAddFragment.setArguments(bundle);
        // replace the container with this fragment
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.v2_prices_add_activity_fragmentContainer, priceAddFragment)
                .commit();

        Log.d(TAG, "after getSupportFragmentManager().beginTransaction()");
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onPriceCreated(Price price) {
        Log.d(TAG, "before AddNewPrice(price).execute();");
        new AddNewPrice(price).execute();
    }

    @Override
    public void onPriceForTechnicianCreated(PriceForTechnician price) {
        Log.d(TAG, "before AddNewPriceForTechnician(price).execute();");
        new AddNewPriceForTechnician(price).execute();
    }

    /**
     * Inserts one doctor price and announces it for sync. The price is held in a field because
     * doInBackground takes no arguments.
     */
    private class AddNewPrice extends AsyncTask<Void, Void, Price> {

        private Price price;

        AddNewPrice(Price price) {
            this.price = price;
        }

        @Override
        protected Price doInBackground(Void... params) {
            PricesDataSource pricesDataSource = PricesDataSource.getInstance();
            // The object returned by createPrice, not the form's object, supplies the _id and the
            // content of the sync message.
            Price newPrice = pricesDataSource.createPrice(price);
            boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
            boolean isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());
            // queue the new price for nearby or SMS sync
            if(isWifiSyncEnabled || isSMSSyncCreateEnabled) {
                String priceStr = SyncMessageGenerator.getPriceMessage(newPrice);
                NeedSyncElement syncElement = SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_PRICE, ConstantsValues.MODE_SYNC_CREATE, Integer.valueOf(newPrice._id), priceStr);
                if(isWifiSyncEnabled) {
                    Intent syncIntent = new Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION");
                    syncIntent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC);
                    // The broadcast carries only the NEED_SYNC action, not the price.
                    ADTD_Application.getContext().sendBroadcast(syncIntent);
                } else{
                    (new GSMSyncSender(syncElement)).sendSyncSMS(false);
                }
            }
            return newPrice;
        }

        @Override
        protected void onPostExecute(Price price) {
            super.onPostExecute(price);
            try {
                finish();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same insert-and-sync sequence for a technician price. It uses the technician data source and
     * tags the element TYPE_SYNC_PRICE_FOR_TECHNICIAN.
     */
    private class AddNewPriceForTechnician extends AsyncTask<Void, Void, PriceForTechnician> {

        private PriceForTechnician price;

        AddNewPriceForTechnician(PriceForTechnician price) {
            this.price = price;
        }

        @Override
        protected PriceForTechnician doInBackground(Void... params) {
            PricesForTechniciansDataSource pricesDataSource = PricesForTechniciansDataSource.getInstance();
            PriceForTechnician newPrice = pricesDataSource.createPrice(price);
            boolean isWifiSyncEnabled  = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
            boolean isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());
            // queue the new price for nearby or SMS sync
            if(isWifiSyncEnabled || isSMSSyncCreateEnabled) {
                String priceStr = SyncMessageGenerator.getPriceMessage(newPrice);
                NeedSyncElement syncElement = SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_PRICE_FOR_TECHNICIAN, ConstantsValues.MODE_SYNC_CREATE, Integer.valueOf(newPrice._id), priceStr);
                // Same channel choice as for doctor prices: a broadcast when nearby sync is on,
                // otherwise an SMS.
                if(isWifiSyncEnabled) {
                    Intent syncIntent = new Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION");
                    syncIntent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC);
                    ADTD_Application.getContext().sendBroadcast(syncIntent);
                } else{
                    (new GSMSyncSender(syncElement)).sendSyncSMS(false);
                }
            }
            return newPrice;
        }

        @Override
        protected void onPostExecute(PriceForTechnician price) {
            super.onPostExecute(price);
            try {
                finish();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
