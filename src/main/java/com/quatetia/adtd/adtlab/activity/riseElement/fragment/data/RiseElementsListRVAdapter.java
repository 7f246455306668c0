/*
 * Binds a list of RiseElement items to cards that show each element's name and formatted percent,
 * and reports which element a tapped card refers to. The adapter keeps the list reference it is
 * given, and item count and lookups always read that list. Taps go to an optional
 * OnItemClickListener set through setItemClickListener.
 */
package com.quatetia.adtd.adtlab.activity.riseElement.fragment.data;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;

import java.util.List;

public class RiseElementsListRVAdapter extends RecyclerView.Adapter<RiseElementsListRVAdapter.RiseElementsListViewHolder> {

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        // May be called at any time, and null is allowed; with no listener, taps are ignored.
        this.itemClickListener = itemClickListener;
    }

    private OnItemClickListener itemClickListener;
    private List<RiseElement> riseElements;


    public RiseElementsListRVAdapter(List<RiseElement> riseElements) {
        this.riseElements = riseElements;
    }

    @Override
    public RiseElementsListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.v2_rise_elements_list_item, viewGroup, false);
        return new RiseElementsListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RiseElementsListViewHolder riseElementsListViewHolder, int i) {
        final RiseElement tempRiseElement = riseElements.get(i);
        riseElementsListViewHolder.riseElementName.setText(tempRiseElement.name);
        // The percent value is the only argument to the app's percentFormat string resource.
        String text = String.format(ADTD_Application.getResString(R.string.percentFormat), tempRiseElement.percent);
        riseElementsListViewHolder.riseElementPercent.setText(text);
        riseElementsListViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time instead of using i captured at bind, so a row
                // that moved after binding still maps to the right element; NO_POSITION means the
                // row is being removed or is not laid out yet, and the tap is dropped.
                if (itemClickListener != null && riseElementsListViewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClicked(riseElements.get(riseElementsListViewHolder.getAdapterPosition()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return riseElements.size();
    }

    public interface OnItemClickListener {
        void onItemClicked(RiseElement riseElement);
    }


    /**
     * Looks up the card and both text views once per inflated row, so rebinding a recycled row
     * does not repeat findViewById.
     */
    static class RiseElementsListViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView riseElementName;
        TextView riseElementPercent;


        RiseElementsListViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.v2_riseElements_list_item_cv);
            riseElementName = (TextView) itemView.findViewById(R.id.v2_riseElements_list_item_name);
            riseElementPercent = (TextView) itemView.findViewById(R.id.v2_riseElements_list_item_percent);
        }
    }
}
