/*
 * Shows a list of CashOrder rows whose display text is already computed on each CashOrder, so
 * binding only copies those strings and sets icon visibility. isAdmin switches the status icons
 * between the sent flag and the full-payment flag, and it gates the combined marker. typeDetails
 * == 1 adds a long-click action. Taps and long taps pass the row's Detail, not the CashOrder, to
 * the optional listeners.
 */
package com.quatetia.adtd.adtlab.activity.details.data;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.CashOrder;
import com.quatetia.adtd.adtlab.appCore.models.Detail;

import java.util.List;

public class DetailsByDoctorCashRVAdapter extends RecyclerView.Adapter<DetailsByDoctorCashRVAdapter.DetailsListViewHolder> {
    private static final String TAG_DEBUG = ".activity.details.fragment.data.DetailsListRVAdapter";

    /**
     * Public and held by reference; changes made through it appear only after the adapter is
     * notified.
     */
    public List<CashOrder> cashOrders;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private boolean isLargeScreen;
    private boolean isAdmin;
    private int typeDetails;


    public interface OnItemClickListener {
        void onItemClicked(Detail detail);
    }
    public interface OnItemLongClickListener {
        void onItemLongClicked(Detail detail);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
    public void setItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public DetailsByDoctorCashRVAdapter(List<CashOrder> cashOrders, boolean isLargeScreen, boolean isAdmin, int typeDetails) {
        Log.d("my_logs","DetailsByDoctorCashRVAdapter currentOrders.size() = " + cashOrders.size());
        this.cashOrders = cashOrders;
        this.isLargeScreen = isLargeScreen;
        this.isAdmin = isAdmin;
        this.typeDetails = typeDetails;
    }

    @Override
    public DetailsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.details_list_item, parent, false);
        DetailsListViewHolder vh = new DetailsListViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final DetailsListViewHolder detailsListViewHolder, final int position) {
        final CashOrder tempCashOrder = cashOrders.get(position);
        Log.d(TAG_DEBUG, "onBindViewHolder position=" + position);
        Log.d("DividerItemDecor", "onBindViewHolder position=" + position);

        // The combined marker appears only for admins; other users never see it, even on a
        // combined detail.
        if (isAdmin && tempCashOrder.detail.isCombined == 1) {
            detailsListViewHolder.detailCombined.setVisibility(View.VISIBLE);
        } else {
            detailsListViewHolder.detailCombined.setVisibility(View.GONE);
        }
        detailsListViewHolder.detailNumber.setText(tempCashOrder.detail._id);

        // teethText holds HTML markup, which is parsed here into styled text.
        detailsListViewHolder.detailTeeth.setText(Html.fromHtml(tempCashOrder.teethText));
        detailsListViewHolder.detailTypeDate.setText(tempCashOrder.typeDate);
        detailsListViewHolder.detailDate.setText(tempCashOrder.textDate);
        detailsListViewHolder.detailTypeDate.setVisibility(View.VISIBLE);
        detailsListViewHolder.detailDate.setVisibility(View.VISIBLE);

        // These calls set the final visibility of both date views; configTextViewDate shows or
        // hides them together.
        detailsListViewHolder.detailTypeDate.setVisibility(
                tempCashOrder.configTextViewDate ? View.VISIBLE : View.GONE);
        detailsListViewHolder.detailDate.setVisibility(
                tempCashOrder.configTextViewDate ? View.VISIBLE : View.GONE);

        detailsListViewHolder.cardView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                int adapterPosition = detailsListViewHolder.getAdapterPosition();
                if (itemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    Log.d("111", "pressed");
                    itemClickListener.onItemClicked(cashOrders.get(adapterPosition).detail);
                }
            }
        });

        // Only typeDetails == 1 attaches a long-click handler. Returning true marks the long press
        // as handled, so no ordinary click follows it.
        if (typeDetails == 1) {
            detailsListViewHolder.cardView.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        Log.d("111", "pressed");
                        itemLongClickListener.onItemLongClicked(cashOrders.get(detailsListViewHolder.getAdapterPosition()).detail);
                    }
                    return true;
                }
            });
        }

        // The check icon follows isSended for admins and fullPayment for everyone else.
        if (isAdmin) {
            detailsListViewHolder.detailSent.setVisibility(
                    tempCashOrder.detail.isSended == 1 ? View.VISIBLE : View.GONE);
        } else {
            detailsListViewHolder.detailSent.setVisibility(
                    tempCashOrder.detail.fullPayment == 1 ? View.VISIBLE : View.GONE);
        }

        // Overdue: second date is set and passed more than ten hours ago
        long secondDateLong = Long.parseLong(tempCashOrder.detail.secondDate);
        // The offset 60 * 60 * 10000 = 36,000,000 ms is computed as an int, which it fits, before
        // being widened to long. Example: a second date at 08:00 counts as overdue from just after
        // 18:00.
        boolean secondCriterion = tempCashOrder.detail.isSecondDate == 1 &&
                secondDateLong + 60 * 60 * 10000 < System.currentTimeMillis();

        // The warning icon shows when the overdue test holds and the flag used by the check icon
        // is still 0. At most one of the two icons is therefore visible.
        if (isAdmin) {
            detailsListViewHolder.detailNoSent.setVisibility(tempCashOrder.detail.isSended == 0 && secondCriterion ?
                    View.VISIBLE : View.GONE);
        } else {
            detailsListViewHolder.detailNoSent.setVisibility(tempCashOrder.detail.fullPayment == 0 && secondCriterion ?
                    View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return cashOrders.size();
    }

    static class DetailsListViewHolder extends RecyclerView.ViewHolder {
        TextView detailNumber;
        TextView detailTeeth;
        TextView detailTypeDate;
        TextView detailDate;
        ImageView detailSent;
        ImageView detailNoSent;
        ImageView detailCombined;
        CardView cardView;

        DetailsListViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.v2_details_list_item_cv);
            detailNumber = itemView.findViewById(R.id.details_list_item_number);
            detailTeeth = itemView.findViewById(R.id.v2_details_list_item_teeth);
            detailTypeDate = itemView.findViewById(R.id.v2_details_list_item_type_date);
            detailDate = itemView.findViewById(R.id.v2_details_list_item_date);
            detailSent = itemView.findViewById(R.id.v2_details_list_item_imageViewYES);
            detailNoSent = itemView.findViewById(R.id.v2_details_list_item_imageViewNO);

            detailCombined = itemView.findViewById(R.id.details_list_item_image_combined);
        }
    }
}
