/*
 * Deletes a detail according to its type. A regular detail is removed from the details store and
 * loses its alarm, while a temporary one is removed from the confirmation store by id. Any other
 * typeDetail value leaves everything untouched.
 */
package com.quatetia.adtd.adtlab.activity.details.detail_utils;

import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.utils.AlarmHelper;

public class DeleteDetailHelper {

    public void deleteDetail(Detail detail) {

        if (detail.typeDetail == ConstantsValues.DEFAULT_DETAIL) {   // regular detail

            // unsent details lower the technician's rating
            if (detail.isSended == 0) {
                TechniciansDataSource techniciansDataSource = TechniciansDataSource.getInstance();
                techniciansDataSource.setMinus1Rating(detail.technician, false);
            }

            DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();
            detailsDataSource.deleteDetail(detail);
            // The alarm is cleared after the row is deleted, using the same detail object.
            AlarmHelper.deleteAlarm(detail);

        } else if (detail.typeDetail == ConstantsValues.TEMP_DETAIL) {   // temporary detail awaiting confirmation

            TempDetailsForConfirmingDataSource detailsDataSource = TempDetailsForConfirmingDataSource.getInstance();
            // No rating change or alarm removal happens for this type.
            detailsDataSource.deleteDetail(detail._id);
        }
    }
}
