/*
 * Draws a dental chart: one horizontal and one vertical line through the view, plus the 32 tooth
 * images held by a DataTeethViewTeethBoard. onMeasure sets the view height from its width and
 * rebuilds the board at the new size on every measure pass. The JSON passed to setSelectedTeeth is
 * stored on the board and is applied each time the board is rebuilt. Detaching from the window
 * empties the board until the next measure.
 */
package com.quatetia.adtd.adtlab.appCore.customViews.teethView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.customViews.teethView.data.DataTeethViewTeethBoard;

public class TeethView extends View {

    private DataTeethViewTeethBoard teethBoard = new DataTeethViewTeethBoard();
    private int height;
    /**
     * Static, so every TeethView shares one Paint; each Init overwrites its color and stroke
     * width.
     */
    private static Paint paint = new Paint();
    private float sizeLine;


    public TeethView(Context context) {
        super(context);
        Init();
    }


    public TeethView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Init();

    }

    private void Init(){
        // The measured width is still 0 at construction, so only the margin term counts here;
        // onMeasure replaces this value before any draw.
        height = (int) ((float) (getMeasuredWidth() / 7.31) + getResources().getDimension(R.dimen.teethView_margin) / getResources().getDisplayMetrics().density);
        sizeLine = getResources().getDimension(R.dimen.teethView_line) / getResources().getDisplayMetrics().density;

        paint.setColor(ContextCompat.getColor(getContext(), R.color.line_background));
        paint.setStrokeWidth(sizeLine);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(0, (height + sizeLine) / 2, getMeasuredWidth(), (height + sizeLine) / 2, paint);
        canvas.drawLine(getMeasuredWidth()/2, 0, getMeasuredWidth()/2, height, paint);
        // Relies on onMeasure having filled the board's slots since the last detach.
        teethBoard.draw(canvas);
    }

    public void setSelectedTeeth(String params){
        // Only stored; the selection appears after the next onMeasure rebuilds the board.
        teethBoard.setParams(params);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        teethBoard.closeTeethView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Fixed width-to-height ratio of 7.31, e.g. a width of 1080 px gives (int) 147.74 = 147.
        height = (int) (getMeasuredWidth() / 7.31);
        int width = getMeasuredWidth();
        // height is 0 only when the width is under 8 px; then the default size is used as the
        // width and the height becomes 1.736 times it.
        if (height != 0) {
            setMeasuredDimension(width, height);
            teethBoard.initializeTeethBoard(height, width, getContext());
        } else {
            height = (int) ((getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec)) * 1.736);
            width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            setMeasuredDimension(width, height);
            teethBoard.initializeTeethBoard(height, width, getContext());
        }

    }

}
