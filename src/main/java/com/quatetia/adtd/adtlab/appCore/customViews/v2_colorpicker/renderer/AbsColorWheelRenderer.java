/*
 * Draws the wheel as rings of circles and records each circle's centre and colour in circles,
 * which getNearestColor searches. Every draw clears and rebuilds that list, so hits follow the
 * last drawn layout. Ring r lies r × ringStep from the centre, where ringStep = radius / rings and
 * rings is density raised to at least 2. The hue of each circle follows its angle, and the
 * saturation of ring r is r / (rings − 1), at full value. Subclasses only choose the circle radius
 * of each ring.
 */
package com.quatetia.adtd.adtlab.appCore.customViews.v2_colorpicker.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the circles out in rings: the hue follows the angle, the saturation grows from the centre
 * to the edge. Subclasses give the size of the circles of a ring.
 */
public abstract class AbsColorWheelRenderer implements ColorWheelRenderer {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ColorCircle> circles = new ArrayList<>();

    protected abstract float getCircleRadius(int ring, int rings, float ringStep);

    @Override
    public void draw(Canvas canvas, float centerX, float centerY, float radius, int density) {
        circles.clear();
        int rings = Math.max(density, 2);
        float ringStep = radius / rings;
        float[] hsv = {0f, 0f, 1f};

        for (int ring = 0; ring < rings; ring++) {
            float distance = ring * ringStep;
            float circleRadius = getCircleRadius(ring, rings, ringStep);
            // Ring 0 is one white circle at the centre. With radius 200 and density 10, ringStep
            // is 20 and ring 3 lies at 60; flower circles there have radius 8.33, so it gets
            // (int)(π × 60 / 8.33) = 22 circles spaced about one diameter apart.
            int total = ring == 0 ? 1 : Math.max(1, (int) (Math.PI * distance / circleRadius));
            hsv[1] = (float) ring / (rings - 1);
            for (int i = 0; i < total; i++) {
                double angle = 2 * Math.PI * i / total;
                float x = centerX + (float) (distance * Math.cos(angle));
                float y = centerY + (float) (distance * Math.sin(angle));
                // The angle in degrees, from 0 up to but not including 360, is the hue.
                hsv[0] = (float) Math.toDegrees(angle);
                int color = Color.HSVToColor(hsv);
                paint.setColor(color);
                canvas.drawCircle(x, y, circleRadius, paint);
                circles.add(new ColorCircle(x, y, color));
            }
        }
    }

    @Override
    public Integer getNearestColor(float x, float y) {
        ColorCircle nearest = null;
        float nearestDistance = Float.MAX_VALUE;
        for (ColorCircle circle : circles) {
            float dx = circle.x - x;
            float dy = circle.y - y;
            // Squared distance is compared directly, since taking the root would not change which
            // circle is nearest.
            float distance = dx * dx + dy * dy;
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = circle;
            }
        }
        // null only when no draw has filled the list yet.
        return nearest != null ? nearest.color : null;
    }

    private static class ColorCircle {
        final float x;
        final float y;
        final int color;

        ColorCircle(float x, float y, int color) {
            this.x = x;
            this.y = y;
            this.color = color;
        }
    }
}
