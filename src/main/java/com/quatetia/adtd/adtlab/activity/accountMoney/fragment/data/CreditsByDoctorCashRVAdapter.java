/*
 * Shows a list of cash orders as cards, filling each card from text the CashOrder already carries:
 * an order number from its detail id, an optional patient line, HTML teeth text, a date label and
 * date, and a credit string. onCreateViewHolder inflates a card layout and finds its views once.
 * onBindViewHolder passes the order at the given position to the holder's bind method. A click on
 * a card sends the Detail of the order at the holder's current adapter position to the listener
 * set through setItemClickListener.
 */
package com.quatetia.adtd.adtlab.activity.accountMoney.fragment.data;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.CashOrder;
import com.quatetia.adtd.adtlab.appCore.models.Detail;

import java.util.List;

class CreditsByDoctorCashRVAdapter extends
        RecyclerView.Adapter<CreditsByDoctorCashRVAdapter.DetailsListViewHolder> {

    /**
     * Held by reference, not copied; both binding and the click handler index straight into it, so
     * it must match what the adapter was last notified about.
     */
    private List<CashOrder> cashOrders;
    /**
     * May stay null; card clicks are then ignored.
     */
    private OnItemClickListener itemClickListener;
    /**
     * Sets the first visibility of the two date fields in bind, before the per-order flag is
     * applied.
     */
    private boolean isLargeScreen;

    public interface OnItemClickListener {
        void onItemClicked(Detail detail);
    }
    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    CreditsByDoctorCashRVAdapter(List<CashOrder> cashOrders, boolean isLargeScreen) {
        this.cashOrders = cashOrders;
        this.isLargeScreen = isLargeScreen;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public CreditsByDoctorCashRVAdapter.DetailsListViewHolder onCreateViewHolder(ViewGroup parent,
                                                                         int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.v2_account_money_credit_list_item, parent, false);
        return new DetailsListViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final DetailsListViewHolder detailsListViewHolder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final CashOrder tempCashOrder = cashOrders.get(position);
        detailsListViewHolder.bind(tempCashOrder);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return cashOrders.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    class DetailsListViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView detailNumber;
        TextView detailPatient;
        TextView detailTeeth;
        TextView detailTypeDate;
        TextView detailDate;
        TextView credit;

        DetailsListViewHolder(View itemView) {
            super(itemView);
            this.cardView = (CardView) itemView.findViewById(
                    R.id.v2_account_money_credit_list_item_cv);
            this.detailNumber = (TextView) itemView.findViewById(
                    R.id.account_money_credit_list_item_number);
            this.detailPatient = (TextView) itemView.findViewById(
                    R.id.details_list_item_patient);
            this.detailTeeth = (TextView) itemView.findViewById(
                    R.id.account_money_credit_list_item_teeth);

            this.detailTypeDate = (TextView) itemView.findViewById(
                    R.id.account_money_credit_list_item_type_date);
            this.detailDate = (TextView) itemView.findViewById(
                    R.id.account_money_credit_list_item_date);
            this.credit = (TextView) itemView.findViewById(
                    R.id.account_money_credit_list_item_credit);
        }

        void bind(final CashOrder cashOrder) {
            // Prefixes the detail id with the numero sign, e.g. id 42 becomes "№42".
            detailNumber.setText("№" + cashOrder.detail._id);

            String patient = cashOrder.detail.patientSoname;

            // A null or empty surname hides the row with GONE so it takes no space; otherwise the
            // localized label, a colon and the surname are shown.
            if (patient != null && !patient.isEmpty()) {
                detailPatient.setVisibility(View.VISIBLE);
                detailPatient.setText(
                        ADTD_Application.getContext().getString(R.string.details_add_patient)
                                + ": " +patient);
            } else {
                detailPatient.setVisibility(View.GONE);
            }

            // teethText holds HTML markup, so it is parsed into styled text rather than shown raw.
            detailTeeth.setText(Html.fromHtml(cashOrder.teethText));

            detailTypeDate.setText(cashOrder.typeDate);
            detailDate.setText(cashOrder.textDate);

            if (isLargeScreen) {

                detailTypeDate.setVisibility(View.VISIBLE);
                detailDate.setVisibility(View.VISIBLE);
            } else {
                detailTypeDate.setVisibility(View.GONE);
                detailDate.setVisibility(View.GONE);
            }

            credit.setText(cashOrder.creditText);

            // The order's configTextViewDate flag sets the final visibility of both date fields;
            // since it runs after the screen-size branch, it decides the outcome on every bind.
            detailTypeDate.setVisibility((cashOrder.configTextViewDate) ? View.VISIBLE : View.GONE);
            detailDate.setVisibility((cashOrder.configTextViewDate) ? View.VISIBLE : View.GONE);

            // The listener is set again on each bind, so a recycled card does not keep the handler
            // from its previous order.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        Log.d("111", "pressed");
                        // Reads the position at click time rather than the bound one, since items
                        // may have moved after binding; NO_POSITION means the holder is no longer
                        // tied to an item, and the click is dropped.
                        int pos = getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) {
                            return;
                        }
                        itemClickListener.onItemClicked(cashOrders.get(pos).detail);
                    }
                }
            });
        }
    }
}
