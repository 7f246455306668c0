/*
 * Turns parallel arrays of titles and icon resources into maps and binds them with
 * ListActionAdapter. It shows them in an AlertDialog whose taps and cancel button go to the given
 * listener.
 */
package com.quatetia.adtd.adtlab.activity.dialogs;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.data.ListActionAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The list of actions for the checked orders: one row per title with its icon, and a cancel
 * button. A row reports its index and its map, whose "text" is the title.
 */
public class ChooseOrdersActionDialog {

    public static void showActionsList(Activity activity, String[] titles, int[] images,
                                       final ChooseOrdersActionListener listener) {
        // images must hold at least titles.length entries, or the loop throws
        // ArrayIndexOutOfBoundsException. Extra entries are ignored.
        final List<Map<String, Object>> data = new ArrayList<>(titles.length);
        for (int i = 0; i < titles.length; i++) {
            Map<String, Object> m = new HashMap<>();
            m.put("text", titles[i]);
            m.put("image", images[i]);
            data.add(m);
        }
        // from and to pair by index: the "text" value fills the text view and the "image" resource
        // id fills the image view.
        String[] from = {"text", "image"};
        int[] to = {R.id.choose_orders_action_item_text, R.id.choose_orders_action_item_image};
        ListActionAdapter adapter = new ListActionAdapter(activity, data, R.layout.choose_orders_action_item, from, to);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.selectAction);
        builder.setNegativeButton(R.string.cancel, (dialog, id) -> listener.onNegativeButtonClicked());
        // which is the tapped row's index, and it matches the index in data, so data.get(which) is
        // the map built for that title.
        builder.setAdapter(adapter, (dialog, which) -> listener.onItemClicked(which, data.get(which)));
        builder.show();
    }

    public interface ChooseOrdersActionListener {
        void onNegativeButtonClicked();

        void onItemClicked(int which, Map<String, Object> item);
    }
}
