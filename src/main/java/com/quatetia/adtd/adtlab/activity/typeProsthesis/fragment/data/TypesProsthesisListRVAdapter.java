/*
 * Binds a list of TypeProsthesis to cards. onCreateViewHolder inflates a card, and the holder
 * looks up its views once. onBindViewHolder fills those views for a position, and a card click
 * passes the item at the holder's current position to the listener set through
 * setItemClickListener. The constructor keeps the caller's list itself, so changes to that list
 * need the usual notify calls before the view shows them.
 */
package com.quatetia.adtd.adtlab.activity.typeProsthesis.fragment.data;

import android.content.Context;
import android.graphics.LightingColorFilter;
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
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

import java.util.List;

/**
 * Cards of the prosthesis types with name, price and colour. Clicking a card reports its type.
 */
public class TypesProsthesisListRVAdapter extends RecyclerView.Adapter<TypesProsthesisListRVAdapter.TypesProsthesisListViewHolder> {

    private List<TypeProsthesis> typeProsthesisList;
    private Context context;
    /**
     * May stay null; clicks are then ignored.
     */
    private OnItemClickListener itemClickListener;

    public TypesProsthesisListRVAdapter(List<TypeProsthesis> typesProsthesis, Context context) {
        this.typeProsthesisList = typesProsthesis;
        this.context = context;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClicked(TypeProsthesis typeProsthesis);
    }

    @Override
    public TypesProsthesisListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_types_prosthesis_list_item, parent, false);
        return new TypesProsthesisListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final TypesProsthesisListViewHolder holder, int position) {
        TypeProsthesis typeProsthesis = typeProsthesisList.get(position);
        holder.name.setText(typeProsthesis.name);
        // The moneyFormat pattern is joined with the short currency, which starts with a space, so
        // the amount is followed by " UAH" when no currency is saved.
        holder.price.setText(String.format(ADTD_Application.getResString(R.string.moneyFormat)
                + SharedPreferenceHelper.getShortCurrency(context), typeProsthesis.price));
        // Multiplies the image's RGB by the type's colour, so white areas take that colour; the
        // add value 1 only raises blue by one step.
        holder.color.setColorFilter(new LightingColorFilter(typeProsthesis.colorTypeProsthesis, 1));

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time rather than the bound position, since items may
                // move after binding; NO_POSITION skips the click.
                if (itemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClicked(typeProsthesisList.get(holder.getAdapterPosition()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return typeProsthesisList.size();
    }

    static class TypesProsthesisListViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView name;
        TextView price;
        VolkovImageView color;

        TypesProsthesisListViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.v2_typesProsthesis_list_item_cv);
            name = itemView.findViewById(R.id.v2_typesProsthesis_list_item_name);
            // The typeface is set once per holder instead of on every bind.
            name.setTypeface(ADTD_Application.getTypeFace());
            price = itemView.findViewById(R.id.v2_typesProsthesis_list_item_price);
            color = itemView.findViewById(R.id.v2_typesProsthesis_list_item_color);
        }
    }
}
