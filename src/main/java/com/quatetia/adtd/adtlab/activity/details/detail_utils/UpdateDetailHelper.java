/*
 * Saves an edited detail to the main or temporary data source according to its type, and returns
 * what that data source returns. For main-store details it first loads the stored copy and both
 * technicians, so a technician change can clear the paid flag before saving.
 */
package com.quatetia.adtd.adtlab.activity.details.detail_utils;

import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

public class UpdateDetailHelper {
    private final static String TAG = "UpdateDetailHelper";

    /**
     * A detail whose type is neither DEFAULT_DETAIL nor TEMP_DETAIL is not saved, and an empty new
     * Detail is returned instead. needUpdateCache is passed only to the main store, since the
     * temporary store's update takes no such flag.
     */
    public static Detail updateDetail(Detail detail, boolean needUpdateCache) {
        Detail mDetail = new Detail();

        if (detail.typeDetail == ConstantsValues.DEFAULT_DETAIL) {
            DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();
            // The stored copy gives the technician from before the edit, which is compared with
            // the one set on the incoming detail.
            Detail oldDetail = detailsDataSource.getDetailById(detail._id);
            String oldTechnicianId = oldDetail.technician;
            String technicianId = detail.technician;
            TechniciansDataSource techniciansDataSource = TechniciansDataSource.getInstance();
            Technician newTechnician = techniciansDataSource.getTechnicianById(technicianId);
            Technician oldTechnician = techniciansDataSource.getTechnicianById(oldTechnicianId);
            // a paid, unsent order moved from an admin to a non-admin technician becomes unpaid
            if (oldDetail.fullPayment == 1 && oldDetail.isSended == 0
                    && oldTechnician.isAdmin == 1 && newTechnician.isAdmin == 0)
                detail.fullPayment = 0;

            // What gets written is the incoming detail, including any fullPayment cleared just
            // above.
            mDetail = detailsDataSource.updateDetail(detail, needUpdateCache);
        } else if (detail.typeDetail == ConstantsValues.TEMP_DETAIL) {
            Log.d(TAG, "detailsDataSource.updateDetail");
            TempDetailsForConfirmingDataSource detailsDataSource = TempDetailsForConfirmingDataSource.getInstance();
            mDetail = detailsDataSource.updateDetail(detail);
        }
        return mDetail;
    }

}
