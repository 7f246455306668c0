/*
 * Shows an edit form for one technician handed in by the launching intent and returns the edited
 * technician to the caller as the activity result. onCreate passes the technician to a
 * TechnicianEditFragment, which reports back through onTechnicianEdited. When the email changed, a
 * mail task is started and a non-cancelable dialog holds back the result until the user closes it.
 * Otherwise the result is set and the activity finishes at once. The storage-permission callback
 * is forwarded to the same fragment to continue picking an image.
 */
package com.quatetia.adtd.adtlab.activity.technicians;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.technicians.fragment.TechnicianEditFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.loginMail.SendMailTask;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

public class TechnicianEditActivity extends ADTD_Activity implements TechnicianEditFragment.OnTechnicianEditListener{

    /**
     * Kept so jobAfterGrantedStoragePermission reaches the same fragment instance that onCreate
     * attached.
     */
    TechnicianEditFragment technicianEditFragment;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_technician_edit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.technician_edit_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Precondition: the launching intent must carry a Technician under "editedTechnician"; the
        // next line reads its _id, so onCreate cannot get past it without one.
        Technician technician = getIntent().getParcelableExtra("editedTechnician");
        Log.d("my_logs", technician._id);
        Bundle bundle = new Bundle();
        // The technician is passed on under a different key than the one it arrived under, so the
        // fragment must read this key.
        bundle.putParcelable("AppCore.service.managers.TechniciansManagerGetTechnician", technician);
        technicianEditFragment = new TechnicianEditFragment();
        technicianEditFragment.setArguments(bundle);
        // replace swaps out whatever fragment already sits in the container, so a re-run of
        // onCreate leaves a single edit fragment.
        getSupportFragmentManager().beginTransaction().
                replace(R.id.technician_edit_activity_fragmentContainer, technicianEditFragment).commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts like Back, so the activity ends without RESULT_OK and the caller gets no updated
        // technician.
        onBackPressed();
        return true;
    }

    @Override
    public void onTechnicianEdited(final Technician technician, boolean isEmailChanged, boolean isAvatarChanged) {
        if (isEmailChanged) {
            // The task receives three strings: the sign_up_data text, a body pairing the login
            // title with the new email and the password title with the password, and the
            // technician's email address.
            new SendMailTask().execute(new String[] {getString(R.string.sign_up_data),
                    getString(R.string.current_login_title) + " " + technician.email + "\n"
                            + getString(R.string.current_password) + " " + technician.password,
                    technician.email});
            createMessageChangeTechnicianEmailAlertDialog(technician);
        } else {
            // The caller reads the technician from "updated_Technician" and the avatar flag from
            // "isAvatarChanged".
            Intent intent = new Intent();
            intent.putExtra("updated_Technician", technician);
            intent.putExtra("isAvatarChanged",isAvatarChanged);
            setResult(RESULT_OK, intent);
            finish();
        }
    }


    @Override
    public void jobAfterGrantedStoragePermission() {
        technicianEditFragment.getImage();
    }



    /**
     * The result is set and the activity finished only inside the Close handler, so the caller
     * sees the update only after the user acknowledges the message.
     */
    private void createMessageChangeTechnicianEmailAlertDialog (final Technician technician){
        AlertDialog.Builder alertDialogBuilder  = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString( R.string.congratulations));
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder
                .setMessage(getString(R.string.update_technician_message   ))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.close),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                Intent intent = new Intent();
                                intent.putExtra("updated_Technician", technician);
                                setResult(RESULT_OK, intent);
                                // Qualified because a bare this here refers to the anonymous click
                                // listener.
                                TechnicianEditActivity.this.finish();
                            }
                        })
        ;
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    private void mFinish() {
        finish();
    }
}
