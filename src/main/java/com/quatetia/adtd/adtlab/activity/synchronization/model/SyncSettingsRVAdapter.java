/*
 * Shows SyncSettingsItemsData.ITEMS in a RecyclerView, one card per entry with its title in the
 * application typeface and its icon. The item count and every bound row come straight from that
 * static list, so changes to the list appear only after the adapter is notified. A card click
 * reports the entry's id, not its position, to the listener given through setItemClickListener.
 */
package com.quatetia.adtd.adtlab.activity.synchronization.model;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;

public class SyncSettingsRVAdapter extends RecyclerView.Adapter<SyncSettingsRVAdapter.SettingsViewHolder> {

    /**
     * Null until set; while null, card clicks are ignored.
     */
    private OnItemClickListener itemClickListener;

    public static interface OnItemClickListener{
        void onItemClicked(int itemId);
    }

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
    public SyncSettingsRVAdapter.SettingsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sinch_menu_list_item, viewGroup, false);
        return new SyncSettingsRVAdapter.SettingsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SyncSettingsRVAdapter.SettingsViewHolder mainMenuViewHolder, int position) {
        mainMenuViewHolder.textData.setTypeface(ADTD_Application.getTypeFace());
        mainMenuViewHolder.textData.setText(SyncSettingsItemsData.ITEMS.get(position).content);
        mainMenuViewHolder.icon.setImageResource(SyncSettingsItemsData.ITEMS.get(position).icon);
        // Each bind sets a new click listener, replacing the one left from the row's previous
        // item.
        mainMenuViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    if (itemClickListener != null) {
                        // The position is read at click time instead of being captured at bind,
                        // then mapped to the entry id, so the third card reports 3.
                        itemClickListener.onItemClicked(SyncSettingsItemsData.ITEMS.get(mainMenuViewHolder.getAdapterPosition()).id);
                    }
            }
        });

    }

    @Override
    public int getItemCount() {
        return SyncSettingsItemsData.ITEMS.size();
    }

    /**
     * Keeps the card, text and icon views found in sinch_menu_list_item so binding doesn't look
     * them up again.
     */
    public static class SettingsViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView textData;
        ImageView icon;

        SettingsViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.sync_menu_list_item_cardView);
            textData = (TextView) itemView.findViewById(R.id.sync_menu_list_item_text);
            icon = (ImageView) itemView.findViewById(R.id.sync_menu_list_item_icon);
        }
    }
}
