/*
 * Applies the same spacing and marker scheme as the details decoration to
 * DetailsByDoctorCashRVAdapter's cashOrders, reading the combined-group flags from each order's
 * detail. Non-admin rows other than row 0 get a 7 px bottom gap. Admin rows get a 7 px top gap
 * unless they continue the previous row's combined group, and onDrawOver draws a 5 px bar at the
 * left padding for combined rows. Unlike the details version there is no left indent, and row 0
 * gets no offset in either mode. Debug logging runs on construction and on each offset query.
 */
package com.quatetia.adtd.adtlab.appCore.decorators;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.quatetia.adtd.adtlab.activity.details.data.DetailsByDoctorCashRVAdapter;
import com.quatetia.adtd.adtlab.appCore.models.CashOrder;

/**
 *  Декаратор для горизонтальной линии между ячейками списка RV в детейл активити
 *
 *
 */
public class OrdersItemDecoration extends RecyclerView.ItemDecoration {

    public static final String TAG = "DividerItemDecor";

    private Drawable divider;
    private boolean isAdmin = false;
    DetailsByDoctorCashRVAdapter adapter;

    public OrdersItemDecoration(Context context, AttributeSet attrs) {

        final int[] ATTRS = new int[]{
                android.R.attr.listDivider
        };

        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, ATTRS);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }

    public OrdersItemDecoration(DetailsByDoctorCashRVAdapter adapter, Drawable divider, boolean isAdmin) {

        // Reads the adapter's list during construction, so the adapter and its cashOrders must
        // already exist.
        Log.d(TAG,hashCode()+" OrdersItemDecoration SIZE ="+adapter.cashOrders.size());

        this.divider = divider;
        this.adapter = adapter;
        this.isAdmin = isAdmin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if (divider == null) {
            return;
        }

        CashOrder cashOrder;

        long adapterPosition = parent.getChildViewHolder(view).getAdapterPosition();
        Log.d(TAG,hashCode()+" adapterPosition = "+adapterPosition);

        // Row 0 gets no gap in either mode, so the first item sits flush at the top.
        if(adapterPosition != 0) {

            if (isAdmin) {

                // Positions outside the list, including NO_POSITION, only log and get no gap.
                // Together with the row 0 check above, this keeps the previous index used below at
                // 0 or more.
                if (adapterPosition < 0 || adapter.cashOrders.size() <= adapterPosition) {
                    Log.d(TAG, "cashOrder.detail._id = NULL Size =" + adapter.cashOrders.size());
                } else {
                    // get(0) is valid here because the list holds more than adapterPosition items,
                    // and adapterPosition is at least 1.
                    Log.d(TAG, "cashOrder.detail._id = " + adapter.cashOrders.get(0).detail._id);
                    cashOrder = adapter.cashOrders.get(safeLongToInt(adapterPosition));
                    if (cashOrder.detail.isCombined != 1) {
                        Log.d(TAG, "order.detail.isCombined != 1 outRect.top ="+outRect.top);
                        outRect.top = 7; //отступ
                    } else {
                        Log.d(TAG, "order.detail.isCombined = 1");
                        // Rows of one group stay flush. For example, orders at 5 and 6 with
                        // combinedDetailId 8 give row 6 no top gap, while id 9 on row 6 gives it 7
                        // px.
                        CashOrder prevCashOrder = adapter.cashOrders.get(safeLongToInt(adapterPosition - 1));
                        long combinedDetailId = cashOrder.detail.combinedDetailId;
                        long prevCombinedDetailId = prevCashOrder.detail.combinedDetailId;
                        if (combinedDetailId != prevCombinedDetailId) {
                            Log.d(TAG, "combinedDetailId != prevCombinedDetailId");
                            outRect.top = 7;
                        }
                    }
                }

            }
            else
                outRect.bottom = 7;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent) {
        if (divider == null) {
            super.onDrawOver(c, parent);
            return;
        }

        if(isAdmin) {

            int left;
            // The bar starts right at the padding edge and is 5 px wide, since these rows have no
            // left indent.
            left = parent.getPaddingLeft() ;

            final int right = parent.getPaddingLeft() + 5;

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                long currentPosition = parent.getChildAdapterPosition(child);

                // Skips children with no adapter position or a position past the end of
                // cashOrders.
                if(currentPosition >= 0 && adapter.cashOrders.size() > currentPosition) {

                    CashOrder currentOrder = adapter.cashOrders.get(safeLongToInt(currentPosition));


                    if (currentOrder.detail.isCombined == 1) {

                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                        divider.getIntrinsicHeight();
                        final int top = child.getTop() - params.topMargin;
                        int top_;

                        // продолжение той же группы объединённых работ - линия без разрыва
                        if(currentPosition - 1 >= 0 && adapter.cashOrders.get(safeLongToInt(currentPosition - 1)).detail.isCombined == 1
                                && adapter.cashOrders.get(safeLongToInt(currentPosition - 1)).detail.combinedDetailId
                                == currentOrder.detail.combinedDetailId){

                            // Starts 1 px higher so it overlaps the previous bar's 2 px overhang
                            // below its row, giving one unbroken line per combined group.
                            top_ = top - 1;
                        }else{
                            top_ = top;
                        }

                        final int bottom = child.getBottom() + 2;

                        divider.setBounds(left, top_, right, bottom);
                        divider.draw(c);
                    }
                }

            }

        }
    }

    /**
     * Uses the same range-checked long-to-int conversion as the details decoration; e.g.
     * Integer.MAX_VALUE + 1L throws IllegalArgumentException.
     */
    public static int safeLongToInt(long l) {
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
            throw new IllegalArgumentException
                    (l + " cannot be cast to int without changing its value.");
        }
        return (int) l;
    }
}
