/*
 * Applies a payment to a detail and returns the same object, now modified. For an admin it adds
 * the amount only if the total stays within the end price. A full or debt payment also marks the
 * detail as sent and clears its alarm. Full payment is set only when the detail is the admin's
 * own. For anyone else it only sets full payment.
 */
package com.quatetia.adtd.adtlab.activity.details.detail_utils;

import android.content.Context;

import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.utils.AlarmHelper;

public class PaymentHelper {

    private static final String TAG = "PaymentHelper";

    private String adminTechnicianId;

    /**
     * Reads the admin technician id once, when the helper is created.
     */
    PaymentHelper() {
        Context context = ADTD_Application.getContext();
        adminTechnicianId = SharedPreferenceHelper.getAdminTechnicianId(context);
    }


    public Detail paymentDetail(boolean isAdmin, Detail detail, double newPayment, int paymentMode){

        boolean isYourDetail = false;
        if (isAdmin) {
            if (detail.technician.equals(adminTechnicianId)) {
                isYourDetail = true;
            }
        }

        if (isAdmin) {
            // A payment that would go over the end price is ignored: with payed 300 and endPrice
            // 500, paying 200 gives 500, but paying 250 leaves it at 300.
            if ((detail.payed + newPayment) <= detail.endPrice){
                detail.payed = detail.payed + newPayment;
            }

            // payment modes 1 and 3 mark the detail as sent
            if (paymentMode == ConstantsValues.PAYMENT_FULL || paymentMode == ConstantsValues.PAYMENT_DEBT) {
                detail.isSended = 1;
                // secondDate holds milliseconds as text. A date still in the future is moved back
                // to now, and a past one is kept.
                if (System.currentTimeMillis() < Long.parseLong(detail.secondDate) ){
                    detail.secondDate = String.valueOf(System.currentTimeMillis());
                }
                detail.isSecondDate = 1;
            } else {
                detail.isSended = 0;
            }

            if (detail.isSended == 1) {
                AlarmHelper.deleteAlarm(detail);
            }

            if (isYourDetail && (paymentMode == ConstantsValues.PAYMENT_FULL || paymentMode == ConstantsValues.PAYMENT_DEBT)) {
                detail.fullPayment = 1;
            }

        } else {
            detail.fullPayment = 1;
        }
        return detail;
    }

}
