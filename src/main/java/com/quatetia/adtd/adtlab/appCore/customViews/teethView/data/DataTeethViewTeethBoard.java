/*
 * Holds the 32 teeth of the chart as DataTeethViewTooth objects, lays them out in four groups of
 * eight over two rows, and tints those named in a JSON selection. The owning view calls setParams
 * to store the JSON and calls initializeTeethBoard on each measure to create the teeth, size them
 * and apply the stored selection. It calls draw to paint the teeth and closeTeethView to drop them
 * again. draw and selectionTeeth read teethArray slots without null checks, so
 * initializeTeethBoard must have run since the last closeTeethView. getSelectionTeethForSMS reads
 * only its argument and works whether or not the board is initialized.
 */
package com.quatetia.adtd.adtlab.appCore.customViews.teethView.data;

import android.content.Context;
import android.graphics.Canvas;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class DataTeethViewTeethBoard {

    /**
     * Each named field holds the same object as one teethArray slot; the digits match the code
     * given to that tooth.
     */
    private DataTeethViewTooth tooth11;
    private DataTeethViewTooth tooth12;
    private DataTeethViewTooth tooth13;
    private DataTeethViewTooth tooth14;
    private DataTeethViewTooth tooth15;
    private DataTeethViewTooth tooth16;
    private DataTeethViewTooth tooth17;
    private DataTeethViewTooth tooth18;
    private DataTeethViewTooth tooth21;
    private DataTeethViewTooth tooth22;
    private DataTeethViewTooth tooth23;
    private DataTeethViewTooth tooth24;
    private DataTeethViewTooth tooth25;
    private DataTeethViewTooth tooth26;
    private DataTeethViewTooth tooth27;
    private DataTeethViewTooth tooth28;

    private DataTeethViewTooth tooth31;
    private DataTeethViewTooth tooth32;
    private DataTeethViewTooth tooth33;
    private DataTeethViewTooth tooth34;
    private DataTeethViewTooth tooth35;
    private DataTeethViewTooth tooth36;
    private DataTeethViewTooth tooth37;
    private DataTeethViewTooth tooth38;

    private DataTeethViewTooth tooth41;
    private DataTeethViewTooth tooth42;
    private DataTeethViewTooth tooth43;
    private DataTeethViewTooth tooth44;
    private DataTeethViewTooth tooth45;
    private DataTeethViewTooth tooth46;
    private DataTeethViewTooth tooth47;
    private DataTeethViewTooth tooth48;
    /**
     * Slot j holds the tooth with code (j / 8 + 1) * 10 + j % 8 + 1, so slots 0 to 7 hold 11 to
     * 18, slots 8 to 15 hold 21 to 28, and so on up to slot 31 = 48; getSelectionTeethForSMS uses
     * the same formula.
     */
    private DataTeethViewTooth[] teethArray = new DataTeethViewTooth[32];
    /**
     * JSON selection kept across rebuilds; null or empty means no tooth is tinted.
     */
    private String params;

    /**
     * Codes given to the teeth: TOOTH_1 to TOOTH_32 run 11–18, 21–28, 31–38 and 41–48.
     */
    private static final int TOOTH_1 = 11;
    private static final int TOOTH_2 = 12;
    private static final int TOOTH_3 = 13;
    private static final int TOOTH_4 = 14;
    private static final int TOOTH_5 = 15;
    private static final int TOOTH_6 = 16;
    private static final int TOOTH_7 = 17;
    private static final int TOOTH_8 = 18;
    private static final int TOOTH_9 = 21;
    private static final int TOOTH_10 = 22;
    private static final int TOOTH_11 = 23;
    private static final int TOOTH_12 = 24;
    private static final int TOOTH_13 = 25;
    private static final int TOOTH_14 = 26;
    private static final int TOOTH_15 = 27;
    private static final int TOOTH_16 = 28;
    private static final int TOOTH_17 = 31;
    private static final int TOOTH_18 = 32;
    private static final int TOOTH_19 = 33;
    private static final int TOOTH_20 = 34;
    private static final int TOOTH_21 = 35;
    private static final int TOOTH_22 = 36;
    private static final int TOOTH_23 = 37;
    private static final int TOOTH_24 = 38;
    private static final int TOOTH_25 = 41;
    private static final int TOOTH_26 = 42;
    private static final int TOOTH_27 = 43;
    private static final int TOOTH_28 = 44;
    private static final int TOOTH_29 = 45;
    private static final int TOOTH_30 = 46;
    private static final int TOOTH_31 = 47;
    private static final int TOOTH_32 = 48;

    /**
     * Paints the slots in array order, so a later tooth covers an earlier one wherever their
     * bounds overlap.
     */
    public void draw(Canvas canvas) {
        for (DataTeethViewTooth aTeethArray : teethArray) {
            drawSingleTooth(canvas, aTeethArray);
        }
    }

    /**
     * Returns true once initializeTeethBoard has filled the slots. Before that, and after
     * closeTeethView, it returns false.
     */
    public boolean isInitialized() {
        return teethArray[0] != null;
    }

    public void initializeTeethBoard(float measuredHeight, float measuredWidth, Context context) {


        // Each call makes 32 new tooth objects and decodes 32 bitmaps, which discards the earlier
        // teeth and any tint they carried; the stored params restore the selection at the end.
        tooth11 = new DataTeethViewTooth(context, R.drawable.teeth_v11, TOOTH_1);
        tooth12 =  new DataTeethViewTooth(context, R.drawable.teeth_v12, TOOTH_2);
        tooth13 = new DataTeethViewTooth(context, R.drawable.teeth_v13, TOOTH_3);
        tooth14 = new DataTeethViewTooth(context, R.drawable.teeth_v14, TOOTH_4);
        tooth15 = new DataTeethViewTooth(context, R.drawable.teeth_v15, TOOTH_5);
        tooth16 = new DataTeethViewTooth(context, R.drawable.teeth_v16, TOOTH_6);
        tooth17 = new DataTeethViewTooth(context, R.drawable.teeth_v17, TOOTH_7);
        tooth18 = new DataTeethViewTooth(context, R.drawable.teeth_v18, TOOTH_8);

        tooth21 = new DataTeethViewTooth(context, R.drawable.teeth_v21, TOOTH_9);
        tooth22 = new DataTeethViewTooth(context, R.drawable.teeth_v22, TOOTH_10);
        tooth23 = new DataTeethViewTooth(context, R.drawable.teeth_v23, TOOTH_11);
        tooth24 = new DataTeethViewTooth(context, R.drawable.teeth_v24, TOOTH_12);
        tooth25 = new DataTeethViewTooth(context, R.drawable.teeth_v25, TOOTH_13);
        tooth26 = new DataTeethViewTooth(context, R.drawable.teeth_v26, TOOTH_14);
        tooth27 = new DataTeethViewTooth(context, R.drawable.teeth_v27, TOOTH_15);
        tooth28 = new DataTeethViewTooth(context, R.drawable.teeth_v28, TOOTH_16);

        tooth31 = new DataTeethViewTooth(context, R.drawable.teeth_v31, TOOTH_17);
        tooth32 = new DataTeethViewTooth(context, R.drawable.teeth_v32, TOOTH_18);
        tooth33 = new DataTeethViewTooth(context, R.drawable.teeth_v33, TOOTH_19);
        tooth34 = new DataTeethViewTooth(context, R.drawable.teeth_v34, TOOTH_20);
        tooth35 = new DataTeethViewTooth(context, R.drawable.teeth_v35, TOOTH_21);
        tooth36 = new DataTeethViewTooth(context, R.drawable.teeth_v36, TOOTH_22);
        tooth37 = new DataTeethViewTooth(context, R.drawable.teeth_v37, TOOTH_23);
        tooth38 = new DataTeethViewTooth(context, R.drawable.teeth_v38, TOOTH_24);

        tooth41 = new DataTeethViewTooth(context, R.drawable.teeth_v41, TOOTH_25);
        tooth42 = new DataTeethViewTooth(context, R.drawable.teeth_v42, TOOTH_26);
        tooth43 = new DataTeethViewTooth(context, R.drawable.teeth_v43, TOOTH_27);
        tooth44 = new DataTeethViewTooth(context, R.drawable.teeth_v44, TOOTH_28);
        tooth45 = new DataTeethViewTooth(context, R.drawable.teeth_v45, TOOTH_29);
        tooth46 = new DataTeethViewTooth(context, R.drawable.teeth_v46, TOOTH_30);
        tooth47 = new DataTeethViewTooth(context, R.drawable.teeth_v47, TOOTH_31);
        tooth48 = new DataTeethViewTooth(context, R.drawable.teeth_v48, TOOTH_32);


        teethArray[0] = tooth11;
        teethArray[1] = tooth12;
        teethArray[2] = tooth13;
        teethArray[3] = tooth14;
        teethArray[4] = tooth15;
        teethArray[5] = tooth16;
        teethArray[6] = tooth17;
        teethArray[7] = tooth18;

        teethArray[8] = tooth21;
        teethArray[9] = tooth22;
        teethArray[10] = tooth23;
        teethArray[11] = tooth24;
        teethArray[12] = tooth25;
        teethArray[13] = tooth26;
        teethArray[14] = tooth27;
        teethArray[15] = tooth28;

        teethArray[16] = tooth31;
        teethArray[17] = tooth32;
        teethArray[18] = tooth33;
        teethArray[19] = tooth34;
        teethArray[20] = tooth35;
        teethArray[21] = tooth36;
        teethArray[22] = tooth37;
        teethArray[23] = tooth38;

        teethArray[24] = tooth41;
        teethArray[25] = tooth42;
        teethArray[26] = tooth43;
        teethArray[27] = tooth44;
        teethArray[28] = tooth45;
        teethArray[29] = tooth46;
        teethArray[30] = tooth47;
        teethArray[31] = tooth48;

        // Line thickness: the dimension in pixels divided by the display density, the same value
        // TeethView uses as its stroke width.
        float size = context.getResources().getDimension(R.dimen.teethView_line) /  context.getResources().getDisplayMetrics().density;

        // Centre lines of the board; teeth are laid out in four quadrants of eight around them
        float height = measuredHeight / 2 - size;
        float width = measuredWidth / 2 - size;
        // Upper-left group: the tooth at position k (k = 1 for 11) spans x from width − k·width/8
        // to width − (k−1)·width/8, inset by size on each side, and y from size to the centre
        // line, so 11 sits beside the centre and 18 at the left edge. Example: measuredWidth 1080,
        // measuredHeight 147 and size 2 give width 538, width/8 = 67.25 and height 71.5, so 11
        // spans x 472.75–536 and y 2–71.5.
        tooth11.setBounds(width - width / 8 * 1 + size, size, width - width / 8 * 0 - size, height);
        tooth12.setBounds(width - width / 8 * 2 + size, size, width - width / 8 * 1 - size, height);
        tooth13.setBounds(width - width / 8 * 3 + size, size, width - width / 8 * 2 - size, height);
        tooth14.setBounds(width - width / 8 * 4 + size, size, width - width / 8 * 3 - size, height);
        tooth15.setBounds(width - width / 8 * 5 + size, size, width - width / 8 * 4 - size, height);
        tooth16.setBounds(width - width / 8 * 6 + size, size, width - width / 8 * 5 - size, height);
        tooth17.setBounds(width - width / 8 * 7 + size, size, width - width / 8 * 6 - size, height);
        tooth18.setBounds(width - width / 8 * 8 + size, size, width - width / 8 * 7 - size, height);

        // Lower-left group reuses the columns of 11–18; its rows start 2·size below the bottom of
        // the upper row and end size above the bottom of the view, e.g. y 75.5–145 in the example
        // above.
        tooth41.setBounds(width - width / 8 * 1 + size, height + 2 * size, width - width / 8 * 0 - size, measuredHeight - size);
        tooth42.setBounds(width - width / 8 * 2 + size, height + 2 * size, width - width / 8 * 1 - size, measuredHeight - size);
        tooth43.setBounds(width - width / 8 * 3 + size, height + 2 * size, width - width / 8 * 2 - size, measuredHeight - size);
        tooth44.setBounds(width - width / 8 * 4 + size, height + 2 * size, width - width / 8 * 3 - size, measuredHeight - size);
        tooth45.setBounds(width - width / 8 * 5 + size, height + 2 * size, width - width / 8 * 4 - size, measuredHeight - size);
        tooth46.setBounds(width - width / 8 * 6 + size, height + 2 * size, width - width / 8 * 5 - size, measuredHeight - size);
        tooth47.setBounds(width - width / 8 * 7 + size, height + 2 * size, width - width / 8 * 6 - size, measuredHeight - size);
        tooth48.setBounds(width - width / 8 * 8 + size, height + 2 * size, width - width / 8 * 7 - size, measuredHeight - size);

        // The right-hand groups run outward from the centre, with 21 and 31 nearest it; because
        // width is half the view minus size, the last column ends at measuredWidth − 3·size, e.g.
        // 1074 for a width of 1080.
        tooth21.setBounds(width + width / 8 * 0 + size, size, width + width / 8 * 1 - size, height);
        tooth22.setBounds(width + width / 8 * 1 + size, size, width + width / 8 * 2 - size, height);
        tooth23.setBounds(width + width / 8 * 2 + size, size, width + width / 8 * 3 - size, height);
        tooth24.setBounds(width + width / 8 * 3 + size, size, width + width / 8 * 4 - size, height);
        tooth25.setBounds(width + width / 8 * 4 + size, size, width + width / 8 * 5 - size, height);
        tooth26.setBounds(width + width / 8 * 5 + size, size, width + width / 8 * 6 - size, height);
        tooth27.setBounds(width + width / 8 * 6 + size, size, width + width / 8 * 7 - size, height);
        tooth28.setBounds(width + width / 8 * 7 + size, size, width + width / 8 * 8 - size, height);

        tooth31.setBounds(width + width / 8 * 0 + size, height + 2 * size, width + width / 8 * 1 - size, measuredHeight - size);
        tooth32.setBounds(width + width / 8 * 1 + size, height + 2 * size, width + width / 8 * 2 - size, measuredHeight - size);
        tooth33.setBounds(width + width / 8 * 2 + size, height + 2 * size, width + width / 8 * 3 - size, measuredHeight - size);
        tooth34.setBounds(width + width / 8 * 3 + size, height + 2 * size, width + width / 8 * 4 - size, measuredHeight - size);
        tooth35.setBounds(width + width / 8 * 4 + size, height + 2 * size, width + width / 8 * 5 - size, measuredHeight - size);
        tooth36.setBounds(width + width / 8 * 5 + size, height + 2 * size, width + width / 8 * 6 - size, measuredHeight - size);
        tooth37.setBounds(width + width / 8 * 6 + size, height + 2 * size, width + width / 8 * 7 - size, measuredHeight - size);
        tooth38.setBounds(width + width / 8 * 7 + size, height + 2 * size, width + width / 8 * 8 - size, measuredHeight - size);

        // Runs last because selectionTeeth matches codes against the slots filled above.
        selectionTeeth(params);

    }

    private void drawSingleTooth(Canvas canvas, DataTeethViewTooth toothView) {
        toothView.draw(canvas);
    }

    public void setParams(String params){
        // Only stored; no tooth changes until initializeTeethBoard next runs.
        this.params = params;
    }

    /**
     * Expects {"teeth": [{"tooth": code, "typeProsthesis": text, "tooth_color": int}, ...]}. Each
     * entry is compared with every slot by code, so a code outside the 32 tints nothing and a
     * repeated code ends up with the tint of its last entry. Null or empty input leaves the teeth
     * as they are.
     */
    public void selectionTeeth(String params){

        if (params != null && !params.equals("")) {
            try {
                JSONObject jsonObjectParams = new JSONObject(params);
                JSONArray jsonArrayTeeth = jsonObjectParams.getJSONArray("teeth");
                for (int i = 0; i < jsonArrayTeeth.length(); i++) {
                    JSONObject teethObject = jsonArrayTeeth.getJSONObject(i);
                    for (int j = 0; j < 32; j++) {
                        // The entry's "tooth" is read again for each slot, so a missing key throws
                        // at slot 0 and skips that entry and all later ones.
                        if (teethArray[j].toothCode == teethObject.getInt("tooth")){
                            // selectTooth reads only _id and colorTypeProsthesis from this object.
                            TypeProsthesis temp = new TypeProsthesis(teethObject.getString("typeProsthesis"), "", 0.0, teethObject.getInt("tooth_color"), 0, 0, 0, 0);

                            teethArray[j].selectTooth(temp);


                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed string or a missing key ends the loop; teeth tinted before the
                // failure keep their tint.
                e.printStackTrace();
            }
        }
    }
    /**
     * Builds a text summary from the JSON alone, without touching the board's teeth, so it works
     * before initializeTeethBoard. The output is "teeth.length()=N ", then "code typeProsthesis "
     * for each entry whose code is one of the 32, then the last color and ";". Example: entries
     * {tooth 11, "3", color 5} and {tooth 99, ...} give "teeth.length()=2 11 3 5;". Null or empty
     * input gives an empty string.
     */
    public String getSelectionTeethForSMS(String params) {
        StringBuilder result = new StringBuilder();



        if (params != null && !params.equals("")) {



            try {
                int color = 0;
                JSONObject jsonObjectParams = new JSONObject(params);
                JSONArray jsonArrayTeeth = jsonObjectParams.getJSONArray("teeth");
                // N counts every entry, including any whose code matches no slot.
                result.append("teeth.length()="+jsonArrayTeeth.length()+" ");
                for (int i = 0; i < jsonArrayTeeth.length(); i++) {
                    JSONObject teethObject = jsonArrayTeeth.getJSONObject(i);
                    for (int j = 0; j < 32; j++) {
                        // Checks the code against the slot formula rather than teethArray, and
                        // each entry matches at most one j.
                        if (teethObject.getInt("tooth") == (j / 8 + 1) * 10 + j % 8 + 1) {
                            result.append(teethObject.getInt("tooth")).append(" ").append(teethObject.getString("typeProsthesis")).append(" ");
                            color = teethObject.getInt("tooth_color");

                            TypeProsthesis temp = new TypeProsthesis(teethObject.getString("typeProsthesis"), "", 0.0, teethObject.getInt("tooth_color"), 0, 0, 0, 0);

                        }
                    }
                }
                // color holds the tooth_color of the last entry whose "tooth" is one of the 32 codes, or
                // 0 when there is none.
                result.append(color + ";");
            } catch (JSONException e) {
                // On failure, the text built so far is returned without the color and ";" suffix.
                e.printStackTrace();

            }
        }
        return result.toString();
    }

    /**
     * Clears the named fields and every slot of teethArray. initializeTeethBoard must run again
     * before draw.
     */
    public void closeTeethView(){
        // The fields and the slots hold the same objects, so both must be cleared for the board to
        // hold no tooth.
        tooth11 = null;
        tooth12 = null;
        tooth13 = null;
        tooth14 = null;
        tooth15 = null;
        tooth16 = null;
        tooth17 = null;
        tooth18 = null;
        tooth21 = null;
        tooth22 = null;
        tooth23 = null;
        tooth24 = null;
        tooth25 = null;
        tooth26 = null;
        tooth27 = null;
        tooth28 = null;
        tooth31 = null;
        tooth32 = null;
        tooth33 = null;
        tooth34 = null;
        tooth35 = null;
        tooth36 = null;
        tooth37 = null;
        tooth38 = null;
        tooth41 = null;
        tooth42 = null;
        tooth43 = null;
        tooth44 = null;
        tooth45 = null;
        tooth46 = null;
        tooth47 = null;
        tooth48 = null;
        Arrays.fill(teethArray, null);

    }
}
