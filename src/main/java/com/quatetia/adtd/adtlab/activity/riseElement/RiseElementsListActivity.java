/*
 * Shows the list of rise elements, which is loaded off the main thread and handed to
 * RiseElementsListFragment, and reacts to taps on it. Outside selection mode a tap opens
 * RiseElementDetailsActivity. In selection mode a tap starts CheckData, which looks up an existing
 * price for the current doctor or technician keyed by "riseElements:" plus the element id. It then
 * either shows an "already exists" toast or opens PriceAddActivity and finishes. A new loader is
 * started on every onResume, and onPause marks it removed so a late result is dropped instead of
 * touching the UI.
 */
package com.quatetia.adtd.adtlab.activity.riseElement;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.prices.PriceAddActivity;
import com.quatetia.adtd.adtlab.activity.riseElement.fragment.RiseElementsListFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

import java.util.ArrayList;
import java.util.List;

public class RiseElementsListActivity extends ADTD_Activity implements RiseElementsListFragment.oRiseElelemtItemClickListener {

    private static final String TAG_DEBUG = ".activity.riseElement.RiseElementsListActivity";

    /**
     * Chooses between the doctor and technician branches throughout the activity; any other value
     * makes both branches do nothing.
     */
    private int typePrice;
    /**
     * True means a tap selects an element for pricing; false means a tap opens its details.
     */
    private boolean mode;
    private Doctor doctor;
    private Technician technician;
    private ProgressBar progressBar;

    private LoadRiseElementsListData loader = null;
    private String riseElementParam;
    private CheckData checker = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_rise_elements_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.v2_riseElements_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Log.d(TAG_DEBUG, "onCreate");

        Intent intent = getIntent();
        // With no "type_price" extra the activity acts for a doctor.
        typePrice = intent.getIntExtra("type_price", ConstantsValues.TYPE_PRISE_DOCTOR);
        if (typePrice == ConstantsValues.TYPE_PRISE_DOCTOR) {
            doctor = (Doctor) intent.getParcelableExtra("doctor");

            // An empty Doctor stands in when no doctor was passed, so the later reads of
            // doctor._id and doctor.soname are made on an object.
            if (doctor == null) {
                doctor = new Doctor();
            }
            Log.d(TAG_DEBUG, "mode" + mode + " doctor=" + doctor.soname);
        }
        else if (typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN) {
            technician = (Technician) intent.getParcelableExtra("doctor");
            if (technician == null) {
                technician = new Technician();
            }
        }

        mode = intent.getBooleanExtra("mode", false);


    }

    @Override
    public void onResume() {
        super.onResume();

        // The bar stays visible until the loader's onPostExecute hides it, and it is only hidden
        // if that loader was not removed first.
        progressBar = (ProgressBar) findViewById(R.id.v2_riseElements_activity_progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Each resume creates a new loader, so the list is reloaded after returning from the add
        // or details screens; onPause marks the previous loader as removed.
        loader = new LoadRiseElementsListData();
        loader.execute();
    }

    @Override
    public void onPause() {
        Log.d(TAG_DEBUG, "ActivityOnPause");
        // remove() only sets a flag, so the background work may still finish, but its
        // onPostExecute will not touch the UI.
        loader.remove();
        super.onPause();
    }

    /**
     * It is called when user clicks on button 'Add riseElement'
     */
    @Override
    public void onBtnAddRiseElementClicked() {
        Intent intent = new Intent(this, RiseElementAddActivity.class);
        startActivity(intent);
    }

    /**
     * It is called when user clicks on riseElement from riseElement list
     * @param riseElement that user tapped
     */
    @Override
    public void onRiseElementClicked(RiseElement riseElement) {
        Log.d(TAG_DEBUG,"riseElementId=" + riseElement._id);
        if (mode) {
            // Kept on the activity so startActivityPrice can read it. Each check carries its own
            // id, and only the check of the latest tap goes on to startActivityPrice.
            riseElementParam = riseElement._id;
            checker = new CheckData(riseElementParam);
            checker.execute();
        }
        else {
            Intent intent = new Intent(this, RiseElementDetailsActivity.class);
            intent.putExtra("riseElement_data", riseElement);
            startActivity(intent);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * It generates intent for Price activity and starts
     *
     * @param mode if mode == 1 that means price already exists and if mode == 0 price does not exists
     */
    private void startActivityPrice(int mode) {

        // The mode parameter is CheckData's result: 1 shows a toast and keeps the list open, and
        // any other value opens PriceAddActivity.
        if (typePrice == ConstantsValues.TYPE_PRISE_DOCTOR) {
            if (mode == 1) {
                Toast.makeText(getApplicationContext(), ADTD_Application.getResString(R.string.price_priceAlreadyExists), Toast.LENGTH_LONG).show();

            }
            else {
                Intent intent = new Intent(this, PriceAddActivity.class);
                // The "riseElements:" prefix together with the id forms the same object key that
                // CheckData uses for its lookup.
                intent.putExtra("type","riseElements:");
                intent.putExtra("objectId",riseElementParam);
                intent.putExtra("doctor",doctor);
                startActivity(intent);
                // Finishing removes the list from the back stack once the price screen is opened.
                this.finish();
            }
        }
        else if (typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN) {
            if (mode == 1) {
                Toast.makeText(getApplicationContext(), ADTD_Application.getResString(R.string.price_priceForTechnicianAlreadyExists), Toast.LENGTH_LONG).show();
            }
            else {
                Intent intent = new Intent(this,PriceAddActivity.class);
                // Only the technician branch sends type_price. The technician is sent under the
                // "doctor" key, matching how it was read in onCreate.
                intent.putExtra("type_price",typePrice);
                intent.putExtra("type","riseElements:");
                intent.putExtra("objectId",riseElementParam);
                intent.putExtra("doctor", technician);
                startActivity(intent);
                this.finish();
            }
        }

    }

    /**
     * Checks if price does not exists
     */
    private class CheckData extends AsyncTask<Void, Void, Integer> {
        /**
         * The id is fixed when the task is created, so a later tap that overwrites
         * riseElementParam cannot change what this check looks up.
         */
        private final String elementParam;

        CheckData(String elementParam) {
            this.elementParam = elementParam;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // typePrice, doctor and technician are read from the activity on the background
            // thread.
            if (typePrice == ConstantsValues.TYPE_PRISE_DOCTOR) {
                PricesDataSource pricesDataSource = PricesDataSource.getInstance();
                Price temp = pricesDataSource.getPriceByDoctorVsObject(doctor._id,"riseElements:" + elementParam);
                // The lookup is assumed to return an object; a null elementId on it means no price
                // exists, which gives 0. Any other outcome gives 1, including a typePrice that
                // matches neither branch.
                if (temp.elementId == null) {
                    return 0;
                }
            }
            else if (typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN) {
                PricesForTechniciansDataSource pricesDataSource = PricesForTechniciansDataSource.getInstance();
                PriceForTechnician temp = pricesDataSource.getPriceByTechnicianVsObject(technician._id,"riseElements:" + elementParam);
                if (temp.elementId == null) {
                    return 0;
                }
            }

            return 1;

        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            Log.e(TAG_DEBUG,"CHECK" + result);
            // A check whose tap has been superseded by a newer tap ends here. For example, if taps
            // on A and then B both start checks, only B's check reaches startActivityPrice.
            if (checker != this) return;
            // riseElementParam is reset to this check's id right before startActivityPrice reads
            // it as the objectId extra.
            riseElementParam = elementParam;
            startActivityPrice(result);
        }
    }


    /**
     * Loads the rise element list in the background and shows it in the list fragment
     */
    private class LoadRiseElementsListData extends AsyncTask<Void, Void, List<RiseElement>> {
        private boolean removed = false;
        LoadRiseElementsListData() {}

        protected void remove() {
            removed = true;
            Log.e(TAG_DEBUG, "removed");
        }


        @Override
        protected List<RiseElement> doInBackground(Void... params) {
            List<RiseElement> tempList = null;
            // The removed flag is tested between steps so that a loader cancelled by onPause stops
            // early with null.
            if (removed) return null;
            RiseElementsDataSource riseElementsDataSource = RiseElementsDataSource.getInstance();
            if (removed) return null;
            tempList = new ArrayList<>();
            if (removed) return null;
            // The rows are copied into an ArrayList, which keeps the cast to ArrayList in
            // onPostExecute valid.
            tempList.addAll(riseElementsDataSource.getRiseElementsList());

            return tempList;
        }

        @Override
        protected void onPostExecute(List<RiseElement> riseElements) {
            super.onPostExecute(riseElements);
            // A null list only comes from a removed loader, and that case is skipped here along
            // with hiding the progress bar.
            if (!removed) {
                if (progressBar != null) progressBar.setVisibility(View.GONE);

                Bundle temp = new Bundle();
                temp.putParcelableArrayList("riseElementsLoaded", (ArrayList<RiseElement>) riseElements);
                temp.putBoolean("mode", mode);
                temp.putInt("type_price", typePrice);
                // A fresh fragment replaces any previous one in the container on each load, taking
                // the list, mode and price type as arguments.
                RiseElementsListFragment riseElementsListFragment = new RiseElementsListFragment();
                riseElementsListFragment.setArguments(temp);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.v2_riseElements_activity_fragmentContainer, riseElementsListFragment)
                        .commit();
            }
        }
    }


}
