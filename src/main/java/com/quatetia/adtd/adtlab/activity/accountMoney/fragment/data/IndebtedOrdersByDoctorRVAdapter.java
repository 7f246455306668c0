/*
 * Shows a list of orders with each row's outstanding amount, reusing the order list adapter but
 * swapping in a view holder that always reveals the debt field. Overriding the getOrderViewHolder
 * factory is how rows get the debt holder, and onBindViewHolder casts each holder to that type and
 * hands it the order at the bound position.
 */
package com.quatetia.adtd.adtlab.activity.accountMoney.fragment.data;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.data.OrdersListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem;

import java.util.List;

public class IndebtedOrdersByDoctorRVAdapter extends OrdersListRVAdapter {
    public IndebtedOrdersByDoctorRVAdapter(List<OrderItem> listItems) {
        super(listItems);
    }

    @Override
    protected OrdersListRVAdapter.OrderViewHolder getOrderViewHolder(View v) {
        return new IndebtedOrdersByDoctorRVAdapter.OrderDebtViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        OrderItem orderItem = listItems.get(position);
        // The cast assumes every holder was made by getOrderViewHolder; a holder of any other type
        // would throw ClassCastException here.
        IndebtedOrdersByDoctorRVAdapter.OrderDebtViewHolder orderViewHolder = (IndebtedOrdersByDoctorRVAdapter.OrderDebtViewHolder) viewHolder;
        orderViewHolder.bind(orderItem);
    }

    protected class OrderDebtViewHolder extends OrdersListRVAdapter.OrderViewHolder {
        public OrderDebtViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void bind(OrderItem orderItem) {
            super.bind(orderItem);

            setDebtVisibility();
            tvOrderDebt.setVisibility(View.VISIBLE);
            // The moneyFormat pattern has the short currency appended before formatting, so the
            // detail's endPrice is printed with the currency right after the number.
            String debtStr = String.format(ADTD_Application.getResString(R.string.moneyFormat)
                    + SharedPreferenceHelper.getShortCurrency(ADTD_Application.getContext()), orderItem.getDetail().endPrice);
            tvOrderDebt.setText(debtStr);
        }

        @Override
        protected void setDebtVisibility() {
            // With this override, any call the base holder makes to setDebtVisibility leaves the
            // debt amount visible.
            tvOrderDebt.setVisibility(View.VISIBLE);
        }
    }
}
