/*
 * Feeds the main menu RecyclerView from one of the two lists in MainMenuItemsData, chosen once
 * from the "is_admin" preference. getItemCount and onBindViewHolder both branch on the same flag,
 * so row positions always index the list that was counted. Each row shows the item's label in the
 * application typeface with its icon. Clicking the card reports the item's id, not its position,
 * to the registered OnItemClickListener.
 */
package com.quatetia.adtd.adtlab.activity.main_menu.fragment.data;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;

public class MainMenuRVAdapter extends RecyclerView.Adapter<MainMenuRVAdapter.MainMenuViewHolder> {

    /**
     * Read only in the constructor; after the preference changes, a new adapter is needed for the
     * other list to appear.
     */
    private boolean isAdmin = false;

    public MainMenuRVAdapter(Context context) {
        isAdmin = SharedPreferenceHelper.getBoolean(context, "is_admin", false);
    }

    /**
     * Caches the card, label and icon views so binding does not repeat the findViewById lookups.
     */
    static class MainMenuViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView textData;
        ImageView icon;

        MainMenuViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.v2_main_menu_list_item_cardView);
            textData = (TextView) itemView.findViewById(R.id.v2_main_menu_list_item_text);
            icon = (ImageView) itemView.findViewById(R.id.v2_main_menu_list_item_icon);
        }
    }

    public interface OnItemClickListener {
        void onItemClicked(int id, View view);
    }

    /**
     * It may be null, in which case card clicks are ignored.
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
    public MainMenuRVAdapter.MainMenuViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.v2_main_menu_list_item, viewGroup, false);
        MainMenuViewHolder mainMenuViewHolder = new MainMenuViewHolder(v);
        return mainMenuViewHolder;
    }

    @Override
    public void onBindViewHolder(final MainMenuRVAdapter.MainMenuViewHolder mainMenuViewHolder, final int position) {
        if(isAdmin) {
            mainMenuViewHolder.textData.setText(MainMenuItemsData.ITEMS_ADMIN.get(position).content);
            mainMenuViewHolder.textData.setTypeface(ADTD_Application.getTypeFace());
            mainMenuViewHolder.icon.setImageResource(MainMenuItemsData.ITEMS_ADMIN.get(position).icon);
            // The listener looks up getAdapterPosition() when clicked instead of using the
            // captured `position`, so it reports the item the holder shows at that moment.
            mainMenuViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null) {
                        // Example: an admin tapping the fourth row, position 3, reports id 4,
                        // which is technicians.
                        itemClickListener.onItemClicked(MainMenuItemsData.ITEMS_ADMIN.get(mainMenuViewHolder.getAdapterPosition()).id, v);
                    }
                }
            });
        }
        else {
            mainMenuViewHolder.textData.setText(MainMenuItemsData.ITEMS.get(position).content);
            mainMenuViewHolder.textData.setTypeface(ADTD_Application.getTypeFace());
            mainMenuViewHolder.icon.setImageResource(MainMenuItemsData.ITEMS.get(position).icon);
            mainMenuViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null) {
                        // For a non-admin, the same fourth row reports id 4, which here is account
                        // money; receivers must know which list is active.
                        itemClickListener.onItemClicked(MainMenuItemsData.ITEMS.get(mainMenuViewHolder.getAdapterPosition()).id, v);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Gives 8 for admins and 6 otherwise, matching the list that onBindViewHolder indexes.
        return isAdmin ? MainMenuItemsData.ITEMS_ADMIN.size() : MainMenuItemsData.ITEMS.size();
    }
}
