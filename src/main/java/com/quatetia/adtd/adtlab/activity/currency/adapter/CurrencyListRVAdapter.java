/*
 * Shows a list of java.util.Currency objects as cards labelled with each currency code, and
 * reports taps to an optional OnItemClickListener. The list given to the constructor is stored by
 * reference, and getItemCount reads its size. onBindViewHolder wires each card's click to the
 * listener, which either setter can set or replace at any time.
 */
package com.quatetia.adtd.adtlab.activity.currency.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.quatetia.adtd.adtlab.R;

import java.util.Currency;
import java.util.List;

public class CurrencyListRVAdapter extends RecyclerView.Adapter {

    private static final int VIEW_TYPE_CONTENT = 1;
    private static final int VIEW_TYPE_NONE = 2;

    private List<Currency> currencyList;
    /**
     * This field is read when a tap happens, not at bind time, so a listener set after rows are
     * bound still gets their taps. While it is null, taps are ignored.
     */
    private OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public CurrencyListRVAdapter(List<Currency> currencies) {
        this.currencyList = currencies;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same layout.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.currency_list_item, parent, false);
        RecyclerView.ViewHolder viewHolder = new CurrencyListViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder currencyListViewHolder, int position) {
        // This check keeps get() in range.
        if (position < currencyList.size()) {
            Currency currency = currencyList.get(position);
            ((CurrencyListViewHolder) currencyListViewHolder).checkedTextView.setText(currency.getCurrencyCode());

            ((CurrencyListViewHolder) currencyListViewHolder).cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // getAdapterPosition is looked up when the tap happens, so it gives the
                        // row's current place even if items shifted after binding.
                        itemClickListener.onItemClick(v, currencyListViewHolder.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return currencyList.size();
    }

    private static class CurrencyListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView cardView;
        CheckedTextView checkedTextView;

        CurrencyListViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.currency_list_item_cv);
            checkedTextView = (CheckedTextView) itemView.findViewById(R.id.currency_checkedTextView);
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Bind the OnItemClickListener
     */
    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.itemClickListener = mItemClickListener;
    }

}
