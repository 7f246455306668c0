package com.quatetia.adtd.adtlab.appCore.customViews.customImageView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The colour mark of a prosthesis type in list rows; the adapters tint it with setColorFilter.
 */
public class VolkovImageView extends ImageView {

    public VolkovImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VolkovImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
