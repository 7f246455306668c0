/*
 * Holds two fixed, ordered menu definitions: ITEMS with six entries and ITEMS_ADMIN with eight,
 * each entry holding an id, a label and an icon. Both lists are filled once in the static
 * initializer when the class is first loaded. Labels are resolved through
 * ADTD_Application.getResString at that moment, so they keep that language until the process
 * restarts. Ids are per list, so the same id names different entries: id 4 is account money in
 * ITEMS but technicians in ITEMS_ADMIN.
 */
package com.quatetia.adtd.adtlab.activity.main_menu.fragment.data;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;

import java.util.ArrayList;
import java.util.List;

class MainMenuItemsData {

    /**
     * One menu row. `icon` is a drawable resource id, and `id` is the value reported on click
     * instead of the row position.
     */
    public static class MainMenuItem {

        public int id;
        public String content;
        public int icon;

        MainMenuItem(int id, String content, int icon) {
            this.id = id;
            this.content = content;
            this.icon = icon;
        }

        @Override
        public String toString() {
            // Returns the label, so printing or logging an item shows its text.
            return content;
        }
    }

    /**
     * List order is the order in which the rows are shown; each id equals its position plus one.
     */
    public static List<MainMenuItem> ITEMS = new ArrayList<>();
    public static List<MainMenuItem> ITEMS_ADMIN = new ArrayList<>();

    static {
        // The label is looked up now, during class initialization, rather than each time the row
        // is shown.
        addItem(new MainMenuItem(1, ADTD_Application.getResString(R.string.mainMenu_Works), R.drawable.ic_assignment_black_24dp));
        addItem(new MainMenuItem(2, ADTD_Application.getResString(R.string.mainMenu_Calendar), R.drawable.iconmonstr_calendar_5_24));
        addItem(new MainMenuItem(3, ADTD_Application.getResString(R.string.mainMenu_Doctors), R.drawable.doctor_24_24));
        addItem(new MainMenuItem(4, ADTD_Application.getResString(R.string.mainMenu_AccountMoney), R.drawable.ic_monetization_on_black_24dp));
        addItem(new MainMenuItem(5, ADTD_Application.getResString(R.string.mainMenu_Settings), R.drawable.ic_settings_applications_black_24dp));
        addItem(new MainMenuItem(6, ADTD_Application.getResString(R.string.mainMenu_Urls), R.drawable.ic_link_black_24dp));

        // The admin list uses a different calendar icon and inserts technicians and work
        // statistics. This shifts the ids of settings and links to 7 and 8.
        addAdminsItem(new MainMenuItem(1, ADTD_Application.getResString(R.string.mainMenu_Works), R.drawable.ic_assignment_black_24dp));
        addAdminsItem(new MainMenuItem(2, ADTD_Application.getResString(R.string.mainMenu_Calendar), R.drawable.ic_calendar));
        addAdminsItem(new MainMenuItem(3, ADTD_Application.getResString(R.string.mainMenu_Doctors), R.drawable.doctor_24_24));
        addAdminsItem(new MainMenuItem(4, ADTD_Application.getResString(R.string.mainMenu_Technicians), R.drawable.ic_technicians));
        addAdminsItem(new MainMenuItem(5, ADTD_Application.getResString(R.string.mainMenu_AccountMoney), R.drawable.ic_monetization_on_black_24dp));
        addAdminsItem(new MainMenuItem(6, ADTD_Application.getResString(R.string.mainMenu_WorkStatistic), R.drawable.ic_equalizer_black_24dp));
        addAdminsItem(new MainMenuItem(7, ADTD_Application.getResString(R.string.mainMenu_Settings), R.drawable.ic_settings_applications_black_24dp));
        addAdminsItem(new MainMenuItem(8, ADTD_Application.getResString(R.string.mainMenu_Urls), R.drawable.ic_link_black_24dp));
    }

    /**
     * The only writers to the lists, called only from the static block.
     */
    private static void addItem(MainMenuItem item) {
        ITEMS.add(item);
    }

    private static void addAdminsItem(MainMenuItem item) {
        ITEMS_ADMIN.add(item);
    }

}
