/*
 * Shows the price list of one doctor or one technician for one category, chosen by the
 * "type_price" extra. onCreate reads the participant and the category string. onResume starts the
 * background loader for that price kind, and the loader's onPostExecute swaps a new
 * PricesListFragment holding the loaded list into the container. onPause flags the running loader
 * so that a late result is dropped. The fragment calls back here to open price details, or to
 * start the element, rise-element or prosthesis-type list used to add a price, passing on the same
 * participant and price kind.
 */
package com.quatetia.adtd.adtlab.activity.prices;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.elementsProsthesis.ElementsProsthesisListActivity;
import com.quatetia.adtd.adtlab.activity.prices.fragment.PricesListFragment;
import com.quatetia.adtd.adtlab.activity.riseElement.RiseElementsListActivity;
import com.quatetia.adtd.adtlab.activity.typeProsthesis.TypesProsthesisListActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

import java.util.ArrayList;
import java.util.List;

public class PricesListActivity extends ADTD_Activity implements PricesListFragment.onPriceItemClickListener {
    private Doctor doctor;
    private Technician technician;
    /**
     * Category key such as "elementProsthesis:". It picks the title, the prices loaded and the
     * screen opened for adding. It falls back to "NONE:", which matches no case in setTitle or
     * onBtnAddPriceClicked.
     */
    private String type;

    /**
     * Only the loader matching typePrice is created. Each resume makes a new task, because an
     * AsyncTask instance can be executed once.
     */
    private LoadPricesListData loaderForDoctor = null;
    private LoadPricesForTechnicianListData loaderForTechnician = null;
    private int typePrice;
    private ProgressBar progressBar;

    private TextView title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_prices_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.v2_prices_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        title = (TextView) findViewById(R.id.v2_prices_activity_toolbar_title);


        Intent intent = getIntent();
        // Without the extra, the screen treats the participant as a doctor.
        typePrice = intent.getIntExtra("type_price", ConstantsValues.TYPE_PRISE_DOCTOR);
        if(typePrice == ConstantsValues.TYPE_PRISE_DOCTOR) {
            doctor = intent.getParcelableExtra("doctor");
            // A missing participant becomes a fresh model, so the loader always has an object to
            // read _id from.
            if (doctor == null) doctor = new Doctor();
            type = intent.getStringExtra("selectedType");
            if (type == null) type = "NONE:";
        }else if(typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN){
            // The technician arrives under the same "doctor" key the doctor branch uses;
            // putTypePrice and the category screen write it under that key too.
            technician = intent.getParcelableExtra("doctor");
            if (technician == null) technician = new Technician();
            type = intent.getStringExtra("selectedType");
            if (type == null) type = "NONE:";
        }
        setTitle();

        // Reads every technician price on the main thread and writes each one to the log under
        // "my_logs"; the list is not kept.
        PricesForTechniciansDataSource pricesForTechniciansDataSource = PricesForTechniciansDataSource.getInstance();
        List<PriceForTechnician> priceForTechnicienList = pricesForTechniciansDataSource.getAllPrices();
        for(PriceForTechnician technician:priceForTechnicienList){
            Log.d("my_logs", technician.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bar is shown on each resume and hidden only by a loader that finishes without being
        // removed.
        progressBar = (ProgressBar) findViewById(R.id.v2_prices_activity_progressBar);
        if(progressBar != null) progressBar.setVisibility(View.VISIBLE);
        if(typePrice == ConstantsValues.TYPE_PRISE_DOCTOR) {
            loaderForDoctor = new LoadPricesListData();
            loaderForDoctor.execute();
        }else if(typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN){
            loaderForTechnician = new LoadPricesForTechnicianListData();
            loaderForTechnician.execute();
        }
    }
    @Override
    public void onPause() {
        // Marks the current loader removed instead of cancelling it. Its background work may still
        // run, but onPostExecute ignores the result.
        if(typePrice == ConstantsValues.TYPE_PRISE_DOCTOR) {
            loaderForDoctor.remove();
        }else if(typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN){
            loaderForTechnician.remove();
        }
        super.onPause();
    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBtnAddPriceClicked() {
        // Any other type, including the "NONE:" fallback, throws.
        switch (type) {
            case "elementProsthesis:":
                Intent intentElementsProsthesis = new Intent(this, ElementsProsthesisListActivity.class);
                // Each add screen gets mode true plus the participant and price kind from
                // putTypePrice.
                intentElementsProsthesis.putExtra("mode", true);
                putTypePrice(intentElementsProsthesis);
                startActivity(intentElementsProsthesis);
                break;
            case "riseElements:":
                Intent intentRiseElements = new Intent(this, RiseElementsListActivity.class);
                intentRiseElements.putExtra("mode", true);
                putTypePrice(intentRiseElements);
                startActivity(intentRiseElements);
                break;
            case "typeProsthesis:":
                Intent intentTypesProsthesis = new Intent(this, TypesProsthesisListActivity.class);
                intentTypesProsthesis.putExtra("mode", true);
                putTypePrice(intentTypesProsthesis);
                startActivity(intentTypesProsthesis);
                break;
            default:
                throw new IllegalArgumentException("unknown type");
        }
    }
    @Override
    public void onPriceClicked(Price price){
        // click on Price
        Intent intent = new Intent(this, PriceDetailsActivity.class);
        // Doctor prices open details with the doctor price kind, whatever typePrice holds.
        intent.putExtra("type_price", ConstantsValues.TYPE_PRISE_DOCTOR);
        intent.putExtra("price_data", price);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    @Override
    public void onPriceForTechnicianClicked(PriceForTechnician price) {
        Intent intent = new Intent(this, PriceDetailsActivity.class);
        intent.putExtra("type_price", ConstantsValues.TYPE_PRISE_TECHNICIAN);
        intent.putExtra("price_data", price);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    private class LoadPricesForTechnicianListData extends AsyncTask<Void, Void, List<PriceForTechnician>> {
        /**
         * Set by onPause; checked between the steps of the background work and again before the
         * result is shown.
         */
        private boolean removed = false;

        protected void remove(){
            this.removed = true;
        }

        @Override
        protected List<PriceForTechnician> doInBackground(Void... params) {
            if(removed) return null;
            PricesForTechniciansDataSource pricesForTechniciansDataSource = PricesForTechniciansDataSource.getInstance();
            if(removed) return null;
            List<PriceForTechnician> temp = new ArrayList<>();
            if(removed) return null;
            // Loads this technician's prices for the current category into an ArrayList, which the
            // cast in onPostExecute relies on.
            temp.addAll(pricesForTechniciansDataSource.getPrices(technician._id, type));
            return temp;
        }

        @Override
        protected void onPostExecute(List<PriceForTechnician> result) {
            super.onPostExecute(result);
            // A removed task stops here, so a paused screen's progress bar and fragment stay
            // untouched. This also skips the null that a removed task returns.
            if(removed)return;
            if(progressBar != null) progressBar.setVisibility(View.GONE);

            // The fragment gets the list, the price kind and the category as arguments. Every
            // completed load replaces the previous fragment with a new one.
            Bundle temp = new Bundle();
            temp.putInt("type_price", ConstantsValues.TYPE_PRISE_TECHNICIAN);
            temp.putParcelableArrayList("pricesLoaded", (ArrayList<PriceForTechnician>)result);
            temp.putString("type", type);

            PricesListFragment pricesListFragment = new PricesListFragment();
            pricesListFragment.setArguments(temp);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.v2_prices_activity_fragmentContainer, pricesListFragment)
                    .commit();
        }
    }

    private class LoadPricesListData extends AsyncTask<Void, Void, List<Price>> {
        private boolean removed = false;

        protected void remove(){
            this.removed = true;
        }

        @Override
        protected List<Price> doInBackground(Void... params) {
            if(removed) return null;
            PricesDataSource typesProsthesisDataSource = PricesDataSource.getInstance();
            if(removed) return null;
            List<Price> temp = new ArrayList<>();
            if(removed) return null;
            // Loads this doctor's prices for the current category into an ArrayList, which the
            // cast in onPostExecute relies on.
            temp.addAll(typesProsthesisDataSource.getPrices(doctor._id, type));
            return temp;
        }

        @Override
        protected void onPostExecute(List<Price> result) {
            super.onPostExecute(result);
            // Returns early after onPause, as in the technician loader, so the null result is
            // never cast or shown.
            if(removed)return;
            if(progressBar != null) progressBar.setVisibility(View.GONE);

            Bundle temp = new Bundle();
            temp.putInt("type_price", ConstantsValues.TYPE_PRISE_DOCTOR);
            temp.putParcelableArrayList("pricesLoaded", (ArrayList<Price>)result);
            temp.putString("type", type);

            PricesListFragment pricesListFragment = new PricesListFragment();
            pricesListFragment.setArguments(temp);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.v2_prices_activity_fragmentContainer, pricesListFragment)
                    .commit();
        }
    }
    /**
     * Copies the participant matching typePrice under the "doctor" key, plus typePrice itself, so
     * the next screen gets the same participant and price kind.
     */
    private void putTypePrice(Intent intent){
        if(typePrice == ConstantsValues.TYPE_PRISE_DOCTOR) {
            intent.putExtra("doctor", doctor);
        }else if(typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN){
            intent.putExtra("doctor", technician);
        }
        intent.putExtra("type_price", typePrice);
    }

    private void setTitle(){
        // An unmatched type such as "NONE:" leaves the title text unchanged.
        switch (type) {
            case "elementProsthesis:":
                title.setText(getResources().getString(R.string.price_for_doctor_elementProsthesisAdminText));
                break;
            case "riseElements:":
                title.setText(getResources().getString(R.string.price_for_doctor_riseElementAdminText));
                break;
            case "typeProsthesis:":
                title.setText(getResources().getString(R.string.price_for_doctor_typeProsthesisAdminText));
                break;
        }
    }
}
