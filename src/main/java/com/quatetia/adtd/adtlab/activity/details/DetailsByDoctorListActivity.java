/*
 * Shows one doctor's orders in a DetailsListFragment. The list is loaded by a background AsyncTask
 * that starts on every resume, and the fragment is replaced when the load ends. onPause sets the
 * current loader's removed flag so a late result is dropped, and Deleter reloads the list only
 * while that flag is unset. The intent extra "not_confirmed_details" sets typeDetail, which picks
 * the data sources used to load, delete and resend orders. Admin users get a menu that opens
 * CheckOrdersForActionsActivity to combine or print, and a returned print result leads to a
 * PDF-folder dialog.
 */
package com.quatetia.adtd.adtlab.activity.details;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.combination_of_orders.CheckOrdersForActionsActivity;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.LoadCombinedDetails;
import com.quatetia.adtd.adtlab.activity.details.fragment.DetailsListFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.GSMSyncHelper;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;

import java.util.ArrayList;
import java.util.List;

public class DetailsByDoctorListActivity extends ADTD_Activity
        implements DetailsListFragment.onDetailItemClickListener,
        DetailsListFragment.onDetailLongClickListener,
        DetailsListFragment.OnAddDetailClickListener{
    private static final String TAG_DEBUG = "DetByDoctorListActivity";
    /**
     * Read from the intent on each resume, then passed to the add, combine and print screens and
     * used by every reload.
     */
    Doctor doctor;
    private ProgressBar progressBar;
    /**
     * The current list load, replaced on each resume and after each delete; its removed flag shows
     * whether the activity has paused since that load began.
     */
    private LoadDetailsListData loader = null;
    /**
     * Stays 0 unless the launching intent carries "not_confirmed_details". It is compared with
     * TEMP_DETAIL and DEFAULT_DETAIL to choose the data sources.
     */
    private int typeDetail = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_details_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.v2_details_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Log.d(TAG_DEBUG, "onCreate");
    }

    @Override
    public void onResume(){
        Log.d(TAG_DEBUG, "ActivityOnResume");
        super.onResume();
        Intent intent = getIntent();
        // Extras are reread on every resume, so typeDetail and doctor follow the current intent.
        // Each resume shows the progress bar and starts a fresh load, which hides the bar when it
        // finishes.
        typeDetail = intent.getIntExtra("not_confirmed_details",0);
        Log.d(TAG_DEBUG, "ActivityOnResume typeDetail =" +typeDetail);
        doctor = intent.getParcelableExtra("selectedDoctor");
        progressBar = (ProgressBar) findViewById(R.id.v2_details_activity_progressBar);

        if (progressBar != null){
            progressBar.setVisibility((View.VISIBLE));
        }
        loader = new LoadDetailsListData(doctor);
        loader.execute();
    }
    @Override
    public void onPause(){
        Log.d(TAG_DEBUG, "ActivityOnPause");
        // Flags the running load so its onPostExecute skips the fragment transaction after pause;
        // the task itself is not cancelled and keeps running.
        loader.remove();
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result =false;
        // Only admins get the menu inflated; returning false for everyone else means no options
        // menu is shown.
        boolean ADMIN = SharedPreferenceHelper.isAdmin(ADTD_Application.getContext());

        if(ADMIN){
            getMenuInflater().inflate(R.menu.details_by_doctor_list_activity_menu, menu);
            result=true;
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu actions are ignored while the progress bar is visible, that is, while a load runs.
        // Combine finishes this activity, while print is started for a result with request code 1
        // and keeps this activity on the stack.
        if(progressBar == null || progressBar.getVisibility()!=View.VISIBLE) {
            switch (item.getItemId()) {
                case R.id.action_btn_combine: {
                    Intent i = new Intent(this, CheckOrdersForActionsActivity.class);
                    i.putExtra("doctor", doctor);
                    i.putExtra("checked_action", ConstantsValues.COMBINE_ACTION);
                    startActivity(i);
                    finish();
                    break;
                }case R.id.action_btn_print: {
                    Intent i = new Intent(this, CheckOrdersForActionsActivity.class);
                    i.putExtra("doctor", doctor);
                    i.putExtra("checked_action", ConstantsValues.PRINT_ACTION);
                    startActivityForResult(i, 1);
                    break;
                }

            }
        }
        return super.onOptionsItemSelected(item);
    }
    // handling result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any non-null returned intent shows the dialog; the request and result codes are not
        // checked.
        if (data != null){
            showDialogGoToPDFFolder();
        }

    }

    @Override
    public void onDetailClicked(Detail detail) {
        Log.d(TAG_DEBUG, "detailId="+detail._id);

        // A combined order (isCombined == 1) goes through LoadCombinedDetails only in admin mode.
        // Non-admins, and any order that is not combined, open DetailDetailsActivity with the
        // order itself.
        boolean adminMode = SharedPreferenceHelper.isAdmin(this);

        if(adminMode && detail.isCombined == 1 ){
            new LoadCombinedDetails(this,detail.combinedDetailId,detail._id, false).execute();
        }else {
            Intent intent = new Intent(this, DetailDetailsActivity.class);
            intent.putExtra("detail_data",detail);
            startActivity(intent);
        }
    }

    @Override
    public void onDetailLongClicked(Detail detail) {
        showActionDialog(detail);
    }

    @Override
    public void onAddDetailClicked() {
        Log.d("my_logs","onAddDetailClicked");
        Intent intent = new Intent(this, DetailAddActivity.class);
        intent.putExtra("not_launcher","launcher");
        intent.putExtra("doctor",doctor);
        startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Offers two actions on a long-pressed order. Index 0 deletes and index 1 resends, matching
     * the order of the items array.
     */
    private void showActionDialog(final Detail detail){
        String [] items = {
                ADTD_Application.getResString(R.string.item_delete),
                ADTD_Application.getResString(R.string.item_try_to_sync_again)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ADTD_Application.getResString(R.string.app_name));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which == 0){
                    new Deleter(detail).execute();
                    dialog.cancel();
                }if(which == 1){
                    new Synchronizer(detail).execute();
                    dialog.cancel();
                }

            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Deletes rows only when the list shows temporary orders (TEMP_DETAIL). For any other type
     * nothing is deleted, but the list is still reloaded.
     */
    private class Deleter extends AsyncTask<Void,Void,Void>{
        private Detail detail;
        Deleter(Detail detail){
            this.detail = detail;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (typeDetail == ConstantsValues.TEMP_DETAIL) {
                TempDetailsForConfirmingDataSource detailsDataSource = TempDetailsForConfirmingDataSource.getInstance();
                detailsDataSource.deleteDetail(detail._id);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after the delete has finished, so the reload sees the row
            // already gone. If the activity is paused, onResume reloads the list instead.
            if (!loader.removed) {
                loader = new LoadDetailsListData(doctor);
                loader.execute();
            }
        }
    }

    /**
     * Resends a temporary order over GSM; for any other typeDetail it does nothing.
     */
    private class Synchronizer extends AsyncTask<Void,Void,Void>{
        private Detail detail;

        Synchronizer(Detail detail){
            this.detail = detail;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if(typeDetail == ConstantsValues.TEMP_DETAIL){
                int typeSMS = ConstantsValues.TYPE_SYNC_CREATE_DETAIL;
                String old_id = "";
                // A videos field equal to the literal "videos" selects a create message with an
                // empty old id. Any other value selects an edit message and is sent as the old id.
                // For example, videos "abc" gives TYPE_SYNC_EDIT_DETAIL with old_id "abc".
                if(!detail.videos.equals("videos")){
                    typeSMS = ConstantsValues.TYPE_SYNC_EDIT_DETAIL;
                    old_id = detail.videos;
                }

                // The admin flag is read on the background thread and handed to the helper that
                // builds the message.
                boolean isAdmin = SharedPreferenceHelper.isAdmin(DetailsByDoctorListActivity.this);
                GSMSyncHelper smsSynchHelper = new GSMSyncHelper(isAdmin);
                smsSynchHelper.sendCreateDetailSMS(detail,typeSMS,old_id);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }

    /**
     * Builds the doctor's order list off the main thread. It then swaps in a new list fragment,
     * unless remove() was called first.
     */
    private class LoadDetailsListData extends AsyncTask<Object,Object,List<Detail>> {

        private String doctorId;
        private boolean removed = false;
        private boolean needShowCombineImage =false;

        LoadDetailsListData(Doctor doctor){
            // Only the id is kept, so later changes to the Doctor object do not affect this load.
            this.doctorId = doctor._id;
        }

        protected void remove(){
            removed = true;
            Log.e(TAG_DEBUG, "removed");
        }

        @Override
        protected List<Detail> doInBackground(Object... params) {
            List<Detail> detailsList = new ArrayList<>();
            // Temporary mode lists only the unconfirmed rows. Otherwise the confirmed orders come
            // first, followed by the added temporary ones from getAllAddedOrdersByDoctor.
            if(typeDetail == ConstantsValues.TEMP_DETAIL ){
                TempDetailsForConfirmingDataSource detailsDataSource = TempDetailsForConfirmingDataSource.getInstance();
                detailsList.addAll(detailsDataSource.getAllOrdersByDoctor(doctorId));
            }else {
                boolean ADMIN = SharedPreferenceHelper.isAdmin(ADTD_Application.getContext());

                // Set only for an admin viewing default orders when more than one technician
                // exists. For example, 2 technicians set it to true, while 1 leaves it false.
                if(typeDetail == ConstantsValues.DEFAULT_DETAIL&&ADMIN){
                    TechniciansDataSource techniciansDataSource = TechniciansDataSource.getInstance();
                    if(techniciansDataSource.getTechniciansListSize() > 1){
                        needShowCombineImage = true;
                    }
                }

                DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();
                detailsList.addAll(detailsDataSource.getAllOrdersByDoctor(doctorId));
                TempDetailsForConfirmingDataSource tempDetailsDataSource = TempDetailsForConfirmingDataSource.getInstance();
                List<Detail> tempDetails = tempDetailsDataSource.getAllAddedOrdersByDoctor(doctorId);
                detailsList.addAll(tempDetails);
            }
            return detailsList;
        }

        @Override
        protected void onPostExecute(List<Detail> detailList) {
            super.onPostExecute(detailList);

            // A result that arrives after pause is dropped; onResume will have started a new load
            // anyway. Otherwise the progress bar is hidden and a new fragment replaces the old
            // one.
            if (!removed) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                DetailsListFragment detailsListFragment = new DetailsListFragment();
                Bundle temp = new Bundle();
                // The cast holds because doInBackground always returns an ArrayList.
                temp.putParcelableArrayList("detailsLoaded", (ArrayList<? extends Parcelable>) detailList);
                temp.putBoolean("screenSize", isLargeScreen());
                // Passes typeDetail on so the fragment knows whether it shows temporary orders.
                temp.putInt("not_confirmed_detail", typeDetail);
                temp.putInt("mode_details_list", ConstantsValues.DOCTORS_DETAILS_LIST);
                detailsListFragment.setArguments(temp);

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.v2_details_activity_fragmentContainer, detailsListFragment);
                fragmentTransaction.commit();
            }

        }}

}
