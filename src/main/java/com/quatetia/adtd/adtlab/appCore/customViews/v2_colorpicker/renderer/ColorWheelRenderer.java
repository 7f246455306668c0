package com.quatetia.adtd.adtlab.appCore.customViews.v2_colorpicker.renderer;

import android.graphics.Canvas;

/**
 * Draws a wheel of colour circles and finds the colour of the circle nearest to a point.
 */
public interface ColorWheelRenderer {
    /**
     * density is the number of rings from the centre (white) to the edge (full saturation).
     */
    void draw(Canvas canvas, float centerX, float centerY, float radius, int density);

    /**
     * The colour of the circle of the last draw nearest to (x, y), or null before the first draw.
     */
    Integer getNearestColor(float x, float y);
}
