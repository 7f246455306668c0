package com.quatetia.adtd.adtlab.appCore.customViews.v2_colorpicker.renderer;

/**
 * Circles of one size on every ring.
 */
public class SimpleColorWheelRenderer extends AbsColorWheelRenderer {

    @Override
    protected float getCircleRadius(int ring, int rings, float ringStep) {
        return ringStep * 0.45f;
    }
}
