/*
 * Shows the list of casts. Each time the screen resumes, it shows a progress bar and starts a
 * background task that reads all casts from CastsDataSource, then puts them into a fresh
 * CastsListFragment. Pausing marks the running task as removed, so a result that arrives after the
 * screen was left is dropped and the fragments are not swapped. The list fragment calls back here
 * to open the add or details screens, and a granted call permission places a phone call.
 */
package com.quatetia.adtd.adtlab.activity.casts;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.casts.fragment.CastsListFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CastsDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Cast;

import java.util.ArrayList;
import java.util.List;

public class CastsListActivity extends ADTD_Activity implements CastsListFragment.onCastItemClickListener
{
    private static final String TAG_DEBUG = ".activity.casts.CastsListActivity";
    private ProgressBar progressBar;
    /**
     * Replaced with a new task on every onResume; onPause relies on it being set, which holds
     * because onResume always runs before onPause in the activity lifecycle.
     */
    private LoadDoctorsListData loader = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_casts_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.v2_casts_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        progressBar = (ProgressBar) findViewById(R.id.v2_casts_activity_progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
            // Reloading on each resume means the list reflects casts added or changed on the
            // screens opened from here.
            loader = new LoadDoctorsListData();
            loader.execute();
    }

    @Override
    public void onPause() {
        // Only sets the flag; the background work is not interrupted, and its result is simply
        // ignored.
        loader.remove();
        super.onPause();
    }

    private class LoadDoctorsListData extends AsyncTask<Void, Void, List<Cast>>
    {
            /**
             * Once set, it is never cleared, so a removed task never touches the UI again.
             */
            private boolean removed = false;

            LoadDoctorsListData() {
            }

            protected void remove() {
                removed = true;
                Log.e(TAG_DEBUG, "removed");
            }

            @Override
            protected List<Cast> doInBackground(Void... params) {
                CastsDataSource castsDataSource = null;
                // The flag is checked before each step so the work stops early once the screen has
                // paused; every early exit returns null.
                if (!removed) {
                    castsDataSource = CastsDataSource.getInstance();
                } else {
                    return null;
                }
                List<Cast> castList = null;
                if (!removed) {
                    castList = new ArrayList<>();
                } else {
                    return null;
                }
                if (!removed) {
                    castList.addAll(castsDataSource.getAllCasts());
                } else {
                    return null;
                }
                if (removed) {
                    return null;
                }

                return castList;
            }

            @Override
            protected void onPostExecute(List<Cast> casts) {
                super.onPostExecute(casts);
                // Null results only come from removed tasks, and those are filtered out here, so
                // casts is always the ArrayList built in doInBackground when it reaches the cast
                // below.
                if (!removed) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    CastsListFragment castsListFragment = new CastsListFragment();
                    Bundle temp = new Bundle();
                    temp.putParcelableArrayList("castsLoaded", (ArrayList) casts);
                    castsListFragment.setArguments(temp);
                    // Uses replace rather than add, so each reload swaps out the previous list
                    // fragment instead of stacking a new one.
                    getSupportFragmentManager().beginTransaction().replace(R.id.v2_casts_activity_fragmentContainer, castsListFragment).commit();
                }
            }

    }
    @Override
    public void onBtnAddCastClicked() {
        Intent i = new Intent(this, CastAddActivity.class);
        startActivity(i);
    }



    @Override
    public void onCastClicked(Cast doctor) {

        Intent i = new Intent(this, CastDetailsActivity.class);
        i.putExtra("cast_data", doctor);

        startActivity(i);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void jobAfterGrantedCallPermission(String number)
    {
        Intent callIntent = null;
        try {
            // Builds a tel: URI, so the number "123" dials tel:123. ACTION_CALL needs the call
            // permission; a SecurityException is only printed, and no call is placed.
            callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
            startActivity(callIntent);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
