/*
 * Shows a list of prosthesis elements in a RecyclerView, one row per element with its name and a
 * formatted count taken from its needSync value. When the list is empty, getItemCount reports one
 * row, and onBindViewHolder fills that row with the list-empty text and hides the count view. Each
 * holder gets its typeface and a zero count once, when it is created, and binding overwrites these
 * texts each time a row is reused.
 */
package com.quatetia.adtd.adtlab.activity.statistic.fragment.data;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;

import java.util.List;

public class StatisticElementsProsthesisListRVAdapter extends RecyclerView.Adapter {

    /**
     * The adapter keeps the caller's list by reference, not a copy, so changes to it appear only
     * after the adapter is told to rebind. It must not be null, because getItemCount calls size()
     * on it.
     */
    private List<ElementProsthesis> elementsProsthesisList;


    public StatisticElementsProsthesisListRVAdapter(List<ElementProsthesis> elementsProsthesis) {
        super();
        this.elementsProsthesisList = elementsProsthesis;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_statistic_elements_prosthesis_list_item, parent, false);
        return new ElementsProsthesisListViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int numberInList) {
        if (viewHolder instanceof ElementsProsthesisListViewHolder) {
            ElementsProsthesisListViewHolder elementsProsthesisListViewHolder = (ElementsProsthesisListViewHolder) viewHolder;

            // Visibility is set again on data rows because holders are recycled, and a holder that
            // last showed the empty placeholder still has its count view GONE.
            if (elementsProsthesisList.size() > 0) {
                ElementProsthesis elementProsthesisTemp = elementsProsthesisList.get(numberInList);

                elementsProsthesisListViewHolder.elementProsthesisName.setText(elementProsthesisTemp.name);
                elementsProsthesisListViewHolder.elementProsthesisCount.setVisibility(View.VISIBLE);
                elementsProsthesisListViewHolder.elementProsthesisCount.setText(String.format(
                        ADTD_Application.getResString(R.string.countFormat), elementProsthesisTemp.needSync));

            } else {
                elementsProsthesisListViewHolder.elementProsthesisName.setText(ADTD_Application.getResString(R.string.list_empty));
                elementsProsthesisListViewHolder.elementProsthesisCount.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public int getItemCount() {
        // An empty list gives 1, so the placeholder row exists, while a list of three elements
        // gives 3.
        return elementsProsthesisList.size() > 0 ? elementsProsthesisList.size() : 1;
    }


    private static class ElementsProsthesisListViewHolder extends RecyclerView.ViewHolder {
        TextView elementProsthesisName;
        TextView elementProsthesisCount;

        ElementsProsthesisListViewHolder(View itemView) {
            super(itemView);
            elementProsthesisName = itemView.findViewById(R.id.v2_statistic_elementsProsthesis_list_item_name);
            elementProsthesisName.setTypeface(ADTD_Application.getTypeFace());

            elementProsthesisCount = itemView.findViewById(R.id.v2_statistic_elementsProsthesis_list_item_count);
            elementProsthesisCount.setTypeface(ADTD_Application.getTypeFace());
            // This text shows only until the first bind replaces it with the element's own
            // needSync value.
            elementProsthesisCount.setText(String.format(ADTD_Application.getResString(R.string.countFormat), 0));
        }
    }
}
