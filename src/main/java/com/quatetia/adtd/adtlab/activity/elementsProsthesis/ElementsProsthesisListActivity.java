/*
 * Shows the list of prosthesis elements and, depending on the "mode" extra, either opens an
 * element's details or starts creating a price for the chosen element. onResume starts
 * LoadElementsProsthesisListData, which reads all elements on a background thread; when it ends,
 * it builds a new ElementsProsthesisListFragment with the list, the mode and the price type.
 * onPause flags that task so that a late result is dropped. In price mode a tap runs CheckData,
 * which looks up an existing price for the current doctor or technician. startActivityPrice then
 * either shows a toast or opens PriceAddActivity and finishes. The price type read in onCreate
 * decides whether doctor or technician is set.
 */
package com.quatetia.adtd.adtlab.activity.elementsProsthesis;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.elementsProsthesis.fragment.ElementsProsthesisListFragment;
import com.quatetia.adtd.adtlab.activity.prices.PriceAddActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

import java.util.ArrayList;
import java.util.List;

public class ElementsProsthesisListActivity extends ADTD_Activity implements ElementsProsthesisListFragment.onElementProsthesisItemClickListener {

    private static final String TAG_DEBUG = ".activity.elementsProsthesis.ElementsProsthesisListActivity";
    private ProgressBar progressBar;
    private LoadElementsProsthesisListData loader = null;
    /**
     * Set to true when the screen is launched to pick an element for a new price. When false,
     * which is the default if the extra is missing, a tap opens the details screen instead.
     */
    private boolean mode;
    /**
     * Holds TYPE_PRISE_DOCTOR (the default) or TYPE_PRISE_TECHNICIAN. It selects which of doctor
     * and technician is filled and which price table CheckData queries.
     */
    private int typePrice;
    private String elementProsthesisParam;
    /**
     * Holds the most recently started CheckData, so an older check can tell that it has been
     * replaced.
     */
    private CheckData checker = null;
    private Doctor doctor;
    private Technician technician;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_elements_prosthesis_activity);

        Toolbar toolbar = findViewById(R.id.v2_elementProsthesis_activity_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Log.d(TAG_DEBUG, "onCreate");
        Intent intent = getIntent();
        mode = intent.getBooleanExtra("mode", false);
        typePrice = intent.getIntExtra("type_price", ConstantsValues.TYPE_PRISE_DOCTOR);
        // Both branches read the same "doctor" extra, but as different types. An empty object is
        // used when the extra is missing, so later code can read its _id without a null check.
        if (typePrice == ConstantsValues.TYPE_PRISE_DOCTOR) {
            doctor = intent.getParcelableExtra("doctor");
            if (doctor == null) {
                doctor = new Doctor();
            }
            Log.e(TAG_DEBUG, "mode" + mode + " doctor=" + doctor.soname);
        } else if (typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN) {
            technician = intent.getParcelableExtra("doctor");
            if (technician == null) {
                technician = new Technician();
            }
        }

    }

    @Override
    public void onResume() {
        Log.d(TAG_DEBUG, "ActivityOnResume");
        super.onResume();

        // The view is looked up again on each resume and may be absent from the layout, hence the
        // null checks here and in onPostExecute.
        progressBar = findViewById(R.id.v2_elementProsthesis_activity_progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // A new loader is created on each resume because an AsyncTask can be executed only once.
        // onPause marks the loader removed rather than cancelling it.
        loader = new LoadElementsProsthesisListData();
        loader.execute();
    }

    @Override
    public void onPause() {
        Log.d(TAG_DEBUG, "ActivityOnPause");
        // The task is not cancelled. The flag makes it skip the database read if that has not
        // begun, and it stops onPostExecute from replacing fragments after the pause.
        loader.remove();
        super.onPause();
    }

    @Override
    public void onBtnAddElementProsthesisClicked() {
        Intent intent = new Intent(this, ElementProsthesisAddActivity.class);
        // No result is expected here; the list reloads in onResume when this screen comes back.
        startActivity(intent);
    }

    @Override
    public void onElementProsthesisClicked(ElementProsthesis elementProsthesis) {
        Log.d(TAG_DEBUG, "elementProsthesisId=" + elementProsthesis._id);
        if (mode) {
            // Kept in a field because startActivityPrice reads it after the background check
            // finishes. Only the check of the latest tap goes on to startActivityPrice.
            elementProsthesisParam = elementProsthesis._id;
            checker = new CheckData(elementProsthesisParam);
            checker.execute();
        } else {
            Intent intent = new Intent(this, ElementProsthesisDetailsActivity.class);
            intent.putExtra("elementProsthesis_data", elementProsthesis);
            startActivity(intent);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private class LoadElementsProsthesisListData extends AsyncTask<Void, Void, List<ElementProsthesis>> {

        private boolean removed = false;

        LoadElementsProsthesisListData() {
        }

        /**
         * Only sets the flag; the background work is not interrupted.
         */
        protected void remove() {
            removed = true;
            Log.e(TAG_DEBUG, "removed");
        }

        @Override
        protected List<ElementProsthesis> doInBackground(Void... voids) {
            List<ElementProsthesis> tempList = null;
            if (!removed) {
                ElementsProsthesisDataSource elementsProsthesisDataSource = ElementsProsthesisDataSource.getInstance();
                if (!removed) {
                    tempList = new ArrayList<>();
                    if (!removed) {
                        tempList.addAll(elementsProsthesisDataSource.getElementsProsthesisList());
                    }
                }

            }
            return tempList;
        }

        @Override
        protected void onPostExecute(List<ElementProsthesis> o) {
            super.onPostExecute(o);
            // A task removed by onPause changes nothing, so no fragment transaction is committed
            // while the activity is paused.
            if (!removed) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                Bundle temp = new Bundle();
                // removed only ever changes from false to true. Reaching this point therefore
                // means doInBackground also saw it false and returned an ArrayList, so the cast
                // holds and the list is not null.
                temp.putParcelableArrayList("elementsProsthesisLoaded", (ArrayList<? extends Parcelable>) o);
                temp.putBoolean("mode", mode);
                temp.putInt("type_price", typePrice);
                ElementsProsthesisListFragment elementsProsthesisListFragment = new ElementsProsthesisListFragment();
                elementsProsthesisListFragment.setArguments(temp);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.v2_elementProsthesis_activity_fragmentContainer, elementsProsthesisListFragment)
                        .commit();
            }
        }
    }

    /**
     * This int mode is CheckData's result and shadows the boolean field. A value of 1 means a
     * price for this element already exists for the selected doctor or technician, so only a toast
     * is shown. Any other value opens PriceAddActivity for elementProsthesisParam and closes this
     * list.
     */
    private void startActivityPrice(int mode) {
        if (typePrice == ConstantsValues.TYPE_PRISE_DOCTOR) {
            if (mode == 1) {
                Toast.makeText(getApplicationContext(),
                        ADTD_Application.getResString(R.string.price_priceAlreadyExists), Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(this, PriceAddActivity.class);
                intent.putExtra("type_price", typePrice);
                // The "elementProsthesis:" prefix is the same one CheckData uses to build its
                // lookup key.
                intent.putExtra("type", "elementProsthesis:");
                Log.d("my_logs", "elementProsthesisParam = " + elementProsthesisParam);
                intent.putExtra("objectId", elementProsthesisParam);
                intent.putExtra("doctor", doctor);
                startActivity(intent);
                finish();
            }
        } else if (typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN) {
            if (mode == 1) {
                Toast.makeText(getApplicationContext(),
                        ADTD_Application.getResString(R.string.price_priceForTechnicianAlreadyExists), Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(this, PriceAddActivity.class);
                intent.putExtra("type_price", typePrice);
                intent.putExtra("type", "elementProsthesis:");
                Log.d("my_logs", "elementProsthesisParam = " + elementProsthesisParam);
                intent.putExtra("objectId", elementProsthesisParam);
                // The technician is sent under the "doctor" key, the same key onCreate reads it
                // from.
                intent.putExtra("doctor", technician);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Returns 0 when no price exists for the element and 1 otherwise. The lookup key is the prefix
     * plus the element id; for example, id "7" gives "elementProsthesis:7".
     */
    private class CheckData extends AsyncTask<Void, Long, Integer> {
        private final String elementParam;

        CheckData(String elementParam) {
            this.elementParam = elementParam;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            if (typePrice == ConstantsValues.TYPE_PRISE_DOCTOR) { //для доктора
                PricesDataSource pricesDataSource = PricesDataSource.getInstance();
                Price temp = pricesDataSource.getPriceByDoctorVsObject(doctor._id,
                        "elementProsthesis:" + elementParam);
                // A returned Price whose elementId is null counts as no existing price; the result
                // itself is dereferenced without a null check.
                if (temp.elementId == null) {
                    return 0;
                }
            } else if (typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN) { //для техника
                PricesForTechniciansDataSource pricesDataSource = PricesForTechniciansDataSource.getInstance();
                PriceForTechnician temp = pricesDataSource .getPriceByTechnicianVsObject(technician._id,
                        "elementProsthesis:" + elementParam);
                if (temp.elementId == null) {
                    return 0;
                }
            }
            // This line is also reached when typePrice is neither type, and in that case
            // startActivityPrice does nothing.
            return 1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            Log.e(TAG_DEBUG, "CHECK" + integer);
            // The check is needed because startActivityPrice reads the shared
            // elementProsthesisParam, which a newer tap may already have overwritten.
            if (checker != this) return;
            startActivityPrice(integer);
        }
    }
}
