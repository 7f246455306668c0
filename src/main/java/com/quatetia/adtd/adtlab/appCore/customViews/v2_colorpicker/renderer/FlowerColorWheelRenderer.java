package com.quatetia.adtd.adtlab.appCore.customViews.v2_colorpicker.renderer;

/**
 * Circles that grow from the centre outwards and overlap like petals.
 */
public class FlowerColorWheelRenderer extends AbsColorWheelRenderer {

    @Override
    protected float getCircleRadius(int ring, int rings, float ringStep) {
        return ringStep * (0.25f + 0.5f * ring / (rings - 1));
    }
}
