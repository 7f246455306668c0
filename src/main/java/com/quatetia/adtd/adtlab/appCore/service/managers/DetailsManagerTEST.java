/*
 * Delivers one Detail to every registered remote DetailListener. Callers register or unregister
 * callbacks, then call getDetail. getDetail parses three fixed JSON strings only to log selected
 * fields, builds a Detail from literal values and sends it to each callback in a single broadcast.
 * The parsed JSON is never fed into the Detail. close only logs and releases nothing.
 */
package com.quatetia.adtd.adtlab.appCore.service.managers;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.service.DetailListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsManagerTEST {

    private static final String TAG_DEBUG = "AppCore.service.managers.DetailsManager";



    /**
     * The only state. beginBroadcast in getDetail works on a snapshot of these callbacks, so
     * registrations made during a broadcast only show up in the next one.
     */
    private final RemoteCallbackList<DetailListener> mDetailsListeners = new RemoteCallbackList<>();


    public void close(){
        Log.d(TAG_DEBUG, "CLOSE");
    }

    /**
     * A null listener is ignored instead of being passed to register.
     */
    public void setDetailListener(DetailListener listener){
        if (listener!=null) {
            mDetailsListeners.register(listener);
            Log.e(TAG_DEBUG, "setDetailListener(//)2");
        }
     }

    public void unsetDetailListener(DetailListener listener){
        if (listener!=null) {
            mDetailsListeners.unregister(listener);
            Log.e(TAG_DEBUG, "unsetDetailListener(//)2");
        }

    }


    /**
     * Each of the three parse blocks has its own try/catch. A JSONException in one block is
     * printed, and the later blocks and the broadcast still run.
     */
    public void getDetail() {
        Log.e(TAG_DEBUG,"getDetail1");

        String jsonStringElementsProsthesis="{\"elementProsthesis\":[{\"id\":1, \"count\":3}, {\"id\":2, \"count\":1}], \"length\":2}";
        try {
            JSONObject jsonObjectElementsProsthesis=new JSONObject(jsonStringElementsProsthesis);
            JSONArray jsonArrayElementsProsthesis= jsonObjectElementsProsthesis.getJSONArray("elementProsthesis");
            // The count comes from the "length" field in the string, not from the array size. Here
            // both are 2.
            int lengthElementsProsthesis=jsonObjectElementsProsthesis.getInt("length");
            Log.e(TAG_DEBUG,"length="+lengthElementsProsthesis);
            // Index 1 is the second element, so this logs id 2 and count 1. An array with fewer
            // than two entries would throw JSONException and jump to the catch.
            Log.e(TAG_DEBUG,"ob2 elementProsthesis="+jsonArrayElementsProsthesis.getJSONObject(1).getInt("id") +" count="+jsonArrayElementsProsthesis.getJSONObject(1).getInt("count"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        String jsonStringRiseElements="{\"riseElements\": [{\"id\":1}, {\"id\":2}], \"length\":2}";
        try {
            JSONObject jsonObjectRiseElements=new JSONObject(jsonStringRiseElements);
            JSONArray jsonArrayRiseElements= jsonObjectRiseElements.getJSONArray("riseElements");
            int lengthRiseElements=jsonObjectRiseElements.getInt("length");
            Log.e(TAG_DEBUG,"lengthRiseElements="+lengthRiseElements);
            // Logs id 2, the second entry of riseElements.
            Log.e(TAG_DEBUG,"ob2 riseElement="+jsonArrayRiseElements.getJSONObject(1).getInt("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsonStringTeeth="{\"teeth\":[   {\"numbers\":\"11,12,13,14\",\"typeProsthesis\":1, \"color\":1},{\"numbers\":\"15\", \"typeProsthesis\":1, \"color\":2},{\"numbers\":\"24\", \"typeProsthesis\":3, \"color\":1}], \"length\":3}";
        // Logs the character count of the raw JSON string, not the number of teeth entries.
        Log.i(TAG_DEBUG,"jsonLength"+jsonStringTeeth.length());
        try {
            JSONObject jsonObjectTeeth=new JSONObject(jsonStringTeeth);
            JSONArray teeth= jsonObjectTeeth.getJSONArray("teeth");
            int lengthTeeth=jsonObjectTeeth.getInt("length");
            Log.e(TAG_DEBUG,"lengthTeeth="+lengthTeeth);
            // Element 0 holds its tooth numbers as one comma-separated string, so this logs
            // 11,12,13,14 without splitting it.
            Log.e(TAG_DEBUG,"teeth1="+teeth.getJSONObject(0).getString("numbers"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Test values for a detail sent to the listeners
        String id="id";
        String teeth="teeth";
        String colors="color";
        String prosthesis="elementProsthesis";
        String riseElements="riseElements";
        String startDetailDate="firstDate";
        String finishDetailDate="secondDate";
        int constructionType=1;
        int colorType=1;
        int casting=0;
        String doctor="doctorId";
        String soName="patientSoname";
        String egender="patientGander";
        int age=34;
        String detailDesc="detailInformation";
        String casting2 ="castId";
        String gAD2 ="cadCamId";
        String photoAll="photos,";
        String videoAll="videos";
        String audioAll="audios";
        double Price=0;
        double total=45000.9;
        int discount=0;
        String technicianId ="technicianId";
        int typeTechnology=0;
        double techProtein=300.581;
        int constructionDesign=0;
        int partMaterial=0;
        int techView=0;

        // Every argument is a literal, so each call to getDetail sends an identical Detail.
        Detail detail = new Detail(id, teeth, colors, prosthesis, riseElements, startDetailDate, finishDetailDate, constructionType, colorType, casting, doctor, soName, egender, age, detailDesc, casting2, gAD2, photoAll, videoAll, audioAll, Price, total, 1, discount, technicianId, typeTechnology, techProtein, constructionDesign, partMaterial, techView);

        // N is the number of callbacks in the snapshot. getBroadcastItem is only valid for indices
        // below N until finishBroadcast is called.
        int N = mDetailsListeners.beginBroadcast();
        try {
            Log.e(TAG_DEBUG,"mDetailsListeners N = "+N);
                for (int i = 0; i < N; i++) {
                    Log.e(TAG_DEBUG,"index="+i);
                    // RemoteException is caught per item, so one failed delivery is printed and
                    // the loop still reaches the remaining listeners.
                    try {
                        mDetailsListeners.getBroadcastItem(i).onDetailLoaded(detail);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
        } finally {
            // finishBroadcast is in finally because every beginBroadcast must be paired with it.
            // Without it, the next beginBroadcast on this list would throw IllegalStateException.
            mDetailsListeners.finishBroadcast();
        }
        Log.e(TAG_DEBUG,"getDetail2");
    }

}
