/*
 * Creates all price records for one technician from an SMS body with four semicolon fields. The
 * first is the technician id, followed by one group each for prosthesis types, prosthesis elements
 * and rise elements. Each group reads "startPriceId itemId itemId", and each helper hands out
 * consecutive price ids from the start value, one per item, inserting a PriceForTechnician derived
 * from that item's price or percent. The three helpers read technicianId, which doInBackground
 * sets before calling them. onPostExecute finishes the pending broadcast result once all inserts
 * are done.
 */
package com.quatetia.adtd.adtlab.appCore.receivers.sms.model.prices;

import android.content.BroadcastReceiver;
import android.os.AsyncTask;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

public class TechnicianPricesSync extends AsyncTask <Void, Void, Void> {
    public static final String TAG = "TypeProsthesisSync";
    private BroadcastReceiver.PendingResult pendingResult;
    private String smsBody;
    private String [] partsSMS;
    private String technicianId;

    public TechnicianPricesSync(BroadcastReceiver.PendingResult pendingResult, String smsBody) {
        this.pendingResult = pendingResult;
        this.smsBody = smsBody;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.d(TAG, "doInBackground");
        // Limit -1 keeps trailing empty fields, so "9;100 1 2;;" still yields four parts and the
        // empty groups reach helpers that skip them, instead of indexing past the array end.
        partsSMS = smsBody.split(";", -1);

        technicianId = partsSMS[0];
        // The order of the three calls is fixed by field position: types, then elements, then rise
        // elements; each group numbers its price ids independently from its own start value.
        addPricesForTypeProsthesis(partsSMS[1]);
        addPricesForElementProsthesis(partsSMS[2]);
        addPricesForRiseElements(partsSMS[3]);

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        pendingResult.finish();
    }

    private void addPricesForTypeProsthesis(String criterion){
        String [] partsCriterion = criterion.split(" ");
        // An empty group splits to a single empty token, and a group with only a start id has no
        // items, so both return without inserting.
        if (partsCriterion.length < 2) return;
        // Ids are consecutive from this start, e.g. "100 3 5" gives price 100 for type 3 and 101
        // for type 5; a non-numeric start throws NumberFormatException.
        int priceId = Integer.valueOf(partsCriterion[0]);
        PricesForTechniciansDataSource pricesDataSource = PricesForTechniciansDataSource.getInstance();
        TypesProsthesisDataSource typesProsthesisDS = TypesProsthesisDataSource.getInstance();
        for(int i=1; i<partsCriterion.length; i++){
            TypeProsthesis typeProsthesis = typesProsthesisDS.getTypeProsthesisById(partsCriterion[i]);
            Log.d(TAG, "typeProsthesis= " + typeProsthesis);
            // The reference uses the loaded record's _id, and the amount is the type price times
            // 0.2, e.g. 300.0 gives 60.0.
            PriceForTechnician price = new PriceForTechnician(String.valueOf(priceId++), technicianId, "typeProsthesis:" + typeProsthesis._id,
                                                                typeProsthesis.price*0.2, 0);
            pricesDataSource.insert(price);
        }
    }

    private void addPricesForElementProsthesis(String criterion){
        String [] partsCriterion = criterion.split(" ");
        // Same layout and skip rule as the type group: a start price id followed by element ids.
        if(partsCriterion.length>1){
            int priceId = Integer.valueOf(partsCriterion[0]);
            PricesForTechniciansDataSource pricesDataSource = PricesForTechniciansDataSource.getInstance();
            ElementsProsthesisDataSource elementsProsthesisDataSource = ElementsProsthesisDataSource.getInstance();
            for(int i=1; i<partsCriterion.length; i++){
                ElementProsthesis elementProsthesis = elementsProsthesisDataSource.getElementProsthesisById(partsCriterion[i]);
                // The amount is the element price times 0.2, e.g. 150.0 gives 30.0.
                PriceForTechnician price = new PriceForTechnician(String.valueOf(priceId++), technicianId, "elementProsthesis:" + elementProsthesis._id,
                        elementProsthesis.price*0.2, 0);
                pricesDataSource.insert(price);
            }
        }
    }

    private void addPricesForRiseElements(String criterion){
        String [] partsCriterion = criterion.split(" ");
        // Same layout and skip rule as the other groups, with rise element ids after the start
        // price id.
        if(partsCriterion.length>1){
            int priceId = Integer.valueOf(partsCriterion[0]);
            PricesForTechniciansDataSource pricesDataSource = PricesForTechniciansDataSource.getInstance();
            RiseElementsDataSource riseElementsDataSource = RiseElementsDataSource.getInstance();
            for(int i=1; i<partsCriterion.length; i++){
                RiseElement riseElement = riseElementsDataSource.getRiseElementById(partsCriterion[i]);
                PriceForTechnician price = new PriceForTechnician(String.valueOf(priceId++), technicianId, "riseElements:" + riseElement._id,
                                                                    Double.valueOf(riseElement.percent*0.2).intValue(), 0);
                pricesDataSource.insert(price);
            }
        }
    }
}
