/*
 * Records a new detail as awaiting confirmation. It raises the doctor's and the technician's
 * ratings by one, then stores the detail through the temporary-details data source and returns
 * what createOrder gives back.
 */
package com.quatetia.adtd.adtlab.activity.details.detail_utils;

import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;

public class AddTempDetailHelper {

    public static final String TAG = "AddTempDetailHelper";

    public static Detail addTempDetail(Detail detail) {
        Log.d(TAG, "addTempDetail");
        DoctorsDataSource doctorsDataSource = DoctorsDataSource.getInstance();
        // Ratings change before the detail is stored, so they are already raised by the time
        // createOrder runs.
        doctorsDataSource.setPlus1Rating(detail.doctor, false);
        TechniciansDataSource techniciansDataSource = TechniciansDataSource.getInstance();
        techniciansDataSource.setPlus1Rating(detail.technician, false);
        TempDetailsForConfirmingDataSource detailsDataSource = TempDetailsForConfirmingDataSource.getInstance();

        return detailsDataSource.createOrder(detail);
    }
}
