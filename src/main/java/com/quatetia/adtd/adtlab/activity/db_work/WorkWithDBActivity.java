/*
 * Screen that starts export and import through a BackupData helper and opens SendDBActivity from a
 * third button. BackupData reports back through the OnBackupListener methods this class
 * implements. onStartImport shows a progress dialog the user cannot cancel, and onFinishImport
 * dismisses it. Each finish callback ends in a success or error toast, and export gets no progress
 * dialog, only the final toast.
 */
package com.quatetia.adtd.adtlab.activity.db_work;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.db_work.backUp.data.BackupData;
import com.quatetia.adtd.adtlab.activity.synchronization.send_db.SendDBActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.log.Log;

import java.io.File;

public class WorkWithDBActivity extends ADTD_Activity implements BackupData.OnBackupListener{

    private Button btnBackUp;
    private Button btnImport;
    private Button btnSendDB;
    private BackupData backupData;
    private File dataBase;
    /**
     * A new dialog is created by each onStartImport and is only dismissed in onFinishImport. It
     * stays null until the first import starts.
     */
    private ProgressDialog progressBar;
    private static final String DB_LOCAL_NAME = "ADTDLocal.db";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_up_db);

        Toolbar toolbar = (Toolbar) findViewById(R.id.back_up_db_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        dataBase = getDatabasePath(DB_LOCAL_NAME);

        btnBackUp = (Button) findViewById(R.id.button_backup_db);
        btnImport = (Button) findViewById(R.id.button_import_db);
        btnSendDB = (Button) findViewById(R.id.button_send_db);

        backupData = new BackupData(this, ConstantsValues.TYPE_BACKUP);
        // The listener is registered right after construction, so callbacks from any button press
        // reach this activity.
        backupData.setOnBackupListener(this);

        btnBackUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("my_logs", "before backupData.exportToSD()");
                backupData.exportToSD();
            }
        });

        btnImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backupData.importFromSD();
            }
        });

        btnSendDB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WorkWithDBActivity.this, SendDBActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onFinishExport(String error) {
        // Starts from the error text and switches to the success text only when error is null, so
        // any non-null value, even an empty string, counts as a failure.
        String notify = getResources().getString(R.string.export_error);

        if(error == null){
            notify = getResources().getString(R.string.export_success);
        }

        Toast.makeText(getApplicationContext(), notify, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinishImport(String error) {
        String notify = getResources().getString(R.string.import_error);

        if(error == null){
            notify = getResources().getString(R.string.import_success);
        }

        // The null check means a finish that arrives without a prior onStartImport does not crash.
        if(progressBar != null) progressBar.dismiss();

        Toast.makeText(getApplicationContext(), notify, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStartImport() {
        progressBar = new ProgressDialog(this);
        progressBar.setTitle(getString(R.string.progress_bar_applying_db_title));
        progressBar.setMessage(getString(R.string.progress_bar_applying_db_message));
        // The dialog is non-cancelable, so it stays up until onFinishImport dismisses it.
        progressBar.setCancelable(false);
        progressBar.show();
    }
}
