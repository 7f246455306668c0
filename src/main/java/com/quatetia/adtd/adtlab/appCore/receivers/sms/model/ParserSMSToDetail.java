/*
 * Converts the ';'-separated text of a received SMS into a Detail by mapping fixed field positions
 * to Detail fields. Teeth, prosthesis elements and rise elements become JSON-shaped strings. A
 * compact date field is expanded into two numbers. The id may be replaced from shared preferences,
 * and tooth colors come from TypesProsthesisDataSource. Null or empty text returns a Detail with
 * no fields set from the message. Too few fields or malformed numbers throw
 * IllegalArgumentException or its subclass NumberFormatException. Two public helpers read a single
 * id field without full parsing.
 */
package com.quatetia.adtd.adtlab.appCore.receivers.sms.model;

import android.content.Context;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.models.ConfirmedDetail;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

import java.util.ArrayList;

public class ParserSMSToDetail {

    public static final String TAG = "parsing";
    /**
     * Upper bound used by getAllTeethCodes for both a range start and a range length.
     */
    private static final int TEETH_COUNT = 32;
    /**
     * Minimum number of ';'-separated fields. The highest index read by parseSMSToDetail is 19.
     */
    private static final int SMS_PARTS_COUNT = 20;
    private Context context;



    public ParserSMSToDetail(Context context) {
        this.context = context;
        Log.d(TAG,"ParseSMStoDetailTask");
    }

    public Detail parseSMSToDetail(String textSMS) throws IllegalArgumentException {
        Log.d(TAG,"ParseSMStoDetailTask parseSMSToDetail textSMS="+textSMS);
        long startTime = System.currentTimeMillis();
        Detail detailOut = new Detail();

        // The field order is 0 teeth, 1 color, 2 elements, 3 rise elements, 4 dates, 5 and 6 date
        // flags, 7 doctor, 8 gender, 9 age, 10 cast, 11 cadCam, 12 combined flag, 13 combined id,
        // 14 price, 15 technician, 16 technician price, 17 id, 18 type, 19 surname.
        if ( textSMS != null && !textSMS.isEmpty() ) {
            String[] partsSMS = textSMS.split(";");
            Log.d(TAG,"partsSMS.length =" + partsSMS.length);
            // split removes trailing empty strings, so a message whose last fields are empty also
            // fails this check.
            if (partsSMS.length < SMS_PARTS_COUNT) {
                throw new IllegalArgumentException();
            }
            // The id is resolved first because parseCombinedID needs it as the fallback combined
            // id.
            String id = parseId(partsSMS[17], partsSMS[18]);
            detailOut._id = id;
            detailOut.teeth = parseTeeth(partsSMS[0]);
            Log.d(TAG,"colorTeeth = " + partsSMS[1]);
            detailOut.colorTeeth = partsSMS[1];
            Log.d(TAG,"elementsProsthesis =" + partsSMS[2]);
            detailOut.elementsProsthesis = parseElementsProsthesis(partsSMS[2]);
            Log.d(TAG,"riseElements =" + partsSMS[3]);
            detailOut.riseElements = parseRiseElements(partsSMS[3]);
            String twoDateText = parseDate(partsSMS[4]);
            // parseDate returns the two numbers joined with no separator. Splitting at 13 assumes
            // the first number has exactly 13 digits.
            String tmpFirstDate = twoDateText.substring(0, 13);
            String tmpSecondDate = twoDateText.substring(13);
            Log.d(TAG,"firstDate = " + tmpFirstDate);
            detailOut.firstDate = tmpFirstDate;
            Log.d(TAG,"secondDate =" + tmpSecondDate);
            detailOut.secondDate = tmpSecondDate;
            Log.d(TAG,"isFirstDate =" + partsSMS[5]);
            // Integer.valueOf throws NumberFormatException, a subclass of
            // IllegalArgumentException, so the declared throws clause also covers bad numbers
            // here.
            detailOut.isFirstDate = Integer.valueOf(partsSMS[5]);
            Log.d(TAG,"isSecondDate =" + partsSMS[6]);
            detailOut.isSecondDate = Integer.valueOf(partsSMS[6]);
            detailOut.isSended = 0;
            Log.d(TAG,"doctor = " + partsSMS[7]);
            detailOut.doctor = partsSMS[7];
            Log.d(TAG,"patientGander = " + partsSMS[8]);
            detailOut.patientGander = parsePatientGander(partsSMS[8]);
            Log.d(TAG,"patientAge = " + partsSMS[9]);
            detailOut.patientAge = Integer.valueOf(partsSMS[9]);
            detailOut.detailInformation = "";
            Log.d(TAG,"cast = " + partsSMS[10]);
            detailOut.cast = partsSMS[10];
            Log.d(TAG,"cadCam = " + partsSMS[11]);
            detailOut.cadCam = partsSMS[11];
            Log.d(TAG,"isCombined = " + partsSMS[12]);
            detailOut.isCombined = Integer.valueOf(partsSMS[12]);
            Log.d(TAG,"combinedDetailId = " + partsSMS[13]);
            detailOut.combinedDetailId = Integer.valueOf(parseCombinedID(partsSMS[13], id));
            detailOut.photos = "photos";
            detailOut.videos = "videos";
            detailOut.audios = "audios";
            detailOut.payed = 0.0;
            Log.d(TAG,"endPrice = " + partsSMS[14]);
            detailOut.endPrice = Double.valueOf(partsSMS[14]);
            detailOut.visible = 1;
            detailOut.needSync = 0;
            detailOut.fullPayment = 0;
            Log.d(TAG,"technician = " + partsSMS[15]);
            detailOut.technician = partsSMS[15];
            Log.d(TAG,"endPriceForTechnician = " + partsSMS[16]);
            detailOut.endPriceForTechnician = Double.valueOf(partsSMS[16]);
            detailOut.typeDetail = 0;
            Log.d(TAG,"patientSoname =" + partsSMS[19]);
            detailOut.patientSoname = getPatientName(partsSMS[19]);
        }
        long endTime = System.currentTimeMillis();
        long totalTime = endTime - startTime;
        Log.d(TAG,"PARSING TIME = " + totalTime);
        return detailOut;
    }

    private String parseId(String sendsId, String typeDetail) {
        String id = sendsId;
        Log.d("id","id =" + id);
        // A nonzero type replaces the sent id with the stored sync id plus one. For example, a
        // stored 41 gives "42". The stored value itself is not changed here.
        if (Integer.valueOf(typeDetail) != 0) {
            int lastDetailIdForSync = SharedPreferenceHelper.getLastDetailIdForSync(context);
            int tmp = lastDetailIdForSync + 1;
            id = String.valueOf(tmp);
        }
        return id;
    }

    private String parseTeeth(String teethString) throws IllegalArgumentException{
        try {
            // An empty teeth field is rejected; every detail must list at least one tooth.
            if (teethString.isEmpty()) {
                throw new IllegalArgumentException();
            }
            String[] partsTeeth;
            if (teethString.contains(",")) {
                // Groups are ',' separated. Each group is "typeId code code …", where a code is a
                // single number or "start-length".
                partsTeeth = teethString.split(",");
            } else {
                partsTeeth = new String[]{teethString};
            }
            TypesProsthesisDataSource typesProsthesisDataSource = TypesProsthesisDataSource.getInstance();
            String result = "{\n\"data\": \"db_teeth\", \n\"teeth\": [";
            for (int i = 0; i < partsTeeth.length; i++) {
                Log.d(TAG, "partsTeeth[" + i + "] = " + partsTeeth[i]);
                // The first token is the prosthesis type id. Its color is looked up once and
                // written into every tooth entry of the group.
                String[] teethCodes = partsTeeth[i].split(" ");
                String typeProsthesisId = teethCodes[0];
                TypeProsthesis typeProsthesis = typesProsthesisDataSource.getTypeProsthesisById(typeProsthesisId);
                int color = typeProsthesis.colorTypeProsthesis;

                teethCodes = getAllTeethCodes(teethCodes);

                String tempResult = "";
                for (int k = 0; k < teethCodes.length; k++) {
                    Log.d(TAG, "teethCodes[" + k + "] = " + teethCodes[k]);

                    if (!tempResult.equals("")) {
                        tempResult += ", ";
                    }
                    tempResult += "\n{\"tooth\": \"" + teethCodes[k] + "\",\n\"tooth_color\": \"" + color + "\",\n\"typeProsthesis\": \"" + typeProsthesisId + "\"}";

                }

                // Group separator. Entries within a group are separated by the check on tempResult
                // above.
                if (i < partsTeeth.length - 1) {
                    tempResult += ", ";
                }
                result += tempResult;
            }
            result += "]}";
            return result;
        }catch (IllegalArgumentException e){
            e.printStackTrace();
            throw new IllegalArgumentException();
        }
    }

    private String parseElementsProsthesis(String elementsProsthesis) {
        Log.d(TAG,"elementsProsthesis =" + elementsProsthesis);
        String result = "";
        if (!elementsProsthesis.isEmpty()) {
            try {
                String[] partsElements;
                if (elementsProsthesis.contains(",")) {
                    partsElements = elementsProsthesis.split(",");
                } else {
                    partsElements = new String[]{elementsProsthesis};
                }
                result = "{\n\"data\": \"elementsProsthesisSelected\",\n\"elementsProsthesis\": [";
                String tempResult = "";
                boolean isEmpty = true;
                for (int i = 0; i < partsElements.length; i++) {
                    // Each group is "code count"; a group without a count makes elementsCodes[1]
                    // throw.
                    String[] elementsCodes = partsElements[i].split(" ");
                    isEmpty = false;
                    if (!tempResult.equals("")) {
                        // Assignment, not concatenation: result already holds the earlier entries,
                        // so tempResult only needs the separator plus the new entry before being
                        // appended.
                        tempResult = ", ";
                    }
                    tempResult += "\n{\"elementProsthesis\": \"" + elementsCodes[0] + "\",\n\"count\": \"" + elementsCodes[1] + "\"}";
                    result += tempResult;
                }
                result += "]}";
                // A string made only of commas, such as ",,", splits into an empty array, so no
                // entry is written and "" is returned.
                if (isEmpty) {
                    result = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private String parseRiseElements(String riseElements) {
        Log.d(TAG,"riseElements =" + riseElements);
        String result = "";

        if (!riseElements.isEmpty()) {
            try {
                String[] partsElements;
                if (riseElements.contains(" ")) {
                    // Rise elements are separated by spaces, unlike the comma-separated fields
                    // above.
                    partsElements = riseElements.split(" ");
                } else {
                    partsElements = new String[]{riseElements};
                }
                result = "{\n\"data\": \"riseElementsSelected\",\n\"riseElements\": [";
                String tempResult = "";
                boolean isEmpty = true;
                for (int i = 0; i < partsElements.length; i++) {
                    isEmpty = false;
                    if (!tempResult.equals("")) {
                        tempResult += ", ";
                    }
                    tempResult += ("\n{\"riseElement\": \"" + partsElements[i] + "\"}");

                }
                // Unlike parseElementsProsthesis, entries are gathered in tempResult and appended
                // once after the loop.
                result += tempResult;
                result += "]}";
                if (isEmpty) {
                    result = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private String parseDate(String dateText) {
        String result = "";
        long firstDate;
        long secondDate;

        // The last character gives how many zeros are appended to the difference digits.
        int numberZero = Integer.valueOf(dateText.substring(dateText.length() - 1));

        String zeros = "";
        for ( int i = 0; i < numberZero; i++){
            zeros += "0";
        }

        // With leading "0", the difference is subtracted from the later value. For "0" +
        // "1600000000000" + "3" + "4", second is 1600000000000 and the difference is 30000, so
        // first is 1599999970000.
        if (dateText.substring(0, 1).equals("0")) {
            secondDate = Long.valueOf(dateText.substring(1, 14));
            firstDate = secondDate - Long.valueOf(dateText.substring(14, dateText.length() - 1) + zeros);
        } else if (dateText.substring(0, 1).equals("9")) {
            secondDate = Long.valueOf(dateText.substring(1, 14));
            firstDate = secondDate;
        } else {
            // For "1600000000000125", first is 1600000000000 and the difference is "12" plus five
            // zeros = 1200000, so second is 1599998800000.
            firstDate = Long.valueOf(dateText.substring(0, 13));
            secondDate = firstDate - Long.valueOf(dateText.substring(13, dateText.length() - 1) + zeros);
        }
        result += firstDate;
        result += secondDate;

        return result;
    }

    private String getPatientName(String patientSoname) {
        // "0" marks a missing surname.
        return patientSoname.equals("0") ? new String("") : patientSoname;
    }

    private String parsePatientGander(String patientGander) {
        Log.d(TAG,"teethColor = " + patientGander);
        String result = patientGander;
        // Values other than "1" and "0" pass through unchanged.
        if (patientGander.equals("1")) {
            result = "male";
        } else if (patientGander.equals("0")) {
            result = "female";
        }
        return result;
    }


    private String parseCombinedID(String receivedCombinedId, String generatedId) {
        Log.d("combined","receive combinedId =" + receivedCombinedId);
        String combinedId;

        // "0" means not combined, so the detail's combined id points to its own id.
        if (receivedCombinedId.equals("0")) {
            combinedId = generatedId;
        } else {
            combinedId = receivedCombinedId;
        }
        Log.d("combined","generate combinedId =" + combinedId);
        return combinedId;
    }

    public String getDetailId(ConfirmedDetail detail){
        // Reads field 3 of the stored confirmation text, a different layout from the one
        // parseSMSToDetail reads.
        String[] parts = detail.sms_text.split(";");
        String resultId = parts[3];
        return resultId;
    }

    public String getEditedDetailId(String textSMS){
        String[] partsSMS = textSMS.split(";");
        // Returns the sent id from field 17 as is, without the type-based replacement done by
        // parseId.
        String id = partsSMS[17];
        return id;
    }


    private String[] getAllTeethCodes(String[] teethCodes){
        ArrayList<String> allTeethCodes = new ArrayList<>();
        //Check on numbers. The same code "22-5" for example
        for (int i = 1; i < teethCodes.length; i++) {
            if (teethCodes[i].contains("-")) {
                String[] diapasonCodes = teethCodes[i].split("-");
                int startCode = Integer.valueOf(diapasonCodes[0]);
                int rangeLength = Integer.valueOf(diapasonCodes[1]);
                if (startCode > TEETH_COUNT || rangeLength > TEETH_COUNT) {
                    throw new IllegalArgumentException();
                }
                // The range is inclusive and has length + 1 teeth: "22-5" covers 22 through 27.
                int endCode = startCode + rangeLength;

                for ( int k = startCode; k <= endCode; k++) {
                    addToothToList(allTeethCodes, k);
                }
            } else {
                addToothToList(allTeethCodes, Integer.valueOf(teethCodes[i]));
            }
        }
        String[] newTeethCodes = new String[allTeethCodes.size()];
        newTeethCodes = allTeethCodes.toArray(newTeethCodes);
        return newTeethCodes;
    }

    private void addToothToList(ArrayList<String> allTeethCodes, int toothCode){
        // Each block of eight codes maps to the next tens digit. For example, 5 gives 15, 12 gives
        // 24, 20 gives 34 and 30 gives 46. A code of 0 or below falls into the first branch, so 0
        // gives 10.
        if (toothCode < 9){
            allTeethCodes.add(String.valueOf(toothCode + 10));
        }else if (toothCode > 8 && toothCode < 17) {
            allTeethCodes.add(String.valueOf(toothCode + 12));
        }else if (toothCode > 16 && toothCode < 25) {
            allTeethCodes.add(String.valueOf(toothCode + 14));
        }else if (toothCode > 24) {
            allTeethCodes.add(String.valueOf(toothCode + 16));
        }
    }
}
