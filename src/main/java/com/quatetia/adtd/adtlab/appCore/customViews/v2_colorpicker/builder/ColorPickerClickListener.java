/*
 * Callback for the colour dialog's positive button, given the dialog and chosen colour.
 */
package com.quatetia.adtd.adtlab.appCore.customViews.v2_colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors);
}
