/*
 * Turns a Detail into the semicolon-separated text of a detail SMS. getTextSMS writes a Base64
 * header and then one field per detail attribute. Private helpers compress the JSON fields (teeth,
 * prosthesis elements, rise elements) and the two dates into short strings. Null strings become
 * "", so every field keeps its position.
 */
package com.quatetia.adtd.adtlab.appCore.utils;

import android.content.Context;

import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the text of a detail SMS (type 1 or 5), the inverse of ParserSMSToDetail:
 * Coder.encode("dtLab;type;id") then the 20 fields, of which field 17 (the id) is encoded too,
 * as IncomingSmsReceiver.decode expects.
 */
public class ParseDetailForSMSUtil {
    public static final String TAG = "parsing";

    private Context context;
    /**
     * When non-empty, this replaces the detail's id in the header, while the encoded id field near
     * the end still carries detail._id.
     */
    private String oldId;

    public ParseDetailForSMSUtil(Context context, String oldId) {
        this.context = context;
        this.oldId = oldId;
    }

    public String getTextSMS(Detail detail, int typeSMS) {
        String firstId = (oldId != null && !oldId.isEmpty()) ? oldId : detail._id;

        StringBuilder text = new StringBuilder();
        // Fields are joined by ';'. Only the header and the id are encoded, so a ';' inside any
        // plain field, such as the soname, would shift every field after it.
        text.append(Coder.encode("dtLab;" + typeSMS + ";" + firstId)).append(";");
        text.append(getTeeth(detail.teeth)).append(";");
        text.append(value(detail.colorTeeth)).append(";");
        text.append(getElementsProsthesis(detail.elementsProsthesis)).append(";");
        text.append(getRiseElements(detail.riseElements)).append(";");
        text.append(getDates(detail.firstDate, detail.secondDate)).append(";");
        text.append(detail.isFirstDate).append(";");
        text.append(detail.isSecondDate).append(";");
        text.append(value(detail.doctor)).append(";");
        text.append(getPatientGander(detail.patientGander)).append(";");
        text.append(detail.patientAge).append(";");
        text.append(value(detail.cast)).append(";");
        text.append(value(detail.cadCam)).append(";");
        text.append(detail.isCombined).append(";");
        text.append(getCombinedId(detail)).append(";");
        text.append(detail.endPrice).append(";");
        text.append(value(detail.technician)).append(";");
        text.append(detail.endPriceForTechnician).append(";");
        text.append(Coder.encode(detail._id)).append(";");
        text.append(detail.typeDetail).append(";");
        // The last field has no trailing ';'.
        text.append(getPatientSoname(detail.patientSoname));

        Log.d(TAG, "getTextSMS text = " + text);
        return text.toString();
    }

    /**
     * A null field becomes "" rather than "null", so the field is still present and later
     * positions do not move.
     */
    private String value(String text) {
        return text == null ? "" : text;
    }

    /**
     * "typeId code code-range,typeId ...": teeth grouped by type, FDI numbers 11..48 as codes
     * 1..32 in ascending order, and a run of consecutive codes as "start-(length-1)".
     */
    private String getTeeth(String teeth) {
        // LinkedHashMap keeps the types in the order in which each type's first tooth appears in
        // the JSON.
        Map<String, List<Integer>> codesByType = new LinkedHashMap<>();
        try {
            JSONArray teethArray = new JSONObject(teeth).getJSONArray("teeth");
            for (int i = 0; i < teethArray.length(); i++) {
                JSONObject tooth = teethArray.getJSONObject(i);
                // The tooth number is trimmed, then parsed. Numbers outside 11..48, or ending in 0
                // or 9, give -1 and are skipped.
                int code = toothToCode(Integer.parseInt(tooth.getString("tooth").trim()));
                if (code == -1) {
                    continue;
                }
                String typeProsthesis = tooth.getString("typeProsthesis");
                List<Integer> codes = codesByType.get(typeProsthesis);
                if (codes == null) {
                    codes = new ArrayList<>();
                    codesByType.put(typeProsthesis, codes);
                }
                // A tooth listed twice under the same type is counted once.
                if (!codes.contains(code)) {
                    codes.add(code);
                }
            }
        } catch (JSONException | NumberFormatException | NullPointerException e) {
            e.printStackTrace();
        }

        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, List<Integer>> entry : codesByType.entrySet()) {
            if (result.length() > 0) {
                result.append(",");
            }
            result.append(entry.getKey());
            List<Integer> codes = entry.getValue();
            Collections.sort(codes);
            int i = 0;
            while (i < codes.size()) {
                int start = codes.get(i);
                int end = i;
                // Example: type "2" with teeth 11, 12, 13 and 21 gives codes 1, 2, 3 and 9. The
                // run 1..3 has length 3, so the output is "2 1-2 9".
                while (end + 1 < codes.size() && codes.get(end + 1) == codes.get(end) + 1) {
                    end++;
                }
                result.append(" ").append(start);
                if (end > i) {
                    result.append("-").append(end - i);
                }
                i = end + 1;
            }
        }
        return result.toString();
    }

    /**
     * Examples: 18 → 8, 21 → 9, 36 → 22, while 19 and 50 give -1.
     */
    private int toothToCode(int tooth) {
        int quadrant = tooth / 10;
        int number = tooth % 10;
        if (quadrant < 1 || quadrant > 4 || number < 1 || number > 8) {
            return -1;
        }
        return (quadrant - 1) * 8 + number;
    }

    /**
     * "elementId count,elementId count"; "" when there are none.
     */
    private String getElementsProsthesis(String elementsProsthesis) {
        StringBuilder result = new StringBuilder();
        if (elementsProsthesis != null && !elementsProsthesis.isEmpty()) {
            try {
                // A parse error stops at the failing entry, and the entries read before it stay in
                // the result.
                JSONArray elements = new JSONObject(elementsProsthesis).getJSONArray("elementsProsthesis");
                for (int i = 0; i < elements.length(); i++) {
                    JSONObject element = elements.getJSONObject(i);
                    if (result.length() > 0) {
                        result.append(",");
                    }
                    result.append(element.getString("elementProsthesis")).append(" ").append(element.getString("count"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result.toString();
    }

    /**
     * Rise element ids separated by spaces; "" when there are none.
     */
    private String getRiseElements(String riseElements) {
        StringBuilder result = new StringBuilder();
        if (riseElements != null && !riseElements.isEmpty()) {
            try {
                JSONArray elements = new JSONObject(riseElements).getJSONArray("riseElements");
                for (int i = 0; i < elements.length(); i++) {
                    if (result.length() > 0) {
                        result.append(" ");
                    }
                    result.append(elements.getJSONObject(i).getString("riseElement"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result.toString();
    }

    /**
     * Both 13-digit dates in one field: "9" + date + "0" when equal; "0" + second + diff + k when
     * first is earlier; first + diff + k otherwise. diff is the difference without its k trailing
     * zeros (k is 0..9).
     */
    private String getDates(String firstDateText, String secondDateText) {
        // Long.parseLong throws NumberFormatException for a non-numeric or null date, and this
        // method does not catch it.
        long firstDate = Long.parseLong(firstDateText);
        long secondDate = Long.parseLong(secondDateText);
        if (firstDate == secondDate) {
            return "9" + secondDate + "0";
        }
        String prefix;
        long difference;
        if (firstDate < secondDate) {
            prefix = "0" + secondDate;
            difference = secondDate - firstDate;
        } else {
            prefix = String.valueOf(firstDate);
            difference = firstDate - secondDate;
        }
        int numberZero = 0;
        // Example: first 1000000000000 and second 1000003600000 give a difference of 3600000.
        // Stripping five zeros leaves 36, so k = 5 and the result is "0" + "1000003600000" + "36"
        // + "5". The cap of 9 keeps k a single digit; any further zeros stay in diff.
        while (numberZero < 9 && difference % 10 == 0) {
            difference /= 10;
            numberZero++;
        }
        return prefix + difference + numberZero;
    }

    /**
     * Gender goes as "1" for "male" and "0" for "female". Any other value is sent unchanged, and
     * null becomes "".
     */
    private String getPatientGander(String patientGander) {
        if ("male".equals(patientGander)) {
            return "1";
        } else if ("female".equals(patientGander)) {
            return "0";
        }
        return value(patientGander);
    }

    private String getCombinedId(Detail detail) {
        String combinedId = String.valueOf(detail.combinedDetailId);
        return combinedId.equals(detail._id) ? "0" : combinedId;
    }

    private String getPatientSoname(String patientSoname) {
        return (patientSoname == null || patientSoname.isEmpty()) ? "0" : patientSoname;
    }
}
