/*
 * Spaces the rows of a list that mixes header and order items and, in admin mode, draws a thin
 * vertical bar beside combined orders. Both getItemOffsets and onDrawOver find each row's ListItem
 * by its adapter position in the adapter's listItems. They then branch on the item type and on the
 * order detail's isCombined and combinedDetailId. Rows whose combined order continues the one
 * above get no top gap, so they stack under one bar. Without an adapter, as with the Context
 * constructor, no offsets are added, and outside admin mode nothing is drawn.
 */
package com.quatetia.adtd.adtlab.appCore.decorators.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.quatetia.adtd.adtlab.activity.details.data.DetailsListCASH_RVAdapter;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem;
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem;

public class MainOrdersItemDecoration extends RecyclerView.ItemDecoration {

	private Drawable divider;
	private DetailsListCASH_RVAdapter adapter;
	private boolean isAdmin = false;

	public static final String TAG = "DividerItemDecor";

	/**
	 * Default divider will be used
	 */
	public MainOrdersItemDecoration(Context context, AttributeSet attrs) {
		// Reads the theme's listDivider drawable; the adapter stays null here, so this instance
		// adds no offsets.
		final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
		divider = styledAttributes.getDrawable(0);
		styledAttributes.recycle();
	}

	/**
	 * Custom divider will be used
	 */
	public MainOrdersItemDecoration(DetailsListCASH_RVAdapter adapter, Drawable divider, boolean isAdmin) {
		this.divider = divider;
		this.adapter = adapter;
		this.isAdmin = isAdmin;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		// With no divider or no adapter, no offsets are added in either mode.
		if (divider == null || adapter == null) {
			return;
		}
		// The adapter position, not the layout position, is used so the index matches
		// adapter.listItems even while changes are animating.
		long position = parent.getChildViewHolder(view).getAdapterPosition();
		// the first item gets no offsets, nor does a row without an adapter position
		if( position == 0 || position == RecyclerView.NO_POSITION){
			return;
		}

		ListItem listItem = adapter.listItems.get(safeLongToInt(position));
		int typeItem = listItem.getTypeItem();

		// type 0 is a header, type 1 is an order
		if (isAdmin) {
			if (typeItem == ConstantsValues.TYPE_ITEM_DOCTOR) {
				outRect.top = 7;
			} else if (typeItem == ConstantsValues.TYPE_ITEM_ORDER) {
				// The cast relies on TYPE_ITEM_ORDER rows always being OrderItem instances.
				OrderItem orderAdminMode = (OrderItem) listItem;
				// Orders that are not combined always get a 7 px top gap; combined ones get it
				// only when they begin a new group.
				if (orderAdminMode.getDetail().isCombined != 1) {
					outRect.top = 7;
				}else {

					// Safe from underflow because position 0 returned early, so position - 1 is at
					// least 0.
					ListItem listItemPrev = adapter.listItems.get(safeLongToInt(position - 1));

					int typeItemPrev = listItemPrev.getTypeItem();
					if (typeItemPrev == ConstantsValues.TYPE_ITEM_DOCTOR) {
						outRect.top = 7;
					}else {
						OrderItem orderAdminModePrev = (OrderItem) listItemPrev;
						// Example: orders at positions 4 and 5 both with combinedDetailId 12 give
						// row 5 top 0, so it touches row 4; if row 5 had 13, it gets 7.
						if (orderAdminMode.getDetail().combinedDetailId == orderAdminModePrev.getDetail().combinedDetailId) {
							outRect.top = 0;
						}else {
							outRect.top = 7;
						}
					}
				}
				// Every order row is indented by 15 px, combined or not, leaving room for the bar
				// drawn in onDrawOver.
				outRect.left = 15;
			}
		} else {
			// Outside admin mode every row, header or order, gets a 7 px gap below it.
			outRect.bottom = 7;
			if (typeItem == ConstantsValues.TYPE_ITEM_ORDER) {
				Log.d(TAG, "listItem.type = ConstantsValues.TYPE_ITEM_ORDER");
				outRect.left = 15;
			}
		}
	}

	@Override
	public void onDrawOver(Canvas c, RecyclerView parent) {
		if (divider == null) {
			super.onDrawOver(c, parent);
			return;
		}
		// Only admin mode draws; in the other mode the method returns without drawing anything.
		if (isAdmin) {
			int left = parent.getPaddingLeft();
			// The bar is 4 px wide; with a left padding of 0 and the +15 below it spans x 15 to
			// 19, inside the 15 px indent from getItemOffsets.
			int right = parent.getPaddingLeft() + 4;

			int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = parent.getChildAt(i);

				long position = parent.getChildAdapterPosition(child);
				// Skips children whose position is past the adapter's end or is NO_POSITION (-1),
				// as happens for views being removed.
				if (adapter.getItemCount() <= position) {
					continue;
				}
				if (position <= -1) {
					continue;
				}

				ListItem listItem = adapter.listItems.get(safeLongToInt(position));
				int typeItem = listItem.getTypeItem();

				if (typeItem == ConstantsValues.TYPE_ITEM_DOCTOR) {
					continue;
				} else if (typeItem == ConstantsValues.TYPE_ITEM_ORDER) {
					OrderItem orderAdminMode = (OrderItem) listItem;
					if (orderAdminMode.getDetail().isCombined == 1) {

						RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

						// Starting above the top margin and ending one pixel below the child lets
						// bars of neighbouring combined rows join into one line.
						int top = child.getTop() - params.topMargin;

						int bottom = child.getBottom() + 1;
						divider.setBounds(left + 15, top, right + 15, bottom);
						divider.draw(c);
					}
				}
			}
		}
	}

	/**
	 * Narrows a long to an int, throwing IllegalArgumentException instead of silently wrapping;
	 * for example 5 gives 5, while 3000000000 throws.
	 */
	public static int safeLongToInt(long l) {
		if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
			throw new IllegalArgumentException
					(l + " cannot be cast to int without changing its value.");
		}
		return (int) l;
	}
}
