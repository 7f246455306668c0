package com.quatetia.adtd.adtlab.activity.details.data;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Rows of a dialog list (actions with icons, payment details) bound from maps by key.
 */
public class ListActionAdapter extends SimpleAdapter {

    public ListActionAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                             String[] from, int[] to) {
        super(context, data, resource, from, to);
    }
}
