/*
 * Puts a limit on a doctor's active orders in front of the parent fragment's floating button. The
 * count comes from DetailsDataSource. If that query throws SQLiteException, the count is rebuilt
 * from the in-memory ADTD_Application.listItems. At four or more active orders a dialog offers to
 * buy the app; below four, the parent's onClickFloatingButton runs. The handler is installed after
 * super.onActivityCreated, and it uses floatingActionButton and idDoctor from the parent.
 */
package com.quatetia.adtd.adtlab.activity.details.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.items.DoctorItem;
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem;
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem;

public class DetailAddFragmentPart3 extends ParentDetailAddFragmentPart3 {

    private static final String TAG_DEBUG = "DetailAddFragmentPart3 (demo)";
    public DetailAddFragmentPart3() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG_DEBUG, "onActivityCreated");
        if (getView() != null) {
            // setOnClickListener replaces any click listener already on the button, so the limit
            // check always runs before onClickFloatingButton.
            floatingActionButton.setOnClickListener(view -> {

                int countActiveOrders;

                DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();

                try {
                    countActiveOrders = detailsDataSource.getActiveOrdersCountForDoctor(idDoctor);
                } catch (SQLiteException e) {
                    // The fallback returns -1 when the doctor is not found in listItems, which is
                    // under the limit, so the button still proceeds.
                    countActiveOrders = getCountActiveOrdersFromCurrentList();
                    Log.e(TAG_DEBUG, "CCCCCCCCCCCCCCCCountActiveOrders = " + countActiveOrders);
                }

                // For example, 3 active orders lets the button proceed, while 4 or more shows the
                // dialog.
                if (countActiveOrders >= 4) {
                    showMessageNotAllowed();
                } else {
                    onClickFloatingButton();
                }
            });
        }
    }

    private void showMessageNotAllowed () {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle(R.string.insufficient_rights_title);
        alertDialogBuilder
                .setMessage(R.string.insufficient_rights_message)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.close),
                        (dialog, id) -> dialog.cancel())
                .setPositiveButton(R.string.buy,
                        (dialog, id) -> {
                    dialog.cancel();
                    try{
                        // Tries the store app's market: scheme first. If no activity handles it,
                        // ActivityNotFoundException leads to an https view intent for the same
                        // listing.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.quatetia.adtd.adtlab")));
                        Log.d("my_logs","try google play");
                    } catch(ActivityNotFoundException anfe){
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.quatetia.adtd.adtlab")));
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    // Counts unsent orders listed right after the current doctor's entry; -1 if the doctor is not listed
    private int getCountActiveOrdersFromCurrentList () {

        int countActiveOrders = -1;

        // Relies on listItems order: each doctor entry is followed by that doctor's orders until
        // the next doctor entry. For example, Doctor A, an unsent order, a sent order, Doctor B
        // gives 1 for A.
        for (ListItem listItem : ADTD_Application.listItems) {
            // Every item that is not a DoctorItem is cast to OrderItem.
            if (!(listItem instanceof DoctorItem)) {
                OrderItem tmpOrderItem = (OrderItem) listItem;

                // Orders count only after the matching doctor has set the counter to 0.
                if (countActiveOrders > -1) {
                    if (tmpOrderItem.getDetail().isSended == 0) {
                        ++countActiveOrders;
                    }
                }

            } else {
                // The first doctor entry after the match ends the count.
                if (countActiveOrders > -1) {
                    break;
                }

                DoctorItem tmpDoctorItem = (DoctorItem) listItem;

                if (tmpDoctorItem.getDoctor()._id.equals(idDoctor)) {
                    countActiveOrders = 0;
                }
            }
        }

        return countActiveOrders;
    }
}
