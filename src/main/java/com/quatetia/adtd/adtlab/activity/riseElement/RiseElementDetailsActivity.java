/*
 * Shows one rise element passed in the launching intent and carries out the edit and delete
 * requests its fragment raises. The toolbar's edit and delete buttons call into
 * RiseElementDetailFragment, which calls back onBtnEditClicked or onBtnDeleteClicked. Edit starts
 * RiseElementEditActivity for a result; the element it returns is shown, stored and saved by
 * Updater. Deleter and Updater each write to the database, queue a sync record when nearby or SMS
 * sync is on, send it by broadcast or SMS, and then finish this activity, so a completed edit also
 * closes the details screen.
 */
package com.quatetia.adtd.adtlab.activity.riseElement;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.riseElement.fragment.RiseElementDetailFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.GSMSyncSender;
import com.quatetia.adtd.adtlab.appCore.models.NeedSyncElement;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator;

public class RiseElementDetailsActivity extends ADTD_Activity
    implements RiseElementDetailFragment.onRiseElementDetailsListener {

    /**
     * The toolbar buttons call methods on this fragment rather than acting directly; the fragment
     * then reports back through the listener methods below.
     */
    private RiseElementDetailFragment riseElementDetailFragment;
    /**
     * Request code for the edit screen; onActivityResult does not compare against it.
     */
    private static final int CODE_DOCTOR_EDIT = 121;
    /**
     * Set from the intent in onCreate and replaced by the element returned from the edit screen.
     */
    private RiseElement riseElement;

    //////////////////////////////////////////////////////
    //////////////////// Стандартные методы ////////////////////
    //////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get riseElement from intent!
        riseElement = getIntent().getParcelableExtra("riseElement_data");

        setContentView(R.layout.v2_rise_element_details_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.v2_rise_element_details_activity_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        //Show back button on ToolBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ImageButton imageButtonEditElement = (ImageButton) findViewById(R.id.imageButton_edit);
        imageButtonEditElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                riseElementDetailFragment.editElement();
            }
        });
        ImageButton imageButtonDeleteElement = (ImageButton) findViewById(R.id.imageButton_delete);
        imageButtonDeleteElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                riseElementDetailFragment.deleteElement();
            }
        });

        Bundle bundle = new Bundle();
        // RiseElementEditActivity passes its element to its fragment under this same key.
        bundle.putParcelable("AppCore.service.managers.RiseElementsManagerGetRiseElement", riseElement);

        riseElementDetailFragment = new RiseElementDetailFragment();
        riseElementDetailFragment.setArguments(bundle);

        //Добавление фрагмента деталей элемента
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.v2_riseElement_details_activity_fragmentContainer, riseElementDetailFragment)
                .commit();
    }

    /**
     * Toolbar Up acts as back; returning true marks the navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    //////////////////////////////////////////////////////
    //////////////////// Интерфейсы ////////////////////
    //////////////////////////////////////////////////////

    // RiseElementDetailFragment.onRiseElementDetailsListener

    @Override
    public void onBtnEditClicked(RiseElement doctor) {
        // The element goes out under "editedRiseElement", the key RiseElementEditActivity reads in
        // its onCreate.
        Intent intent = new Intent(RiseElementDetailsActivity.this,
                RiseElementEditActivity.class);
        intent.putExtra("editedRiseElement", doctor);
        // The result comes back to onActivityResult with this request code.
        startActivityForResult(intent, CODE_DOCTOR_EDIT);
    }

    @Override
    public void onBtnDeleteClicked(RiseElement riseElement) {
        // Deletion runs off the main thread; Deleter closes this screen when it finishes.
        new Deleter(riseElement).execute();
    }

    //////////////////////////////////////////////////////
    //////////////////// Стандартные методы ////////////////////
    //////////////////////////////////////////////////////

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result carrying data is treated as a finished edit. RiseElementEditActivity sets
        // data only in onRiseElementEdited; leaving that screen with back gives null data, so
        // nothing changes.
        if (data != null) {
            RiseElement updatedRiseElement = data.getParcelableExtra("updated_RiseElement");
            // The fragment is updated first so it shows the edited values while Updater saves
            // them.
            riseElementDetailFragment.setRiseElement(updatedRiseElement);
            riseElement = updatedRiseElement;
            new Updater(riseElement).execute();
        }
    }

    //////////////////////////////////////////////////////
    //////////////////// Вспомогательные методы ////////////////////
    //////////////////////////////////////////////////////
    private class Deleter extends AsyncTask<Void, Void, Void> {
        /**
         * Element to remove, as handed over by the fragment.
         */
        private RiseElement riseElement;

        Deleter(RiseElement riseElement) {
            this.riseElement = riseElement;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            RiseElementsDataSource riseElementsDataSource = RiseElementsDataSource.getInstance();
            riseElementsDataSource.deleteRiseElement(riseElement);
            boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
            boolean isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());

            if(isWifiSyncEnabled || isSMSSyncCreateEnabled) {
                // The delete message is built from the in-memory element after its row has been
                // removed, so only fields already held in the object are used.
                String typeProsthesisStr = SyncMessageGenerator.getRiseElementDeleteMessage(riseElement);
                // Queued with the delete type and mode; the _id is parsed with Integer.valueOf and
                // must be a decimal integer string.
                NeedSyncElement syncElement = SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_DELETE_RISE_ELEMENT, ConstantsValues.MODE_SYNC_DELETE, Integer.valueOf(riseElement._id), typeProsthesisStr);
                // Same single-channel choice as elsewhere: broadcast when nearby sync is on,
                // otherwise SMS, even when both settings are enabled.
                if(isWifiSyncEnabled) {
                    Intent intent = new Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION");
                    intent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC);
                    ADTD_Application.getContext().sendBroadcast(intent);
                } else {
                    new GSMSyncSender(syncElement).sendSyncSMS(false);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // The shown element no longer exists, so the details screen closes once the delete
                // and sync queueing are done.
                RiseElementDetailsActivity.this.finish();
            } catch (NullPointerException e) {e.printStackTrace();}
        }
    }

    /**
     * Saves an edited element, queues its sync record, then closes the details screen.
     */
    private class Updater extends AsyncTask<Void, Void, Void> {
        private RiseElement riseElement;

        Updater(RiseElement riseElement) {
            this.riseElement = riseElement;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            RiseElementsDataSource riseElementsDataSource = RiseElementsDataSource.getInstance();
            // The element returned by updateRiseElement is what is synced and whose _id is used.
            RiseElement new_riseElement = riseElementsDataSource.updateRiseElement(riseElement);
            boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
            boolean isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());

            if(isWifiSyncEnabled || isSMSSyncCreateEnabled) {
                String riseElementStr = SyncMessageGenerator.getRiseElementMessage(new_riseElement);
                // Queued with TYPE_SYNC_RISE_ELEMENT and MODE_SYNC_CREATE, the same type and mode
                // RiseElementAddActivity uses for a new element.
                NeedSyncElement syncElement = SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_RISE_ELEMENT, ConstantsValues.MODE_SYNC_CREATE, Integer.valueOf(new_riseElement._id), riseElementStr);
                if(isWifiSyncEnabled) {
                    Intent intent = new Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION");
                    intent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC);
                    ADTD_Application.getContext().sendBroadcast(intent);
                } else {
                    new GSMSyncSender(syncElement).sendSyncSMS(false);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // Closes the details screen after saving, so the user lands back on the screen
                // that opened it.
                RiseElementDetailsActivity.this.finish();
            } catch (NullPointerException e) {e.printStackTrace();}
        }
    }
}
