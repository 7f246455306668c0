/*
 * Lists prosthesis types in a RecyclerView, each row showing the name, a formatted count from
 * needSync and a colour swatch tinted with the type's colour. An empty list still yields one row,
 * which shows the list-empty text and hides both the count and the swatch. Each holder gets its
 * typeface and a zero count once, when it is created. Every bind then sets visibility explicitly,
 * so reused rows do not keep the placeholder state.
 */
package com.quatetia.adtd.adtlab.activity.statistic.fragment.data;

import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.customViews.customImageView.VolkovImageView;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

import java.util.List;

public class StatisticTypesProsthesisListRVAdapter extends RecyclerView.Adapter {

    /**
     * The adapter keeps the caller's list by reference, and it must not be null, because
     * getItemCount and onBindViewHolder call size() on it.
     */
    private List<TypeProsthesis> typeProsthesisList;


    public StatisticTypesProsthesisListRVAdapter(List<TypeProsthesis> typesProsthesis) {
        super();
        this.typeProsthesisList = typesProsthesis;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_types_prosthesis_list_item, parent, false);
        return new TypesProsthesisListViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int numberInList) {
        // The cast needs no type check because onCreateViewHolder only ever builds this one holder
        // type.
        TypesProsthesisListViewHolder typesProsthesisListViewHolder = (TypesProsthesisListViewHolder) viewHolder;

        if (typeProsthesisList.size() > 0) {
            TypeProsthesis typeProsthesisTemp = typeProsthesisList.get(numberInList);

            // Формирование итемов RecyclerView
            typesProsthesisListViewHolder.typeProsthesisName.setText(typeProsthesisTemp.name);

            typesProsthesisListViewHolder.typeProsthesisCount.setText(String.format(
                    ADTD_Application.getResString(R.string.countFormat), typeProsthesisTemp.needSync));

            // Задание цвета типа протеза
            ColorFilter filter = new LightingColorFilter(typeProsthesisTemp.colorTypeProsthesis, 1);
            // LightingColorFilter multiplies each RGB channel of the image by the type colour, so
            // white areas of the swatch take that colour and darker areas are shaded by it.
            typesProsthesisListViewHolder.color.setColorFilter(filter);

            // Отображение итемов RecyclerView
            typesProsthesisListViewHolder.typeProsthesisCount.setVisibility(View.VISIBLE);
            typesProsthesisListViewHolder.color.setVisibility(View.VISIBLE);

        } else {
            typesProsthesisListViewHolder.typeProsthesisName.setText(ADTD_Application.getResString(R.string.list_empty));
            typesProsthesisListViewHolder.typeProsthesisCount.setVisibility(View.GONE);
            // Both the count and the swatch are hidden so that the placeholder row shows only the
            // message.
            typesProsthesisListViewHolder.color.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        // An empty list gives 1, so the placeholder row is bound; otherwise there is one row per
        // type.
        return typeProsthesisList.size() > 0 ? typeProsthesisList.size() : 1;
    }


    private static class TypesProsthesisListViewHolder extends RecyclerView.ViewHolder {
        TextView typeProsthesisName;
        TextView typeProsthesisCount;
        VolkovImageView color;

        TypesProsthesisListViewHolder(View itemView) {
            super(itemView);
            typeProsthesisName = itemView.findViewById(R.id.v2_typesProsthesis_list_item_name);
            typeProsthesisName.setTypeface(ADTD_Application.getTypeFace());

            typeProsthesisCount = itemView.findViewById(R.id.v2_typesProsthesis_list_item_price);
            typeProsthesisCount.setTypeface(ADTD_Application.getTypeFace());
            // This text shows only until the first bind writes the real count.
            typeProsthesisCount.setText(String.format(ADTD_Application.getResString(R.string.countFormat), 0));

            color = itemView.findViewById(R.id.v2_typesProsthesis_list_item_color);
        }
    }
}
