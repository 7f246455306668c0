/*
 * Callback receiving the ARGB colour a ColorPickerView has just selected.
 */
package com.quatetia.adtd.adtlab.appCore.customViews.v2_colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
