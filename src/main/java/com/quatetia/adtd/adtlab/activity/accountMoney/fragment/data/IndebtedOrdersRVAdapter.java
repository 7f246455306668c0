/*
 * Lists doctors and their orders with debt amounts, mixing two row kinds in one list of ListItem.
 * It reuses the cash details adapter and overrides both holder factories, so doctor rows get
 * DoctorDebtViewHolder and order rows get OrderDebtViewHolder. onBindViewHolder picks the row kind
 * from the holder's view type (0 for a doctor, 1 for an order), casts both the item and the
 * holder, and calls the matching bind. The doctor holder shows the doctor's credit only when it is
 * non-zero, while the order holder always shows the order's end price.
 */
package com.quatetia.adtd.adtlab.activity.accountMoney.fragment.data;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.data.DetailsListCASH_RVAdapter;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.models.items.DoctorItem;
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem;
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem;

import java.util.List;

public class IndebtedOrdersRVAdapter extends DetailsListCASH_RVAdapter {
    public IndebtedOrdersRVAdapter(List<ListItem> listItems) {
        super(listItems);
    }

    @Override
    protected DetailsListCASH_RVAdapter.DoctorViewHolder getDoctorViewHolder(View v) {
        return new IndebtedOrdersRVAdapter.DoctorDebtViewHolder(v);
    }

    @Override
    protected DetailsListCASH_RVAdapter.OrderViewHolder getOrderViewHolder(View v) {
        return new IndebtedOrdersRVAdapter.OrderDebtViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Both casts assume the item at this position matches the holder's view type; view types
        // other than 0 and 1 are left unbound because there is no default branch.
        switch (viewHolder.getItemViewType()) {
            case 0: {
                DoctorItem doctorItem = (DoctorItem) listItems.get(position);
                IndebtedOrdersRVAdapter.DoctorDebtViewHolder doctorViewHolder = (IndebtedOrdersRVAdapter.DoctorDebtViewHolder) viewHolder;
                doctorViewHolder.bind(doctorItem);
                break;
            }

            case 1: {
                OrderItem orderItem = (OrderItem) listItems.get(position);
                IndebtedOrdersRVAdapter.OrderDebtViewHolder orderViewHolder = (IndebtedOrdersRVAdapter.OrderDebtViewHolder) viewHolder;
                orderViewHolder.bind(orderItem);
                break;
            }
       }
    }

    class DoctorDebtViewHolder extends DetailsListCASH_RVAdapter.DoctorViewHolder {
        DoctorDebtViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(DoctorItem doctorItem) {
            super.bind(doctorItem);

            double debt = doctorItem.getDoctor().doctorsCredit;
            // This is an exact comparison, so any non-zero credit is shown, including a negative
            // one.
            if (debt != 0) {
                tvDoctorDebtTitle.setVisibility(View.VISIBLE);
                tvDoctorDebt.setVisibility(View.VISIBLE);
                String debtStr = String.format(ADTD_Application.getResString(R.string.moneyFormat)
                        + SharedPreferenceHelper.getShortCurrency(ADTD_Application.getContext()), debt);
                tvDoctorDebt.setText(debtStr);
            }
            else {
                // This calls the base version explicitly, because this class's own override would
                // force both debt views visible. The base class therefore decides how a zero-debt
                // doctor row looks.
                super.setDebtVisibility();
            }
        }

        @Override
        public void setDebtVisibility() {
            // With this override, any call made through the overridable method shows both the
            // title and the amount.
            tvDoctorDebtTitle.setVisibility(View.VISIBLE);
            tvDoctorDebt.setVisibility(View.VISIBLE);
        }
    }

    protected class OrderDebtViewHolder extends DetailsListCASH_RVAdapter.OrderViewHolder {
        public OrderDebtViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void bind(OrderItem orderItem) {
            super.bind(orderItem);

            setDebtVisibility();
            tvOrderDebt.setVisibility(View.VISIBLE);
            // The order row shows the detail's endPrice in the same money format and currency as
            // the doctor's credit.
            String debtStr = String.format(ADTD_Application.getResString(R.string.moneyFormat)
                    + SharedPreferenceHelper.getShortCurrency(ADTD_Application.getContext()), orderItem.getDetail().endPrice);
            tvOrderDebt.setText(debtStr);
        }

        @Override
        protected void setDebtVisibility() {
            tvOrderDebt.setVisibility(View.VISIBLE);
        }
    }
}
