/*
 * Holds the 32 tooth items and the next button of a teeth chart, lays them out on the canvas,
 * turns touch events into tooth selections, and serialises the chosen teeth into a JSON string for
 * a listener. initializeTeethBoard builds every tooth and the button, stores them in static fields
 * and the shared teethArray, and scales their fixed layout to the canvas height. It then reapplies
 * any selection previously passed to setParams. touch toggles a tooth on down, repeats that first
 * toggle's add-or-remove mode on move, and ends the gesture on up; a down over the button hands
 * the selected teeth to the listener. draw and touch need initializeTeethBoard to have run first.
 */
package com.quatetia.adtd.adtlab.appCore.customViews.teethFormView.data;

import android.content.Context;
import android.graphics.Canvas;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataTeethViewTeethBoard {

    /**
     * Codes given to each tooth item, in four runs: 11–18, 21–28, 31–38 and 41–48. They are
     * written as "tooth" in the JSON built by touch and matched against the "tooth" values read in
     * selectionTeeth, so changing one breaks reloading a saved selection.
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
     * Values the caller passes as the state argument of touch for the start, drag and end of a
     * gesture.
     */
    public static final int STATE_ACTION_DOWN = 0;
    public static final int STATE_ACTION_MOVE = 1;
    public static final int STATE_ACTION_UP = 2;

    /**
     * Values stored in session: whether the current drag selects or unselects the teeth it passes
     * over.
     */
    private static final int TRIGGER_MODE_ADD = 11;
    private static final int TRIGGER_MODE_REMOVE = 12;

    /**
     * trigger is true from the first tooth down of a gesture until the next up; while it is set,
     * later downs do not change session.
     */
    private boolean trigger = false;
    private int session;

    /**
     * Static, so every board instance shares the same tooth objects; a second initializeTeethBoard
     * replaces them for all instances.
     */
    private static DataTeethViewTooth tooth11, tooth12, tooth13, tooth14, tooth15, tooth16, tooth17, tooth18;
    private static DataTeethViewTooth tooth21, tooth22, tooth23, tooth24, tooth25, tooth26, tooth27, tooth28;
    private static DataTeethViewTooth tooth31, tooth32, tooth33, tooth34, tooth35, tooth36, tooth37, tooth38;
    private static DataTeethViewTooth tooth41, tooth42, tooth43, tooth44, tooth45, tooth46, tooth47, tooth48;

    private static DataTeethViewButtons btnNext;

    /**
     * Teeth in drawing and hit-test order: indices 0–7 hold codes 11–18, 8–15 hold 21–28, 16–23
     * hold 31–38, and 24–31 hold 41–48. Where bounds overlap, for example tooth31 and tooth41
     * around x 2290, the lower index wins because the touch loops stop at the first hit.
     */
    private static DataTeethViewTooth[] teethArray = new DataTeethViewTooth[32];

    /**
     * Holds either a JSON selection supplied through setParams, which is applied when the board is
     * initialized, or the JSON built on the latest button press.
     */
    private String params;
    private OnTeethViewBoardButtonListener listener;
    /**
     * No-op listener used until initializeTeethBoard runs and after closeTeethView, so touch can
     * call onButtonClicked without a null check.
     */
    private static OnTeethViewBoardButtonListener systemDummyListener = new OnTeethViewBoardButtonListener() {
        @Override
        public void onButtonClicked(String params) {

        }
    };

    private TypeProsthesis typeProsthesis;

    public DataTeethViewTeethBoard() {
        listener = systemDummyListener;
    }

    /**
     * Draws the 32 teeth in array order and then the button, so the button paints over any tooth
     * it overlaps. Every slot and btnNext are dereferenced, so initializeTeethBoard must have run.
     */
    public void draw(Canvas canvas) {
        DataTeethViewTooth tempTooth[] = teethArray;
        for (int i = 0; i < 32; i++) {
            drawSingleTooth(canvas, tempTooth[i]);
        }
        btnNext.draw(canvas);
    }

    public boolean isInitialized() {
        // Slot 31 is the last tooth assigned in initializeTeethBoard, so a non-null value there
        // together with btnNext shows that the assignment block has run.
        if (teethArray[31] != null && btnNext != null) {
            return true;
        } else {
            return false;
        }
    }

    public void initializeTeethBoard(float canvasHeight, Context context, OnTeethViewBoardButtonListener listener) {

        this.listener = listener;

        // Layout coordinates below are in a reference space 8019 units high, and dividing each by
        // new_height maps them to pixels. Because only the height is used, x is scaled by the same
        // factor and the layout keeps its shape. Example: canvasHeight 801.9 gives new_height 10,
        // so tooth11 spans x 160–229.5 and y 7.5–52.3. A canvasHeight of 0 makes new_height
        // infinite and every bound 0.
        int def_height = 8019;
        float new_height = def_height / canvasHeight;

        //obj initialization
        tooth11 = new DataTeethViewTooth(context, R.drawable.tooth11, TOOTH_1);
        tooth12 = new DataTeethViewTooth(context, R.drawable.tooth12, TOOTH_2);
        tooth13 = new DataTeethViewTooth(context, R.drawable.tooth13, TOOTH_3);
        tooth14 = new DataTeethViewTooth(context, R.drawable.tooth14, TOOTH_4);
        tooth15 = new DataTeethViewTooth(context, R.drawable.tooth15, TOOTH_5);
        tooth16 = new DataTeethViewTooth(context, R.drawable.tooth16, TOOTH_6);
        tooth17 = new DataTeethViewTooth(context, R.drawable.tooth17, TOOTH_7);
        tooth18 = new DataTeethViewTooth(context, R.drawable.tooth18, TOOTH_8);

        tooth21 = new DataTeethViewTooth(context, R.drawable.tooth21, TOOTH_9);
        tooth22 = new DataTeethViewTooth(context, R.drawable.tooth22, TOOTH_10);
        tooth23 = new DataTeethViewTooth(context, R.drawable.tooth23, TOOTH_11);
        tooth24 = new DataTeethViewTooth(context, R.drawable.tooth24, TOOTH_12);
        tooth25 = new DataTeethViewTooth(context, R.drawable.tooth25, TOOTH_13);
        tooth26 = new DataTeethViewTooth(context, R.drawable.tooth26, TOOTH_14);
        tooth27 = new DataTeethViewTooth(context, R.drawable.tooth27, TOOTH_15);
        tooth28 = new DataTeethViewTooth(context, R.drawable.tooth28, TOOTH_16);

        tooth31 = new DataTeethViewTooth(context, R.drawable.tooth31, TOOTH_17);
        tooth32 = new DataTeethViewTooth(context, R.drawable.tooth32, TOOTH_18);
        tooth33 = new DataTeethViewTooth(context, R.drawable.tooth33, TOOTH_19);
        tooth34 = new DataTeethViewTooth(context, R.drawable.tooth34, TOOTH_20);
        tooth35 = new DataTeethViewTooth(context, R.drawable.tooth35, TOOTH_21);
        tooth36 = new DataTeethViewTooth(context, R.drawable.tooth36, TOOTH_22);
        tooth37 = new DataTeethViewTooth(context, R.drawable.tooth37, TOOTH_23);
        tooth38 = new DataTeethViewTooth(context, R.drawable.tooth38, TOOTH_24);

        tooth41 = new DataTeethViewTooth(context, R.drawable.tooth41, TOOTH_25);
        tooth42 = new DataTeethViewTooth(context, R.drawable.tooth42, TOOTH_26);
        tooth43 = new DataTeethViewTooth(context, R.drawable.tooth43, TOOTH_27);
        tooth44 = new DataTeethViewTooth(context, R.drawable.tooth44, TOOTH_28);
        tooth45 = new DataTeethViewTooth(context, R.drawable.tooth45, TOOTH_29);
        tooth46 = new DataTeethViewTooth(context, R.drawable.tooth46, TOOTH_30);
        tooth47 = new DataTeethViewTooth(context, R.drawable.tooth47, TOOTH_31);
        tooth48 = new DataTeethViewTooth(context, R.drawable.tooth48, TOOTH_32);

        btnNext = new DataTeethViewButtons(context);

        // Every slot must be filled, because draw, touch and selectionTeeth loop over all 32
        // indices and would throw on a null entry.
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


        //set bounds for each tooth, scaled to the canvas height
        // верхняя
        tooth11.setBounds(1600f / new_height, 75f / new_height, 2295f / new_height, 523f / new_height);
        tooth12.setBounds(1100f / new_height, 254f / new_height, 1610f / new_height, 727f / new_height);
        tooth13.setBounds(651f / new_height, 567f / new_height, 1166f / new_height, 1197f / new_height);
        tooth14.setBounds(445f / new_height, 1077f / new_height, 990f / new_height, 1645f / new_height);
        tooth15.setBounds(295f / new_height, 1540f / new_height, 915f / new_height, 2045f / new_height);
        tooth16.setBounds(140f / new_height, 2029f / new_height, 940f / new_height, 2754f / new_height);
        tooth17.setBounds(105f / new_height, 2704f / new_height, 808f / new_height, 3314f / new_height);
        tooth18.setBounds(148f / new_height, 3317f / new_height, 743f / new_height, 3784f / new_height);

        tooth21.setBounds(2310f / new_height, 75f / new_height, 3005f / new_height, 523f / new_height);
        tooth22.setBounds(3010f / new_height, 254f / new_height, 3510f / new_height, 727f / new_height);
        tooth23.setBounds(3450f / new_height, 567f / new_height, 3965f / new_height, 1197f / new_height);
        tooth24.setBounds(3625f / new_height, 1077f / new_height, 4170f / new_height, 1645f / new_height);
        tooth25.setBounds(3700f / new_height, 1540f / new_height, 4320f / new_height, 2045f / new_height);
        tooth26.setBounds(3675f / new_height, 2029f / new_height, 4475f / new_height, 2754f / new_height);
        tooth27.setBounds(3805f / new_height, 2704f / new_height, 4508f / new_height, 3314f / new_height);
        tooth28.setBounds(3875f / new_height, 3317f / new_height, 4470f / new_height, 3784f / new_height);
// нижняя
        tooth31.setBounds(2290f / new_height, 7610f / new_height, 2715f / new_height, 7894f / new_height);
        tooth32.setBounds(2715f / new_height, 7525f / new_height, 3155f / new_height, 7840f / new_height);
        tooth33.setBounds(3130f / new_height, 7187f / new_height, 3545f / new_height, 7646f / new_height);
        tooth34.setBounds(3315f / new_height, 6791f / new_height, 3720f / new_height, 7218f / new_height);
        tooth35.setBounds(3330f / new_height, 6313f / new_height, 3895f / new_height, 6822f / new_height);
        tooth36.setBounds(3345f / new_height, 5480f / new_height, 4095f / new_height, 6325f / new_height);
        tooth37.setBounds(3440f / new_height, 4785f / new_height, 4110f / new_height, 5510f / new_height);
        tooth38.setBounds(3560f / new_height, 4181f / new_height, 4115f / new_height, 4794f / new_height);

        tooth41.setBounds(1867f / new_height, 7610f / new_height, 2292f / new_height, 7894f / new_height);
        tooth42.setBounds(1430f / new_height, 7525f / new_height, 1870f / new_height, 7840f / new_height);
        tooth43.setBounds(1040f / new_height, 7187f / new_height, 1455f / new_height, 7646f / new_height);
        tooth44.setBounds(865f / new_height, 6791f / new_height, 1270f / new_height, 7218f / new_height);
        tooth45.setBounds(690f / new_height, 6313f / new_height, 1255f / new_height, 6822f / new_height);
        tooth46.setBounds(490f / new_height, 5480f / new_height, 1240f / new_height, 6325f / new_height);
        tooth47.setBounds(475f / new_height, 4785f / new_height, 1145f / new_height, 5510f / new_height);
        tooth48.setBounds(470f / new_height, 4181f / new_height, 1025f / new_height, 4794f / new_height);

        btnNext.setBounds(1300f / new_height, 4087f / new_height, 3315f / new_height, 7085f / new_height);

        // The button area is also split into five stacked rectangles. Each one lies lower than the
        // one before and, from the second on, narrower, all within the overall button bounds set
        // above.
        btnNext.setFirstPart(1300f / new_height, 4087f / new_height, 3315f / new_height, 5644f / new_height);
        btnNext.setSecondPart(1439f / new_height, 5643f / new_height, 3202f / new_height, 6180f / new_height);
        btnNext.setThirdPart(1554f / new_height, 6183f / new_height, 3082f / new_height, 6584f / new_height);
        btnNext.setFourPart(1746f / new_height, 6583f / new_height, 2927f / new_height, 6863f / new_height);
        btnNext.setFivePart(1950f / new_height, 6863f / new_height, 2707f / new_height, 7020f / new_height);

        // Reapplies a selection stored by setParams. Without an earlier setParams call, params is
        // null and nothing is selected, so setParams must come before this method to restore
        // teeth.
        selectionTeeth(params);


    }

    private void drawSingleTooth(Canvas canvas, DataTeethViewTooth tooth) {
        tooth.draw(canvas);
    }

    /**
     * Returns true when the event toggled or painted a tooth or pressed the button. It returns
     * false for a down or move that hits nothing and for every up. Selecting reads the
     * typeProsthesis field, so setTypeProsthesis must be called before a touch selects a tooth.
     */
    public boolean touch(float coordinateX, float coordinateY, int state) {
        boolean res = true;
        if (state == STATE_ACTION_DOWN) {
            for (int i = 0; i < 32; i++) {
                if (checkKeyAtIndex(coordinateX, coordinateY, i)) {
                    if (!teethArray[i].pressed) {
                        teethArray[i].selectTooth(typeProsthesis);

                        // Only the first toggle of a gesture fixes the mode: a down on an
                        // unselected tooth starts an add session, and a down on a selected tooth
                        // starts a remove session.
                        if (!trigger) {
                            trigger = true;
                            session = TRIGGER_MODE_ADD;
                        }

                    } else {
                        teethArray[i].unselectTooth();

                        if (!trigger) {
                            trigger = true;
                            session = TRIGGER_MODE_REMOVE;
                        }
                    }
                    // Returning here means a down on a tooth never reaches the button check below,
                    // so teeth take priority where they overlap the button.
                    return res;
                }
            }
        }

        // On a down over the button, the selection is serialised by hand into params. Example with
        // only tooth 11 selected for prosthesis id 5: {"data": "db_teeth", "teeth": [{"tooth":
        // "11", "tooth_color": "<color>", "typeProsthesis": "5"}]}, with newlines between the
        // parts.
        if (state == STATE_ACTION_DOWN && btnNext.containsPoint(coordinateX, coordinateY)) {
            btnNext.isPressed = true;

            boolean is_params_empty = true;

            params = "{\n\"data\": \"db_teeth\", \n\"teeth\": [";

            String teeth = "";

            for (int i = 0; i < 32; i++) {
                if (teethArray[i].pressed) {

                    is_params_empty = false;

                    // A separator is added before every entry except the first, so the array has
                    // no trailing comma.
                    if (!teeth.equals("")) {
                        teeth += ", ";
                    }
                    teeth += "\n{\"tooth\": \"" + teethArray[i].toothCode + "\",\n\"tooth_color\": \"" + teethArray[i].color + "\",\n\"typeProsthesis\": \"" + teethArray[i].group + "\"}";
                }
            }

            params += teeth;
            params += "]}";

            // With no selected teeth the listener receives null, although params still holds the
            // JSON with an empty teeth array.
            if (is_params_empty) {
                listener.onButtonClicked(null);
            } else {
                listener.onButtonClicked(params);
            }

        } else {

            // A move over a tooth applies the session's mode to it without toggling, so dragging
            // either paints or erases teeth. session keeps its value after up and starts at 0,
            // which takes the unselect branch, so a move with no tooth down before it reuses the
            // previous mode or unselects.
            if (state == STATE_ACTION_MOVE) {
                for (int i = 0; i < 32; i++) {
                    if (checkKeyAtIndex(coordinateX, coordinateY, i)) {

                        if (session == TRIGGER_MODE_ADD) {
                            teethArray[i].selectTooth(typeProsthesis);
                        } else {
                            teethArray[i].unselectTooth();
                        }

                        return res;
                    }
                }
            }

            // An up ends the gesture, so the next tooth down can choose a new session mode.
            if (state == STATE_ACTION_UP) {
                trigger = false;
            }
            res = false;
        }
        return res;
    }

    /**
     * index must be 0–31 and name a filled slot.
     */
    public boolean checkKeyAtIndex(float coordinateX, float coordinateY, int index) {
        boolean res = false;
        res = teethArray[index].containsPoint(coordinateX, coordinateY);
        return res;
    }

    public void setParams(String params) {
        this.params = params;
    }

    /**
     * Expects a JSON object with a "teeth" array whose entries carry integer-readable "tooth" and
     * "tooth_color" values and a string "typeProsthesis". Each entry selects the tooth whose code
     * matches. Teeth that are not listed keep their current state, and null or empty input does
     * nothing.
     */
    public void selectionTeeth(String teethSet) {

        if (teethSet != null && !teethSet.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(teethSet);
                JSONArray teeth = jsonObject.getJSONArray("teeth");

                for (int i = 0; i < teeth.length(); i++) {
                    JSONObject tooth = teeth.getJSONObject(i);

                    for (int j = 0; j < 32; j++) {
                        if (teethArray[j].toothCode == tooth.getInt("tooth")) {

                            // Only the prosthesis string and the colour come from the entry; the
                            // other constructor arguments are empty or zero. A colour of 0 is
                            // replaced with gray inside selectTooth.
                            TypeProsthesis t = new TypeProsthesis(tooth.getString("typeProsthesis"), "", (double) 0, tooth.getInt("tooth_color"), 0, 0, 0, 0);
                            teethArray[j].selectTooth(t);
                        }
                    }

                }
            } catch (JSONException e) {
                // A missing key or a malformed value stops the loop at that entry, and teeth
                // selected by earlier entries stay selected.
                e.printStackTrace();
            }
        }

    }

    /**
     * Swaps in the no-op listener, so later button presses notify nobody, and clears the named
     * static tooth fields. teethArray and btnNext keep their references.
     */
    public void closeTeethView() {
        listener = systemDummyListener;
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
    }

    /**
     * Receives the selection JSON on a button press, or null when no tooth is selected.
     */
    public interface OnTeethViewBoardButtonListener {
        public void onButtonClicked(String teeth);
    }


    /**
     * Returns whichever was set last: the JSON built by a button press or the value given to
     * setParams.
     */
    public String getParams() {
        return params;
    }

    public void setTypeProsthesis(TypeProsthesis typeProsthesis) {
        this.typeProsthesis = typeProsthesis;
    }
}
