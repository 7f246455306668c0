/*
 * Shows a vertical list of synchronization options and opens the screen that matches the tapped
 * item. onCreate sets up the toolbar with an up arrow, builds the RecyclerView with spacing,
 * adapter and animator, and hands the adapter the click listener field. The adapter reports each
 * click as an integer id, and the listener maps ids 1 to 3 to three screens. The up arrow acts
 * like the back key. A helper also builds an informational dialog that only its Cancel button can
 * close.
 */
package com.quatetia.adtd.adtlab.activity.synchronization;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.synchronization.gsm.SettingsLaboratoryActivity;
import com.quatetia.adtd.adtlab.activity.synchronization.model.SyncSettingsRVAdapter;
import com.quatetia.adtd.adtlab.activity.synchronization.nearby.NearbySyncSettingsActivity;
import com.quatetia.adtd.adtlab.activity.synchronization.send_db.SendDBActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration;
import com.quatetia.adtd.adtlab.appCore.log.Log;

public class SyncSettingsListActivity extends ADTD_Activity {
    private static final String TAG_DEBUG = ".activity.settings.SettingsActivity";

    /**
     * These values must match the ids the adapter passes to onItemClicked; an id outside them
     * reaches the default branch and throws.
     */
    private static final int ITEM_GSM_SETTINGS = 1;
    private static final int ITEM_NEARBY_SETTINGS = 2;
    private static final int ITEM_SEND_DB = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_settings_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.sync_settings_toolbar);
        setSupportActionBar(toolbar);
        // The title comes from a TextView inside the toolbar layout, so the action bar's own title
        // is hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        TextView title = (TextView)toolbar.findViewById(R.id.sync_settings_activity_toolbar_title);
        // Only on large screens is the title size replaced with the dimension resource value;
        // other screens keep the size from the layout.
        if (isLargeScreen()) {
            title.setTextSize(getResources().getDimension(R.dimen.textSize_largeTitle));
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.sync_settings_list_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Marks that adapter changes never resize the RecyclerView itself, so it can skip a full
        // relayout when items change.
        recyclerView.setHasFixedSize(true);

        // добавим отступ между итемами
        VerticalSpaceItemDecoration itemDecoration = new VerticalSpaceItemDecoration(10);
        recyclerView.addItemDecoration(itemDecoration);

        SyncSettingsRVAdapter adapter = new SyncSettingsRVAdapter();
        recyclerView.setAdapter(adapter);
        // The listener is a field initializer, so it is already non-null here, before onCreate
        // runs its own code.
        adapter.setItemClickListener(onItemClickListener);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true marks up navigation as handled after it has been treated as a back press.
        onBackPressed();
        return true;
    }

    /**
     * Each click starts one explicit intent from the outer activity; for example, id 2 opens
     * NearbySyncSettingsActivity and id 3 opens SendDBActivity.
     */
    private SyncSettingsRVAdapter.OnItemClickListener onItemClickListener = new SyncSettingsRVAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(int id) {
            Log.d(TAG_DEBUG, "click id=" + id);
            switch (id) {
                case ITEM_GSM_SETTINGS: {
                    Intent intent = new Intent(SyncSettingsListActivity.this, SettingsLaboratoryActivity.class);
                    SyncSettingsListActivity.this.startActivity(intent);
                    break;
                }
                case ITEM_NEARBY_SETTINGS: {
                    Intent intent = new Intent(SyncSettingsListActivity.this, NearbySyncSettingsActivity.class);
                    SyncSettingsListActivity.this.startActivity(intent);
                    break;
                }
                case ITEM_SEND_DB: {
                    Intent intent = new Intent(SyncSettingsListActivity.this, SendDBActivity.class);
                    SyncSettingsListActivity.this.startActivity(intent);
                    break;
                }
                default:
                    // Any id the switch does not list, such as 0 or 4, throws at click time
                    // instead of being ignored.
                    throw new IllegalArgumentException("Unknown id");
            }
        }
    };

    /**
     * Builds a dialog with a title, the launcher icon, a message and one Cancel button;
     * setCancelable(false) makes that button the only way to close it.
     */
    private void showGSMSyncInDevelopmentDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.in_development));
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        // задаем сообщение для показа
        alertDialogBuilder.setMessage(R.string.gsm_sync_in_development)
                .setCancelable(false) // dialog не отменяется back key
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() { // обрабатываем наше отрицательное диалоговое окно
                            public void onClick(DialogInterface dialog, int id) { // просто отменяем dialog
                                dialog.cancel();
                            }
                        });
        // создаем alert dialog и показываем его
        AlertDialog dialogGSMSyncInDevelopment = alertDialogBuilder.create();
        dialogGSMSyncInDevelopment.show();
    }
}
