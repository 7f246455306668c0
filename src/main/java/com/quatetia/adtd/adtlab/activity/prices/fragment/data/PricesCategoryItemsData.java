/*
 * Builds a fixed, process-wide list of three price categories once, when the class is first used.
 * Each category pairs an id from 1 to 3 with a label read from string resources, and the category
 * adapter reads this list directly for both row text and click ids.
 */
package com.quatetia.adtd.adtlab.activity.prices.fragment.data;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;

import java.util.ArrayList;
import java.util.List;

class PricesCategoryItemsData {
    static List<PricesCategoryItem> ITEMS = new ArrayList<>();

    static {
        addItem(new PricesCategoryItem(1, ADTD_Application.getResString(R.string.price_for_doctor_elementProsthesisAdminText)));
        addItem(new PricesCategoryItem(2, ADTD_Application.getResString(R.string.price_for_doctor_riseElementAdminText)));
        addItem(new PricesCategoryItem(3, ADTD_Application.getResString(R.string.price_for_doctor_typeProsthesisAdminText)));
    }

    private static void addItem(PricesCategoryItem item) {
        ITEMS.add(item);
    }



    static class PricesCategoryItem {
        public int id;
        public String content;


        PricesCategoryItem(int id, String content) {
            this.id = id;
            this.content = content;
        }

        /**
         * Returns only the label, so anything that renders an item through toString shows the
         * resource text and not the id.
         */
        @Override
        public String toString() {
            return content;
        }
    }
}
