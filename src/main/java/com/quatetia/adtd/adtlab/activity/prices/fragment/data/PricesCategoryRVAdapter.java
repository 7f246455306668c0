/*
 * Shows the fixed price categories from PricesCategoryItemsData as clickable cards and reports the
 * chosen category's id to an optional listener. Binding reads each row's label from the shared
 * static list by position. A tap looks the id up again in that same list, so the reported value
 * comes from the list and not from the card.
 */
package com.quatetia.adtd.adtlab.activity.prices.fragment.data;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;

public class PricesCategoryRVAdapter extends RecyclerView.Adapter<PricesCategoryRVAdapter.PricesCategoryViewHolder> {

    /**
     * Null until set. While it is null, taps on cards do nothing.
     */
    private OnItemClickListener itemClickListener;

    public OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public PricesCategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.v2_prices_select_category_item, viewGroup, false);

        return new PricesCategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final PricesCategoryViewHolder mainMenuViewHolder, int i) {
        // Position i indexes straight into the static ITEMS list, so the row count and the binding
        // both depend on that list keeping its size while shown.
        mainMenuViewHolder.textData.setText(PricesCategoryItemsData.ITEMS.get(i).content);
        mainMenuViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null) {
                    // The position is read at click time rather than captured from i, so a
                    // recycled holder reports the id of the row it currently shows.
                    itemClickListener.onItemClicked(PricesCategoryItemsData.ITEMS.get(mainMenuViewHolder.getAdapterPosition()).id);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Equals the static list size, which is 3 as the list is built.
        return PricesCategoryItemsData.ITEMS.size();
    }

    public interface OnItemClickListener {
        void onItemClicked(int id);
    }

    static class PricesCategoryViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView textData;

        PricesCategoryViewHolder(View itemView) {
            super(itemView);
            this.cardView = (CardView)itemView
                    .findViewById(R.id.v2_pricesSelectCategory_list_item_cardView);

            this.textData = (TextView)itemView
                    .findViewById(R.id.v2_pricesSelectCategory_list_item_text);
        }
    }

}
