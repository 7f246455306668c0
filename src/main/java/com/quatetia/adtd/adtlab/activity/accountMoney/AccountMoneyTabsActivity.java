/*
 * Builds a three-tab money screen: current works, indebted orders grouped by doctor, and a
 * statistics tab, opened on the tab named by the "page" intent extra. Each list fragment asks for
 * its data through detailDoctorListFragmentDoctorListLoad, passing its own hash code, and the
 * activity answers by running the matching Single on the io scheduler and handing the result back
 * to that fragment on the main thread. Both loads share one CompositeDisposable and one countWork
 * counter, and the progress bar stays visible until both have finished. The debt tab also has a
 * selection mode, which back navigation and leaving the tab switch off.
 */
package com.quatetia.adtd.adtlab.activity.accountMoney;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.accountMoney.fragment.AccountMoneyStatisticFragment;
import com.quatetia.adtd.adtlab.activity.accountMoney.fragment.IndebtedOrdersFragment;
import com.quatetia.adtd.adtlab.activity.details.DetailDetailsActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailsByDoctorListActivity;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.LoadCombinedDetails;
import com.quatetia.adtd.adtlab.activity.details.fragment.CurrentOrdersListFragment;
import com.quatetia.adtd.adtlab.activity.dialogs.ChooseOrdersActionDialog;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ActionsActivity;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.items.DoctorItem;
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem;
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem;
import com.quatetia.adtd.adtlab.appCore.utils.CreatePDFTaskParent;
import com.quatetia.adtd.adtlab.appCore.utils.OrderVisualiser;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AccountMoneyTabsActivity extends ActionsActivity
        implements AccountMoneyStatisticFragment.OnAccountMoneyStatisticListener,
        CurrentOrdersListFragment.OnDetailDoctorListClickListener,
        IndebtedOrdersFragment.OnCheckMenuClickListener,
        CreatePDFTaskParent.OnPDFGeneratedListener {

    /**
     * Unused in the shown code.
     */
    private final static String TAG_DEBUG = ".adtd.adtd.activity.accountMoney.AccountMoneyTabsActivity";

    /**
     * The three fragments are created with the activity but are replaced in onCreate by the
     * instances the FragmentManager restores, so the hash-code checks below compare against the
     * fragments actually on screen.
     */
    private CurrentOrdersListFragment currentOrdersListFragment = new CurrentOrdersListFragment();
    private IndebtedOrdersFragment indebtedOrdersListFragment = new IndebtedOrdersFragment();
    private AccountMoneyStatisticFragment accountMoneyStatisticFragment = new AccountMoneyStatisticFragment();

    /**
     * Tab order here sets the page indices that setupViewPager and onPageSelected rely on: 0
     * works, 1 credit (debt), 2 salary (statistics).
     */
    private AccountMoneyTabsActivity.ViewPagerAdapter adapter = new AccountMoneyTabsActivity.ViewPagerAdapter(getSupportFragmentManager());

    Single<ArrayList<ListItem>> actualWorkObservable;
    SingleObserver<ArrayList<ListItem>> actualWorkObserver;

    Single<ArrayList<ListItem>> debtObservable;
    SingleObserver<ArrayList<ListItem>> debtObserver;

    /**
     * Counts finished loads, in success or error. It is reset to 0 only in onCreate.
     */
    private int countWork;

    /**
     * Holds the subscriptions of both loads so onDestroy can cancel them together.
     */
    CompositeDisposable disposable = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the FragmentManager has already re-attached the old fragments, and the
        // pager reuses them instead of calling getItem. Without these reassignments the fields
        // would point to new, unattached instances, and calls such as fillList or the hash-code
        // matches would go to fragments that are not shown.
        if (savedInstanceState != null) {
            for (Fragment restored : getSupportFragmentManager().getFragments()) {
                if (restored instanceof IndebtedOrdersFragment)
                    indebtedOrdersListFragment = (IndebtedOrdersFragment) restored;
                else if (restored instanceof CurrentOrdersListFragment)
                    currentOrdersListFragment = (CurrentOrdersListFragment) restored;
                else if (restored instanceof AccountMoneyStatisticFragment)
                    accountMoneyStatisticFragment = (AccountMoneyStatisticFragment) restored;
            }
        }
        String page;
        page = getIntent().getStringExtra("page");

        setContentView(R.layout.tabs_activity_without_action_button);
        Toolbar toolbar = findViewById(R.id.v2_tabs_activity_toolbar_without_action_button);
        setSupportActionBar(toolbar);
        // add back arrow to toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // progressBar is an inherited field. It is shown before any load starts and is hidden by
        // countWork once both loads are done.
        progressBar = findViewById(R.id.tabs_activity_progressBar_without_action_button);
        progressBar.setVisibility(View.VISIBLE);
        countWork = 0;
        // The Singles and observers are only built here. Nothing runs until a fragment calls
        // detailDoctorListFragmentDoctorListLoad.
        actualWorkObservable = getActualWorkObservable();
        actualWorkObserver = getActualWorkObserver();
        debtObservable = getDebtObservable();
        debtObserver = getSingleObserver();

        ViewPager viewPager = findViewById(R.id.v2_tabs_activity_viewPager_without_action_button);
        // A limit of 3 covers every page, so all three fragments stay created while the user
        // swipes between tabs.
        viewPager.setOffscreenPageLimit(3);
        setupViewPager(viewPager, page);

        TabLayout tabLayout = findViewById(R.id.v2_tabs_activity_tabs_without_action_button);
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    @Override
    public void onBackPressed() {
        // A first back press only leaves the debt tab's selection mode. Only when that mode is off
        // is the works fragment flagged and the activity finished.
        if (indebtedOrdersListFragment.isCheckableMode()) indebtedOrdersListFragment.changeAppearanceMode();
        else {
            currentOrdersListFragment.backPressed = true;
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Hides a progress bar left visible by an unfinished load or PDF task when the screen goes
        // to the background.
        if (progressBar != null && progressBar.isShown()) progressBar.setVisibility(View.INVISIBLE);
        super.onStop();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // clear() disposes both load subscriptions, so a load still running when the activity is
        // destroyed does not deliver its result.
        disposable.clear();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @SuppressWarnings("SwitchStatementWithoutDefaultBranch")
    private void setupViewPager(ViewPager viewPager, String page) {
        adapter.addFragment(currentOrdersListFragment, getResources().getString(R.string.tabs_activity_works));
        adapter.addFragment(indebtedOrdersListFragment, getResources().getString(R.string.tabs_activity_credit));
        adapter.addFragment(accountMoneyStatisticFragment, getResources().getString(R.string.tabs_activity_salary));
        int activePage = 0;
        // page must be non-null, since a switch on a null String throws NullPointerException. An
        // unknown value keeps page 0, for example "DetailStatistic" gives 2 but "Salary" gives 0.
        switch (page) {
            case "ActualWorks": activePage = 0; break;
            case "ActualCredit": activePage = 1; break;
            case "DetailStatistic": activePage = 2; break;
        }
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(activePage);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Leaving the debt tab (index 1) while items are selected drops the selection
                // mode, so returning to it shows the normal list.
                if (position != 1)
                    if (indebtedOrdersListFragment.isCheckableMode())
                        indebtedOrdersListFragment.changeAppearanceMode();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onMenuItemCheckClick() {
        // images and titles are parallel arrays: index 0 is payment confirmation and index 1 is
        // PDF export, matching the which values handled in onItemClicked.
        int[] images = new int[2];
        images[0] = R.drawable.ic_full_payment_gray;
        images[1] = R.drawable.ic_print;

        String[] titles = new String[2];
        titles[0] = getString(R.string.details_btn_confirmPayment);
        titles[1] = getString(R.string.to_pdf);
        ChooseOrdersActionDialog.showActionsList(this,
                titles,
                images,
                new ChooseOrdersActionDialog.ChooseOrdersActionListener() {
                    @Override
                    public void onNegativeButtonClicked() {
                        // Cancelling the action list also ends the selection mode.
                        indebtedOrdersListFragment.changeAppearanceMode();
                    }

                    @SuppressWarnings("SwitchStatementWithoutDefaultBranch")
                    @Override
                    public void onItemClicked(int which, Map<String, Object> mapItem) {
                        switch (which) {
                            case 0:
                                showPaymentDetails(indebtedOrdersListFragment.listSelectedDetails);
                                break;
                            case 1:
                                // PDF export asks for confirmation first, using the dialog item's
                                // "text" entry as the message. The progress bar is shown before
                                // createPDF and hidden again in onPDFGenerated.
                                AlertDialog.Builder builderInner = new AlertDialog.Builder(AccountMoneyTabsActivity.this);
                                builderInner.setMessage((String) mapItem.get("text"));
                                builderInner.setIcon(R.mipmap.ic_launcher);
                                builderInner.setTitle(R.string.selected_action_message_title);
                                builderInner.setPositiveButton(R.string.action_continue,
                                        (dialog, whichButton) -> {
                                            progressBar.setVisibility(View.VISIBLE);
                                            createPDF(indebtedOrdersListFragment.listSelectedDetails, AccountMoneyTabsActivity.this);
                                        });
                                builderInner.show();
                                break;
                        }
                    }
                }
        );

    }

    @Override
    public void onPDFGenerated() {
        progressBar.setVisibility(View.INVISIBLE);
        // Leaves selection mode after the PDF is done, for the same selected details that
        // createPDF received.
        indebtedOrdersListFragment.changeAppearanceMode();

    }
    /**
     * Keeps fragments and titles in two lists filled in step by addFragment, so getItem and
     * getPageTitle use the same index.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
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

    @Override
    public void detailDoctorListFragmentDoctorListLoad(int fragmentHashCode) {
        // Fragments identify themselves by hash code. A code matching neither list fragment starts
        // no load.
        if (fragmentHashCode == currentOrdersListFragment.hashCode())
            setUpActualWorkRx();
        else if (fragmentHashCode == indebtedOrdersListFragment.hashCode())
            setUpDebtRx();
    }

    @Override
    public void onButtonAddDetailClicked() {
    }

    @Override
    public void onDoctorItemClicked(Doctor doctor, int parentFragmentHashCode) {
        if (parentFragmentHashCode == currentOrdersListFragment.hashCode()) {
            Intent intent = new Intent(this, DetailsByDoctorListActivity.class);
            intent.putExtra("selectedDoctor", doctor);
            startActivity(intent);
        } else if (parentFragmentHashCode == indebtedOrdersListFragment.hashCode() && doctor.doctorsCredit > 0) {
            Intent intent = new Intent(this, IndebtedOrdersListByDoctorActivity.class);
            intent.putExtra("selectedDoctor", doctor);
            startActivity(intent);
        }
    }

    @Override
    public void onDetailItemClicked(Detail detail) {
        // A combined detail (isCombined == 1) is loaded by LoadCombinedDetails from its combined
        // id and own id. Any other detail opens directly in DetailDetailsActivity.
        if (detail.isCombined == 1)
            new LoadCombinedDetails(this, detail.combinedDetailId, detail._id, false).execute();
        else {
            Intent intent = new Intent(this, DetailDetailsActivity.class);
            intent.putExtra("detail_data", detail);
            startActivity(intent);
        }
    }

    @Override
    public void onDoneButtonsVisible(boolean visible) {

    }

    @Override
    protected void onActionFinish() {
        // Empties the debt fragment's selection before the inherited action handling finishes.
        indebtedOrdersListFragment.listSelectedDetails.clear();
        indebtedOrdersListFragment.removeSelectedItems();
        super.onActionFinish();
    }

    @Override
    public void onFirstDateChanged(long newFirstDateMillis) {

    }

    @Override
    public void onSecondDateChanged(long newSecondDateMillis) {

    }

    /**
     * Hides the progress bar once both loads have ended, in success or error: one from the
     * current-works list and one from the debt list.
     */
    private void countWork() {
        // Worked case: the first finished load makes the count 1 and the bar stays visible. The
        // second makes it 2 and hides the bar, and any later call hides it again.
        countWork++;
        if (countWork > 1) progressBar.setVisibility(View.GONE);
    }

    private void setUpActualWorkRx() {
        // The callable runs on an io thread and the observer's callbacks run on the main thread,
        // so fillList touches views only on the UI thread.
        actualWorkObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(actualWorkObserver);
    }

    private void setUpDebtRx() {
        debtObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(debtObserver);
    }

    /**
     * Runs on the io thread and loops until the application flag isLoadedOrderCash becomes true,
     * then returns the shared application list itself, not a copy.
     */
    private ArrayList<ListItem> getActualWorkData() {
        while(!ADTD_Application.isLoadedOrderCash);
        return ADTD_Application.listItems;
    }

    private ArrayList<ListItem> getDebtData() {
        ArrayList<ListItem> listIndebtedItems = new ArrayList<>();
        DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();
        // For each cached doctor the credit is recomputed from the database and written back onto
        // the shared Doctor object, which onDoctorItemClicked later reads.
        for (Doctor cashDoctor : ADTD_Application.cashDoctors) {
            cashDoctor.doctorsCredit = detailsDataSource.getSumDoctorsDebts(cashDoctor._id);
            List<Detail> tempDetails = detailsDataSource.getIndebtedOrdersByDoctor(cashDoctor._id);
            // A doctor header is added only when the doctor has indebted orders, so doctors
            // without debt add no items at all.
            if (tempDetails.size() > 0)
                listIndebtedItems.add(new DoctorItem(cashDoctor));
            List<Detail> tempDetailsSorted = OrderVisualiser.sortCombinedOrders(tempDetails);

            tempDetails.clear();
            // Combined orders are grouped first, then the result is sorted by Detail's natural
            // order. Each detail becomes one OrderItem following its doctor's header.
            Collections.sort(tempDetailsSorted);
            for (Detail tempDetail : tempDetailsSorted) {
                OrderItem orderItem = OrderVisualiser.makeOrderItem(tempDetail);
                listIndebtedItems.add(orderItem);
            }
        }
        return listIndebtedItems;
    }

    private Single<ArrayList<ListItem>> getActualWorkObservable() {
        return Single.fromCallable(this::getActualWorkData);
    }

    private Single<ArrayList<ListItem>> getDebtObservable() {
        return Single.fromCallable(this::getDebtData);
    }

    private SingleObserver<ArrayList<ListItem>> getActualWorkObserver() {
        return new SingleObserver<ArrayList<ListItem>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable.add(d);
            }

            @Override
            public void onSuccess(@NonNull ArrayList<ListItem> list) {
                // Results are passed on only while the shared disposable is not disposed. Each
                // success and each error counts toward hiding the progress bar.
                if (!disposable.isDisposed()) {
                    countWork();
                    currentOrdersListFragment.fillList(list);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                Log.e("my_logs", "onError: " + e.getMessage());
                countWork();
            }
        };
    }

    /**
     * Observer for the debt list. It has the same shape as the works observer but fills the debt
     * fragment.
     */
    private SingleObserver<ArrayList<ListItem>> getSingleObserver() {
        return new SingleObserver<ArrayList<ListItem>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable.add(d);
            }

            @Override
            public void onSuccess(@NonNull ArrayList<ListItem> list) {
                if (!disposable.isDisposed()) {
                    countWork();
                    indebtedOrdersListFragment.fillList(list);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                Log.e("my_logs", "onError: " + e.getMessage());
                countWork();
            }
        };
    }
}
