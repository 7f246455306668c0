/*
 * Builds the semicolon-separated text payloads used for sync. Each per-model method writes that
 * model's fields in a fixed order, and the matching delete method returns only the id. All methods
 * are static and keep no state; values are joined by string concatenation, so a null field shows
 * up as "null". Rise elements also turn two JSON criterion lists into comma-separated values
 * through private helpers. The batch methods join id lists with ';', and some add a leading role
 * flag and a payment mode.
 */
package com.quatetia.adtd.adtlab.appCore.utils.sync;

import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;
import com.quatetia.adtd.adtlab.appCore.models.Cast;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncMessageGenerator {
    public static final String TAG = "SyncMessageGenerator";

    /**
     * The order id, soname, name, phone, email is the message layout, and only the last field has
     * no trailing ';', so five fields give four separators.
     */
    public static String getDoctorMessage(Doctor doctor) {
        String result = "";
        result += doctor._id + ";";
        result += doctor.soname + ";";
        result += doctor.name + ";";
        result += doctor.phone + ";";

        result += doctor.email;
        return result;
    }

    public static String getDoctorDeleteMessage(Doctor doctor) {
        return doctor._id;
    }

    /**
     * Uses the doctor layout with isDefault added last; a boolean is written as "true" or "false".
     */
    public static String getCastMessage(Cast cast) {
        String result = "";
        result += cast._id + ";";
        result += cast.soname + ";";
        result += cast.name + ";";
        result += cast.phone + ";";
        result += cast.email + ";";

        result += cast.isDefault;
        return result;
    }

    public static String getCastDeleteMessage(Cast cast) {
        return cast._id;
    }

    /**
     * Writes the same five contact fields as a doctor, then the password as the sixth and last
     * field.
     */
    public static String getTechnicianMessage(Technician technician) {
        String result = "";
        result += technician._id + ";";
        result += technician.soname + ";";
        result += technician.name + ";";
        result += technician.phone + ";";
        result += technician.email + ";";

        result += technician.password;
        return result;
    }

    public static String getTechnicianDeleteMessage(Technician technician) {
        return technician._id;
    }

    /**
     * There is no soname, so this message has five fields: id, name, phone, email and isDefault.
     */
    public static String getCadCamMessage(CAD_CAM cad_cam) {
        String result = "";
        result += cad_cam._id + ";";
        result += cad_cam.name + ";";
        result += cad_cam.phone + ";";
        result += cad_cam.email + ";";

        result += cad_cam.isDefault;
        return result;
    }

    public static String getCadCamDeleteMessage(CAD_CAM cad_cam) {
        return cad_cam._id;
    }

    public static String getElementProsthesisMessage(ElementProsthesis elementProsthesis) {
        String result = "";
        result += elementProsthesis._id + ";";
        result += elementProsthesis.name + ";";

        result += elementProsthesis.price;
        return result;
    }

    public static String getElementProsthesisDeleteMessage(ElementProsthesis elementProsthesis) {
        return elementProsthesis._id;
    }

    /**
     * Writes seven fields; the last three are flags, written as their text form.
     */
    public static String getTypeProsthesisMessage(TypeProsthesis typeProsthesis) {
        String result = "";
        result += typeProsthesis._id + ";";
        result += typeProsthesis.name + ";";
        result += typeProsthesis.price + ";";
        result += typeProsthesis.colorTypeProsthesis + ";";
        result += typeProsthesis.removable + ";";
        result += typeProsthesis.needCast + ";";
        result += typeProsthesis.needCAD_CAM;
        return result;
    }

    public static String getTypeProsthesisDeleteMessage(TypeProsthesis typeProsthesis) {
        return typeProsthesis._id;
    }

    /**
     * Writes five fields, the middle two being comma lists. For example, criteria "4,7" and an
     * empty element list give "id;name;4,7;;percent". The commas inside a list do not clash with
     * the ';' separators.
     */
    public static String getRiseElementMessage(RiseElement riseElement) {
        String result = "";
        result += riseElement._id + ";";
        result += riseElement.name + ";";
        result += getCriterionTypeProsthesis(riseElement.criterion_typeProsthesis) + ";";
        result += getCriterionElementProsthesis(riseElement.criterion_elementProsthesis) + ";";

        result += riseElement.percent;
        return result;
    }

    /**
     * Reads {"typesProsthesis":[{"typeProsthesis":...},...]} and joins each value with a comma;
     * entries "4" and "7" build "4,7,", which is trimmed to "4,7". Null or empty input is logged
     * and returns "".
     */
    private static String getCriterionTypeProsthesis(String json) {
        String result = "";
        if (json != null && !json.isEmpty()) {

            try {
                JSONObject jsonRootObject = new JSONObject(json);
                JSONArray typeProsthesisArray = jsonRootObject.getJSONArray("typesProsthesis");

                for (int i = 0; i < typeProsthesisArray.length(); i++) {
                    JSONObject typesProsthesisJSONObject = typeProsthesisArray.getJSONObject(i);
                    result += typesProsthesisJSONObject.getString("typeProsthesis");
                    result += ",";
                }

                // Removes the trailing comma. An empty array leaves result as "", so nothing is
                // cut.
                if (result.length() > 1) {
                    result = result.substring(0, result.length() - 1);
                }

                return result;

            } catch (JSONException e) {
                Log.e(TAG, "Json parsing TypeProsthesis error: " + e.getMessage());
                return result;
            }

        } else {
            Log.e(TAG, "Couldn't get json from server.");
            return result;
        }
    }

    /**
     * Works like getCriterionTypeProsthesis, but reads the "elementsProsthesis" array and each
     * entry's "elementProsthesis" key.
     */
    private static String getCriterionElementProsthesis(String json) {
        String result = "";
        if (json != null && !json.isEmpty()) {
            try {
                JSONObject jsonRootObject = new JSONObject(json);
                JSONArray typeProsthesisArray = jsonRootObject.getJSONArray("elementsProsthesis");

                for (int i = 0; i < typeProsthesisArray.length(); i++) {
                    JSONObject typesProsthesisJSONObject = typeProsthesisArray.getJSONObject(i);
                    result += typesProsthesisJSONObject.getString("elementProsthesis");
                    result += ",";
                }

                if (result.length() > 1) {
                    result = result.substring(0, result.length() - 1);
                }

                return result;
            } catch (JSONException e) {
                Log.e(TAG, "Json parsing ElementProsthesis error: " + e.getMessage());
                return result;
            }
        } else {
            Log.e(TAG, "Couldn't get json from server.");
            return result;
        }
    }

    public static String getRiseElementDeleteMessage(RiseElement riseElement) {
        return riseElement._id;
    }

    /**
     * Two fields: the detail id and its end price.
     */
    public static String getChangePriceMessage(Detail detail) {
        return detail._id + ";" + detail.endPrice;
    }

    public static String getDeleteMessage(Detail detail) {
        return detail._id;
    }

    /**
     * The leading flag is "0" for admin and "1" otherwise; ids ["12","15"] with isAdmin true give
     * "0;12;15", and an empty list gives "0;".
     */
    public static String getDeleteMessage(ArrayList<String> ids, boolean isAdmin) {
        StringBuilder sb = new StringBuilder();
        sb.append(isAdmin ? "0" : "1");
        sb.append(";");
        for (int i = 0; i < ids.size(); i++) {
            sb.append(ids.get(i));
            // A separator goes only between ids, never after the last one.
            if (i < ids.size() - 1) sb.append(";");
        }
        String message = sb.toString();
        return message;
    }

    /**
     * Joins the ids with ';'; an empty array gives "".
     */
    public static String getPaymentMessage(String[] idsPaidDetails) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < idsPaidDetails.length; i++) {
            sb.append(idsPaidDetails[i]);
            if (i < idsPaidDetails.length - 1) sb.append(";");
        }
        String message = sb.toString();
        return message;
    }

    /**
     * Only the keys' ids are sent and the amounts are ignored. The id order follows HashMap
     * iteration, which is unspecified.
     */
    public static String getPaymentMessage(HashMap<Detail, Double> hashMap) {
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<Detail, Double> entry : hashMap.entrySet()) {
            Detail detail = entry.getKey();
            sb.append(detail._id);
            sb.append(";");
        }
        // Drops the final ';'. The map must hold at least one entry, because this step assumes a
        // separator was added.
        sb.deleteCharAt(sb.length() - 1);

        String message = sb.toString();

        return message;
    }

    /**
     * The layout is role flag, payment mode, then id and amount pairs. Admin, mode 2 and one
     * detail 12 paid 150.0 give "0;2;12;150.0". Each amount stays next to its own id, whatever the
     * map's order.
     */
    public static String getPaymentMessage(HashMap<Detail, Double> hashMap, boolean isAdmin, int modePayment) {
        StringBuilder sb = new StringBuilder();
        sb.append(isAdmin ? "0" : "1");
        sb.append(";");
        sb.append(modePayment);
        sb.append(";");

        for (Map.Entry<Detail, Double> entry : hashMap.entrySet()) {
            Detail detail = entry.getKey();
            Double payment = entry.getValue();

            sb.append(detail._id);
            sb.append(";");
            sb.append(payment);
            sb.append(";");
        }
        // Drops the final ';'; like the id-only overload, this needs a non-empty map.
        sb.deleteCharAt(sb.length() - 1);

        String message = sb.toString();
        Log.e(TAG, "builder must be without ; " + message);
        return message;
    }

    /**
     * Joins the ids with ';' and no trailing separator; an empty array gives "".
     */
    public static String getDecomposedDetailsMessage(String[] idsDetails) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < idsDetails.length; i++) {
            sb.append(idsDetails[i]);
            if (i < idsDetails.length - 1)
                sb.append(";");
        }
        String message = sb.toString();
        return message;
    }

    /**
     * The combined id comes first, then the parts: combinedId 5 with ids [3,4] gives "5;3;4", and
     * with no ids "5;".
     */
    public static String getCombineDetailsMessage(int combinedId, int[] ids) {
        StringBuilder sb = new StringBuilder();
        sb.append(combinedId);
        sb.append(";");
        for (int i = 0; i < ids.length; i++) {
            sb.append(ids[i]);
            if (i < ids.length - 1)
                sb.append(";");
        }
        String message = sb.toString();
        return message;
    }

    /**
     * Four fields: id, doctorId, elementId and newPrice.
     */
    public static String getPriceMessage(Price price) {
        String result = "";
        result += price._id + ";";
        result += price.doctorId + ";";
        result += price.elementId + ";";

        result += price.newPrice;
        return result;
    }

    public static String getPriceDeleteMessage(Price price) {
        return price._id;
    }

    /**
     * This overload is for technician prices; technicianId takes the second field.
     */
    public static String getPriceMessage(PriceForTechnician price) {
        String result = "";
        result += price._id + ";";
        result += price.technicianId + ";";
        result += price.elementId + ";";

        result += price.newPrice;
        return result;
    }

    public static String getPriceDeleteMessage(PriceForTechnician price) {
        return price._id;
    }
}
