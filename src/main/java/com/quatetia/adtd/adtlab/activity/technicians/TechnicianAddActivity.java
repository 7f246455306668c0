/*
 * Hosts the technician creation form and turns its result into a saved, synchronized record. When
 * the fragment reports a new technician, AddNewTechnician saves it on a background thread and
 * queues a sync record. It then triggers either a Nearby sync broadcast or a GSM SMS, and finally
 * shows a closing dialog. Alongside this, SendMailTask mails the new login and password to the
 * technician's email address. The permission hooks from the base activity forward to the
 * fragment's contact search and image crop.
 */
package com.quatetia.adtd.adtlab.activity.technicians;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.technicians.fragment.TechnicianAddFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.GSMSyncSender;
import com.quatetia.adtd.adtlab.appCore.loginMail.SendMailTask;
import com.quatetia.adtd.adtlab.appCore.models.NeedSyncElement;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator;

public class TechnicianAddActivity extends ADTD_Activity implements TechnicianAddFragment.OnTechnicianAddListener {

    // fragments
    TechnicianAddFragment technicianAddFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_technician_add);

        // find and init Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.technician_add_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ImageButton searchButton = (ImageButton) findViewById(R.id.imageButton_search);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showConfirmContactsAndStorageDialog();
            }

        });

        // A fresh start adds the fragment; after recreation the fragment manager has already
        // restored it, so it is looked up instead of being added a second time.
        if (savedInstanceState == null) {
            technicianAddFragment = new TechnicianAddFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.technician_add_fragment_container, technicianAddFragment)
                    .commit();
        } else {
            technicianAddFragment = (TechnicianAddFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.technician_add_fragment_container);
        }
    }

    @Override
    public void onTechnicianCreated(Technician technician, boolean isAvatarChosen) {
        TechnicianAddActivity.hideKeyboard(this);

        // Saving runs off the UI thread and the closing dialog follows in onPostExecute; the mail
        // body is two lines, each a localized title followed by a value: the login (the
        // technician's email) and then the password.
        new AddNewTechnician(technician).execute();

        // send message to technician email with login and password
        new SendMailTask().execute(
                getString(R.string.sign_up_data),
                getString(R.string.current_login_title) + " " + technician.email + "\n"
                        + getString(R.string.current_password) + " " + technician.password,
                technician.email);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    // PERMISSIONS
    @Override
    public void jobAfterGrantedStoragePermission() {
        // After storage permission is granted, the fragment opens its image crop.
        technicianAddFragment.picCropImage();
    }

    @Override
    public void jobAfterGrantedContactsPermission() {
        // After contacts permission is granted, the fragment runs its contact search.
        technicianAddFragment.searchContact();
    }

    // add new technician to DB
    private class AddNewTechnician extends AsyncTask<Void, Void, Technician> {

        private Technician technician;

        AddNewTechnician (Technician newTechnician) {
            this.technician = newTechnician;
        }

        @Override
        protected Technician doInBackground(Void... params) {

            TechniciansDataSource techniciansDataSource = TechniciansDataSource.getInstance();
            // The technician returned by createTechnician, not the input, feeds the sync message,
            // so the sync record carries its database _id.
            final Technician newTechnician = techniciansDataSource.createTechnician(this.technician);

            boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
            boolean isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());

            // A sync record is queued if either channel is on; Nearby wins when both are, and an
            // SMS is sent only when Nearby is off.
            if (isWifiSyncEnabled || isSMSSyncCreateEnabled) {

                final String technicianStr = SyncMessageGenerator.getTechnicianMessage(newTechnician);
                final NeedSyncElement syncElement = SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_TECHNICIAN, ConstantsValues.MODE_SYNC_CREATE, Integer.valueOf(newTechnician._id), technicianStr);

                if (isWifiSyncEnabled) {
                    // sync via Nearby
                    Intent nearbyServiceIntent = new Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION");
                    // The intent carries only the NEED_SYNC flag; the queued element itself is not
                    // put into it.
                    nearbyServiceIntent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC);
                    ADTD_Application.getContext().sendBroadcast(nearbyServiceIntent);
                } else {
                    // sync via GSM
                    new GSMSyncSender(syncElement).sendSyncSMS(false);
                }
            }
            return newTechnician;
        }

        @Override
        protected void onPostExecute(Technician technician) {
            super.onPostExecute(technician);
            // Shown once the background save returns, whether or not the mail task has finished.
            createMessageCreateTechnicianAlertDialog();
        }
    }

    /**
     * The user cannot cancel this dialog, so Close is the only way out; it dismisses the dialog
     * and finishes the activity.
     */
    public void createMessageCreateTechnicianAlertDialog() {
        // get AlertDialog builder
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(getString(R.string.congratulations));
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder
                .setMessage(getString(R.string.create_technician_message))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.close),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();

                            }
                        });

        // create alert dialog and show it
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
