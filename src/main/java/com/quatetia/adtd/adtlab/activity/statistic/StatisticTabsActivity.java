/*
 * Shows statistics for a date range received as the FirstDate and SecondDate extras, in two
 * ViewPager tabs: prosthesis types first, elements second. Each tab fragment asks for its data
 * through a listener callback. The activity then runs a Single on the io scheduler that reads the
 * details in the range, totals them per type or element id, and delivers the list on the main
 * thread to that fragment. The total for each item travels in its needSync field, and every
 * subscription is added to one CompositeDisposable that onDestroy clears.
 */
package com.quatetia.adtd.adtlab.activity.statistic;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.statistic.fragment.StatisticElementProsthesisListFragment;
import com.quatetia.adtd.adtlab.activity.statistic.fragment.StatisticTypesProsthesisListFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.utils.OrderVisualiser;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* Activity в которой за выбранный период (передается через Intent) строится
 * статистика типов и элементов протезных изделий.
 * Каждая вкладка содержит свой Fragment со списком.
 */


public class StatisticTabsActivity extends ADTD_Activity implements StatisticTypesProsthesisListFragment.onStatisticTypesLoadListener,
                                                                    StatisticElementProsthesisListFragment.onStatisticElementsLoadListener{
    private static final String TAG = StatisticTabsActivity.class.getSimpleName();
    /**
     * Created with the activity. After recreation, onCreate swaps these for the fragment instances
     * the FragmentManager restored, so the adapter and the result callbacks reach the fragments
     * actually on screen.
     */
    private StatisticElementProsthesisListFragment elementProsthesisListFragment = new StatisticElementProsthesisListFragment();
    private StatisticTypesProsthesisListFragment  typesProsthesisListFragment = new StatisticTypesProsthesisListFragment();
    /**
     * Built at construction, but it only receives its pages in setupViewPager, which runs after
     * any fragment swap in onCreate.
     */
    private ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

    private long firstDateMillis, secondDateMillis;
    private ProgressBar progressBar;


    Single<ArrayList<ElementProsthesis>> elProsthesisObservable;
    SingleObserver<ArrayList<ElementProsthesis>> elProsthesisObserver;

    Single<ArrayList<TypeProsthesis>> typeProsthesisObservable;
    SingleObserver<ArrayList<TypeProsthesis>> typeProsthesisObserver;

    CompositeDisposable disposable = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // A non-null state means the system is recreating the activity and has already re-attached
        // the old fragments, so those are reused instead of the fresh ones.
        if(savedInstanceState != null) {
            for(Fragment fragment : getSupportFragmentManager().getFragments()) {
                if(fragment instanceof StatisticTypesProsthesisListFragment)
                    typesProsthesisListFragment = (StatisticTypesProsthesisListFragment) fragment;
                else if(fragment instanceof StatisticElementProsthesisListFragment)
                    elementProsthesisListFragment = (StatisticElementProsthesisListFragment) fragment;
            }
        }
        setContentView(R.layout.tabs_activity_without_action_button);

        Toolbar toolbar = findViewById(R.id.v2_tabs_activity_toolbar_without_action_button);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        progressBar = findViewById(R.id.tabs_activity_progressBar_without_action_button);
        // Made visible before any query starts, because loading begins only when a fragment calls
        // back.
        progressBar.setVisibility(View.VISIBLE);

        // fromCallable wraps the queries lazily, so nothing is read here. This matters because the
        // date fields are only filled in below. Each later call to a load method subscribes again
        // and re-runs its query with the range fields as they are then.
        elProsthesisObservable = getElProsthesisObservable();
        elProsthesisObserver = getElProsthesisObserver();

        typeProsthesisObservable = getTypeProsthesisObservable();
        typeProsthesisObserver = getTypeProsthesisObserver();

        //Принимаем дату по которой нужно построить статистику
        Intent intent = getIntent();
        // Both extras are required; without either one the activity fails at once with
        // IllegalStateException. The default of 0 is never used because presence was checked
        // first.
        if(!(intent.hasExtra("FirstDate") && intent.hasExtra("SecondDate"))) {
            throw new IllegalStateException("Unknown activity state");
        } else {
            firstDateMillis = intent.getLongExtra("FirstDate", 0);
            secondDateMillis = intent.getLongExtra("SecondDate", 0);
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(firstDateMillis);
        c.setTimeInMillis(secondDateMillis);


        ViewPager viewPager = findViewById(R.id.v2_tabs_activity_viewPager_without_action_button);
        setupViewPager(viewPager);

        TabLayout tabLayout = findViewById(R.id.v2_tabs_activity_tabs_without_action_button);
        if(tabLayout != null) {
            // setupWithViewPager builds one tab per adapter page, captioned by the adapter's
            // getPageTitle.
            tabLayout.setupWithViewPager(viewPager);
        }


    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed(){

        // Both fragments are flagged before the default back handling starts, so the flag is
        // already set while that handling runs.
        elementProsthesisListFragment.backPressed = true;
        typesProsthesisListFragment.backPressed = true;

        super.onBackPressed();


    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {

        // clear() disposes every query subscription added in onSubscribe, so no result reaches the
        // views after destruction. Unlike dispose(), it leaves the container usable.
        disposable.clear();

        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp(){
        // Routed through onBackPressed so the fragments also get their backPressed flag on up
        // navigation.
        onBackPressed();
        return true;
    }

    private void setupViewPager(ViewPager viewPager) {
        // The order of addition fixes the tab positions: types at 0 and elements at 1, so
        // setCurrentItem(0) opens on types.
        adapter.addFragment(typesProsthesisListFragment, getResources().getString(R.string.v2_tabs_activity_types_protesis_title));
        adapter.addFragment(elementProsthesisListFragment, getResources().getString(R.string.v2_tabs_activity_elements_protesis_title));


        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
    }


    @Override
    public void onStatisticTypesListLoad() {
        // Called by the types fragment when it wants data; each call starts a new background
        // query.
        loadTypeProsthesis();
    }

    @Override
    public void onStatisticElementsListLoad() {
        loadElProsthesis();
    }


    /**
     * Serves the two prebuilt fragments instead of creating pages. The fragment and title lists
     * are parallel, so addFragment must be the only way to add to them, keeping index i of both
     * lists on the same page.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter{

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();


        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }


    }

    private void  loadTypeProsthesis(){
        // subscribeOn moves the callable, and with it the database reads, to the io scheduler.
        // observeOn brings the result back to the main thread, where the observer touches views
        // and fragments.
        typeProsthesisObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(typeProsthesisObserver);
    }

    private void  loadElProsthesis(){
        elProsthesisObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(elProsthesisObserver);
    }

    private Single<ArrayList<TypeProsthesis>> getTypeProsthesisObservable(){
        return Single.fromCallable(this::getTypesProsthesis);
    }

    private Single<ArrayList<ElementProsthesis>> getElProsthesisObservable(){
        return Single.fromCallable(this::getElementsProsthesis);
    }

    private SingleObserver<ArrayList<TypeProsthesis>> getTypeProsthesisObserver(){
        return  new SingleObserver<ArrayList<TypeProsthesis>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Each subscription is tracked so onDestroy can cancel it.
                disposable.add(d);

            }

            @Override
            public void onSuccess(ArrayList<TypeProsthesis> listItems) {
                if(!disposable.isDisposed()){
                    // Only the types result or a types error hides the progress bar. The elements
                    // result leaves it visible.
                    progressBar.setVisibility(View.GONE);
                    if(elementProsthesisListFragment != null)
                        typesProsthesisListFragment.addPartTypes(listItems);
                }

            }

            @Override
            public void onError(Throwable e) {
                // Errors are logged and the progress bar is hidden; the fragment receives no list.
                Log.e(TAG, "onError: " + e.getMessage());
                progressBar.setVisibility(View.GONE);
            }};

    }

    private SingleObserver<ArrayList<ElementProsthesis>> getElProsthesisObserver(){
        return   new SingleObserver<ArrayList<ElementProsthesis>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable.add(d);

            }

            @Override
            public void onSuccess(ArrayList<ElementProsthesis> listItems) {
                if(!disposable.isDisposed()){
                    if(elementProsthesisListFragment != null)
                        elementProsthesisListFragment.addPartElements(listItems);
                }

            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged: the elements fragment gets no list and the progress bar
                // is left unchanged.
                Log.e(TAG, "onError: " + e.getMessage());
            }};
    }





    /**
     *  We will get from database only prosthesis types that occur in details of the selected period.
     */

    private ArrayList<TypeProsthesis> getTypesProsthesis(){
        DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();
        TypesProsthesisDataSource typesProsthesisDataSource = TypesProsthesisDataSource.getInstance();

        // Details in the selected range. Both fetchers run this same query, once per tab load.
        List<Detail> details = detailsDataSource.getDetailsBetweenDate(firstDateMillis, secondDateMillis);
        List<TypeProsthesis> typesProsthesis = typesProsthesisDataSource.getTypesProsthesis();

        HashMap<String, Integer> tempTypesProsthesis = new HashMap<>();
        // Keys of this map, filled across all details by OrderVisualiser.countTypeProsthesis, are
        // matched against type _id values below to choose which types to return.
        HashMap<String, String> typeProsthesisList = new HashMap<>();

            for (Detail detail : details) {


                // A fresh map per detail receives that detail's counts, which are then added into
                // the running totals. For example, {t1=2} then {t1=1, t2=3} gives totals {t1=3,
                // t2=3}.
                HashMap<String, Integer> tempTypeProsthesisDetail = new HashMap<>();
                OrderVisualiser.countTypeProsthesis(detail, tempTypeProsthesisDetail, typeProsthesisList, null);

                for(String key: tempTypeProsthesisDetail.keySet()) {
                    if(tempTypesProsthesis.containsKey(key)) {
                        int count = tempTypesProsthesis.get(key);
                        tempTypesProsthesis.put(key, tempTypeProsthesisDetail.get(key) + count);
                    } else {
                        tempTypesProsthesis.put(key, tempTypeProsthesisDetail.get(key));
                    }
                }
            }

            ArrayList<TypeProsthesis> finalListTypeProsthesis = new ArrayList<>();
            // Walks the full type list from the data source, so the result keeps that list's order
            // and includes only types whose id was collected from the period's details. The type
            // objects themselves are reused with their count written in.
            for(TypeProsthesis typeProsthesis : typesProsthesis){
                if(typeProsthesisList.containsKey(typeProsthesis._id)){
                    typeProsthesis.needSync = tempTypesProsthesis.get(typeProsthesis._id); //needSync holds the count
                    finalListTypeProsthesis.add(typeProsthesis);
                }
            }
        return finalListTypeProsthesis;
    }

    private ArrayList<ElementProsthesis> getElementsProsthesis(){
        DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();
        List<Detail> details = detailsDataSource.getDetailsBetweenDate(firstDateMillis, secondDateMillis);
        HashMap<String, Integer> elementProsthesisMap = new HashMap<>();
        for(Detail detail: details){
            JSONObject dataJsonObj;
            try {
                // Details with a null or empty elements string contribute nothing. Otherwise the
                // string is a JSON object whose elementsProsthesis array holds entries with an
                // element id and a count, both read as strings.
                if(detail.elementsProsthesis != null && !detail.elementsProsthesis.isEmpty()) {
                    dataJsonObj = new JSONObject(detail.elementsProsthesis);
                    JSONArray elementsProsthesisArray = dataJsonObj.getJSONArray("elementsProsthesis");
                    for(int index = 0; index < elementsProsthesisArray.length(); index++){
                        JSONObject elementsProsthesisJSONObject = elementsProsthesisArray.getJSONObject(index);
                        String elementProsthesisIdTemp = elementsProsthesisJSONObject.getString("elementProsthesis");
                        String countTemp = elementsProsthesisJSONObject.getString("count");
                        int elementProsthesisCount = 0;
                        if(elementProsthesisMap.containsKey(elementProsthesisIdTemp)){
                            elementProsthesisCount = elementProsthesisMap.get(elementProsthesisIdTemp);
                        }
                        // Counts add up per element id across all details: an entry (e1, "2") and
                        // a later one (e1, "3") give e1=5. Integer.valueOf parses the count text,
                        // so it must be a decimal integer.
                        elementProsthesisMap.put(elementProsthesisIdTemp, elementProsthesisCount + Integer.valueOf(countTemp));
                    }
                }

            } catch (JSONException e) {
                // A JSON error ends the scan of that detail only. Entries already added from it
                // stay in the totals, and the loop goes on with the next detail.
                e.printStackTrace();
            }

        }
        ArrayList<ElementProsthesis> finalListElementProsthesis = new ArrayList<>();
        ElementsProsthesisDataSource elementsProsthesisDataSource = ElementsProsthesisDataSource.getInstance();
        // HashMap iteration order is unspecified, so the elements list has no defined order. Each
        // distinct id costs one lookup in the elements data source.
        for(String key : elementProsthesisMap.keySet()){
           ElementProsthesis elementProsthesis = elementsProsthesisDataSource.getElementProsthesisById(key);
           elementProsthesis.needSync = elementProsthesisMap.get(key);
           finalListElementProsthesis.add(elementProsthesis);
        }
        return finalListElementProsthesis;
    }
}
