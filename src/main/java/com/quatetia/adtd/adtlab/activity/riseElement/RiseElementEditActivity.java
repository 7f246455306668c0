/*
 * Edits an existing rise element and returns the result to the screen that started it, without
 * writing to the database itself. onCreate takes the element from the intent and hands it to
 * RiseElementEditFragment as an argument. When the fragment asks for the prosthesis type or
 * element list, a background task fetches every entry and builds a parallel boolean array marking
 * those already named in the element's criterion JSON; the main thread then refills the activity's
 * list and passes the list and flags to the fragment. When the fragment reports the edited
 * element, it is set as the result and the activity finishes; RiseElementDetailsActivity does the
 * saving.
 */
package com.quatetia.adtd.adtlab.activity.riseElement;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.riseElement.fragment.RiseElementEditFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RiseElementEditActivity extends ADTD_Activity
    implements RiseElementEditFragment.OnRiseElementEditListener {

    /**
     * Tag passed to Log.d throughout this activity.
     */
    private static final String TAG_DEBUG = ".activity.riseElement.RiseElementEditActivity";

    /**
     * Kept so the load tasks can deliver lists and flags; delivery is skipped while it is null.
     */
    private RiseElementEditFragment riseElementEditFragment;
    /**
     * Reused list instance: each loader clears it in its constructor and refills it in
     * onPostExecute.
     */
    private List<ElementProsthesis> elementProsthesisList = new ArrayList<>();
    private List<TypeProsthesis> typeProsthesisList = new ArrayList<>();

    //////////////////////////////////////////////////////
    //////////////////// Стандартные методы ////////////////////
    //////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_rise_element_edit_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.v2_rise_element_edit_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //get riseElement from intent!
        RiseElement doctor = getIntent().getParcelableExtra("editedRiseElement");
        Log.d(TAG_DEBUG, doctor._id);

        riseElementEditFragment = new RiseElementEditFragment();

        //Получение FragmentManager для добавления нового фрагмента
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        //маг.строка : идентификатор для передачи в качестве аргумента для фрагмента
        bundle.putParcelable("AppCore.service.managers.RiseElementsManagerGetRiseElement", doctor);
        riseElementEditFragment.setArguments(bundle);
        //добавление нового фрагмента
        fragmentTransaction.replace(R.id.v2_riseElement_edit_activity_fragmentContainer, riseElementEditFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    //////////////////////////////////////////////////////
    //////////////////// Стандартные методы ////////////////////
    //////////////////////////////////////////////////////
    @Override
    public void onPause() {
        Log.d(TAG_DEBUG, "onPause");
        super.onPause();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    //////////////////////////////////////////////////////
    //////////////////// Интерфейсы ////////////////////
    //////////////////////////////////////////////////////

    // RiseElementEditFragment

    @Override
    public void onRiseElementEdited(RiseElement riseElement) {
        //returned new RiseElement data!
        Intent intent = new Intent();
        // RiseElementDetailsActivity reads this key in onActivityResult, where only non-null data
        // is checked, not RESULT_OK.
        intent.putExtra("updated_RiseElement", riseElement);
        setResult(RESULT_OK, intent);
        // Finishing here delivers the result to the caller.
        finish();
    }

    @Override
    public void onRiseElementEditFragmentLoadElementsProsthesis(RiseElement riseElement) {
        Log.d(TAG_DEBUG, "onRiseElementEditFragmentLoadElementsProsthesis()");
        // The element is passed so the loader can mark which elements its criterion already
        // selects.
        new LoadElementsProsthesisList(elementProsthesisList, riseElement).execute();
    }

    @Override
    public void onRiseElementEditFragmentLoadTypesProsthesis(RiseElement riseElement) {
        Log.d(TAG_DEBUG, "onRiseElementEditFragmentLoadElementsProsthesis()");
        // The element is passed so the loader can mark which types its criterion already selects.
        new LoadTypeProsthesisList(typeProsthesisList, riseElement).execute();
    }

    //////////////////////////////////////////////////////
    //////////////////// Вспомогательные методы ////////////////////
    //////////////////////////////////////////////////////

    private class LoadTypeProsthesisList extends AsyncTask<Void, Integer, List<TypeProsthesis>> {

        private TypesProsthesisDataSource dataSource;
        private List<TypeProsthesis> typeProsthesisTempList;
        /**
         * Parallel to the fetched list: entry j is true when the type at index j is named in the
         * element's criterion.
         */
        private boolean[] typesProsthesisData;
        private RiseElement riseElement;

        LoadTypeProsthesisList(List<TypeProsthesis> elementProsthesisList, RiseElement riseElement) {
            super();
            dataSource = TypesProsthesisDataSource.getInstance();
            this.typeProsthesisTempList = elementProsthesisList;
            //Clear list
            this.typeProsthesisTempList.clear();
            this.riseElement = riseElement;
        }

        @Override
        protected List<TypeProsthesis> doInBackground(Void... nothing) {
            List<TypeProsthesis> temp = dataSource.getTypesProsthesis();
            String typesProsthesisParams = riseElement.criterion_typeProsthesis;
            // Sized from the fetched list so flag indexes line up with list positions handed to
            // the fragment.
            typesProsthesisData = new boolean[temp.size()];
            //set all to false!
            for (int i = 0; i < typesProsthesisData.length; i++) {
                typesProsthesisData[i] = false;
            }
            // A null or empty criterion leaves every flag false, so nothing starts out selected.
            if (typesProsthesisParams != null && !typesProsthesisParams.equals("")) {
                JSONObject jsonCriterionTypeProsthesis, jsonTypeProsthesis;
                JSONArray jsonTypesProsthesis;

                try {
                    // Expected shape is {"typesProsthesis":[{"typeProsthesis":"<id>"}, ...]}. For
                    // fetched ids "3","5","8" and a criterion naming only "5", the flags become
                    // false, true, false; ids matching nothing are ignored and repeated ids set
                    // the same flag again.
                    jsonCriterionTypeProsthesis = new JSONObject(typesProsthesisParams);
                    jsonTypesProsthesis = jsonCriterionTypeProsthesis.getJSONArray("typesProsthesis");
                    //check all Elements and paste values into the arrays
                    for (int i = 0; i < jsonTypesProsthesis.length(); i++) {
                        jsonTypeProsthesis = jsonTypesProsthesis.getJSONObject(i);
                        for (int j = 0; j < temp.size(); j++) {
                            if (temp.get(j)._id.equals(jsonTypeProsthesis.getString("typeProsthesis"))) {
                                typesProsthesisData[j] = true;
                            }
                        }
                    }
                } catch (JSONException e) {e.printStackTrace();}
            }
            // The full list is returned whether or not the criterion parsed; the flags travel
            // separately in the task's field.
            return temp;
        }

        @Override
        protected void onPostExecute(List<TypeProsthesis> result) {
            // On a null result or null fragment the list stays cleared and the fragment gets
            // neither list nor flags.
            if (result != null && riseElementEditFragment != null) {
                typeProsthesisTempList.addAll(result);
                boolean[] valuesTypesProsthesis = this.typesProsthesisData;
                riseElementEditFragment.setTypeProsthesisList(typeProsthesisTempList, valuesTypesProsthesis);
                Log.d(TAG_DEBUG, "onPostExecute " + typeProsthesisTempList.size());
            }
            Log.d(TAG_DEBUG, "onPostExecute!");
            super.onPostExecute(result);
        }
    }

    private class LoadElementsProsthesisList extends AsyncTask<Void, Integer, List<ElementProsthesis>> {

        private ElementsProsthesisDataSource dataSource;
        private List<ElementProsthesis> elementProsthesisTempList;
        /**
         * Parallel to the fetched list: entry j is true when the element at index j is named in
         * the criterion.
         */
        private boolean[] elementsProsthesisData;
        private RiseElement riseElement;

        LoadElementsProsthesisList(List<ElementProsthesis> elementProsthesisList, RiseElement riseElement) {
            super();
            dataSource = ElementsProsthesisDataSource.getInstance();
            this.elementProsthesisTempList = elementProsthesisList;
            //Clear list
            this.elementProsthesisTempList.clear();
            this.riseElement = riseElement;
        }

        @Override
        protected List<ElementProsthesis> doInBackground(Void... nothing) {
            List<ElementProsthesis> temp = dataSource.getElementsProsthesisList();
            String elementsProsthesisParams = riseElement.criterion_elementProsthesis;
            // Sized from the fetched list so each flag index matches the list position passed to
            // the fragment.
            elementsProsthesisData = new boolean[temp.size()];
            //set all to false!
            for (int i = 0; i < elementsProsthesisData.length; i++) {
                elementsProsthesisData[i] = false;
            }
            // A null or empty criterion leaves all flags false.
            if (elementsProsthesisParams != null && !elementsProsthesisParams.equals("")) {
                JSONObject jsonCriterionElementProsthesis, jsonElementProsthesis;
                JSONArray jsonElementsProsthesis;
                try {
                    // Expected shape is {"elementsProsthesis":[{"elementProsthesis":"<id>"},
                    // ...]}; each entry's id is compared with every fetched element's _id, and
                    // every match sets that position's flag.
                    jsonCriterionElementProsthesis = new JSONObject(elementsProsthesisParams);
                    jsonElementsProsthesis = jsonCriterionElementProsthesis.getJSONArray("elementsProsthesis");
                    //check all Elements and paste values into the arrays
                    for (int i = 0; i < jsonElementsProsthesis.length(); i++) {
                        jsonElementProsthesis = jsonElementsProsthesis.getJSONObject(i);
                        for (int j = 0; j < temp.size(); j++) {
                            if (temp.get(j)._id.equals(jsonElementProsthesis.getString("elementProsthesis"))) {
                                elementsProsthesisData[j] = true;
                            }
                        }
                    }
                } catch (JSONException e) {e.printStackTrace();}
            }
            return temp;
        }

        @Override
        protected void onPostExecute(List<ElementProsthesis> result) {
            // Only a non-null result with a fragment present refills the list and hands over list
            // and flags together.
            if (result != null && riseElementEditFragment != null) {
                elementProsthesisTempList.addAll(result);
                boolean[] valuesElementsProsthesis = this.elementsProsthesisData;
                riseElementEditFragment.setElementsProsthesisList(elementProsthesisTempList, valuesElementsProsthesis);
                Log.d(TAG_DEBUG, "onPostExecute " + elementProsthesisTempList.size());
            }
            Log.d(TAG_DEBUG, "onPostExecute!");
            super.onPostExecute(result);
        }
    }
}
