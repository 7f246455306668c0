/*
 * Hosts the account-money screen and uses the stored admin flag to pick one of two fragments.
 * Admins get a summary fragment whose buttons open a tabbed screen on a named page. Other users
 * get a payment fragment that the toolbar switch rebuilds with a boolean filter argument. A
 * payment request from that fragment goes through a confirm dialog and then an RxJava Single. On
 * an io thread the Single marks the selected details as fully paid, saves them and starts sync;
 * back on the main thread it hides the progress bar and shows a result dialog or a toast.
 */
package com.quatetia.adtd.adtlab.activity.accountMoney;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.accountMoney.fragment.AccountMoneyMainFragment;
import com.quatetia.adtd.adtlab.activity.accountMoney.fragment.MultTechnicianPaymentFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.GSMSyncSender;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.NeedSyncElement;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity listens to both fragments, but only the callbacks of the fragment that onCreate
 * installed will fire.
 */
public class AccountMoneyMainActivity extends ADTD_Activity
        implements AccountMoneyMainFragment.onAccountMoneyMainListener,
        MultTechnicianPaymentFragment.OnFragmentInteractionListener {

    //filters detail list
    public static final String FILTER_ORDERS = "all";

    /**
     * onCreate sets only one of these two fields: this one on the admin path and the next one
     * otherwise.
     */
    AccountMoneyMainFragment accountMoneyMainFragment;
    MultTechnicianPaymentFragment multTechnicianPaymentFragment;
    /**
     * Stored by the observer's onSubscribe and disposed in onDestroy, so a payment still running
     * no longer delivers results to a destroyed activity.
     */
    Disposable disposable;
    /**
     * Rebuilt together with the observer on every setUpPayment call.
     */
    Single<String[]> observable;

    SingleObserver<String[]> observer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_account_money_main_activity);
        // Read once per creation; the whole layout choice below depends on it.
        boolean isAdmin = SharedPreferenceHelper.isAdmin(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.v2_account_money_main_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        if (isAdmin) {
            accountMoneyMainFragment = new AccountMoneyMainFragment();

            // On this path the fragment is replaced even when savedInstanceState is non-null, so a
            // recreated activity gets a new summary fragment.
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.v2_account_money_main_activity_fragmentContainer, accountMoneyMainFragment).commit();
        }
        else {
            TextView toolbarTitle = (TextView) findViewById(R.id.v2_account_money_main_activity_toolbar_title);
            toolbarTitle.setVisibility(View.GONE);
            SwitchCompat chBoxAll = (SwitchCompat) findViewById(R.id.account_money_main_activity_toolbar_ch_box_technician);
            // Each toggle builds and swaps in a new fragment rather than changing the current one.
            chBoxAll.setOnCheckedChangeListener((buttonView, isChecked) -> recreateMultPaymentFragment(isChecked));
           RelativeLayout rlTechnician = (RelativeLayout) findViewById(R.id.account_money_main_activity_toolbar_llayout_technician);
            rlTechnician.setVisibility(View.VISIBLE);
            // After recreation the fragment manager has already restored the fragment, so the
            // existing instance is looked up instead of adding a second one to the container.
            if (savedInstanceState == null) {
                multTechnicianPaymentFragment = new MultTechnicianPaymentFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.v2_account_money_main_activity_fragmentContainer, multTechnicianPaymentFragment).commit();
            } else {
                multTechnicianPaymentFragment = (MultTechnicianPaymentFragment) getSupportFragmentManager().findFragmentById(R.id.v2_account_money_main_activity_fragmentContainer);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar up arrow behave like the back button.
        onBackPressed();
        return true;
    }

    @Override
    public void onDestroy() {
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    //Method of callback from fragment
    @Override
    public void onBtnDetailActualWorksClicked() {
        // The three button callbacks differ only in the "page" extra they pass to
        // AccountMoneyTabsActivity.
        Intent intent = new Intent(this, AccountMoneyTabsActivity.class);
        intent.putExtra("page", "ActualWorks");
        startActivity(intent);
    }

    //Method of callback from fragment
    @Override
    public void onBtnDetailActualCreditClicked() {
        Intent intent = new Intent(this, AccountMoneyTabsActivity.class);
        intent.putExtra("page", "ActualCredit");
        startActivity(intent);
    }

    //Method of callback from fragment
    @Override
    public void onBtnDetailStatisticClicked() {
        Intent intent = new Intent(this, AccountMoneyTabsActivity.class);
        intent.putExtra("page", "DetailStatistic");
        startActivity(intent);

    }

    /**
     * Called by the switch listener with its new state, which becomes the fragment's filter
     * argument.
     */
    private void recreateMultPaymentFragment(boolean all) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(FILTER_ORDERS, all);
        multTechnicianPaymentFragment = new MultTechnicianPaymentFragment();
        multTechnicianPaymentFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().
                replace(R.id.v2_account_money_main_activity_fragmentContainer, multTechnicianPaymentFragment).commit();

    }

    /**
     * Shown from onSuccess. It is not cancelable, so the user must press continue, which swaps in
     * a newly built payment fragment.
     */
    private void showFullPaymentSuccessMessage() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AccountMoneyMainActivity.this);

        // set title
        alertDialogBuilder.setTitle(getString(R.string.app_name));

        // set icon
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);

        // set dialog message
        alertDialogBuilder
                .setMessage(getString(R.string.full_payment_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.action_continue), (dialog, id) -> {
                    // The new fragment gets the FILTER_ORDERS value currently chosen with the switch.
                    multTechnicianPaymentFragment = new MultTechnicianPaymentFragment();
                    Bundle bundle = new Bundle();
                    // The switch is read when the button is pressed, so the new fragment keeps the
                    // filter the user last chose.
                    bundle.putBoolean(FILTER_ORDERS, ((SwitchCompat) findViewById(R.id.account_money_main_activity_toolbar_ch_box_technician)).isChecked());
                    multTechnicianPaymentFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().
                            replace(R.id.v2_account_money_main_activity_fragmentContainer, multTechnicianPaymentFragment).commit();
                    dialog.cancel();
                });


        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show alert dialog
        alertDialog.show();
    }

    /**
     * Only the yes button starts the payment; close dismisses the dialog and changes nothing.
     */
    private void showFullPaymentConfirmDialog(final String[] selectedDetailIds) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AccountMoneyMainActivity.this);

        // set title
        alertDialogBuilder.setTitle(getString(R.string.full_payment));

        // set icon
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);

        // set dialog message
        alertDialogBuilder
                .setMessage(getString(R.string.full_payment_confirm_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), (dialog, id) -> {
                    setUpPayment(selectedDetailIds);
                    dialog.cancel();
                })
                .setNegativeButton(getString(R.string.close), (dialog, id) -> dialog.cancel());

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show alert dialog
        alertDialog.show();
    }

    /**
     * Required by the fragment listener interface; nothing happens here.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onPayment(String[] selectedDetailIds) {
        // A null array closes the screen and an empty array is ignored. For example, {"a","b"} has
        // length 2 > 0, so the confirm dialog opens.
        if (selectedDetailIds == null)
            finish();
        else if (selectedDetailIds.length > 0) {
            showFullPaymentConfirmDialog(selectedDetailIds);
        }
    }

    private void setUpPayment(String[] selectedDetailIds) {
        Log.e("my_logs", "setUpPayment");
        // Shown here and hidden in onSuccess or onError.
        multTechnicianPaymentFragment.progressBar.setVisibility(View.VISIBLE);
        // subscribeOn(io) runs the database and sync work off the main thread.
        // observeOn(mainThread) delivers onSuccess or onError where views may be touched.
        observable = getObservable(selectedDetailIds);
        observer = getObserver();

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
    /**
     * Runs on the io thread. Every id is loaded, its fullPayment set to 1, and all details are
     * written back in one updateDetails call before sync. The input array is returned unchanged
     * and becomes the value passed to onSuccess. Any exception here reaches onError.
     */
    private String[] makePaymentForTechnician(String[] selectedDetailIds) {
        DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();
        List<Detail> detailsActiveWorks = new ArrayList<>();
        Log.d("my_logs", "MultPaymentForTechnicianTask selectedDetailIds.length = " + selectedDetailIds.length);
        for (String id : selectedDetailIds) {
            Detail detail = detailsDataSource.getDetailById(id);
            // The change is made to the loaded object and only reaches storage through
            // updateDetails below.
            detail.fullPayment = 1;
            detailsActiveWorks.add(detail);
        }
        detailsDataSource.updateDetails(detailsActiveWorks);

        syncPayment(selectedDetailIds);
        return selectedDetailIds;
    }
    /**
     * If nearby or SMS sync is on, one multiple-payment sync element in edit mode is queued with a
     * message built from the ids. When both are on, only the nearby branch runs. With neither on,
     * only ADTD_Application.update() is called.
     */
    private void syncPayment(String[] selectedDetailsIds) {
        boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(this);
        boolean isSMSSyncEnabled = SharedPreferenceHelper.isSMSSyncEnabled(this);
        Log.d("my_logs", "isNearbySyncEnabled = "+isWifiSyncEnabled+" isSMSSyncEnabled = "+isSMSSyncEnabled);
        if (isWifiSyncEnabled || isSMSSyncEnabled) {
            String syncMessage;
            syncMessage = SyncMessageGenerator.getPaymentMessage(selectedDetailsIds);
            NeedSyncElement needSyncElement = SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_MULTIPLE_PAYMENT, ConstantsValues.MODE_SYNC_EDIT, 0, syncMessage);

            if (isWifiSyncEnabled) {
                // The static flag is set before update() runs, so update sees it as true.
                ADTD_Application.haveSyncPossibility = true;
                ADTD_Application.update();
            } else {
                // The SMS branch sends the element that was just queued instead of waiting for a
                // later update.
                GSMSyncSender gsmSyncSender = new GSMSyncSender(needSyncElement);
                gsmSyncSender.sendSyncSMS(true);
            }
        } else {
            ADTD_Application.update();
        }
    }

    private Single<String[]> getObservable(final String[] selectedDetailsIds) {
        // fromCallable defers the work until subscription, and anything thrown inside is passed to
        // onError rather than to the caller.
        return Single.fromCallable(() -> makePaymentForTechnician(selectedDetailsIds));
    }

    private SingleObserver<String[]> getObserver() {
        return new SingleObserver<String[]>() {
            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                // Keeps the handle that onDestroy needs to cancel delivery.
                disposable = d;
            }

            @Override
            public void onSuccess(@io.reactivex.annotations.NonNull String[] s) {
                // The emitted ids are not used; success only switches the progress bar off and
                // shows the dialog.
                multTechnicianPaymentFragment.progressBar.setVisibility(View.GONE);
                showFullPaymentSuccessMessage();
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                Log.e("my_logs", "setUpPayment error", e);
                multTechnicianPaymentFragment.progressBar.setVisibility(View.GONE);
                // String.valueOf turns a null message into the text "null" instead of passing null
                // to the toast.
                Toast.makeText(AccountMoneyMainActivity.this, String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
            }
        };
    }
}
