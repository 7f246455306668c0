/*
 * Binds a list of ElementProsthesis to card rows that show the name and a formatted price followed
 * by a short currency string. Card taps are reported through an optional OnItemClickListener. The
 * adapter keeps the list it is given, so its row count and row contents follow that same list
 * object. The context passed in is used only to read the currency setting.
 */
package com.quatetia.adtd.adtlab.activity.elementsProsthesis.fragment.data;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;

import java.util.List;

public class ElementsProsthesisListRVAdapter extends RecyclerView.Adapter<ElementsProsthesisListRVAdapter.ElementsProsthesisListViewHolder> {

    /**
     * May stay null, in which case card taps are ignored.
     */
    private OnItemClickListener itemClickListener;
    private Context context;

    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClicked(ElementProsthesis elementProsthesis);
    }

    static class ElementsProsthesisListViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView doctorSoname;
        TextView price;

         ElementsProsthesisListViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.v2_elementsProsthesis_list_item_cv);
            doctorSoname = (TextView) itemView.findViewById(R.id.v2_elementsProsthesis_list_item_soname);
            price = (TextView) itemView.findViewById(R.id.v2_elementsProsthesis_list_item_phone);

        }
    }

    private List<ElementProsthesis> elementsProsthesis;

    public ElementsProsthesisListRVAdapter(List<ElementProsthesis> doctors, Context context) {
        // Stores the caller's list itself, not a copy.
        elementsProsthesis = doctors;
        this.context = context;
    }

    @Override
    public ElementsProsthesisListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.v2_elements_prosthesis_list_item, viewGroup, false);
        ElementsProsthesisListViewHolder elementsProsthesisListViewHolder = new ElementsProsthesisListViewHolder(v);
        return elementsProsthesisListViewHolder;
    }

    @Override
    public void onBindViewHolder(final ElementsProsthesisListViewHolder elementsProsthesisListViewHolder, int i) {
        final ElementProsthesis tempElementProsthesis = elementsProsthesis.get(i);
        elementsProsthesisListViewHolder.doctorSoname.setText(tempElementProsthesis.name);
        elementsProsthesisListViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at tap time instead of using i, so a row that moved after
                // binding still reports its current item. NO_POSITION, meaning the row has no
                // current adapter position, is skipped.
                int position = elementsProsthesisListViewHolder.getAdapterPosition();
                if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClicked(elementsProsthesis.get(position));
                }
            }
        });

        // The currency string is appended to the money format before formatting, so it follows the
        // formatted price; the price is the only format argument.
        elementsProsthesisListViewHolder.price.setText(String.format(ADTD_Application.getResString(R.string.moneyFormat) + SharedPreferenceHelper.getShortCurrency(context), tempElementProsthesis.price));
    }

    @Override
    public int getItemCount() {
        // One row per list element; an empty list gives zero rows.
        return elementsProsthesis.size();
    }
}
