/*
 * Hosts a fragment that builds a new rise element, supplies it with the two lookup lists it asks
 * for, and saves the finished element in the background. onCreate places a RiseElementAddFragment
 * in the container; the fragment then calls back to request the prosthesis element and type lists.
 * Background tasks fetch those lists from their data sources and hand them back by refilling this
 * activity's own list fields. When the fragment reports a finished element, a background task
 * writes it to the database, queues a sync record if nearby or SMS sync is on, and closes the
 * activity when done.
 */
package com.quatetia.adtd.adtlab.activity.riseElement;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.riseElement.fragment.RiseElementAddFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.GSMSyncSender;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.NeedSyncElement;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator;

import java.util.ArrayList;
import java.util.List;

public class RiseElementAddActivity extends ADTD_Activity
    implements RiseElementAddFragment.OnRiseElementAddListener {

    /**
     * Tag passed to Log.d in the list loaders and their callbacks.
     */
    private static final String TAG_DEBUG = ".activity.riseElement.RiseElementAddActivity";

    /**
     * Kept so the load tasks can push their results into the fragment; their onPostExecute skips
     * delivery while it is null.
     */
    private RiseElementAddFragment riseElementAddFragment;
    /**
     * One list object reused for every load: each loader clears it in its constructor and refills
     * it in onPostExecute, so the fragment is always handed this same instance.
     */
    private List<ElementProsthesis> elementProsthesisList = new ArrayList<>();
    private List<TypeProsthesis> typeProsthesisList = new ArrayList<>();

    //////////////////////////////////////////////////////
    //////////////////// Стандартные методы ////////////////////
    //////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_rise_element_add_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.v2_rise_element_add_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // A new fragment is made on every onCreate; replace() below removes any fragment already
        // in the container before adding this one.
        riseElementAddFragment = new RiseElementAddFragment();

        //Получение FragmentManager для добавления нового фрагмента
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        //добавление нового фрагмента
        fragmentTransaction.replace(R.id.v2_riseElement_add_activity_fragmentContainer, riseElementAddFragment);
        // commit() only schedules the transaction, so the fragment is attached and its callbacks
        // can fire only after onCreate returns.
        fragmentTransaction.commit();

    }

    //////////////////////////////////////////////////////
    //////////////////// Интерфейсы ////////////////////
    //////////////////////////////////////////////////////

    // RiseElementAddFragment.OnRiseElementAddListener

    @Override
    public void onRiseElementCreated(RiseElement riseElement) {
        //create new Rise Element
        new AddNewRiseElement(riseElement).execute();
    }

    /**
     * Called by the fragment when it needs the element list; the task refills
     * elementProsthesisList rather than returning a new list.
     */
    @Override
    public void onRiseElementAddFragmentLoadElementsProsthesis() {
        Log.d(TAG_DEBUG, "onRiseElementAddFragmentLoadElementsProsthesis()");
        new LoadElementsProsthesisList(elementProsthesisList).execute();
    }

    @Override
    public void onRiseElementAddFragmentLoadTypesProsthesis() {
        Log.d(TAG_DEBUG, "onRiseElementAddFragmentLoadTypesProsthesis()");
        new LoadTypesProsthesisList(typeProsthesisList).execute();
    }

    //////////////////////////////////////////////////////
    //////////////////// Вспомогательные методы ////////////////////
    //////////////////////////////////////////////////////

    /**
     * Вспомогательный класс для добавления в фоне нового элемента
     * в базу данных
     */
    private class AddNewRiseElement extends AsyncTask<Void, Void, RiseElement> {

        /**
         * The element as built by the fragment; the copy returned by createRiseElement, not this
         * one, is what gets synced.
         */
        private RiseElement riseElement;

        AddNewRiseElement(RiseElement riseElement) {
            super();
            this.riseElement = riseElement;
        }

        @Override
        protected RiseElement doInBackground(Void... nothing) {

            RiseElementsDataSource riseElementsDataSource = RiseElementsDataSource.getInstance();

            // The saved element's _id is parsed with Integer.valueOf below, so it must be a
            // decimal integer string or NumberFormatException is thrown on this background thread.
            RiseElement new_riseElement = riseElementsDataSource.createRiseElement(riseElement);
            boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());
            boolean isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());

            // One sync record is queued when either setting is on, then delivered one way only: by
            // broadcast when nearby sync is on, otherwise by SMS. With nearby off and SMS on,
            // sendSyncSMS(false) runs; with both on, only the broadcast goes out.
            if(isWifiSyncEnabled || isSMSSyncCreateEnabled) {
                String riseElementStr = SyncMessageGenerator.getRiseElementMessage(new_riseElement);
                NeedSyncElement syncElement = SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_RISE_ELEMENT, ConstantsValues.MODE_SYNC_CREATE, Integer.valueOf(new_riseElement._id), riseElementStr);
                if(isWifiSyncEnabled) {
                    // Receivers listening for this action get the NEED_SYNC value under
                    // "nsd_service_action" and pick up the queued record themselves.
                    Intent intent = new Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION");
                    intent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC);
                    ADTD_Application.getContext().sendBroadcast(intent);
                } else {
                    new GSMSyncSender(syncElement).sendSyncSMS(false);
                }
            }
            // Passed to onPostExecute, which only uses the moment it runs to close the screen.
            return new_riseElement;
        }

        /**
         * Действия после добавления нового элемента в БД
         * @param riseElement новый элемент
         */
        @Override
        protected void onPostExecute(RiseElement riseElement) {
            super.onPostExecute(riseElement);
            // Runs on the main thread after the insert and sync queueing have finished, so the
            // screen closes only once the element is stored.
            try {
                //Закрываем активность добавления
                RiseElementAddActivity.this.finish();
            } catch (NullPointerException e) {e.printStackTrace();}
        }
    }

    /**
     * Loads all prosthesis types off the main thread and fills the list it was given, which is the
     * activity's typeProsthesisList.
     */
    private class LoadTypesProsthesisList extends AsyncTask<Void, Integer, List<TypeProsthesis>> {

        private TypesProsthesisDataSource dataSource;
        private List<TypeProsthesis> typeProsthesis;

        LoadTypesProsthesisList(List<TypeProsthesis> typeProsthesis) {
            super();
            // The data source is obtained on the calling thread; only the query runs in the
            // background.
            dataSource = TypesProsthesisDataSource.getInstance();
            this.typeProsthesis = typeProsthesis;
            //Clear list
            this.typeProsthesis.clear();
        }

        @Override
        protected List<TypeProsthesis> doInBackground(Void... nothing) {
            return dataSource.getTypesProsthesis();
        }

        @Override
        protected void onPostExecute(List<TypeProsthesis> result) {
            // When the query returns null or no fragment is set, the list stays empty and the
            // fragment is not told.
            if (result != null && riseElementAddFragment != null) {
                typeProsthesis.addAll(result);
                riseElementAddFragment.setTypeProsthesisList(typeProsthesis);
                Log.d(TAG_DEBUG, "onPostExecute " + typeProsthesis.size());
            }
            Log.d(TAG_DEBUG, "onPostExecute!");
            super.onPostExecute(result);
        }
    }

    /**
     * Same flow as the type loader, for prosthesis elements, filling the activity's
     * elementProsthesisList.
     */
    private class LoadElementsProsthesisList extends AsyncTask<Void, Integer, List<ElementProsthesis>> {

        private ElementsProsthesisDataSource dataSource;
        private List<ElementProsthesis> elementProsthesisTempList;

        LoadElementsProsthesisList(List<ElementProsthesis> elementProsthesisList) {
            super();
            dataSource = ElementsProsthesisDataSource.getInstance();
            // Holds the activity's list, not a copy, so the refill in onPostExecute is what the
            // activity keeps.
            this.elementProsthesisTempList = elementProsthesisList;
            //Clear list
            this.elementProsthesisTempList.clear();
        }

        @Override
        protected List<ElementProsthesis> doInBackground(Void... nothing) {
            return dataSource.getElementsProsthesisList();
        }

        @Override
        protected void onPostExecute(List<ElementProsthesis> result) {
            // On a null result or null fragment the list is left cleared and nothing is delivered.
            if (result != null && riseElementAddFragment != null) {
                elementProsthesisTempList.addAll(result);
                riseElementAddFragment.setElementsProsthesisList(elementProsthesisTempList);
                Log.d(TAG_DEBUG, "onPostExecute " + elementProsthesisTempList.size());
            }
            Log.d(TAG_DEBUG, "onPostExecute!");
            super.onPostExecute(result);
        }
    }
}
