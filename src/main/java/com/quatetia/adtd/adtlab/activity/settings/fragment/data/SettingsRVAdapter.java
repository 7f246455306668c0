/*
 * Binds the settings entries to card views, picking ITEMS_ADMIN or ITEMS from SettingsItemsData by
 * the isAdmin flag fixed at construction. Each bound card gets a click handler that looks up the
 * entry at the holder's current adapter position and passes its int id to the OnItemClickListener,
 * if one is set. getItemCount uses the same flag, so the count, the labels and the click lookups
 * all read the same list.
 */
package com.quatetia.adtd.adtlab.activity.settings.fragment.data;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;

public class SettingsRVAdapter extends RecyclerView.Adapter<SettingsRVAdapter.SettingsViewHolder> {

    private boolean isAdmin;
    /**
     * May be null. Clicks are ignored until setItemClickListener is called, and because the field
     * is read at click time it can be set after setAdapter.
     */
    private OnItemClickListener itemClickListener;

    public OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public SettingsRVAdapter(boolean isAdmin){
        this.isAdmin = isAdmin;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView r) {
        super.onAttachedToRecyclerView(r);
    }

    @Override
    public SettingsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.v2_settings_list_item, viewGroup, false);
        SettingsViewHolder pvh = new SettingsViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(final SettingsViewHolder mainMenuViewHolder, int i) {
        mainMenuViewHolder.textData.setTypeface(ADTD_Application.getTypeFace());
        if(isAdmin) {
            // The label uses the bind position i, while the click handler reads getAdapterPosition
            // when tapped. A click therefore reports the entry the holder shows at that moment;
            // for example, the holder at position 2 in the admin list reports id 3.
            mainMenuViewHolder.textData.setText(SettingsItemsData.ITEMS_ADMIN.get(i).content);
            mainMenuViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null)
                        itemClickListener.onItemClicked(SettingsItemsData.ITEMS_ADMIN.get(mainMenuViewHolder.getAdapterPosition()).id);
                }
            });
        }else{
            mainMenuViewHolder.textData.setText(SettingsItemsData.ITEMS.get(i).content);
            mainMenuViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null)
                        itemClickListener.onItemClicked(SettingsItemsData.ITEMS.get(mainMenuViewHolder.getAdapterPosition()).id);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Must agree with the list used in onBindViewHolder, or get(i) would go out of range.
        // Non-admins see one row and admins see ten.
        return isAdmin?SettingsItemsData.ITEMS_ADMIN.size():SettingsItemsData.ITEMS.size();
    }

    public static class SettingsViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView textData;

        SettingsViewHolder(View itemView) {
            super(itemView);
            // Both ids must exist in v2_settings_list_item: cardView receives the click and
            // textData shows the label.
            this.cardView = (CardView) itemView.findViewById(R.id.v2_settings_list_item_cardView);
            this.textData = (TextView) itemView.findViewById(R.id.v2_settings_list_item_text);
        }
    }

    public interface OnItemClickListener {
        void onItemClicked(int id);
    }
}
