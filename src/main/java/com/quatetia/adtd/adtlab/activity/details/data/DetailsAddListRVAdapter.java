/*
 * Feeds a RecyclerView whose first row shows a TeethView built from the params string and whose
 * other rows show one card per TypeProsthesis. Row 0 is always the teeth row, and row n (n ≥ 1)
 * maps to list entry n − 1. The item count, getItemViewType, onBindViewHolder and the card
 * holder's bind all rely on that one-row offset. Both holders report taps through the single
 * optional itemClickListener, which receives a TypeProsthesis.
 */
package com.quatetia.adtd.adtlab.activity.details.data;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.customViews.customImageView.VolkovImageView;
import com.quatetia.adtd.adtlab.appCore.customViews.teethFormView.TeethView;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

import java.util.List;

public class DetailsAddListRVAdapter extends RecyclerView.Adapter {
    private List<TypeProsthesis> typeProsthesisList;
    private static final int VIEW_TYPE_TEETH_VIEW = 1;
    private static final int VIEW_TYPE_TYPE_PROSTHESIS = 2;
    /**
     * Selected-teeth string passed to the TeethView on each bind. setParams replaces it but does
     * not notify the adapter, so the teeth row shows a new value only after it is rebound.
     */
    private String params;
    private Context context;
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClicked(TypeProsthesis typeProsthesis);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * The list is held by reference, not copied, so later changes to it appear only after the
     * caller notifies the adapter.
     */
    public DetailsAddListRVAdapter(List<TypeProsthesis> list, String params, Context context) {
        this.typeProsthesisList = list;
        this.params = params;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // viewType comes from getItemViewType; any value other than the two constants fails with
        // an IllegalArgumentException.
        switch (viewType) {
            case VIEW_TYPE_TEETH_VIEW:
                View teethViewV = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.v2_details_add_list_item, parent, false);
                vh = new TeethViewHolder(teethViewV);
                break;
            case VIEW_TYPE_TYPE_PROSTHESIS:
                View typeProsthesisV = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.v2_types_prosthesis_list_item, parent, false);
                vh = new TypesProsthesisListViewHolder(typeProsthesisV);
                break;
                default:
                    throw new IllegalArgumentException("unknown type view");
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The casts follow getItemViewType's split: position 0 always arrives with a
        // TeethViewHolder and every other position with a TypesProsthesisListViewHolder.
        if (position == 0) {
            ((TeethViewHolder) viewHolder).bind(position);
        } else {
            ((TypesProsthesisListViewHolder) viewHolder).bind(position);
        }
    }

    // The first row is the teeth view, the rest are prosthesis types
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_TEETH_VIEW : VIEW_TYPE_TYPE_PROSTHESIS;
    }

    @Override
    public int getItemCount() {
        // One extra row for the teeth view. An empty list still gives a count of 1, showing only
        // the teeth row.
        return typeProsthesisList.size() + 1;
    }

    public void setParams(String params) {
        this.params = params;
    }

    private class TeethViewHolder extends RecyclerView.ViewHolder {
        TeethView teethView;

        TeethViewHolder(View itemView) {
            super(itemView);
            teethView = itemView.findViewById(R.id.v2_detail_add_list_item_teethView);
        }

        /**
         * This bind is only called for position 0, so a tap on the teeth view reports the first
         * prosthesis type in the list.
         */
        private void bind(final int position) {
            teethView.setSelectedTeeth(params);
            teethView.setViewMode(2);
            teethView.setOnClickListener(v -> {
                // The emptiness check keeps get(0) from throwing when the teeth row is shown on
                // its own.
                if (itemClickListener != null && !typeProsthesisList.isEmpty()) {
                    itemClickListener.onItemClicked(typeProsthesisList.get(position));
                }
            });
        }
    }

    private class TypesProsthesisListViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView price;
        VolkovImageView color;
        CardView cardView;

        TypesProsthesisListViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.v2_typesProsthesis_list_item_cv);
            name = itemView.findViewById(R.id.v2_typesProsthesis_list_item_name);
            price = itemView.findViewById(R.id.v2_typesProsthesis_list_item_price);
            color = itemView.findViewById(R.id.v2_typesProsthesis_list_item_color);
        }

        private void bind(final int position) {
            // Shifts by one because row 0 is the teeth view; for example, row 3 shows list entry
            // 2.
            TypeProsthesis tempTypeProsthesis = typeProsthesisList.get(position - 1);
            name.setText(tempTypeProsthesis.name);

            // The money-format resource is joined with the short currency symbol before the price
            // is filled in, so the currency symbol follows the formatted number.
            final String text = String.format(ADTD_Application.getResString(R.string.moneyFormat)
                    + SharedPreferenceHelper.getShortCurrency(context), tempTypeProsthesis.price);
            price.setText(text);
            price.setVisibility(View.GONE);

            cardView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClicked(
                            typeProsthesisList.get(getAdapterPosition() - 1));
                }
            });
            // Multiplies the icon's RGB channels by the type's color, so a neutral image takes on
            // that tint.
            ColorFilter filter = new LightingColorFilter(
                    tempTypeProsthesis.colorTypeProsthesis, 1);
            color.setColorFilter(filter);
        }
    }
}
