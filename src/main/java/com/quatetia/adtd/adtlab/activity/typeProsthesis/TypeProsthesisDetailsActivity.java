/*
 * Shows one prosthesis type passed in the launching intent and lets the user edit or delete it
 * through the detail fragment. The fragment's listener callbacks, onBtnEditClicked and
 * onBtnDeleteClicked, carry the type to act on. Editing opens TypeProsthesisEditActivity for a
 * result; the returned type replaces the shown one and is saved by UpdateTypeProsthesisTask.
 * Deleting runs Deleter, which removes the record, queues a delete sync message and closes the
 * screen.
 */
package com.quatetia.adtd.adtlab.activity.typeProsthesis;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.typeProsthesis.fragment.TypeProsthesisDetailFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.GSMSyncSender;
import com.quatetia.adtd.adtlab.appCore.models.NeedSyncElement;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator;
import com.quatetia.adtd.adtlab.appCore.utils.working_actions.UpdateTypeProsthesisTask;

/**
 * Просмотр данных типа протеза
 */
public class TypeProsthesisDetailsActivity extends ADTD_Activity
        implements TypeProsthesisDetailFragment.onTypeProsthesisDetailsListener {

    private static final int CODE_DOCTOR_EDIT = 121;

    private TypeProsthesis typeProsthesis;

    private TypeProsthesisDetailFragment typeProsthesisDetailFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the fragment is built because it is passed on in the fragment's arguments.
        // If the extra is absent, this is null and the fragment receives null.
        typeProsthesis = getIntent().getParcelableExtra("typeProsthesis_data");
        setContentView(R.layout.v2_type_prosthesis_details_activity);

        Toolbar myToolbar = findViewById(R.id.v2_type_prosthesis_details_activity_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ImageButton imageButtonEdit = findViewById(R.id.imageButton_edit);
        imageButtonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typeProsthesisDetailFragment.editType();
            }
        });

        ImageButton imageButtonDelete = findViewById(R.id.imageButton_delete);
        imageButtonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typeProsthesisDetailFragment.deleteType();
            }
        });

        //bundle
        Bundle arguments = new Bundle();
        // TypeProsthesisEditActivity passes the type to its fragment under this same key.
        arguments.putParcelable("AppCore.service.managers.TypesProsthesisManagerGetTypeProsthesis", typeProsthesis);

        //fragment
        typeProsthesisDetailFragment = new TypeProsthesisDetailFragment();
        typeProsthesisDetailFragment.setArguments(arguments);

        //transaction
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.v2_typeProsthesis_details_activity_fragmentContainer, typeProsthesisDetailFragment)
                .commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like Back and returns to the previous screen.
        onBackPressed();
        return true;
    }

    //запускаем редактирование типа протеза
    @Override
    public void onBtnEditClicked(TypeProsthesis typeProsthesis) {
        Intent intent = new Intent(this, TypeProsthesisEditActivity.class);
        intent.putExtra("editedTypeProsthesis",typeProsthesis);
        // The edited type comes back through onActivityResult.
        startActivityForResult(intent, CODE_DOCTOR_EDIT);
    }

    @Override
    public void onBtnDeleteClicked(TypeProsthesis typeProsthesis) {
        new Deleter(typeProsthesis).execute();
    }

    /**
     * Получаем отредактированный тип протеза, обновляем фрагмент и сохраняем изменения.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a non-null data intent is handled, and neither the request code nor the result code
        // is checked, so any result that carries data is applied. Leaving the edit screen with
        // Back returns no data, so nothing changes.
        if (data != null) {
            TypeProsthesis updatedTypeProsthesis = data.getParcelableExtra("updated_TypeProsthesis");

            // The fragment is updated first so the screen shows the edit at once while the save
            // runs in the background.
            typeProsthesisDetailFragment.setTypeProsthesis(updatedTypeProsthesis);
            typeProsthesis = updatedTypeProsthesis;
            //обновляем данные
            new UpdateTypeProsthesisTask(this, typeProsthesis).execute();
        }

    }

    //удаление типа протеза и завершение активности
    private class Deleter extends AsyncTask<Void, Void, Void> {
        private TypeProsthesis typeProsthesis;

        Deleter(TypeProsthesis typeProsthesis) {
            this.typeProsthesis = typeProsthesis;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            //удаление типа протеза
            TypesProsthesisDataSource typesProsthesisDataSource = TypesProsthesisDataSource.getInstance();
            // The record is deleted before the sync message is built, and the message is generated
            // from the in-memory object passed to this task.
            typesProsthesisDataSource.deleteTypeProsthesis(typeProsthesis);

            //формируем сообщение на синхронизацию и цепл€ем его в очередь
            boolean isWifiSyncEnabled =
                    SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
            boolean isSMSSyncCreateEnabled =
                    SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());

            // Delivery works as it does for creation: the element is queued when either mode is
            // on, a broadcast is sent when nearby sync is on, and an SMS is sent only when SMS
            // sync is the only mode on. Here the delete type and mode constants are used.
            if (isWifiSyncEnabled || isSMSSyncCreateEnabled) {
                String typeProsthesisStr = SyncMessageGenerator.getTypeProsthesisDeleteMessage(typeProsthesis);
                NeedSyncElement syncElement = SyncHelper.addNeedSyncElement(
                        ConstantsValues.TYPE_SYNC_DELETE_TYPE_PROSTHESIS, ConstantsValues.MODE_SYNC_DELETE,
                        Integer.valueOf(typeProsthesis._id), typeProsthesisStr);

                if (isWifiSyncEnabled) {
                    //send broadcast that we have perform sync
                    Intent syncIntent = new Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION");
                    syncIntent.putExtra("nsd_service_action",
                            ConstantsValues.NEED_SYNC);
                    ADTD_Application.getContext().sendBroadcast(syncIntent);
                }
                else {
                    new GSMSyncSender(syncElement).sendSyncSMS(false);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // Closing after the background work means the screen goes away only once the
                // record has been deleted and sync has been queued.
                finish();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
