/*
 * Holds the two fixed settings lists as static data. ITEMS is the non-admin list and contains only
 * the security entry; ITEMS_ADMIN holds all ten entries in display order. Both lists are filled
 * once by the static initializer when the class is first used, with labels resolved through
 * ADTD_Application.getResString at that moment.
 */
package com.quatetia.adtd.adtlab.activity.settings.fragment.data;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;

import java.util.ArrayList;
import java.util.List;

public class SettingsItemsData {

    /**
     * An entry's id is what a click reports, and its content is the label shown; toString returns
     * the label.
     */
    public static class SettingsItem {
        public int id;
        public String content;

        public SettingsItem(int id, String content) {
            this.id = id;
            this.content = content;
        }

        @Override
        public String toString() {
            return content;
        }
    }

    /**
     * The adapter indexes these lists by position, so their order is the on-screen order.
     */
    public static List<SettingsItem> ITEMS = new ArrayList<SettingsItem>();

    public static List<SettingsItem> ITEMS_ADMIN = new ArrayList<SettingsItem>();

    private static void addItem(SettingsItem item) {
        ITEMS.add(item);
    }

    private static void addAdminItem(SettingsItem item) {
        ITEMS_ADMIN.add(item);
    }

    static {
        // Id 6 appears in both lists and means the security screen in either. Every admin id must
        // match a constant in SettingsParentActivity's click switch, or clicking that entry
        // throws.
        addItem(new SettingsItem(6, ADTD_Application.getResString(R.string.security)));

        addAdminItem(new SettingsItem(1, ADTD_Application.getResString(R.string.managing_cad_cams)));
        addAdminItem(new SettingsItem(2, ADTD_Application.getResString(R.string.managing_casts)));
        addAdminItem(new SettingsItem(3, ADTD_Application.getResString(R.string.managing_elements_prothesis)));
        addAdminItem(new SettingsItem(4, ADTD_Application.getResString(R.string.managing_rises)));
        addAdminItem(new SettingsItem(5, ADTD_Application.getResString(R.string.managing_types_prothesis)));
        addAdminItem(new SettingsItem(6, ADTD_Application.getResString(R.string.security)));
        addAdminItem(new SettingsItem(7, ADTD_Application.getResString(R.string.managing_db)));
        addAdminItem(new SettingsItem(8, ADTD_Application.getResString(R.string.synchronization)));
        addAdminItem(new SettingsItem(9, ADTD_Application.getResString(R.string.currency)));
        addAdminItem(new SettingsItem(10, ADTD_Application.getResString(R.string.theme)));
    }
}
