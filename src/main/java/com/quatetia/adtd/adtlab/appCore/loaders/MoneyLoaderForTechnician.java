/*
 * Adds up endPriceForTechnician across one technician's sent orders for full calculation, on a
 * background thread. It formats the sum with the moneyFormat string plus the short currency. On
 * the main thread it writes that text into the given TextView and, if needSync was set, marks sync
 * as possible and calls the application update.
 */
package com.quatetia.adtd.adtlab.appCore.loaders;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;

import java.lang.ref.WeakReference;
import java.util.List;

public class MoneyLoaderForTechnician extends AsyncTask<Void, Void, Void> {
    /**
     * A weak reference lets the view be collected while the task runs; the result is then dropped.
     */
    private WeakReference<TextView> mTechnicianFullCalculationValue;
    Context context;
    String technicianId;
    private String resultText;
    /**
     * Callers must set this before the task finishes, since only onPostExecute reads it.
     */
    public boolean needSync = false;

    public MoneyLoaderForTechnician(Context context, String technicianId, TextView technicianFullCalculationValue) {
        mTechnicianFullCalculationValue = new WeakReference<>(technicianFullCalculationValue);
        this.context = context;
        this.technicianId = technicianId;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();
        // The id must be numeric text; otherwise parseInt throws NumberFormatException on the
        // worker thread.
        List<Detail> detailActiveWorks = detailsDataSource.getTechniciansSentOrdersForFullCalculation(Integer.parseInt(technicianId));
        // This zero-amount text stays the result when the list is null or empty; the currency is
        // appended after formatting.
        resultText = String.format(ADTD_Application.getResString(R.string.moneyFormat), 0.f) + SharedPreferenceHelper.getShortCurrency(context);
        if (detailActiveWorks != null) {
            int size = detailActiveWorks.size();
            Log.d("my_logs", "MoneyLoaderForTechnician detailActiveWorks.size() size = " + size);
            if (size > 0) {
                double tempValue = 0;
                for (int i = 0; i < size; i++) {
                    Detail detail = detailActiveWorks.get(i);
                    tempValue += detail.endPriceForTechnician;
                }
                // Orders priced 10.5 and 4.5 give tempValue 15.0, formatted by moneyFormat. Here
                // the currency is part of the format pattern, unlike the default text.
                resultText = String.format(ADTD_Application.getResString(R.string.moneyFormat) + SharedPreferenceHelper.getShortCurrency(context), tempValue);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (resultText != null && mTechnicianFullCalculationValue.get() != null) {
            mTechnicianFullCalculationValue.get().setText(resultText);
        }
        // The flag is set before update is called, so update already sees it.
        if (needSync) {
            ADTD_Application.haveSyncPossibility = true;
            ADTD_Application.update();
        }
    }
}
