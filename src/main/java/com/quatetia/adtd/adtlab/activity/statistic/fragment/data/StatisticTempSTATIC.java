/*
 * Drives a fixed three-row RecyclerView for picking a date range: row 0 holds a calendar for the
 * first date, row 1 a calendar for the second date, and row 2 a card with a next button. The
 * caller seeds the two dates through the chainable withSet methods and registers a
 * StatisticDateListener. When the user presses a day, changes the date or taps the button, the
 * bound callbacks pass the event to that listener. The adapter never updates firstDate or
 * secondDate from those events, so new dates reach it only through further withSet calls.
 */
package com.quatetia.adtd.adtlab.activity.statistic.fragment.data;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.customViews.calendarView.ADTDCalendarView;

public class StatisticTempSTATIC extends RecyclerView.Adapter {

    /**
     * Each calendar reports the picked time in milliseconds to its own method, and the button
     * passes the view that was clicked.
     */
    public interface StatisticDateListener {
        void onFirstDateChanged(long firstDate);

        void onSecondDateChanged(long lastDate);

        void onBtnNextPressed(View source);
    }

    /**
     * This shared no-op listener lets callbacks call listener without a null check. It is used
     * until a real listener is set, and again whenever null is passed to setDateChangedListener.
     */
    private static final StatisticDateListener systemDummyListener = new StatisticDateListener() {
        @Override
        public void onFirstDateChanged(long firstDate) {
        }

        @Override
        public void onSecondDateChanged(long lastDate) {
        }

        @Override
        public void onBtnNextPressed(View source) {
        }
    };

    private static final int VIEW_TYPE_FIRST_DATE = 1;
    private static final int VIEW_TYPE_SECOND_DATE = 2;
    private static final int VIEW_TYPE_RESULT_CARD = 3;

    private long firstDate;
    private long secondDate;
    private StatisticDateListener listener = systemDummyListener;

    public StatisticTempSTATIC() {
        super();
    }

    /**
     * This only stores the value that the next bind of row 0 reads, without notifying the adapter,
     * so a calendar already on screen keeps its old date until that row is rebound.
     */
    public StatisticTempSTATIC withSetFirstDate(long firstDate) {
        this.firstDate = firstDate;
        return this;
    }

    public StatisticTempSTATIC withSetSecondDate(long secondDate) {
        this.secondDate = secondDate;
        return this;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // The view type comes from getItemViewType, so each position gets its matching holder
        // class, and any other value is rejected.
        switch (viewType) {
            case VIEW_TYPE_FIRST_DATE: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_account_money_statistic_item1, parent, false);
                viewHolder = new FirstDateItemViewHolder(view);
                break;
            }
            case VIEW_TYPE_SECOND_DATE: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_account_money_statistic_item2, parent, false);
                viewHolder = new SecondDateItemViewHolder(view);
                break;
            }
            case VIEW_TYPE_RESULT_CARD: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_statistic_main_item3, parent, false);
                viewHolder = new ResultItemViewHolder(view);
                break;
            }
            default:
                throw new IllegalArgumentException("unknown type view");
        }
        return viewHolder;
    }

    /**
     * The casts by position rely on getItemViewType using the same 0, 1 and 2 mapping, so changing
     * one without the other causes a ClassCastException. The anonymous callbacks read the listener
     * field when they fire, so a listener set after binding still receives events from rows
     * already shown.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (position == 0) {
            ((FirstDateItemViewHolder) viewHolder).adtdCalendarView.setDate(firstDate);
            ((FirstDateItemViewHolder) viewHolder).adtdCalendarView.setADTDCalendarViewListener(new ADTDCalendarView.ADTDCalendarViewListener() {
                // Both calendar callbacks call the same listener method, so the listener cannot
                // tell a tap on a day from a change of date.
                @Override
                public void onDayPress(long dateTimeMillis) {
                    listener.onFirstDateChanged(dateTimeMillis);
                }

                @Override
                public void onDateChange(long dateTimeMillis) {
                    listener.onFirstDateChanged(dateTimeMillis);
                }
            });
        }

        if (position == 1) {
            ((SecondDateItemViewHolder) viewHolder).adtdCalendarView.setDate(secondDate);
            ((SecondDateItemViewHolder) viewHolder).adtdCalendarView.setADTDCalendarViewListener(new ADTDCalendarView.ADTDCalendarViewListener() {
                @Override
                public void onDayPress(long dateTimeMillis) {
                    listener.onSecondDateChanged(dateTimeMillis);
                }

                @Override
                public void onDateChange(long dateTimeMillis) {
                    listener.onSecondDateChanged(dateTimeMillis);
                }
            });
        }

        if (position == 2) {
            // Обработка нажатия кнопки "следующий"
            ((ResultItemViewHolder) viewHolder).buttonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBtnNextPressed(v);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 1 map to the calendars, and every other position maps to the result
        // card; with three items that is only position 2.
        if (position == 0) return VIEW_TYPE_FIRST_DATE;
        if (position == 1) return VIEW_TYPE_SECOND_DATE;
        return VIEW_TYPE_RESULT_CARD;
    }

    @Override
    public int getItemCount() {
        return 3;
    }

    public void setDateChangedListener(StatisticDateListener listener) {
        if (listener != null) {
            this.listener = listener;
        } else {
            this.listener = systemDummyListener;
        }
    }

    private static class FirstDateItemViewHolder extends RecyclerView.ViewHolder {
        ADTDCalendarView adtdCalendarView;

        FirstDateItemViewHolder(View itemView) {
            super(itemView);
            adtdCalendarView = itemView.findViewById(R.id.v2_account_money_statistic_fragment_calendarViewSelectFirstDate);
        }
    }

    private static class SecondDateItemViewHolder extends RecyclerView.ViewHolder {
        ADTDCalendarView adtdCalendarView;

        SecondDateItemViewHolder(View itemView) {
            super(itemView);
            adtdCalendarView = itemView.findViewById(R.id.v2_account_money_statistic_fragment_calendarViewSelectSecondDate);
        }
    }

    private static class ResultItemViewHolder extends RecyclerView.ViewHolder {
        Button buttonNext;

        ResultItemViewHolder(View itemView) {
            super(itemView);
            buttonNext = itemView.findViewById(R.id.v2_statistic_fragment_btnNext);
            // Any click handler is cleared at creation, and the real one is attached in
            // onBindViewHolder for position 2.
            buttonNext.setOnClickListener(null);
        }
    }
}
