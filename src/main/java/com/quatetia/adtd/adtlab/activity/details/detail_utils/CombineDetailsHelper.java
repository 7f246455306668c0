/*
 * Groups details under a shared combined id, or splits them apart again. Each detail is loaded by
 * id and has its combination fields changed, and the whole batch is then written with one
 * updateDetails call after the loop.
 */
package com.quatetia.adtd.adtlab.activity.details.detail_utils;

import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;

import java.util.ArrayList;
import java.util.List;

public class CombineDetailsHelper {

    public static final String TAG = "CombineDetailsHelper";

   public static void combineDetails(int combinedId, int[] detailsIdsArray) {
       List<Detail> listCombinedDetails = new ArrayList<>();
       DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();
       Log.d(TAG, "!!!!!!!!!!!!!!!!!!!!!!!! combineDetails =");
       for (int i = 0; i < detailsIdsArray.length; i++) {
           Log.d(TAG, "detailsIdsArray[i] =" + detailsIdsArray[i]);

           Detail tmpDetail = detailsDataSource.getDetailById(String.valueOf(detailsIdsArray[i]));
           // Every listed detail gets the same combined id: combining 3 and 5 under 7 gives both a
           // combinedDetailId of 7.
           tmpDetail.combinedDetailId = combinedId;
           tmpDetail.isCombined = 1;
           listCombinedDetails.add(tmpDetail);
       }
        // Nothing is written until every id has been loaded.
        detailsDataSource.updateDetails(listCombinedDetails);
   }

    public static void decomposeDetails(String[] detailsIdsArray) {
        List<Detail> listUncombinedDetails = new ArrayList<>();
        DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();
        Log.d(TAG, "!!!!!!!!!!!!!!!!!!!!!!!! decomposeDetails ");
        for (int i = 0; i < detailsIdsArray.length; i++) {
            Log.d(TAG, "detailsIdsArray[i] =" + detailsIdsArray[i]);
            Detail tmpDetail = detailsDataSource.getDetailById(detailsIdsArray[i]);
            // A split detail points to itself, so detail 5 gets a combinedDetailId of 5. _id must
            // be a numeric string for Integer.valueOf.
            tmpDetail.combinedDetailId = Integer.valueOf(tmpDetail._id);
            tmpDetail.isCombined = 0;
            listUncombinedDetails.add(tmpDetail);

        }
        detailsDataSource.updateDetails(listUncombinedDetails);
    }

}
