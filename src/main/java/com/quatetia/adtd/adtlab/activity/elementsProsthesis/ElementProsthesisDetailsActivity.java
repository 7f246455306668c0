/*
 * Shows one element prosthesis, read from the intent extra "elementProsthesis_data", in a detail
 * fragment, with toolbar buttons that delegate edit and delete to that fragment. An edit opens
 * ElementProsthesisEditActivity for a result. The edited element it returns is shown in the
 * fragment, then written to the database and queued for sync by Updater. A delete runs Deleter,
 * which removes the element and queues a delete sync record. Both tasks use the same channel
 * choice: a nearby-sync broadcast when nearby sync is on, otherwise an SMS when only SMS sync is
 * on. Both tasks close the activity when they finish.
 */
package com.quatetia.adtd.adtlab.activity.elementsProsthesis;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.elementsProsthesis.fragment.ElementProsthesisDetailFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.GSMSyncSender;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.NeedSyncElement;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator;

public class ElementProsthesisDetailsActivity extends ADTD_Activity
        implements ElementProsthesisDetailFragment.onElementProsthesisDetailsListener {

    /**
     * Request code identifying the edit screen launched in onBtnEditClicked.
     */
    private static final int CODE_ELEMENT_PROSTHESIS_EDIT = 121;
    private ElementProsthesisDetailFragment elementProsthesisDetailFragment;
    private ElementProsthesis elementProsthesis;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null if the extra is missing. In that case the fragment receives null as its
        // argument.
        elementProsthesis = getIntent().getParcelableExtra("elementProsthesis_data");
        setContentView(R.layout.v2_element_prosthesis_details_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.v2_element_prosthesis_details_activity_toolbar);
        // Setting toolbar as the ActionBar with setSupportActionBar() call
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Shows the up arrow, which is handled by onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ImageButton edit = (ImageButton) findViewById(R.id.imageButton_edit);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment field is assigned further down in onCreate, but a click can only
                // arrive after onCreate returns, so the field is already set.
                elementProsthesisDetailFragment.editElement();
            }
        });

        ImageButton delete = (ImageButton) findViewById(R.id.imageButton_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                elementProsthesisDetailFragment.deleteElement();
            }
        });

        Bundle bundle = new Bundle();
        // The key is an exact string literal. Whatever reads these arguments must use the same
        // text.
        bundle.putParcelable("AppCore.service.managers.ElementsProsthesisManagerGetElementsProsthesis", elementProsthesis);
        elementProsthesisDetailFragment = new ElementProsthesisDetailFragment();
        elementProsthesisDetailFragment.setArguments(bundle);
        // replace is used instead of add, and it runs on every onCreate. On recreation it swaps
        // out the restored fragment instead of stacking a second one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.v2_elementProsthesis_details_activity_fragmentContainer,
                        elementProsthesisDetailFragment)
                .commit();
    }

    /**
     * Calls
     * {@link ADTD_Activity#onBackPressed}
     * when the toolbar's up button is pressed
     */
    @Override
    public boolean onSupportNavigateUp() {
        // The up button behaves exactly like the back button, and returns true to mark the event
        // as handled.
        onBackPressed();
        return true;
    }

    /**
     * Gets call from
     * {@link ElementProsthesisDetailFragment}
     * to edit selected element
     *
     * @param elementProsthesis element prosthesis to edit
     */
    @Override
    public void onBtnEditClicked(ElementProsthesis elementProsthesis) {


        Intent intent = new Intent(this, ElementProsthesisEditActivity.class);
        intent.putExtra("editedElementProsthesis", elementProsthesis);
        startActivityForResult(intent, CODE_ELEMENT_PROSTHESIS_EDIT);
    }

    /**
     * Gets call from
     * {@link ElementProsthesisDetailFragment}
     * to delete selected element
     *
     * @param elementProsthesis element prosthesis to remove
     */
    @Override
    public void onBtnDeleteClicked(ElementProsthesis elementProsthesis) {
        // Deletion and sync run off the UI thread, and the activity closes when they finish.
        new ElementProsthesisDetailsActivity.Deleter(elementProsthesis).execute();
    }

    /**
     * Called when an activity launched here (specifically, ElementProsthesisEditActivity)
     * exits, giving the requestCode with which it was launched,
     * the resultCode it returned, and any additional data from it.
     * Updates element prosthesis info from edited
     * {@link ElementProsthesis}.
     *
     * @param requestCode action, that leaved the task and returned this method call.
     * @param resultCode  result of the action
     * @param data        new data from the action
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If no data intent comes back, nothing changes. Otherwise the fragment is updated first
        // so the screen shows the new values. The field is updated next, and then Updater writes
        // the change.
        if (data != null) {
            ElementProsthesis updatedElementProsthesis = data.getParcelableExtra("updated_ElementProsthesis");
            elementProsthesisDetailFragment.setElementProsthesis(updatedElementProsthesis);
            this.elementProsthesis = updatedElementProsthesis;
            new Updater(updatedElementProsthesis).execute();
        }
    }

    /**
     * Deletes selected by user element prosthesis
     */
    private class Deleter extends AsyncTask<Void, Void, Void> {
        private ElementProsthesis elementProsthesis;

        Deleter(ElementProsthesis elementProsthesis) {
            this.elementProsthesis = elementProsthesis;
        }

        @Override
        protected Void doInBackground(Void... params) {
            ElementsProsthesisDataSource elementsProsthesisDataSource = ElementsProsthesisDataSource.getInstance();
            // The row is deleted before the delete message is built. The message is built from
            // this in-memory object, not read back from the database.
            elementsProsthesisDataSource.deleteElementProsthesis(elementProsthesis);

            boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
            boolean isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());
            // Either preference queues the record. Nearby sync takes priority: when it is on, only
            // the broadcast is sent and no SMS goes out.
            if(isWifiSyncEnabled || isSMSSyncCreateEnabled){
                String elementProsthesisStr = SyncMessageGenerator.getElementProsthesisDeleteMessage(elementProsthesis);
                // The delete type and delete mode mark this record as a removal, keyed by the
                // element's _id.
                NeedSyncElement syncElement = SyncHelper
                        .addNeedSyncElement(ConstantsValues.TYPE_SYNC_DELETE_EL_PROSTHESIS, ConstantsValues.MODE_SYNC_DELETE, Integer.valueOf(elementProsthesis._id), elementProsthesisStr);
                if(isWifiSyncEnabled){
                    Intent syncIntent = new Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION");
                    syncIntent.putExtra("nsd_service_action",
                            ConstantsValues.NEED_SYNC);
                    ADTD_Application.getContext().sendBroadcast(syncIntent);
                } else{
                    new GSMSyncSender(syncElement).sendSyncSMS(false);
                }
            }
            // The task has no result. onPostExecute only closes the screen.
            return null;
        }

        @Override
        protected void onPostExecute(Void elementsProsthesis) {
            super.onPostExecute(elementsProsthesis);
            try {
                // Closes the detail screen, since the element it showed no longer exists.
                ElementProsthesisDetailsActivity.this.finish();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
    }

    /**
     * Updates selected by user element prosthesis
     */
    private class Updater extends AsyncTask<Void, Void, Void> {
        private ElementProsthesis elementProsthesis;

        Updater(ElementProsthesis elementProsthesis) {
            this.elementProsthesis = elementProsthesis;
        }

        @Override
        protected Void doInBackground(Void... params) {
            ElementsProsthesisDataSource elementsProsthesisDataSource = ElementsProsthesisDataSource.getInstance();
            // The message and the sync record below use the object returned by the data source.
            ElementProsthesis newElementProsthesis = elementsProsthesisDataSource.updateElementProsthesis(elementProsthesis);

            boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application
                    .getContext());
            boolean isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application
                    .getContext());
            // Same channel rule as Deleter: the broadcast is sent when nearby sync is on, and an
            // SMS only when SMS sync alone is on.
            if (isWifiSyncEnabled || isSMSSyncCreateEnabled) {
                String elementProsthesisStr = SyncMessageGenerator.getElementProsthesisMessage(newElementProsthesis);
                NeedSyncElement syncElement = SyncHelper
                        .addNeedSyncElement(ConstantsValues.TYPE_SYNC_EL_PROSTHESIS, ConstantsValues.MODE_SYNC_CREATE, Integer.valueOf(newElementProsthesis._id), elementProsthesisStr);
                if (isWifiSyncEnabled) {
                    Intent syncIntent = new Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION");
                    syncIntent.putExtra("nsd_service_action",
                            ConstantsValues.NEED_SYNC);
                    ADTD_Application.getContext().sendBroadcast(syncIntent);
                } else {
                    new GSMSyncSender(syncElement).sendSyncSMS(false);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void elementsProsthesis) {
            super.onPostExecute(elementsProsthesis);
            try {
                // Closes the detail screen once the update task has finished, so the user returns
                // to the previous screen.
                ElementProsthesisDetailsActivity.this.finish();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
    }

}
