/*
 * Shows a group of details passed in the intent as swipeable tabs, with one DetailDetailFragment
 * per detail and one tab title per detail id. A shared header shows the doctor of the first detail
 * and the sum of all end prices. The drawer menu is rebuilt for the selected detail's sent and
 * paid state. getDetail and getFragment read the pager's current page into currentDetailIndex.
 * onActivityResult and onNewIntent later use that stored index to update the list, the fragment
 * and the header together.
 */
package com.quatetia.adtd.adtlab.activity.details;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.fragment.DetailDetailFragment;
import com.quatetia.adtd.adtlab.activity.details.parents.ParentDetailDetailActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.utils.working_actions.DecomposeOrdersTask;

import java.util.ArrayList;
import java.util.List;

public class CombinedDetailsTabsActivity extends ParentDetailDetailActivity {
    private static final String TAG_DEBUG = "CombDetTabsActivity";
    /**
     * Kept index-aligned with details, so fragments.get(i) always shows details.get(i);
     * onNewIntent, onActivityResult and getFragment depend on this pairing.
     */
    private List<DetailDetailFragment> fragments = new ArrayList<>();
    private ArrayList<Detail> details;
    private DrawerLayout drawer;
    private Toolbar toolbar;
    private NavigationView navigationView;
    private View navHeader;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
    private TextView tvDoctorsPrice;
    private ProgressDialog progressDialog;
    /**
     * Changed only by getDetail and getFragment, so it holds the page that was current at the last
     * of those calls, not necessarily the page on screen now.
     */
    private int currentDetailIndex = 0;
    /**
     * Static, so the value is shared by every instance of this activity; onResume unchecks the
     * menu item at this index.
     */
    public static int navItemIndex = 0;
    public ProgressBar progressBar;
    boolean needShowProgressDialog = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        details = intent.getParcelableArrayListExtra("combined_details"); // detail list from parent activity
        needShowProgressDialog = intent.getBooleanExtra("needShowProgressDialog", false);
        if (needShowProgressDialog) {
            this.showProgressDialog();
        }
        // The fragments are built before the layout exists, and this loop assumes the intent
        // carried a non-null list.
        for (Detail detail : details) { // create list of fragment with detail data
            Bundle bundle = new Bundle();
            bundle.putParcelable("detail_data", detail);
            bundle.putInt("not_confirmed_detail", 0);
            DetailDetailFragment fragment = new DetailDetailFragment();
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        // After a recreation the fragment manager already holds the pager fragments, so each
        // restored one takes the place of the new fragment for its detail.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof DetailDetailFragment) {
                Detail restoredDetail = restored.getArguments().getParcelable("detail_data");
                // Matching is by _id, so a restored fragment replaces every position whose detail
                // has the same id.
                for (int i = 0; i < details.size(); i++) {
                    if (details.get(i)._id.equals(restoredDetail._id)) {
                        fragments.set(i, (DetailDetailFragment) restored);
                    }
                }
            }
        }
        // Chooses the page shown first; if the extra is absent or matches no detail id,
        // setupViewPager stays on page 0.
        String clickedDetailId = intent.getStringExtra("clicked_detail_id");

        setContentView(R.layout.activity_combined_details_tabs);
        drawer = (DrawerLayout) findViewById(R.id.combined_details_drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.combined_details_nav_view);
        toolbar = (Toolbar) findViewById(R.id.combined_details_tabs_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        navHeader = navigationView.getHeaderView(0);
        progressBar = (ProgressBar) findViewById(R.id.combined_details_activity_progressBar);

        View includedLayout = findViewById(R.id.doctors_price_include);
        tvDoctorsPrice = (TextView) includedLayout.findViewById(R.id.tv_doctors_price_layout_doctor_price);
        tvDoctor = (TextView) includedLayout.findViewById(R.id.doctors_price_layout_doctorData);
        imgViewOrderDone = (ImageView) includedLayout.findViewById(R.id.doctors_price_finish);
        imgViewOrderNotDone = (ImageView) includedLayout.findViewById(R.id.doctors_price_not_finish);
        imgViewOrderInDebt = (ImageView) includedLayout.findViewById(R.id.doctors_price_in_debt);
        imgViewOrderNeedSync = (ImageView) includedLayout.findViewById(R.id.details_image_need_sync);

        // showDoctor reads details.get(0), so the list must not be empty.
        showDoctor();
        showDoctorsPrice();
        viewPager = (ViewPager) findViewById(R.id.combined_details_tabs_activity_viewPager);
        // With the limit equal to the page count (3 details gives a limit of 3), no page is ever
        // destroyed while swiping, so each fragment keeps its state.
        viewPager.setOffscreenPageLimit(details.size()); // keep all detail pages loaded
        setupViewPager(viewPager, clickedDetailId);
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.combined_details_tabs_activity_tabs);
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
            // The dialog opened in onCreate is dismissed here only when a tab layout was found;
            // otherwise it stays up until onPause.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        // The listener is added only after setupViewPager has picked the first page, which is why
        // setupViewPager draws the initial state itself. Reselecting a tab does the same as
        // selecting it, so tapping the current tab refreshes its icons and menu.
        if (tabLayout != null) tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                Detail detail = details.get(position);
                showImageOrderState(detail);
                reloadNavView(detail);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Здесь ничего не происходит
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                Detail detail = details.get(position);
                showImageOrderState(detail);
                reloadNavView(detail);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unchecks the item at the shared navItemIndex, so no item looks selected on return.
        navigationView.getMenu().getItem(navItemIndex).setChecked(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Existing fragments are updated by position with the new details; the page count and the
        // tab titles stay as they were built in onCreate.
        details = intent.getParcelableArrayListExtra("combined_details");
        for (int i = 0; i < details.size(); i++) {
            DetailDetailFragment fragment = fragments.get(i);
            fragment.setDetail(details.get(i));
        }
        showDoctor();
        showDoctorsPrice();
        showImageOrderState(details.get(currentDetailIndex));
        reloadNavView(details.get(currentDetailIndex));
        // Делаем неактивным toolbar и drawerLayout если все детали оплачены полностью
        if (isAllDetailsPayed()) {
            toolbar.setVisibility(View.GONE);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is applied only when it is RESULT_OK and has data; the returned detail
        // replaces the entry at currentDetailIndex in both the list and its fragment.
        if (data != null && resultCode == Activity.RESULT_OK) {
            Detail getDetailFromFeatureFragment = data.getParcelableExtra("detail_data");
            details.set(currentDetailIndex, getDetailFromFeatureFragment);
            fragments.get(currentDetailIndex).setDetail(getDetailFromFeatureFragment);
            showDoctor();
            showDoctorsPrice();
            showImageOrderState(details.get(currentDetailIndex));
        }
    }

    private void showDoctorsPrice() {
        // Sums every detail's endPrice, for example 120.5 + 79.5 = 200, then formats the total
        // with the money pattern followed by the short currency.
        double endPrice = 0;
        for (Detail detail: details) {
            endPrice += detail.endPrice;
        }
        String priceString = String.format(ADTD_Application.getResString(R.string.moneyFormat)
                + SharedPreferenceHelper.getShortCurrency(this), endPrice);
        tvDoctorsPrice.setText(priceString);
    }

    /**
     * Builds the surname followed by initials. For soname "Abc", name "Def" and patronymic "Ghi"
     * it gives "Abc D. G."; without a surname the name is shown in full, as in "Def G.".
     */
    private void showDoctor() {
        DoctorsDataSource doctorsDataSource = DoctorsDataSource.getInstance();
        Doctor tempDoctor = doctorsDataSource.getDoctorById(details.get(0).doctor);
        String doctorName = "";
        if ((tempDoctor.soname != null) && (tempDoctor.soname.length() > 0)) {
            doctorName += tempDoctor.soname + " ";
        }
        if (doctorName.length() > 0) {
            doctorName += (tempDoctor.name != null) && (tempDoctor.name.length() > 0) ? (tempDoctor.name.substring(0, 1) + ". ") : "";
        } else {
            doctorName += (tempDoctor.name != null) && (tempDoctor.name.length() > 0) ? (tempDoctor.name + " ") : "";
        }
        doctorName += ((tempDoctor.patronymic != null) && (tempDoctor.patronymic.length() > 0)) ?
                (tempDoctor.patronymic.substring(0, 1) + ".") : "";
        tvDoctor.setText(doctorName);
    }

    /**
     * Adds each fragment with the title "№" plus its detail id and picks the page whose id equals
     * page. If several ids match, the last one wins; a null page matches nothing, so page 0 is
     * shown.
     */
    private void setupViewPager(ViewPager viewPager, String page) {
        int activePage = 0;
        for (int i = 0; i < fragments.size(); i++) {
            String detailId = details.get(i)._id;
            if (detailId.equals(page)) {
                activePage = i;
            }
            adapter.addFragment(fragments.get(i), "№" +  details.get(i)._id);
        }
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(activePage);
        showImageOrderState(details.get(activePage));
        reloadNavView(details.get(activePage));
    }

    @Override
    protected Detail getDetail() {
        // Besides returning the detail, this records the current page for later use in
        // onActivityResult and onNewIntent.
        currentDetailIndex = viewPager.getCurrentItem(); // get current fragment index
        return details.get(currentDetailIndex);
    }

    @Override
    protected ArrayList<Detail> getDetails() {
        return details;
    }

    @Override
    protected DetailDetailFragment getFragment() {
        currentDetailIndex = viewPager.getCurrentItem(); // get current fragment index
        return fragments.get(currentDetailIndex);
    }

    /**
     * Adapter class for control tab swipe between fragment
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * These two parallel lists are indexed by pager position, and addFragment appends to both
         * so they stay the same length.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * FragmentPagerAdapter calls this only for positions that have no fragment in the manager
         * yet, which is why onCreate puts restored fragments into the list.
         */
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

    public void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.app_name));
        progressDialog.setMessage(getString(R.string.progress_bar_data_updating_message));
        // The user can't dismiss the dialog; only onCreate, once the tabs are ready, or onPause
        // closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Изменение Nav меню в зависимости от состояния заказа
     * @param detail - Заказ по которому происходит IsSended, оплачен и тд.
     */
    private void reloadNavView(Detail detail) {
        // The drawer is unlocked and the menu cleared first, then one of four menus is inflated:
        // sent and fully paid, sent with debt, not sent with some payment, or not sent and unpaid.
        // For example, sent with endPrice 100 and payed 40 gives the debt menu. The full-payment
        // test compares the two doubles exactly.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        navigationView.getMenu().clear();
        if (detail.isSended == 1) {
            if (detail.endPrice == detail.payed) {
                navigationView.inflateMenu(R.menu.detail_payed_driver_combine); // Оплаченный
            } else {
                navigationView.inflateMenu(R.menu.detail_debt_tabs_activity_drawer);
            }
        } else {
            if (detail.payed > 0) {
                navigationView.inflateMenu(R.menu.detail_prepaid_expense_tabs_driver);
            } else {
                navigationView.inflateMenu(R.menu.combined_details_tabs_activity_driver);
            }
        }
        // Called after every inflate so the freshly built menu gets bound.
        setUpNavigationView(navigationView, drawer, toolbar);
    }

    /**
     * Returns true only when every detail is sent and has payed equal to endPrice; an empty list
     * also returns true.
     */
    private boolean isAllDetailsPayed() {
        boolean isAllDetailPayed = true;
        for(Detail detail: details) {
            if (!((detail.isSended == 1) && (detail.endPrice == detail.payed))) {
                isAllDetailPayed = false;
            }
        }
        return isAllDetailPayed;
    }

    @Override
    protected void decomposeOrders(ArrayList<Detail> details) {
        String[] detailIds = new String[details.size()];
        for (int i = 0; i < details.size(); i++) {
            detailIds[i] = details.get(i)._id;
        }
        DecomposeOrdersTask decomposeTask = new DecomposeOrdersTask(this);
        decomposeTask.execute(detailIds);
    }
}
