/*
 * Drives a three-row statistics list: two calendar rows pick the start and end of a period, and
 * the third row shows the summed detail prices for it. Every date pick goes to one shared
 * StatisticWorker, which stores the date through the cache manager and starts a DataLoader
 * AsyncTask. That task computes the sum in the background and writes an HTML result into the
 * result row's TextView. Callers set the initial dates with withSetFirstDate and withSetSecondDate
 * before the rows are bound, and may register an AccountMoneyStatisticDateSelectedListener to hear
 * about each pick.
 */
package com.quatetia.adtd.adtlab.activity.accountMoney.fragment.data;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.customViews.calendarView.ADTDCalendarView;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Param;

import java.lang.ref.WeakReference;

public class AccountMoneyStatisticSTATIC extends RecyclerView.Adapter {

    /**
     * Start of the period, used to set the first calendar and the first result load. Only
     * withSetFirstDate changes it, because calendar picks go to the worker instead.
     */
    private long firstDate;

    public AccountMoneyStatisticSTATIC withSetFirstDate(long firstDate) {
        this.firstDate = firstDate;
        return this;
    }

    private long secondDate;

    /**
     * One worker per adapter, shared by all rows, so a date picked in one calendar is combined
     * with the last date held for the other.
     */
    private StatisticWorker worker = new StatisticWorker();

    public AccountMoneyStatisticSTATIC withSetSecondDate(long secondDate) {
        this.secondDate = secondDate;
        return this;
    }

    /**
     * getItemViewType maps position 0 to the first type, 1 to the second, and every other position
     * to the result card.
     */
    private static final int VIEW_TYPE_FIRST_DATE = 1;
    private static final int VIEW_TYPE_SECOND_DATE = 2;
    private static final int VIEW_TYPE_RESULT_CARD = 3;

    private static class FirstDateItemViewHolder extends RecyclerView.ViewHolder {

        ADTDCalendarView adtdCalendarView;

        FirstDateItemViewHolder(View itemView) {
            super(itemView);
            adtdCalendarView = (ADTDCalendarView) itemView.findViewById(R.id.v2_account_money_statistic_fragment_calendarViewSelectFirstDate);
        }
    }

    private static class SecondDateItemViewHolder extends RecyclerView.ViewHolder {

        ADTDCalendarView adtdCalendarView;

        SecondDateItemViewHolder(View itemView) {
            super(itemView);
            adtdCalendarView = (ADTDCalendarView) itemView.findViewById(R.id.v2_account_money_statistic_fragment_calendarViewSelectSecondDate);
        }
    }

    private static class ResultItemViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        ResultItemViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.v2_account_money_statistic_fragment_textViewResultText);
            // Placeholder until a DataLoader sets the result text.
            textView.setText("Загрузка..");
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {

            case VIEW_TYPE_FIRST_DATE: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_account_money_statistic_item1, parent, false);
                viewHolder = new FirstDateItemViewHolder(v);
                break;
            }

            case VIEW_TYPE_SECOND_DATE: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_account_money_statistic_item2, parent, false);
                viewHolder = new SecondDateItemViewHolder(v);
                break;
            }

            case VIEW_TYPE_RESULT_CARD: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_account_money_statistic_item3, parent, false);
                viewHolder = new ResultItemViewHolder(v);
                break;
            }

            // getItemViewType returns only the three constants above, so this branch is reached
            // only with some other view type.
            default:
                throw new IllegalArgumentException("unknown type view");
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        // The casts below hold because getItemViewType gives positions 0, 1 and 2 the matching
        // holder types.
        if (position == 0) {
            FirstDateItemViewHolder firstDateItemViewHolder = (FirstDateItemViewHolder) holder;
            firstDateItemViewHolder.adtdCalendarView.setDate(firstDate);
            firstDateItemViewHolder.adtdCalendarView.setADTDCalendarViewListener(new ADTDCalendarView.ADTDCalendarViewListener() {
                @Override
                public void onDayPress(long dateTimeMillis) {
                    Log.d("STATIC_VIEW_HOLDER", "Selected=" + dateTimeMillis);
                    // Stores the new start date, reloads the sum into the last TextView given to
                    // the worker, then tells the listener. If the result row has not been bound
                    // yet, the worker has no TextView, so the sum is computed but not shown.
                    worker.withFirstDate(dateTimeMillis).run();
                    listener.onFirstDateChanged(dateTimeMillis);
                }

                @Override
                public void onDateChange(long dateTimeMillis) {
                    worker.withFirstDate(dateTimeMillis).run();
                    listener.onFirstDateChanged(dateTimeMillis);
                }
            });
        }

        if (position == 1) {
            SecondDateItemViewHolder secondDateItemViewHolder = (SecondDateItemViewHolder) holder;
            secondDateItemViewHolder.adtdCalendarView.setDate(secondDate);
            secondDateItemViewHolder.adtdCalendarView.setADTDCalendarViewListener(new ADTDCalendarView.ADTDCalendarViewListener() {
                @Override
                public void onDayPress(long dateTimeMillis) {
                    Log.d("STATIC_VIEW_HOLDER", "Selected=" + dateTimeMillis);
                    worker.withSecondDate(dateTimeMillis).run();
                    listener.onSecondDateChanged(dateTimeMillis);
                }

                @Override
                public void onDateChange(long dateTimeMillis) {
                    worker.withSecondDate(dateTimeMillis).run();
                    listener.onSecondDateChanged(dateTimeMillis);
                }
            });
        }

        if (position == 2) {
            // Binding the result row pushes the adapter's own two dates into the worker, which
            // stores them again, and points the worker at this row's TextView before loading.
            ResultItemViewHolder resultItemViewHolder = (ResultItemViewHolder) holder;
            worker
                    .withFirstDate(firstDate)
                    .withSecondDate(secondDate)
                    .withTextView(resultItemViewHolder.textView)
                    .run();
        }
    }

    @Override
    public int getItemViewType(int position) {

        switch (position) {
            case 0:
                return VIEW_TYPE_FIRST_DATE;
            case 1:
                return VIEW_TYPE_SECOND_DATE;
            default:
                return VIEW_TYPE_RESULT_CARD;
        }
    }

    @Override
    public int getItemCount() {
        // Fixed count: two calendars and one result card.
        return 3;
    }

    /**
     * Never null: setDateChangedListener swaps a null argument for the no-op listener, so the
     * calendar callbacks can call it unchecked.
     */
    private AccountMoneyStatisticDateSelectedListener listener = systemDummyListener;

    public void setDateChangedListener(AccountMoneyStatisticDateSelectedListener listener) {

        if (listener != null) {
            this.listener = listener;
        } else {
            this.listener = systemDummyListener;
        }
    }

    private static final AccountMoneyStatisticDateSelectedListener systemDummyListener = new AccountMoneyStatisticDateSelectedListener() {
        @Override
        public void onFirstDateChanged(long dateTimeInMillis) {

        }

        @Override
        public void onSecondDateChanged(long dateTimeInMillis) {

        }
    };

    public interface AccountMoneyStatisticDateSelectedListener {
        void onFirstDateChanged(long dateTimeInMillis);

        void onSecondDateChanged(long dateTimeInMillis);
    }



    /**
     * Holds the current period and target TextView, and each with* setter returns the worker for
     * chaining. Because it lives on the adapter, its values outlast rebinds.
     */
    private static class StatisticWorker {

        private long firstDate;
        private long secondDate;
        private TextView textView;
        private DataLoader dataLoader;

        public StatisticWorker() {
        }


        StatisticWorker withTextView(TextView textView) {
            this.textView = textView;
            return this;
        }

        /**
         * Besides holding the date, this saves it as a string parameter through the application's
         * cache manager, so every pick is persisted.
         */
        StatisticWorker withFirstDate(long firstDate) {
            this.firstDate = firstDate;
            ADTD_Application.cacheManager.updateParam(new Param("ACMWStatisticFirstDateKey", String.valueOf(firstDate), 1, 1));
            return this;
        }

        StatisticWorker withSecondDate(long secondDate) {
            this.secondDate = secondDate;
            ADTD_Application.cacheManager.updateParam(new Param("ACMWStatisticSecondDateKey", String.valueOf(secondDate), 1, 1));
            return this;
        }


        /**
         * Each call starts a new task that takes copies of the current dates and TextView. Earlier
         * tasks are not cancelled and still post their own results.
         */
        public void run() {
            dataLoader = new DataLoader(textView, firstDate, secondDate);
            dataLoader.execute();
        }


        /**
         * Computes the text in doInBackground and applies it in onPostExecute on the UI thread. It
         * holds the TextView only weakly, so a pending task does not keep the view alive.
         */
        private static class DataLoader extends AsyncTask<Void, Void, Void> {

            private WeakReference<TextView> mResultWeakReference;
            private long firstDate;
            private long secondDate;
            private String resultText;

            DataLoader(TextView resultTextView, long firstDate, long secondDate) {
                this.mResultWeakReference = new WeakReference<>(resultTextView);

                this.firstDate = firstDate;
                this.secondDate = secondDate;
            }

            @Override
            protected Void doInBackground(Void... measurements) {

                // A start after the end gives the red check-date message. Equal dates still query
                // the data sources.
                if (firstDate <= secondDate) {

                    double payment = DetailsDataSource.getInstance().getSumPricesForPeriod(firstDate, secondDate);

                    // With SMS or nearby sync on, a device that is not the main one also counts
                    // details still awaiting confirmation. Example: 1200 stored plus 300 pending
                    // shows 1500.
                    if (SharedPreferenceHelper.isSMSSyncEnabled(ADTD_Application.getContext()) || SharedPreferenceHelper.isNearbySyncEnabled(ADTD_Application.getContext())) {
                        boolean isMainDevice = SharedPreferenceHelper.isMainDevice(ADTD_Application.getContext());
                        if (!isMainDevice) {
                            payment += TempDetailsForConfirmingDataSource.getInstance().getSumPricesForPeriod(firstDate, secondDate);
                        }
                    }

                    // Bold HTML with the colour int written as a decimal string, and the sum
                    // formatted with moneyFormat plus the short currency inside the
                    // accountMoney_ResultText template.
                    resultText = "<html><body>" + "<b><font color=\"" + String.valueOf(ContextCompat.getColor(ADTD_Application.getContext(), R.color.CREEN_Material)) + "\">" +
                            String.format(ADTD_Application.getResString(R.string.accountMoney_ResultText), String.format(ADTD_Application.getResString(R.string.moneyFormat) + SharedPreferenceHelper.getShortCurrency(ADTD_Application.getContext()), payment)) +
                            "</font></b></body></html>";

                } else {
                    resultText = "<html><body>" + "<b><font color=\"" + String.valueOf(ContextCompat.getColor(ADTD_Application.getContext(), R.color.MaterialRED)) + "\">" +
                            ADTD_Application.getResString(R.string.accountMoney_checkDate) +
                            "</font></b></body></html>";
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // Skips the update when the worker had no TextView or the view has been collected.
                if (mResultWeakReference != null && mResultWeakReference.get() != null) {
                    mResultWeakReference.get().setText(Html.fromHtml(resultText));
                }
            }
        }
    }


}
