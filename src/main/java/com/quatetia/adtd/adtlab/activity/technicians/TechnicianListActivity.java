/*
 * Lists the technicians, reloading them off the main thread every time the activity resumes.
 * onResume shows a progress bar and starts a LoadTechniciansListData task that copies the
 * technicians from the TechniciansDataSource singleton. onPause marks that task removed so its
 * result is dropped. When a result arrives in time, a new TechnicianListFragment replaces the
 * container's content, carrying the list and a flag asking it to show a message. That flag is true
 * only for the first delivered load of this activity instance. Fragment callbacks open the add or
 * detail screens or start a phone call.
 */
package com.quatetia.adtd.adtlab.activity.technicians;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.technicians.fragment.TechnicianListFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>TechnicianListActivity</code> displays  list of technicians
 */
public class TechnicianListActivity extends ADTD_Activity
        implements TechnicianListFragment.onTechnicianItemClickListener{

    private static final String TAG = "my_logs";
    /**
     * Starts true and is cleared after the first delivered load, so later resumes tell the
     * fragment not to show the message.
     */
    private boolean needShowSMSsynchAdvantageMessage = true;
    Toolbar toolbar;
    /**
     * Task started by the latest onResume; onPause needs this reference to mark it removed.
     */
    private LoadTechniciansListData loader;
    private ProgressBar progressBar;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_technician_list);
        toolbar = (Toolbar) findViewById(R.id.technicians_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        progressBar = (ProgressBar) findViewById(R.id.technicians_activity_progressBar);
        // The null check lets the reload run even if the layout has no progress bar.
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        // A fresh task each time, since an AsyncTask instance can execute only once. Reloading on
        // every resume picks up technicians added or changed on other screens.
        loader = new LoadTechniciansListData();
        loader.execute();
    }

    @Override
    public void onPause() {
        // Only flags the task: the background work may still finish, but onPostExecute then
        // returns early, so no fragment transaction runs after the pause.
        loader.remove();
        super.onPause();
    }

    @Override
    public void onBtnAddTechnicianClicked() {
        Intent intent = new Intent(this, TechnicianAddActivity.class);
        startActivity(intent);
    }

    @Override
    public void onTechnicianClicked(Technician technician) {
        Log.d(TAG, "technicianId=" + technician._id);
        Intent intent = new Intent(this, TechnicianDetailActivity.class);
        intent.putExtra("technician_data", technician);
        startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void jobAfterGrantedCallPermission(String number) {
        try {
            // ACTION_CALL dials straight away. A SecurityException, thrown when the call
            // permission is missing, is caught and printed so the activity keeps running.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
            startActivity(intent);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private class LoadTechniciansListData  extends AsyncTask<Void, Void, List<Technician>> {

        /**
         * Checked between the loading steps so a removed task stops early and returns null.
         */
        private boolean removed ;

        LoadTechniciansListData(){
            removed = false;
        }

        protected void remove(){
            removed = true ;
            Log.e("my_logs", "removed");
        }

        @Override
        protected List<Technician> doInBackground(Void... params) {
            if (removed) return null;

            TechniciansDataSource techniciansDataSource = TechniciansDataSource.getInstance();

            // Without a data source the task returns null, and unless removed, onPostExecute still
            // builds the fragment with a null list.
            if (techniciansDataSource == null){
                Log.d(TAG, "techniciansDataSource == null");
                return null;
            }
            Log.d(TAG, "techniciansDataSource != null");
            if (removed) return null;
            List<Technician> technicianList = new ArrayList<>();
            if (removed) return null;
            // Copying into an ArrayList makes the cast in onPostExecute hold whatever List type
            // getTechnicians returns.
            technicianList.addAll(techniciansDataSource.getTechnicians());
            if (removed) return null;
            return technicianList;
        }

        @Override
        protected void onPostExecute(List<Technician> technicianList) {
            super.onPostExecute(technicianList);
            // A task removed in onPause drops its result here, so the progress bar and fragment
            // are left untouched.
            if ( removed)
                return;

            if (progressBar != null) progressBar.setVisibility(View.GONE);
            TechnicianListFragment techniciansListFragment = new TechnicianListFragment();
            Bundle temp = new Bundle();
            // The list goes into the fragment arguments under "techniciansLoaded", with the
            // message flag under "need_show_message".
            temp.putParcelableArrayList("techniciansLoaded", (ArrayList<? extends Parcelable>) technicianList);
            temp.putBoolean("need_show_message", needShowSMSsynchAdvantageMessage);
            techniciansListFragment.setArguments(temp);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.technician_activity_fragmentContainer, techniciansListFragment)
                    .commit();
            int toolbarHeight = toolbar.getHeight();
            // Example: first resume passes true, the user opens a detail screen and returns, and
            // the second load passes false.
            needShowSMSsynchAdvantageMessage = false;
        }
    }

}
