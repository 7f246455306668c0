/*
 * Holds one drawable with a drawing rectangle and five separate rectangles that together form the
 * touch area. The setters only store corners, containsPoint tests a point against the five touch
 * rectangles, and draw paints the drawable in the drawing rectangle. A pressed flag changes the
 * drawable's state for a single draw call and is then cleared.
 */
package com.quatetia.adtd.adtlab.appCore.customViews.teethFormView.data;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.log.Log;

public class DataTeethViewButtons{
    Drawable drawable;

    /**
     * Rectangle used only for drawing; containsPoint ignores it, so the touch area can differ from
     * the drawn area.
     */
    float startCoordinateX;
    float startCoordinateY;
    float endCoordinateX;
    float endCoordinateY;

    /**
     * Touch rectangles one to five, filled by setFirstPart through setFivePart. A part never set
     * keeps all four values at 0, so it matches no point, because 0 <= x and 0 > x cannot both
     * hold.
     */
    float pendCoordinateX;
    float pendCoordinateY;
    float ppendCoordinateX;
    float ppendCoordinateY;
    float pstartCoordinateX;
    float pstartCoordinateY;
    float ppstartCoordinateX;
    float ppstartCoordinateY;
    float pppendCoordinateX;
    float pppendCoordinateY;
    float pppstartCoordinateX;
    float pppstartCoordinateY;
    float ppppendCoordinateX;
    float ppppendCoordinateY;
    float ppppstartCoordinateX;
    float ppppstartCoordinateY;
    float pppppendCoordinateX;
    float pppppendCoordinateY;
    float pppppstartCoordinateX;
    float pppppstartCoordinateY;

    /**
     * No code in this class sets it; draw clears it, so the pressed look lasts for one draw unless
     * it is set again before each redraw.
     */
    boolean isPressed = false;
    public DataTeethViewButtons(Context context) {
        drawable = ContextCompat.getDrawable(context, R.drawable.teeth_view_btn_next);
    }
    public void setBounds(float startCoordinateX, float startCoordinateY, float endCoordinateX, float endCoordinateY) {
        this.startCoordinateX = startCoordinateX;
        this.startCoordinateY = startCoordinateY;
        this.endCoordinateX = endCoordinateX;
        this.endCoordinateY = endCoordinateY;
    }
    public void setFirstPart(float startCoordinateX, float startCoordinateY, float endCoordinateX, float endCoordinateY) {
        this.pendCoordinateX = endCoordinateX;
        this.pendCoordinateY = endCoordinateY;
        this.pstartCoordinateX = startCoordinateX;
        this.pstartCoordinateY = startCoordinateY;
    }
    public void setSecondPart(float startCoordinateX, float startCoordinateY, float endCoordinateX, float endCoordinateY) {
        this.ppendCoordinateX = endCoordinateX;
        this.ppendCoordinateY = endCoordinateY;
        this.ppstartCoordinateX = startCoordinateX;
        this.ppstartCoordinateY = startCoordinateY;
    }
    public void setThirdPart(float startCoordinateX, float startCoordinateY, float endCoordinateX, float endCoordinateY) {
        this.pppendCoordinateX = endCoordinateX;
        this.pppendCoordinateY = endCoordinateY;
        this.pppstartCoordinateX = startCoordinateX;
        this.pppstartCoordinateY = startCoordinateY;
    }
    public void setFourPart(float startCoordinateX, float startCoordinateY, float endCoordinateX, float endCoordinateY) {
        this.ppppendCoordinateX = endCoordinateX;
        this.ppppendCoordinateY = endCoordinateY;
        this.ppppstartCoordinateX = startCoordinateX;
        this.ppppstartCoordinateY = startCoordinateY;
    }
    public void setFivePart(float startCoordinateX, float startCoordinateY, float endCoordinateX, float endCoordinateY) {
        this.pppppendCoordinateX = endCoordinateX;
        this.pppppendCoordinateY = endCoordinateY;
        this.pppppstartCoordinateX = startCoordinateX;
        this.pppppstartCoordinateY = startCoordinateY;
    }
    /**
     * Each part is half-open: the start corner is inside and the end corner is outside. For a part
     * from (10, 20) to (50, 60), the point (10, 20) matches, while (50, 30) and (30, 60) do not.
     * The parts are tested in order and the first match returns true, so overlapping parts give
     * the same result.
     */
    public boolean containsPoint(float x, float y) {
        if (pstartCoordinateX <= x && pendCoordinateX > x
                && pstartCoordinateY <= y && pendCoordinateY > y) {
            return true;
        }
        if (ppstartCoordinateX <= x && ppendCoordinateX > x
                && ppstartCoordinateY <= y && ppendCoordinateY > y) {
            return true;
        }
        if (pppstartCoordinateX <= x && pppendCoordinateX > x
                && pppstartCoordinateY <= y && pppendCoordinateY > y) {
            return true;
        }
        if (ppppstartCoordinateX <= x && ppppendCoordinateX > x
                && ppppstartCoordinateY <= y && ppppendCoordinateY > y) {
            return true;
        }
        if (pppppstartCoordinateX <= x && pppppendCoordinateX > x
                && pppppstartCoordinateY <= y && pppppendCoordinateY > y) {
            Log.d("", "5");
            return true;
        }
        return false;
    }
    public void draw(Canvas canvas) {
        int[] border;
        if (isPressed){
            border = new int[] { android.R.attr.state_pressed };
        }
        else{
            // A negated state attribute in an Android state set means the state is absent, so the
            // drawable shows its not-pressed look.
            border = new int[] { -android.R.attr.state_pressed };
        }
        drawable.setState(border);
        // The int casts cut off the fraction, so 10.9 becomes 10 and the drawn edges can be up to
        // one pixel short of the float bounds.
        drawable.setBounds((int)startCoordinateX,
                (int)startCoordinateY,
                (int)endCoordinateX,
                (int)endCoordinateY);
        drawable.draw(canvas);
        isPressed = false;
    }
}
