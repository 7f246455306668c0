/*
 * Shows every order assigned to one technician in a DetailsListFragment in technicians mode. The
 * orders are read from DetailsDataSource by a background AsyncTask that starts on every resume.
 * onPause flags the running loader so a result arriving after pause does not replace the fragment.
 * Tapping a combined order loads its combined set through LoadCombinedDetails, and any other order
 * opens DetailDetailsActivity.
 */
package com.quatetia.adtd.adtlab.activity.details;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.LoadCombinedDetails;
import com.quatetia.adtd.adtlab.activity.details.fragment.DetailsListFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

import java.util.ArrayList;
import java.util.List;

public class DetailsByTechnicianListActivity extends ADTD_Activity
                                            implements DetailsListFragment.onDetailItemClickListener{


    private static final String TAG_DEBUG = ".activity.details.DetailsByDoctorListActivity";
    private ProgressBar progressBar;
    private TextView tvTitle;
    private LoadDetailsListData loader = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v2_details_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.v2_details_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The toolbar title is set once here, because onResume only reloads the list.
        tvTitle = (TextView) findViewById(R.id.v2_details_activity_toolbar_title);
        tvTitle.setText(R.string.technicians_details_title);


        Log.d(TAG_DEBUG, "onCreate");
    }


    @Override
    public void onResume(){
        Log.d(TAG_DEBUG, "ActivityOnResume");
        super.onResume();

        Intent intent = getIntent();
        // The technician is reread from the intent on each resume, and its id drives a fresh load.
        Technician technician = intent.getParcelableExtra("selectedTechnician");

        progressBar = (ProgressBar) findViewById(R.id.v2_details_activity_progressBar);

        if (progressBar != null){
            progressBar.setVisibility((View.VISIBLE));
        }
        loader = new LoadDetailsListData(technician);
        loader.execute();
    }
    @Override
    public void onPause(){
        Log.d(TAG_DEBUG, "ActivityOnPause");
        // Flags the load so its onPostExecute skips the fragment swap; the background query still
        // finishes.
        loader.remove();
        super.onPause();
    }


    @Override
    public void onDetailClicked(Detail detail) {
        Log.d(TAG_DEBUG, "detailId="+detail._id);

        // Unlike the doctor list, combined orders are expanded here without an admin check.
        if(detail.isCombined == 1 ){
            new LoadCombinedDetails(this,detail.combinedDetailId,detail._id, false).execute();
        }else {
            Intent intent = new Intent(this, DetailDetailsActivity.class);
            intent.putExtra("detail_data",detail);
            startActivity(intent);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Loads the technician's orders off the main thread and shows them unless remove() was called
     * first.
     */
    private class LoadDetailsListData extends AsyncTask<Object,Object,List<Detail>> {

        private String technicianId;
        private boolean removed = false;

        LoadDetailsListData(Technician technician){
            this.technicianId = technician._id;
        }

        protected void remove(){
            removed = true;
            Log.e(TAG_DEBUG, "removed");
        }

        @Override
        protected List<Detail> doInBackground(Object... params) {
            DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();
            List<Detail> detailsList = new ArrayList<>();
            // Only confirmed orders from DetailsDataSource are listed, with no temporary rows.
            // Copying them into a new ArrayList keeps the cast in onPostExecute valid.
            detailsList.addAll(detailsDataSource.getAllOrdersByTechnician(technicianId));
            return detailsList;
        }

        @Override
        protected void onPostExecute(List<Detail> o) {
            super.onPostExecute(o);

            // A late result after pause is discarded; otherwise the progress bar is hidden and the
            // fragment is replaced.
            if (!removed) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                DetailsListFragment detailsListFragment = new DetailsListFragment();
                Bundle temp = new Bundle();
                temp.putParcelableArrayList("detailsLoaded", (ArrayList<? extends Parcelable>) o);
                temp.putBoolean("screenSize", isLargeScreen());
                // Unlike the doctor list, no "not_confirmed_detail" value is passed, so the
                // fragment gets only the orders, the screen size and the technicians mode.
                temp.putInt("mode_details_list", ConstantsValues.TECHNICIANS_DETAILS_LIST);
                detailsListFragment.setArguments(temp);

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.v2_details_activity_fragmentContainer, detailsListFragment);
                fragmentTransaction.commit();
            }
        }
    }
}
