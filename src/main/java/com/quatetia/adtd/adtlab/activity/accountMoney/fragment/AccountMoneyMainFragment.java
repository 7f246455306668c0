/*
 * Shows three money totals on the account screen: the sum of actual works, the sum of all debts,
 * and the sum of prices over a stored date period. It also forwards taps on three detail cards to
 * the host activity. Each load reads the period bounds from the cache manager, saving defaults
 * when they are absent. It then computes the totals on an io thread through a Single and writes
 * them into the views on the main thread. The host activity must implement the listener interface
 * or attaching fails; detaching swaps in a no-op listener and disposes any pending load.
 */
package com.quatetia.adtd.adtlab.activity.accountMoney.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Param;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;

public class AccountMoneyMainFragment extends Fragment {

    private static final String TAG = "AccMoneyMainFrt";

    /**
     * Callbacks to the host activity for the three detail cards; onAttach refuses any activity
     * that does not implement this.
     */
    public interface onAccountMoneyMainListener {
        void onBtnDetailActualWorksClicked();

        void onBtnDetailActualCreditClicked();

        void onBtnDetailStatisticClicked();
    }

    //data
    private static onAccountMoneyMainListener systemDummyListener = new onAccountMoneyMainListener() {
        @Override
        public void onBtnDetailActualWorksClicked() {

        }

        @Override
        public void onBtnDetailActualCreditClicked() {

        }

        @Override
        public void onBtnDetailStatisticClicked() {

        }
    };
    /**
     * Starts as the shared no-op instance and returns to it in onDetach, so a card click arriving
     * while detached calls nothing instead of a stale activity.
     */
    private onAccountMoneyMainListener listener = systemDummyListener;

    //UI
    private LinearLayout linearLayoutAdmin;

    private TextView actualWorksValue;

    private TextView actualCreditValue;

    private TextView worksStatisticValue;

    private CardView detailActualWorks;

    private CardView detailActualCredit;

    private CardView detailStatisticWorks;


    public AccountMoneyMainFragment() {
        //empty constructor
    }

    //Life Cycle

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.v2_account_money_main_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are bound once the activity exists. The click lambdas read the listener field at
        // click time, so they always reach whichever listener is current.
        if (getView() != null) {
            linearLayoutAdmin = getView().findViewById(R.id.liner_layout_admin);

            actualWorksValue = getView().findViewById(R.id.v2_account_money_main_worksValue);
            actualCreditValue = getView().findViewById(R.id.v2_account_money_main_creditValue);
            // The statistic value is shown in the view with the salaryValue id.
            worksStatisticValue = getView().findViewById(R.id.v2_account_money_main_salaryValue);

            detailActualWorks = getView().findViewById(R.id.v2_account_money_main_btnWorksMore);
            detailActualCredit = getView().findViewById(R.id.v2_account_money_main_btnCreditMore);
            detailStatisticWorks = getView().findViewById(R.id.v2_account_money_main_btnWorksStatistic);

            // Each card only delegates to the listener; navigation is left to the activity.
            detailActualWorks.setOnClickListener(v -> listener.onBtnDetailActualWorksClicked());
            detailActualCredit.setOnClickListener(v -> listener.onBtnDetailActualCreditClicked());
            detailStatisticWorks.setOnClickListener(v -> listener.onBtnDetailStatisticClicked());

        }

        // On the first showing load runs here and again from onResume. The second call disposes
        // the first subscription before starting its own.
        load();

        linearLayoutAdmin.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = getActivity();
        // Uses getActivity rather than the context argument, so the activity itself must implement
        // the interface.
        if (activity instanceof onAccountMoneyMainListener) {
            listener = (onAccountMoneyMainListener) activity;
        } else {
            throw new IllegalStateException("Activity must implement fragment's onAccountMoneyMainListener.");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored period and recomputes all totals every time the fragment resumes.
        load();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is reset and any running load disposed, so a late result neither calls the
        // activity nor updates the views.
        listener = systemDummyListener;
        if (disposable != null) {
            disposable.dispose();
        }
        // The catch covers a detach before onActivityCreated bound the cards, when these fields
        // are still null.
        try {
            detailActualWorks.setOnClickListener(null);
            detailActualCredit.setOnClickListener(null);
            detailStatisticWorks.setOnClickListener(null);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

    }

    //Methods
    private void load() {
        // Resolves the period from two cache params. A missing first date defaults to the current
        // time minus one day, and a missing second date to the current time; each default is saved
        // so later loads reuse it. For example, with nothing stored, a load at 10:00 gives
        // firstDate at 10:00 the previous day and secondDate at 10:00 today.
        long firstDate;
        long secondDate;

        //DATEs
        Calendar calendar = Calendar.getInstance();
        // The stored value is epoch milliseconds as a decimal string; Long.parseLong throws on
        // anything non-numeric.
        String value = ADTD_Application.cacheManager.getParamValue("ACMWStatisticFirstDateKey");
        if (value != null) {
            calendar.setTimeInMillis(Long.parseLong(value));
        } else {
            calendar.add(Calendar.DATE, -1);
            //save updated value
            ADTD_Application.cacheManager.updateParam(new Param("ACMWStatisticFirstDateKey", String.valueOf(calendar.getTimeInMillis()),
                    1, 1));
        }
        firstDate = calendar.getTimeInMillis();

        // The same calendar is reused. A stored value overwrites its time outright, but the
        // default needs a fresh instance because this calendar now holds the first date.
        value = ADTD_Application.cacheManager.getParamValue("ACMWStatisticSecondDateKey");
        if (value != null) {
            calendar.setTimeInMillis(Long.parseLong(value));
        } else {
            //set current date
            calendar = Calendar.getInstance();

            //save updated value
            ADTD_Application.cacheManager.updateParam(new Param("ACMWStatisticSecondDateKey", String.valueOf(calendar.getTimeInMillis()),
                    1, 1));
        }
        secondDate = calendar.getTimeInMillis();

        //LOAD DATA
        if (disposable != null) {
            // Cancels a previous load that is still running, so only the newest result reaches the
            // views.
            disposable.dispose();
        }
        observable = getObservable(firstDate, secondDate);
        observer = getObserver(firstDate, secondDate);
        // subscribeOn affects the whole upstream wherever it sits in the chain, so getArray runs
        // on an io thread. observeOn delivers the result on the main thread, where the views may
        // be touched.
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(observer);

    }


    /**
     * Shared between load, the observer and onDetach; disposable is set in onSubscribe and is what
     * the other two cancel.
     */
    Single<Double[]> observable;
    SingleObserver<Double[]> observer;
    Disposable disposable;

    /**
     * Builds a three-element array: index 0 is the actual-works sum, 1 is the all-debts sum, and 2
     * is the period price sum, or -1 when firstDate is after secondDate. onSuccess treats that -1
     * as the signal for an invalid range.
     */
    private Double[] getArray(long firstDate, long secondDate) {
        DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();
        Double[] array = new Double[3];
        array[0] = detailsDataSource.getSumActualWorks();
        array[1] = detailsDataSource.getSumAllDebts();
        // Equal bounds still count as a valid period.
        if (firstDate <= secondDate)
            array[2] = detailsDataSource.getSumPricesForPeriod(firstDate, secondDate);
        else
            array[2] = (double) -1;


        boolean smsSync = SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext());
        boolean nfcSync = SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext());


        // With SMS or nearby sync enabled on a device that is not the main one, sums of details
        // still awaiting confirmation are added on top. For example, 100 stored plus 20 pending
        // shows 120.
        if (smsSync || nfcSync) {
            boolean isMainDevice = SharedPreferenceHelper.isMainDevice(ADTD_Application.getContext());
            if (!isMainDevice) {
                TempDetailsForConfirmingDataSource dsTmp = TempDetailsForConfirmingDataSource.getInstance();
                array[0] += dsTmp.getSumActualWorks();
                array[1] += dsTmp.getSumAllDebts();
                // Keeps the -1 marker untouched so an invalid period stays recognisable after the
                // pending sums are added.
                if (array[2] != -1)
                    array[2] += dsTmp.getSumPricesForPeriod(firstDate, secondDate);
            }
        }

        return array;
    }

    private Single<Double[]> getObservable(long firstDate, long secondDate) {
        // fromCallable defers getArray until subscription, so the database reads happen on the
        // subscribing io thread rather than here.
        return Single.fromCallable(() -> getArray(firstDate, secondDate));
    }

    private SingleObserver<Double[]> getObserver(long firstDate, long secondDate) {
        return new SingleObserver<Double[]>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // Stored so load and onDetach can cancel this request.
                disposable = d;
            }

            @Override
            public void onSuccess(@NonNull Double[] doubles) {
                Log.e(TAG, "onSuccess");

                // Drops a result whose subscription was already disposed by a newer load or by
                // onDetach.
                if (!disposable.isDisposed()) {
                    // The format pattern is the moneyFormat resource with the short currency
                    // appended, applied to one value.
                    String actualValueInGripna = String.format(ADTD_Application.getResString(R.string.moneyFormat) + SharedPreferenceHelper.getShortCurrency(ADTD_Application.getContext()), doubles[0]);
                    actualWorksValue.setText(actualValueInGripna);

                    String debt = String.format(ADTD_Application.getResString(R.string.moneyFormat) + SharedPreferenceHelper.getShortCurrency(ADTD_Application.getContext()), doubles[1]);
                    actualCreditValue.setText(debt);

                    String str;
                    if (doubles[2] != -1) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(firstDate);
                        // Dates are written as day.month.year; MONTH is zero-based in Calendar, so
                        // January (0) prints as 1.
                        String fPeriod = calendar.get(Calendar.DATE) + "." + (calendar.get(Calendar.MONTH) + 1)
                                + "." + calendar.get(Calendar.YEAR);
                        calendar.setTimeInMillis(secondDate);
                        String sPeriod = calendar.get(Calendar.DATE) + "." + (calendar.get(Calendar.MONTH) + 1)
                                + "." + calendar.get(Calendar.YEAR);


                        // For a valid period, shows the range label and the formatted sum in bold,
                        // using the green color resource, separated by a line break.
                        str = "<html><body><b><font color=\"" + ContextCompat.getColor(ADTD_Application.getContext(), R.color.CREEN_Material) + "\">"
                                + String.format(ADTD_Application.getResString(R.string.accountMoney_betweenDate_resultText), fPeriod, sPeriod) + " <br>\n "
                                + String.format(ADTD_Application.getResString(R.string.moneyFormat) + SharedPreferenceHelper.getShortCurrency(ADTD_Application.getContext()), doubles[2])
                                + "</font></b></body></html>";

                    } else {
                        // The -1 marker means firstDate is after secondDate, so a red prompt
                        // asking to check the dates replaces the sum.
                        str = "<html><body><b><font color=\"" + ContextCompat.getColor(ADTD_Application.getContext(), R.color.MaterialRED) + "\">"
                                + ADTD_Application.getResString(R.string.accountMoney_checkDate) + "</font></b></body></html>";

                    }

                    // Html.fromHtml turns the bold, font and break tags into styled text for the
                    // TextView.
                    worksStatisticValue.setText(Html.fromHtml(str));

                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Failures are only logged; the views keep whatever text they showed before.
                Log.e(TAG, "onError: " + e.getMessage());
            }
        };
    }
}
