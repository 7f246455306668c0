package com.quatetia.adtd.adtlab.appCore.decorators;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quatetia.adtd.adtlab.activity.combination_of_orders.adapters.DetailsListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.decorators.model.Order;

import java.util.List;

/**
 * Gaps between the rows of the orders to combine, with a left bar that joins the orders of one
 * combined group. The adapter builds its Order rows while binding, so rows not built yet get the
 * plain gap and no bar.
 */
public class ChooseOrdersCombinationItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private DetailsListRVAdapter adapter;

    public ChooseOrdersCombinationItemDecoration(DetailsListRVAdapter adapter, Drawable divider) {
        this.adapter = adapter;
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (divider == null) {
            return;
        }
        outRect.left = 10;

        int position = parent.getChildAdapterPosition(view);
        if (position <= 0) {
            return;
        }
        List<Order> orders = adapter.orders;
        if (position >= orders.size()) {
            outRect.top = 7;
            return;
        }
        Order order = orders.get(position);
        // rows of one combined group sit flush together
        if (!order.isCombined || order.combinedID != orders.get(position - 1).combinedID) {
            outRect.top = 7;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            super.onDrawOver(c, parent, state);
            return;
        }
        List<Order> orders = adapter.orders;
        int left = parent.getPaddingLeft() + 10;
        int right = parent.getPaddingLeft() + 14;

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position < 0 || position >= orders.size()) {
                continue;
            }
            Order order = orders.get(position);
            if (!order.isCombined) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getTop() - params.topMargin;
            // continuation of the same group: the bar goes on without a break
            if (position > 0 && orders.get(position - 1).isCombined
                    && orders.get(position - 1).combinedID == order.combinedID) {
                top = top - 1;
            }
            int bottom = child.getBottom() + 2;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
