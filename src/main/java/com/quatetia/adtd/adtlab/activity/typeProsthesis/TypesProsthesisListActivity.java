/*
 * Shows the list of prosthesis types and, depending on the "mode" extra, either opens a type's
 * details or starts adding a price for the tapped type. onCreate reads the mode, the price kind
 * and a doctor or technician from the intent. Each onResume starts a fresh background load whose
 * result goes, as a Bundle, to a new TypesProsthesisListFragment that replaces the container's
 * fragment. onPause marks that load removed so a late result is dropped. In price mode a tap runs
 * CheckData to look up an existing price, and startActivityPrice then shows a toast or opens
 * PriceAddActivity and finishes.
 */
package com.quatetia.adtd.adtlab.activity.typeProsthesis;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.prices.PriceAddActivity;
import com.quatetia.adtd.adtlab.activity.typeProsthesis.fragment.TypesProsthesisListFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

import java.util.ArrayList;
import java.util.List;

public class TypesProsthesisListActivity extends ADTD_Activity
    implements
    TypesProsthesisListFragment.onTypeProsthesisItemClickListener
{
  private final static String TAG_DEBUG = ".activity.typeProsthesis.TypesProsthesisListActivity";

  /**
   * True makes a tap pick the type for a new price; false (the intent default) opens the type's
   * details.
   */
  private boolean mode;
  private Doctor doctor;
  private String typeProsthesisParam;
  /**
   * Holds the most recent check; CheckData.onPostExecute compares itself against it so results of
   * earlier taps are ignored.
   */
  private CheckData checker = null;

  /**
   * Chooses the doctor or technician branch everywhere below; if it matches neither constant,
   * neither person field is set.
   */
  private int typePrice;
  private Technician technician;

  /**
   * Loads and sets data of list in background.
   */
  private LoadTypesProsthesisListData loader = null;

  /**
   * Data loading progress indicator.
   */
  private ProgressBar progressBar;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.v2_types_prosthesis_activity);
    Toolbar toolbar = (Toolbar) findViewById(R.id.v2_types_prosthesis_activity_toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);

    Log.d(TAG_DEBUG, "onCreate");

    Intent intent = getIntent();
    mode = intent.getBooleanExtra("mode",false);
    typePrice = intent.getIntExtra("type_price",ConstantsValues.TYPE_PRISE_DOCTOR);

    if(typePrice==ConstantsValues.TYPE_PRISE_DOCTOR)
    {
      // A missing extra becomes an empty Doctor, so the log line below and the later doctor._id
      // read have an object to use.
      doctor = (Doctor) intent.getParcelableExtra("doctor");
      if (doctor == null)
      {
        doctor = new Doctor();
      }
      Log.e(TAG_DEBUG,"mode" + mode +" doctor=" + doctor.soname);
    }else
      if (typePrice==ConstantsValues.TYPE_PRISE_TECHNICIAN)
      {
        // The technician comes from the same "doctor" extra key, and startActivityPrice passes it
        // back under that key.
        technician = (Technician) intent.getParcelableExtra("doctor");
        if (technician == null)
        {
          technician = new Technician();
        }
      }

  }

  @Override
  public void onResume()
  {
    Log.d(TAG_DEBUG, "ActivityOnResume");

    //  Update data in background.
    super.onResume();

    // The null check lets the load still run if the layout has no progress bar.
    progressBar = (ProgressBar) findViewById(R.id.v2_typesProsthesis_activity_progressBar);
    if(progressBar != null)
    {
      progressBar.setVisibility(View.VISIBLE);
    }
    // A new task is needed on every resume because an AsyncTask instance can execute only once;
    // this also reloads the list after returning from the add or details screens.
    loader = new LoadTypesProsthesisListData();
    loader.execute();

  }

  @Override
  public void onPause()
  {
    Log.d(TAG_DEBUG, "ActivityOnPause");
    // The loader was created in onResume, which always runs before onPause. remove() only sets a
    // flag: the background work may still finish, but its result no longer replaces the fragment.
    loader.remove();
    super.onPause();
  }

  @Override
  public void onBtnAddTypeProsthesisClicked()
  {
    // The list shows a newly added type through the reload in the next onResume.
    Intent intent = new Intent(this, TypeProsthesisAddActivity.class);
    this.startActivity(intent);
  }

  @Override
  public void onTypeProsthesisClicked(TypeProsthesis typeProsthesis)
  {
    Log.d(TAG_DEBUG, "typeProsthesisId=" + typeProsthesis._id);

    if (mode)
    {
      typeProsthesisParam = typeProsthesis._id;
      // startActivityPrice reads the field; each check carries its own id, and only the check of
      // the latest tap goes on to startActivityPrice.
      checker = new TypesProsthesisListActivity.CheckData(typeProsthesisParam);
      checker.execute();
    } else
    {
      Intent intent = new Intent(this, TypeProsthesisDetailsActivity.class);
      intent.putExtra("typeProsthesis_data", typeProsthesis);
      this.startActivity(intent);


    }

  }

  public boolean onSupportNavigateUp(){
    onBackPressed();
    return true;
  }

  /**
   * Returns 0 when the lookup gives a price whose elementId is null, meaning no price yet, and 1
   * otherwise, including when typePrice matches neither kind. The lookups' results are
   * dereferenced directly, so they must not be null.
   */
  private  class CheckData extends AsyncTask<Void, Void, Integer> {
    private final String typeParam;

    CheckData(String typeParam) {
      this.typeParam = typeParam;
    }

    @Override
    protected Integer doInBackground(Void... params) {

      if (typePrice==ConstantsValues.TYPE_PRISE_DOCTOR)
      {
        PricesDataSource pricesDataSource = PricesDataSource.getInstance();
        // The object key is the prefix plus the id, e.g. id "7" gives "typeProsthesis:7"; the same
        // prefix goes to PriceAddActivity as the "type" extra.
        Price temp = pricesDataSource.getPriceByDoctorVsObject(doctor._id, "typeProsthesis:" + typeParam);
        if (temp.elementId == null)
        {
          // price not found.
          return 0;
        }
      } else
      if (typePrice==ConstantsValues.TYPE_PRISE_TECHNICIAN)
      {
        PricesForTechniciansDataSource pricesDataSource = PricesForTechniciansDataSource.getInstance();
        PriceForTechnician temp = pricesDataSource.getPriceByTechnicianVsObject(technician._id, "typeProsthesis:" + typeParam);
        if (temp.elementId == null)
        {
          // price not found.
          return 0;
        }
      }
      return 1;
    }

    @Override
    protected void onPostExecute(Integer result) {
      super.onPostExecute(result);
      Log.e(TAG_DEBUG, "CHECK" + result);
      if (checker != this) return;
      startActivityPrice(result);
    }
  }

  /**
   * Here mode is the CheckData result, not the field: 1 shows an "already exists" toast, 0 opens
   * the add screen. With any other typePrice nothing happens.
   */
  private void startActivityPrice(int mode)
  {
    if (typePrice==ConstantsValues.TYPE_PRISE_DOCTOR) {
      if (mode == 1) {
        Toast.makeText(getApplicationContext(), ADTD_Application.getResString(R.string.price_priceAlreadyExists), Toast.LENGTH_LONG).show();
      } else {
        Intent intent = new Intent(this, PriceAddActivity.class);
        intent.putExtra("type", "typeProsthesis:");
        intent.putExtra("objectId", typeProsthesisParam);
        intent.putExtra("doctor", doctor);
        this.startActivity(intent);
        // Finishing removes this picker, so going back from the add screen does not return to it.
        finish();
      }
    } else
    if (typePrice==ConstantsValues.TYPE_PRISE_TECHNICIAN) {
      if (mode == 1) {
        Toast.makeText(getApplicationContext(), ADTD_Application.getResString(R.string.price_priceForTechnicianAlreadyExists), Toast.LENGTH_LONG).show();
      } else {
        Intent intent = new Intent(this, PriceAddActivity.class);
        // Only the technician branch passes type_price along.
        intent.putExtra("type_price", typePrice);
        intent.putExtra("type", "typeProsthesis:");
        intent.putExtra("objectId", typeProsthesisParam);
        intent.putExtra("doctor", technician);
        this.startActivity(intent);
        finish();
      }
    }
  }

  /**
   * Checks the removed flag around the database read and returns null once it is set;
   * onPostExecute then leaves the UI alone.
   */
  private class LoadTypesProsthesisListData
      extends AsyncTask<Void, Void, List<TypeProsthesis>>
  {
    private boolean removed = false;

    protected void remove()
    {
      removed = true;
      Log.e(TAG_DEBUG, "removed");
    }

    @Override
    protected List<TypeProsthesis> doInBackground(Void... params)
    {
      if (removed)
      {
        return null;
      }

      // Loading data from database.
      TypesProsthesisDataSource typesProsthesisDataSource =
          TypesProsthesisDataSource.getInstance();
      List<TypeProsthesis> list = typesProsthesisDataSource.getTypesProsthesis();
      if (removed)
      {
        return null;
      }

      // Copying into an ArrayList makes the cast to ArrayList<? extends Parcelable> in
      // onPostExecute hold whatever List type the data source returns.
      List<TypeProsthesis> tempList = new ArrayList<>();
      if (removed)
      {
        return null;
      }

      tempList.addAll(list);

      return tempList;
    }

    @Override
    protected void onPostExecute(List<TypeProsthesis> typesProsthesis)
    {
      super.onPostExecute(typesProsthesis);
      if (!removed)
      {
        if(progressBar != null)
        {
          progressBar.setVisibility(View.GONE);
        }
        Bundle temp = new Bundle();
        // The fragment gets the loaded list together with mode and type_price, so taps in it
        // follow this activity's settings.
        temp.putParcelableArrayList(
            "typesProsthesisLoaded",
            (ArrayList<? extends Parcelable>)typesProsthesis
        );
        temp.putBoolean("mode",mode);
        temp.putInt("type_price",typePrice);
        TypesProsthesisListFragment typesProsthesisListFragment = new TypesProsthesisListFragment();
        typesProsthesisListFragment.setArguments(temp);
        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.v2_typesProsthesis_activity_fragmentContainer, typesProsthesisListFragment)
            .commit();
      }
    }
  }
}
