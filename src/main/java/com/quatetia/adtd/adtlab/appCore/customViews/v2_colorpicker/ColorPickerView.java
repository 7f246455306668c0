/*
 * Draws a colour wheel through a ColorWheelRenderer and turns touches into a selected ARGB colour.
 * onDraw fits the wheel into the padded area and has the renderer draw it, which also rebuilds the
 * circle positions the renderer searches in onTouchEvent. Touches therefore resolve to a colour
 * only after a draw. Down and move events update selectedColor and the marker. Listeners are
 * called on finger up and by setSelectedColor. setInitialColor changes the colour without a redraw
 * or notification.
 */
package com.quatetia.adtd.adtlab.appCore.customViews.v2_colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.quatetia.adtd.adtlab.appCore.customViews.v2_colorpicker.builder.ColorWheelRendererBuilder;
import com.quatetia.adtd.adtlab.appCore.customViews.v2_colorpicker.renderer.ColorWheelRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * A colour wheel: touching it picks the colour of the nearest circle, marked at the touch point.
 * The listeners hear of the colour when the finger is lifted, or when it is set from outside.
 * The alpha of the selected colour is kept when a colour is picked on the wheel.
 */
public class ColorPickerView extends View {

    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    private ColorWheelRenderer renderer = ColorWheelRendererBuilder.getRenderer(WHEEL_TYPE.FLOWER);
    /**
     * Number of rings handed to the renderer; below 2, the renderer and the marker size both use
     * 2.
     */
    private int density = 10;
    private int selectedColor = Color.WHITE;

    /**
     * Stays false until a touch hits a circle, so no marker is drawn for the initial colour.
     */
    private boolean hasMarker = false;
    private float markerX;
    private float markerY;
    private final Paint markerFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final List<OnColorSelectedListener> listeners = new ArrayList<>();

    public ColorPickerView(Context context) {
        super(context);
        markerStrokePaint.setStyle(Paint.Style.STROKE);
        markerStrokePaint.setStrokeWidth(3f);
        markerStrokePaint.setColor(Color.DKGRAY);
    }

    public void setRenderer(ColorWheelRenderer renderer) {
        this.renderer = renderer;
        invalidate();
    }

    public void setDensity(int density) {
        this.density = density;
        invalidate();
    }

    public void setInitialColor(int color) {
        selectedColor = color;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
        notifyListeners();
    }

    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // For a padded area of 600×400 px the radius is 200 and the centre sits 300 px right of
        // the left padding and 200 px below the top padding.
        float radius = Math.min(width, height) / 2f;
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;
        renderer.draw(canvas, centerX, centerY, radius, density);

        if (hasMarker) {
            // Radius 200 with density 10 gives a marker of 200 / 10 × 0.6 = 12 px; density 1 is
            // treated as 2, giving 60 px.
            float markerRadius = radius / Math.max(density, 2) * 0.6f;
            markerFillPaint.setColor(selectedColor);
            canvas.drawCircle(markerX, markerY, markerRadius, markerFillPaint);
            canvas.drawCircle(markerX, markerY, markerRadius, markerStrokePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                Integer color = renderer.getNearestColor(event.getX(), event.getY());
                if (color != null) {
                    // Keeps the old alpha and takes the RGB of the circle: selected 0x80FFFFFF and
                    // circle 0xFFFF0000 give 0x80FF0000.
                    selectedColor = (selectedColor & 0xff000000) | (color & 0x00ffffff);
                    hasMarker = true;
                    markerX = event.getX();
                    markerY = event.getY();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Listeners hear of a lift only once some touch has hit a circle.
                if (hasMarker) {
                    notifyListeners();
                }
                performClick();
                return true;
        }
        // Other actions, such as cancel, fall through to the default View handling.
        return super.onTouchEvent(event);
    }

    private void notifyListeners() {
        for (OnColorSelectedListener listener : listeners) {
            listener.onColorSelected(selectedColor);
        }
    }
}
