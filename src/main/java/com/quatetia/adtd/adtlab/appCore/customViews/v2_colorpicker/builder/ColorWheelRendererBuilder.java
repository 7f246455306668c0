/*
 * Picks a wheel renderer from the wheel type: FLOWER gives a flower renderer, CIRCLE gives a
 * simple one, and any other value throws an IllegalArgumentException.
 */
package com.quatetia.adtd.adtlab.appCore.customViews.v2_colorpicker.builder;

import com.quatetia.adtd.adtlab.appCore.customViews.v2_colorpicker.ColorPickerView;
import com.quatetia.adtd.adtlab.appCore.customViews.v2_colorpicker.renderer.AbsColorWheelRenderer;
import com.quatetia.adtd.adtlab.appCore.customViews.v2_colorpicker.renderer.ColorWheelRenderer;
import com.quatetia.adtd.adtlab.appCore.customViews.v2_colorpicker.renderer.FlowerColorWheelRenderer;
import com.quatetia.adtd.adtlab.appCore.customViews.v2_colorpicker.renderer.SimpleColorWheelRenderer;

public class ColorWheelRendererBuilder {
    /**
     * Each call builds a new renderer, so callers never share one; a null wheel_type throws
     * NullPointerException when the switch runs.
     */
    public static ColorWheelRenderer getRenderer(ColorPickerView.WHEEL_TYPE wheel_type) {
        AbsColorWheelRenderer renderer;

        switch (wheel_type) {
            case FLOWER:
                renderer = new FlowerColorWheelRenderer();
                break;
            case CIRCLE:
                renderer = new SimpleColorWheelRenderer();
                break;
            default:
                throw new IllegalArgumentException("wrong WHEEL_TYPE");
        }

        return renderer;
    }
}
