package com.quatetia.adtd.adtlab.appCore.customViews.teethFormView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quatetia.adtd.adtlab.appCore.customViews.teethFormView.data.DataTeethViewTeethBoard;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

/**
 * Class to view teeth form.
 */
public class TeethView extends View implements DataTeethViewTeethBoard.OnTeethViewBoardButtonListener {
    private static final String TAG_DEBUG = ".AppCore.customViews.TeethFormView.TeethView";
    /**
     * An instance of the teethBoard class to keep info about teethBoard.
     */
    private static DataTeethViewTeethBoard teethBoard = new DataTeethViewTeethBoard();
    /**
     * Dummy listener, used when no listener is set, so that a button event
     * never calls a null listener.
     */
    private static OnTeethViewButtonClickedListener systemDummyListener = params -> {
    };
    /**
     * An instance of OnTeethViewButtonClickedListener.
     */
    private OnTeethViewButtonClickedListener listener = systemDummyListener;
    /**
     * The view that last initialized the shared board.
     */
    private static TeethView boardOwner;
    /**
     * Current view mode: MODE_EDIT or MODE_VIEW.
     */
    private int current_mode = 1;
    /**
     * Two mode constants are used in this class.
     * MODE_EDIT: mode, in which user can select or unselect teeth.
     * MODE_VIEW: mode, in which user can't select or unselect teeth, but can see selected before teeths.
     */
    public static final int MODE_EDIT  = 1;
    public static final int MODE_VIEW = 2;

    /**
     * The only constructor takes an AttributeSet, so this view is built from a layout; the board
     * is static and shared by every TeethView.
     */
    public TeethView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        teethBoard.draw(canvas);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that come before the shared board is initialized go to the default View
        // handling.
        if (teethBoard.isInitialized()) {
            // Any mode value other than MODE_EDIT or MODE_VIEW also falls through to the default
            // handling.
            if (current_mode == MODE_EDIT) {
                // the board uses its own touch codes: 0 = down, 1 = move, 2 = up
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        if (teethBoard.touch(event.getX(), event.getY(), 0)) {
                            invalidate();
                        }
                        // Returning true for the down event is what lets this view receive the
                        // following move and up events.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (teethBoard.touch(event.getX(), event.getY(), 1)) {
                            invalidate();
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Redraws on every release, whatever the board returns, unlike down and
                        // move.
                        teethBoard.touch(event.getX(), event.getY(), 2);
                        invalidate();
                        return true;
                    // A cancelled gesture is consumed without code 2, so the board sees no release
                    // for that press.
                    case MotionEvent.ACTION_CANCEL:
                        return true;
                }
            } else if (current_mode == MODE_VIEW) {
                return super.onTouchEvent(event);
            }
        }
        return super.onTouchEvent(event);
    }
    @Override
    public void onButtonClicked(String clickedButton) {
        Log.d(TAG_DEBUG, "ButtonPressed");
        // Never null, because both the setter and detach fall back to the dummy listener.
        listener.onClick(clickedButton);
    }
    public void setSelectedTeeth(String selectedTeeth) {
        teethBoard.setParams(selectedTeeth);
    }
    public void setTypeProsthesis(TypeProsthesis typeProsthesis) {
        teethBoard.setTypeProsthesis(typeProsthesis);
    }
    /**
     * Takes any int and does not redraw.
     */
    public void setViewMode(int viewMode) {
        current_mode = viewMode;
    }
    public void setOnTeethViewButtonClickedListener(OnTeethViewButtonClickedListener listener) {
        if (listener == null) {
            this.listener = systemDummyListener;
        } else {
            this.listener = listener;
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Resets the listener, so later board events cannot reach a listener from a detached
        // screen. The shared board is closed only if this view last initialized it.
        listener = systemDummyListener;
        if (boardOwner == this) {
            boardOwner = null;
            teethBoard.closeTeethView();
        }
    }
    public interface OnTeethViewButtonClickedListener {
        void onClick(String clickedButton);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        // Width follows height, and the width from super is dropped. For example, a height of 865
        // gives a width of 500, with the fraction truncated.
        int width = (int)(getMeasuredHeight()/1.73);
        setMeasuredDimension(width, height);
        // Runs on every measure pass, after the final height is set, and gives the shared board
        // this view's height and this view.
        teethBoard.initializeTeethBoard(height, getContext(), this);
        boardOwner = this;
    }
}
