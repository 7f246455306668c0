/*
 * An empty LinearLayout subclass with only the code constructor, so XML inflation, which needs the
 * AttributeSet form, cannot create it.
 */
package com.quatetia.adtd.adtlab.appCore.customViews.calendarView;

import android.content.Context;
import android.widget.LinearLayout;

public class ADTDCalendarViewB extends LinearLayout {
    public ADTDCalendarViewB(Context context) {
        super(context);
    }
}
