/*
 * Holds the fixed list of sync menu entries the adapter shows, built once when the class loads.
 * Each entry pairs a numeric id, a title fetched through ADTD_Application.getResString and a
 * drawable; the ids 1, 2 and 3 follow list order and are what click handlers receive.
 */
package com.quatetia.adtd.adtlab.activity.synchronization.model;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;

import java.util.ArrayList;
import java.util.List;

public class SyncSettingsItemsData {

    /**
     * Public and mutable; SyncSettingsRVAdapter reads its size and items directly from this list.
     */
    public static List<SettingsItem> ITEMS = new ArrayList<>();

    static {
        addItem(new SettingsItem(1, ADTD_Application.getResString(R.string.settings_sms_synchronization_title),R.drawable.sim));
        addItem(new SettingsItem(2, ADTD_Application.getResString(R.string.settings_nearby_synchronization_item),R.drawable.nearby));
        addItem(new SettingsItem(3, ADTD_Application.getResString(R.string.send_db),R.drawable.send_db));
    }

    private static void addItem(SettingsItem item) {
        ITEMS.add(item);
    }

    public static class SettingsItem {
        public int id;
        public String content;
        public int icon;

        public SettingsItem(int id, String content, int icon) {
            this.id = id;
            this.content = content;
            this.icon = icon;
        }

        @Override
        public String toString() {
            return content;
        }

    }
}
