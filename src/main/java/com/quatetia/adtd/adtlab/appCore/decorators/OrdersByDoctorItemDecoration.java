/*
 * Adds spacing and a vertical marker to rows of DetailsListRVAdapter's details list in a
 * RecyclerView. The Context constructor only loads the theme's listDivider drawable and leaves
 * isAdmin false; the other constructor supplies the adapter, the drawable and the mode. In
 * non-admin lists every row gets a 7 px bottom gap. In admin lists, getItemOffsets and onDrawOver
 * both read each detail's isCombined and combinedDetailId, so consecutive rows of one combined
 * group sit without a gap and share one bar at the left.
 */
package com.quatetia.adtd.adtlab.appCore.decorators;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.quatetia.adtd.adtlab.activity.details.data.DetailsListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.models.Detail;

/**
 *  Декаратор для горизонтальной линии между ячейками списка RV в детейл активити
 *
 *
 */
public class OrdersByDoctorItemDecoration extends RecyclerView.ItemDecoration {

    public static final String TAG = "DividerItemDecor";

    private Drawable divider;
    private boolean isAdmin = false;
    DetailsListRVAdapter adapter;

    private int modeList;

    public OrdersByDoctorItemDecoration(Context context, AttributeSet attrs) {

        final int[] ATTRS = new int[]{
                android.R.attr.listDivider
        };

        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, ATTRS);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }

    public OrdersByDoctorItemDecoration(DetailsListRVAdapter adapter, Drawable divider, boolean isAdmin, int modeList) {

        this.divider = divider;
        this.adapter = adapter;
        this.isAdmin = isAdmin;
        this.modeList = modeList;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Without a drawable no offsets are applied at all, not even the left indent.
        if (divider == null) {
            return;
        }

        Detail detail;

        long adapterPosition = parent.getChildViewHolder(view).getAdapterPosition();

        // Set before the position checks, so even an admin row with no position keeps the 10 px
        // indent.
        outRect.left = 10;

        if (isAdmin && adapterPosition == RecyclerView.NO_POSITION) {
            return;
        }

        // Admin row 0 gets no top gap, while non-admin rows all get a bottom gap, row 0 included.
        if(adapterPosition != 0 || !isAdmin) {

            if (isAdmin) {
                detail = adapter.details.get(safeLongToInt(adapterPosition));
                if (detail.isCombined != 1) {
                    outRect.top = 7; //отступ
                } else {
                    // The previous index is at least 0 because admin rows at 0 or NO_POSITION
                    // return earlier. For example, if rows 3 and 4 are both combined with id 12,
                    // row 4 gets no top gap; with id 13 it gets 7 px.
                    Detail prevDetail = adapter.details.get(safeLongToInt(adapterPosition - 1));
                    long combinedDetailId = detail.combinedDetailId;
                    long prevCombinedDetailId = prevDetail.combinedDetailId;
                    if (combinedDetailId != prevCombinedDetailId)
                        outRect.top = 7;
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

            // The bar starts 10 px from the padding, where the indented item begins, and is 4 px
            // wide.
            final int left = parent.getPaddingLeft() + 10;

            final int right = parent.getPaddingLeft() + 14;

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                long currentPosition = parent.getChildAdapterPosition(child);

                // Skips children whose position is -1 or not inside the current list.
                if(currentPosition >= 0 && adapter.details.size() > currentPosition) {

                    Detail currentDetail = adapter.details.get(safeLongToInt(currentPosition));


                    if (currentDetail.isCombined == 1) {

                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                        divider.getIntrinsicHeight();
                        final int top = child.getTop() - params.topMargin;
                        int top_;

                        // продолжение той же группы объединённых работ - линия без разрыва
                        if(currentPosition - 1 >= 0 && adapter.details.get(safeLongToInt(currentPosition - 1)).isCombined == 1
                                && adapter.details.get(safeLongToInt(currentPosition - 1)).combinedDetailId
                                    == currentDetail.combinedDetailId){

                            // Lifting the top by 1 px overlaps the previous row's bar, which
                            // reaches 2 px below its row, so a group draws as one line.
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
     * Converts a list position to an int index and throws IllegalArgumentException for values
     * outside int range instead of wrapping; e.g. 5L gives 5.
     */
    public static int safeLongToInt(long l) {
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
            throw new IllegalArgumentException
                    (l + " cannot be cast to int without changing its value.");
        }
        return (int) l;
    }
}
