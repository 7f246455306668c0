/*
 * Sets the spacing of the OrderItem rows in an OrdersListRVAdapter and, in admin mode, draws a
 * thin bar beside rows of a combined group. getItemOffsets and onDrawOver both read the adapter's
 * listItems directly, so each layout and draw pass sees whatever list the adapter holds at that
 * moment. Each compares a row's Detail with the Detail of the row before it. Without a divider
 * drawable, neither method adds offsets or draws anything.
 */
package com.quatetia.adtd.adtlab.appCore.decorators;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quatetia.adtd.adtlab.activity.details.data.OrdersListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem;

import java.util.List;

/**
 * OrdersByDoctorItemDecoration over the OrderItem rows of an OrdersListRVAdapter: for admins the
 * orders of one combined group sit flush together with a left bar; others get a gap below each row.
 */
public class OrdersByDoctorItemDecorationNew extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private OrdersListRVAdapter adapter;
    /**
     * Chooses between two layouts: true gives grouped rows with gaps above and a bar, false gives
     * a plain gap below every row and no drawing.
     */
    private boolean isAdmin;

    public OrdersByDoctorItemDecorationNew(OrdersListRVAdapter adapter, Drawable divider, boolean isAdmin) {
        this.adapter = adapter;
        this.divider = divider;
        this.isAdmin = isAdmin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (divider == null) {
            return;
        }
        // Every row is shifted 10 px right in both modes; onDrawOver starts its 4 px bar at that
        // same 10 px mark past the parent's left padding.
        outRect.left = 10;

        int position = parent.getChildAdapterPosition(view);
        // Non-admin rows, including the first and last, all get a 7 px bottom gap, and listItems
        // is never read.
        if (!isAdmin) {
            outRect.bottom = 7;
            return;
        }
        List<OrderItem> listItems = adapter.listItems;
        // Position 0 has no previous row to compare with, and NO_POSITION (-1) or an index past
        // the list has no item, so these rows keep only the left inset.
        if (position <= 0 || position >= listItems.size()) {
            return;
        }
        Detail detail = listItems.get(position).getDetail();
        Detail prevDetail = listItems.get(position - 1).getDetail();
        // Example with combinedDetailId values A, A, B on combined rows: row 1 matches row 0 and
        // gets no gap, while row 2 differs and gets 7 px. A row with isCombined other than 1
        // always gets the gap.
        if (detail.isCombined != 1 || detail.combinedDetailId != prevDetail.combinedDetailId) {
            outRect.top = 7;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null || !isAdmin) {
            super.onDrawOver(c, parent, state);
            return;
        }
        List<OrderItem> listItems = adapter.listItems;
        int left = parent.getPaddingLeft() + 10;
        int right = parent.getPaddingLeft() + 14;

        // Only attached children are visited, so bars are drawn just for rows currently laid out;
        // each child's adapter position maps it back into listItems.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position < 0 || position >= listItems.size()) {
                continue;
            }
            Detail detail = listItems.get(position).getDetail();
            if (detail.isCombined != 1) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starting above the top margin lets the bar cover the margin as well as the row.
            int top = child.getTop() - params.topMargin;
            // continuation of the same group: the bar goes on without a break
            if (position > 0) {
                Detail prevDetail = listItems.get(position - 1).getDetail();
                if (prevDetail.isCombined == 1 && prevDetail.combinedDetailId == detail.combinedDetailId) {
                    top = top - 1;
                }
            }
            // Example: a continuing row with top 100 and no margin gets a bar from 99 down to its
            // bottom plus 2. The previous bar ended 2 px below 100, so the two overlap and join
            // with no visible break.
            int bottom = child.getBottom() + 2;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
