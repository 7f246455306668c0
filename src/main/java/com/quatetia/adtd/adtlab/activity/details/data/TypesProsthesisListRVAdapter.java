/*
 * Lists prosthesis types as cards with coloured names and adds one extra row, with a different
 * layout, after the last type. getItemCount reports one more than the list size, and
 * getItemViewType gives the final position the second view type. onBindViewHolder fills only
 * positions inside the list and leaves the extra row unbound. A tap on a card passes the type at
 * the card's current position to the click listener, if one is set.
 */
package com.quatetia.adtd.adtlab.activity.details.data;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

import java.util.List;

public class TypesProsthesisListRVAdapter extends RecyclerView.Adapter {
    private static final int VIEW_TYPE_CONTENT = 1;
    private static final int VIEW_TYPE_NONE = 2;

    /**
     * Held by reference, not copied, so the caller's changes show up here once the adapter is
     * notified.
     */
    private List<TypeProsthesis> typeProsthesisList;
    private OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClicked(TypeProsthesis typeProsthesis);
    }

    public TypesProsthesisListRVAdapter(List<TypeProsthesis> typesProsthesis){
        this.typeProsthesisList = typesProsthesis;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case VIEW_TYPE_CONTENT:
                //create content view
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_type_prosthesis_item, parent, false);
                viewHolder = new TypesProsthesisListViewHolder(v1);
                break;
            case VIEW_TYPE_NONE:
                //create none view
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2list_item_scrolling, parent, false);
                viewHolder = new ScrollingItemListViewHolder(v2);
                break;
            default:
                // Only the two view types that getItemViewType returns are expected here.
                throw new IllegalArgumentException("unknown type view");
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder doctorsListViewHolder, int position) {
        // Skips the trailing row, whose holder is not a TypesProsthesisListViewHolder and would
        // fail the casts below.
        if (position < typeProsthesisList.size()) {
            final TypeProsthesis tempTypeProsthesis = typeProsthesisList.get(position);
            ((TypesProsthesisListViewHolder)doctorsListViewHolder).typeProsthesisName.setText(tempTypeProsthesis.name);

            int color = tempTypeProsthesis.colorTypeProsthesis;
            // A stored colour of 0 counts as unset and is replaced by the gray resource.
            if (color == 0) {
                color = ADTD_Application.getContext().getResources().getColor(R.color.background_gray);
            }
            ((TypesProsthesisListViewHolder)doctorsListViewHolder).typeProsthesisName.setTextColor(color);

            ((TypesProsthesisListViewHolder)doctorsListViewHolder).cardView.
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null){
                                // Looks up the type by the holder's position at tap time, not the
                                // position it was bound at.
                                itemClickListener.onItemClicked(typeProsthesisList.get(doctorsListViewHolder.getAdapterPosition()));
                            }
                        }
                    });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With three types, positions 0 to 2 are content rows and position 3 is the extra row.
        return (position == typeProsthesisList.size()) ?
                VIEW_TYPE_NONE :
                VIEW_TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        // One more than the list size to make room for the trailing row, so an empty list still
        // yields one row.
        return typeProsthesisList.size() + 1;
    }

    private static class TypesProsthesisListViewHolder extends RecyclerView.ViewHolder{
       TextView typeProsthesisName;
       CardView cardView;

        TypesProsthesisListViewHolder(View v) {
            super(v);
            cardView = (CardView) v.findViewById(R.id.typesProsthesis_list_item_cv);
            typeProsthesisName = (TextView) v.findViewById(R.id.typesProsthesis_list_item_name);
            // The typeface is set once, when the holder is created, not on each bind.
            typeProsthesisName.setTypeface(ADTD_Application.getTypeFace());
        }
    }

    private static class ScrollingItemListViewHolder extends RecyclerView.ViewHolder{

        /**
         * Holds the trailing row, which has no views to fill.
         */
        ScrollingItemListViewHolder(View v) {super(v);}
    }
}
