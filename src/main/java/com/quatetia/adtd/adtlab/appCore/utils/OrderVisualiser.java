/*
 * Turns a stored order detail into display text for an order list. makeOrderItem calls
 * countTypeProsthesis to parse the detail's teeth JSON into per-type counts, names and colours,
 * renders them as coloured HTML, and picks the first or second date to show.
 * countElementsProsthesis and countRiseElements render two other JSON lists as plus-separated
 * text. Type, element and rise-element names come from singleton data sources looked up by id.
 * sortCombinedOrders gives each detail a sort date so that grouped orders share one, and
 * TempCalculationTeeth turns a type's tooth count and jaw flags into the count that is shown.
 */
package com.quatetia.adtd.adtlab.appCore.utils;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderVisualiser {

    /**
     * Builds the list row for one detail: per-type counts as HTML, plus the date label and the
     * formatted date. The keys come from a HashMap, so the order in which types appear in the HTML
     * is not fixed.
     */
    public static OrderItem makeOrderItem(Detail tempDetail){
        HashMap<String, Integer> tempTypesProsthesis = new HashMap<>();
        HashMap<String, String> typeProsthesisList = new HashMap<>();
        HashMap<String, Integer> typeProsthesisColorList = new HashMap<>();

        countTypeProsthesis(tempDetail, tempTypesProsthesis, typeProsthesisList, typeProsthesisColorList);

        String teethTESTText = "<html><body><b>";

        for (String key : tempTypesProsthesis.keySet()) {
            // The colour int is masked to its low 24 bits before formatting, so an ARGB value such
            // as 0xFF336699 becomes "#336699" and the alpha is dropped.
            teethTESTText += "<font color=\"" + String.format("#%06X", (0xFFFFFF & typeProsthesisColorList.get(key))) + "\">" + typeProsthesisList.get(key) + "</font> - " + String.format(ADTD_Application.getResString(R.string.countFormat), tempTypesProsthesis.get(key)) +", <br>";
        }

        // Strips the 6-character separator after the last type. With no teeth the string is just
        // the opening tags.
        if(teethTESTText.endsWith(", <br>")) {
            teethTESTText = teethTESTText.substring(0, teethTESTText.length() - 6);
        }

        teethTESTText += "</b></body></html>";

        // A firstDate that is not a decimal number throws NumberFormatException out of this
        // method. secondDate is parsed only when the else branch is taken.
        long firstDateLong = Long.parseLong(tempDetail.firstDate);

        String typeDateText;
        Date firstDate;
        boolean isFirst;

        // The first date stays relevant for ten hours after it has passed
        if(tempDetail.isFirstDate == 1 && 36000000L + firstDateLong > System.currentTimeMillis()){
            firstDate = new Date(firstDateLong);
            typeDateText = ADTD_Application.getResString(R.string.details_firstDateTextSmall);
            // Always true here, since this branch is only entered when isFirstDate is 1.
            isFirst = tempDetail.isFirstDate == 1;
        }else {
            firstDate = new Date(Long.parseLong(tempDetail.secondDate));
            typeDateText = ADTD_Application.getResString(R.string.details_secondDateTextSmall);
            isFirst = tempDetail.isSecondDate == 1;
        }

        // MMM writes the month as a name in the device's default locale, not as a number.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MMM.yy HH:mm");
        String dateText = dateFormat.format(firstDate);

        return new OrderItem(typeDateText, dateText, teethTESTText, isFirst, tempDetail);
    }

    /**
     * Fills the caller's maps rather than returning a value: counts per type id, type name per id,
     * and, when typeProsthesisColorList is non-null, colour per id. Expects detail.teeth as an
     * object with a "teeth" array of {typeProsthesis, tooth} entries. The maps are not cleared
     * first, so passing non-empty maps adds to their contents. A JSONException stops at that
     * entry, but whatever was already put into the maps stays.
     */
    public static void countTypeProsthesis(Detail detail, HashMap<String, Integer> tempTypesProsthesisCounts, HashMap<String, String> typeProsthesisList, HashMap<String, Integer> typeProsthesisColorList){
        // Jaw flags per type id. A value of 1 means at least one tooth of that type fell in that
        // jaw. They live only for this call.
        HashMap<String, Integer> tempTeethNumbersUpper = new HashMap<>();
        HashMap<String, Integer> tempTeethNumbersDown = new HashMap<>();

        try {
            JSONObject dataJsonObj = new JSONObject(detail.teeth);
            JSONArray teeth = dataJsonObj.getJSONArray("teeth");

            for(int i = 0; i < teeth.length(); i++){
                JSONObject tooth = teeth.getJSONObject(i);

                String typeProsthesisIdTemp = tooth.getString("typeProsthesis");
                String teethNumberTemp = tooth.getString("tooth");

                int typeProsthesisTeethCount = 0;

                // Every tooth flags its jaw: numbers 11–28 count as upper and 31–48 as lower.
                if(tempTypesProsthesisCounts.containsKey(typeProsthesisIdTemp))
                    typeProsthesisTeethCount = tempTypesProsthesisCounts.get(typeProsthesisIdTemp);

                // A tooth value that is not an integer throws NumberFormatException, which the
                // JSONException catch does not handle. Numbers outside both ranges below set no
                // jaw flag.
                int teethNumberInt = Integer.parseInt(teethNumberTemp);

                if(teethNumberInt >= 11 && teethNumberInt <= 28){
                    tempTeethNumbersUpper.put(typeProsthesisIdTemp, 1);
                }

                if(teethNumberInt >= 31 && teethNumberInt <= 48){
                    tempTeethNumbersDown.put(typeProsthesisIdTemp, 1);
                }

                // Increments the value left by the previous recompute, not a raw tooth count,
                // which is why removable types stay at their jaw count.
                typeProsthesisTeethCount++;
                tempTypesProsthesisCounts.put(typeProsthesisIdTemp, typeProsthesisTeethCount);

                // Every known type is recomputed after each tooth, each time with a data-source
                // lookup. Example for a removable type with teeth 11, 12, 13: after tooth 1 the
                // count is 1 with the upper flag, giving 1. After tooth 2 it is 2 with the upper flag,
                // giving 1. After tooth 3 it is again 1. A non-removable type with the same teeth
                // ends at 3.
                for (String key : tempTypesProsthesisCounts.keySet()) {
                    OrderVisualiser.TempCalculationTeeth tempCalculation = new OrderVisualiser.TempCalculationTeeth();
                    tempCalculation.idTypeProsthesis = key;
                    tempCalculation.count = tempTypesProsthesisCounts.get(key);

                    if(tempTeethNumbersUpper.containsKey(key)){
                        tempCalculation.upper_removable = tempTeethNumbersUpper.get(key);
                    }

                    if(tempTeethNumbersDown.containsKey(key)){
                        tempCalculation.down_removable = tempTeethNumbersDown.get(key);
                    }

                    int countT = tempCalculation.start();

                    // Replacing the value of a key already in the map is not a structural change,
                    // so this put inside the keySet loop does not raise
                    // ConcurrentModificationException.
                    tempTypesProsthesisCounts.put(key, countT);
                }

                // Name and colour are looked up once per type id, on the first tooth of that type.
                if(!typeProsthesisList.containsKey(typeProsthesisIdTemp)){
                    TypesProsthesisDataSource typesProsthesisDataSource = TypesProsthesisDataSource.getInstance();
                    TypeProsthesis tempTypeProsthesis = typesProsthesisDataSource.getTypeProsthesisById(typeProsthesisIdTemp);

                    typeProsthesisList.put(typeProsthesisIdTemp, tempTypeProsthesis.name);

                    // Only the colour map may be null; typeProsthesisList is written
                    // unconditionally.
                    if(typeProsthesisColorList != null)
                        typeProsthesisColorList.put(typeProsthesisIdTemp, tempTypeProsthesis.colorTypeProsthesis);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns "+" when elementsProsthesis is null or at most two characters long, such as "{}".
     * Otherwise each entry of the "elementsProsthesis" array adds its name, then the count through
     * countFormat, then ",\n+". For example, one element X with count 3 gives "+X - ", then the
     * formatted 3, then ",\n+". The text always ends in a lone "+", and a JSONException keeps the
     * entries built so far.
     */
    public static String countElementsProsthesis(Detail detail){
        String elementsProsthesisText = "+";
        if(detail.elementsProsthesis != null && detail.elementsProsthesis.length() > 2) {
            ElementsProsthesisDataSource elementsProsthesisDataSource = ElementsProsthesisDataSource.getInstance();

            try {
                JSONObject dataJsonObj = new JSONObject(detail.elementsProsthesis);
                JSONArray elementsProsthesisJSON = dataJsonObj.getJSONArray("elementsProsthesis");

                for (int i = 0; i < elementsProsthesisJSON.length(); i++) {
                    JSONObject elementProsthesisJSON = elementsProsthesisJSON.getJSONObject(i);

                    String elementProsthesisIdTemp = elementProsthesisJSON.getString("elementProsthesis");
                    String elementProsthesisCount = elementProsthesisJSON.getString("count");

                    int elementProsthesisCount1 = Integer.parseInt(elementProsthesisCount);
                    elementsProsthesisText += elementsProsthesisDataSource.getElementProsthesisById(elementProsthesisIdTemp).name + " - "+ String.format(ADTD_Application.getResString(R.string.countFormat), elementProsthesisCount1) +",\n+";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return elementsProsthesisText;
    }

    /**
     * Same scheme as countElementsProsthesis but without counts: each "riseElements" entry adds "
     * name \n+" after the initial "+". Short or null input returns just "+".
     */
    public static String countRiseElements(Detail detail){
        String riseElementsText = "+";

        if(detail.riseElements != null && detail.riseElements.length() > 2) {
            RiseElementsDataSource riseElementsDataSource = RiseElementsDataSource.getInstance();

            try {
                JSONObject dataJsonObj = new JSONObject(detail.riseElements);
                JSONArray riseElementsJSON = dataJsonObj.getJSONArray("riseElements");

                for (int i = 0; i < riseElementsJSON.length(); i++) {
                    JSONObject riseElementJSON = riseElementsJSON.getJSONObject(i);
                    String riseElementTempId = riseElementJSON.getString("riseElement");
                    riseElementsText += " " + riseElementsDataSource.getRiseElementById(riseElementTempId).name + " \n+";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return riseElementsText;
    }

    /**
     * Assigns each detail its sort date. When consecutive details share a combinedDetailId, they
     * all take the date of the first one in that run, so the group stays together. Only adjacent
     * group members are merged. A detail that is not combined keeps its own date.
     */
    public static List<Detail> sortCombinedOrders(List<Detail> ordersList){
        // The output keeps the input order; this method only assigns sort dates and does no
        // sorting.
        List<Detail> sortedOrders = new ArrayList<>();

        long lastDate = 0;
        int lastCombinedId = 0;

        for(Detail tempDetail: ordersList) {

            // Sets this on the input detail itself, before withSortDate is called on it.
            tempDetail.typeSorting = Detail.TYPE_SORTING_BY_DOCTOR;

            long firstDateLong = Long.parseLong(tempDetail.firstDate);

            // Same ten-hour rule as makeOrderItem, so each detail sorts by the date its row shows
            // before any grouping is applied.
            if (tempDetail.isFirstDate == 1 && 36000000L + firstDateLong > System.currentTimeMillis()) {
                // Non-combined details leave lastDate and lastCombinedId unchanged, so a group
                // that resumes after them still takes the earlier date. Example: combined id 5 at
                // 100, combined id 5 at 200, then an uncombined detail at 150 gives sort dates
                // 100, 100 and 150.
                if (tempDetail.isCombined == 1 && lastCombinedId != tempDetail.combinedDetailId) {
                    lastDate = firstDateLong;
                    lastCombinedId = tempDetail.combinedDetailId;
                } else if (tempDetail.isCombined == 1 && lastCombinedId == tempDetail.combinedDetailId) {
                    firstDateLong = lastDate;
                }

                sortedOrders.add(tempDetail.withSortDate(firstDateLong));
            } else {
                long secondDate = Long.parseLong(tempDetail.secondDate);

                if (tempDetail.isCombined == 1 && lastCombinedId != tempDetail.combinedDetailId) {
                    lastDate = secondDate;
                    lastCombinedId = tempDetail.combinedDetailId;
                } else if (tempDetail.isCombined == 1 && lastCombinedId == tempDetail.combinedDetailId) {
                    secondDate = lastDate;
                }

                sortedOrders.add(tempDetail.withSortDate(secondDate));
            }
        }

        return sortedOrders;
    }

    /**
     * Computes the shown count for one prosthesis type. The caller sets idTypeProsthesis, count
     * and the two jaw flags before calling start, which fetches the type from the data source on
     * every call.
     */
    public static class TempCalculationTeeth{
        public String idTypeProsthesis;

        private TypeProsthesis tempTypeProsthesis;

        public int count = 0;
        public int down_removable = 0;
        public int upper_removable = 0;

        public int start(){
            TypesProsthesisDataSource typesProsthesisDataSource = TypesProsthesisDataSource.getInstance();
            tempTypeProsthesis = typesProsthesisDataSource.getTypeProsthesisById(idTypeProsthesis);

            int resultPrice = 0;

            // Non-removable types count teeth. Removable types count jaws: a type flagged in both
            // jaws gives 2 and in one jaw gives 1. With neither flag it also gives 1, for example
            // when all its teeth lie outside 11–28 and 31–48.
            if(tempTypeProsthesis.removable == 0){
                resultPrice = count;
            }else{
                if (down_removable == 0 && upper_removable == 0){
                    resultPrice = 1;
                }else {
                    resultPrice = (down_removable == 1 ? 1 : 0) + (upper_removable == 1 ? 1 : 0);
                }
            }

            return resultPrice;
        }
    }
}
