/*
 * Shows one order from the detail_data intent extra: its number, doctor, price, state icons and a
 * DetailDetailFragment, with a progress bar in its place until a data-loaded broadcast arrives.
 * The drawer menu is chosen from the role and the order's sent and payment fields. An intent
 * carrying a technician id switches the stored is_admin and technician_id preferences to that
 * technician; onCreate saves the earlier values first and onStop writes them back. onNewIntent and
 * OK activity results re-run onIntentWork to rebuild the screen.
 */
package com.quatetia.adtd.adtlab.activity.details;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.fragment.DetailDetailFragment;
import com.quatetia.adtd.adtlab.activity.details.parents.ParentDetailDetailActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

import java.util.ArrayList;

/**
 * This Activity for options for order
 */
public class DetailDetailsActivity extends ParentDetailDetailActivity {
    public static final String TAG = "my_logs";
    private final static String TAG_DEBUG = "DetailDetFragment";
    private Detail detail;

    private TextView order;
    private NavigationView navigationView;
    public DetailDetailFragment detailDetailFragment;
    private TextView tvDoctorsPrice;
    private View navHeader;
    private DrawerLayout drawer;
    FrameLayout frameLayout;
    ProgressBar progressBar;
    Toolbar toolbar;

    /**
     * Preference values as they were before this screen changed them; written back in onStop.
     */
    private boolean oldIsAdmin = false;
    private String oldCurrentTechnicianId = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // Captured before onIntentWork, which may overwrite both preferences.
        oldIsAdmin = SharedPreferenceHelper.getBoolean(this, "is_admin", false);
        oldCurrentTechnicianId = SharedPreferenceHelper.getString(this, "technician_id", "");

        setContentView(R.layout.v2_detail_details_activity);

        // Runs before the drawer setup, because the menu choice needs detail and isAdmin to be set
        // here.
        onIntentWork(intent);

        frameLayout = (FrameLayout) findViewById(R.id.v2_detail_details_activity_fragmentContainer);
        progressBar = (ProgressBar) findViewById(R.id.detail_details_activity_progress_bar);

        // The content stays hidden until the broadcast receiver sees data_loading equal to 1.
        frameLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);


        drawer = (DrawerLayout) findViewById(R.id.detail_details_drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.detail_details_nav_view);

        //Check witch drawer menu to use
        if (!isAdmin) {
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.combined_details_tabs_activity_drawer_technic);
        }


        toolbar = (Toolbar) findViewById(R.id.v2_detail_details_activity_toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        navHeader = navigationView.getHeaderView(0);


        // For an admin, a sent order gets the paid menu when endPrice equals payed, or the debt
        // menu otherwise. An unsent order with any payment gets the prepaid menu, and all others
        // keep the layout's default. Example: isSended 0 and payed 40 give the prepaid menu.
        if (isAdmin) {
            if (detail.isSended == 1) {
                navigationView.getMenu().clear();
                if (detail.endPrice == detail.payed) {
                    navigationView.inflateMenu(R.menu.detail_payed_driver);
                } else {
                    navigationView.inflateMenu(R.menu.detail_debt_activity_driwer);
                }
            } else if (detail.payed > 0) {
                navigationView.getMenu().clear();
                navigationView.inflateMenu(R.menu.detail_prepaid_expense_driver);
            }
            setUpNavigationView(navigationView, drawer, toolbar);

        } else {
            // For a technician, fullPayment 1 comes first; sent orders then split on whether
            // endPrice equals payed, and unsent ones on whether anything is paid.
            navigationView.getMenu().clear();

            if (detail.fullPayment == 1) {
                navigationView.inflateMenu(R.menu.detail_payed_driver);

            } else {
                if (detail.isSended == 1) {
                    if (detail.endPrice == detail.payed) {
                        navigationView.inflateMenu(R.menu.detail_need_payment_technician_driver);
                    } else {
                        navigationView.inflateMenu(R.menu.detail_debt_technician_driver);
                    }
                } else if (detail.payed > 0) {
                    navigationView.inflateMenu(R.menu.detail_technician_prepaid_expense_activity_drawer);
                } else {
                    navigationView.inflateMenu(R.menu.detail_technician_main_driver);
                }

            }
            setUpNavigationView(navigationView, drawer, toolbar);
        }
    }

    @Override
    public void onResume() {
        // The gallery is rebuilt each time the screen returns; the receiver is registered on each
        // resume and unregistered in onStop.
        super.onResume();
        if (detailDetailFragment != null) {
            detailDetailFragment.prepareGallery();
        }
        IntentFilter intF = new IntentFilter("com.quatetia.adtd.adtlab.activity.details.fragment.DetailDetailFragment.Data_Loaded");
        registerReceiver(br, intF);
    }

    private BroadcastReceiver br = new BroadcastReceiver() {
        // действия при получении сообщений
        public void onReceive(Context context, Intent intent) {
            // Only event 1 reveals the content; any other value, including a missing extra read as
            // 0, keeps the progress bar.
            int numberOfCurrentEvent = intent.getIntExtra("data_loading", 0);

            if (numberOfCurrentEvent == 1) {
                progressBar.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG_DEBUG, "DetailDetailsActivity onNewIntent");
        onIntentWork(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onStop() {
        // unregisterReceiver throws if the receiver isn't registered, so the exception is ignored.
        // Restoring the saved preferences here keeps the technician switch from reaching other
        // screens.
        try {
            unregisterReceiver(br);
        } catch (Exception ignored) {
        }

        SharedPreferenceHelper.setBoolean(this, "is_admin", oldIsAdmin);
        SharedPreferenceHelper.setString(this, "technician_id", oldCurrentTechnicianId);

        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Reads the order and an optional technician id, then rebuilds the header, price, state icons
     * and fragment. The intent must carry detail_data, because detail is used without a null
     * check.
     */
    private void onIntentWork(Intent intent) {

        Log.d(TAG_DEBUG, "DetailDetailsActivity onIntentWork");

        String currentTechnicianId = intent.getStringExtra("current_technician_id");

        detail = intent.getParcelableExtra("detail_data");

        if ((currentTechnicianId != null) && (!currentTechnicianId.isEmpty())) {
            TechniciansDataSource dataSource = TechniciansDataSource.getInstance();
            Technician technician = dataSource.getTechnicianById(currentTechnicianId);

            // isAdmin changes only for the values 1 and 0; any other value keeps the previous
            // role, which is still written to preferences.
            if (technician.isAdmin == 1) {
                isAdmin = true;
            } else if (technician.isAdmin == 0) {
                isAdmin = false;
            }

            SharedPreferenceHelper.setBoolean(this, "is_admin", isAdmin);
            SharedPreferenceHelper.setString(this, "technician_id", currentTechnicianId);
        }


        order = (TextView) findViewById(R.id.v2_detail_details_number_order);
        String text = "\u2116 ";
        text += detail._id;
        order.setText(text);

        View includedLayout = findViewById(R.id.doctors_price_include);

        tvDoctor = (TextView) includedLayout.findViewById(R.id.doctors_price_layout_doctorData);
        showDoctor(detail);

        tvDoctorsPrice = (TextView) includedLayout.findViewById(R.id.tv_doctors_price_layout_doctor_price);

        // итоговая цена: для техника показывается его цена
        double endPrice = detail.endPrice;
        if (!isAdmin) {
            endPrice = detail.endPriceForTechnician;
        }

        // Resource format string followed by the short currency symbol, applied to the chosen
        // price.
        String textDoctorsPrise = String.format(ADTD_Application.getResString(R.string.moneyFormat)
                + SharedPreferenceHelper.getShortCurrency(this), endPrice);
        tvDoctorsPrice.setText(textDoctorsPrise);


        imgViewOrderDone = (ImageView) includedLayout.findViewById(R.id.doctors_price_finish);
        imgViewOrderNotDone = (ImageView) includedLayout.findViewById(R.id.doctors_price_not_finish);
        imgViewOrderInDebt = (ImageView) includedLayout.findViewById(R.id.doctors_price_in_debt);
        imgViewOrderNeedSync = (ImageView) includedLayout.findViewById(R.id.details_image_need_sync);

        showImageOrderState(detail);

        Bundle bundle = new Bundle();
        bundle.putParcelable("detail_data", detail);

        detailDetailFragment = new DetailDetailFragment();

        detailDetailFragment.setArguments(bundle);
        // onIntentWork can run from onNewIntent or onActivityResult after the state may have been
        // saved, where commit would throw; commitAllowingStateLoss lets the replacement go
        // through.
        getSupportFragmentManager().beginTransaction().replace(R.id.v2_detail_details_activity_fragmentContainer, detailDetailFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            Log.d(TAG_DEBUG, "DetailDetailsActivity onActivityResult");
            // Only RESULT_OK with data rebuilds the screen from the returned intent, so that
            // intent must include detail_data.
            if (resultCode == Activity.RESULT_OK) {
                onIntentWork(data);
            }
        }
    }

    @Override
    protected Detail getDetail() {
        return detail;
    }

    @Override
    protected ArrayList<Detail> getDetails() {
        // Wraps the single shown order in a new list for the parent class.
        ArrayList<Detail> details = new ArrayList<>();
        details.add(detail);

        return details;
    }

    @Override
    protected DetailDetailFragment getFragment() {
        return detailDetailFragment;
    }
}
