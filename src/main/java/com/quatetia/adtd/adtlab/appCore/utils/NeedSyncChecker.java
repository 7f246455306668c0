/*
 * Reports whether anything is waiting to sync by checking three pending counts from the data
 * sources.
 */
package com.quatetia.adtd.adtlab.appCore.utils;

import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.NeedSyncElsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;

public class NeedSyncChecker {
    private static final String TAG = "my_logs";

    public static boolean needSync() {
        int countCache = NeedSyncElsDataSource.getInstance().getNeedSyncElsCount();
        int countDetailsCache = 0;
        // Details waiting for confirmation count only on a device that is not the main one; on the
        // main device this stays 0.
        if (!SharedPreferenceHelper.isMainDevice(ADTD_Application.getContext())) {
            countDetailsCache = TempDetailsForConfirmingDataSource.getInstance().getDetailsListSize();
        }
        int countDefaultDetailsCache = DetailsDataSource.getInstance().getNeedSyncOrdersCount();
        Log.d(TAG, "needSync countCache = " + countCache + " countDetailsCache = " + countDetailsCache
                + " countDefaultDetailsCache = " + countDefaultDetailsCache);
        // True when any count is positive. All three are queried on every call, even when the
        // first is already non-zero.
        return countCache > 0 || countDetailsCache > 0 || countDefaultDetailsCache > 0;
    }
}
