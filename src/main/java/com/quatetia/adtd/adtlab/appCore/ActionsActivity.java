/*
 * Base activity that carries out bulk actions on a selection of details: full payment, putting on
 * debt, PDF export and deletion. Subclasses test a selection with the checkDetailsIfCan* methods.
 * When a selection fails, solveConflicts strips the offending details from that same list and
 * passes the rest to confirmPayment, onCredit or deleteDetails. Payments and debts go to a
 * PaymentTask that calls onActionFinish back, and deletion may also queue a nearby or SMS sync
 * message. The inherited isAdmin flag decides throughout what counts as an already paid detail.
 */
package com.quatetia.adtd.adtlab.appCore;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.data.ListActionAdapter;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.DeleteDetailsListTask;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.PaymentTask;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.GSMSyncSender;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.NeedSyncElement;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.utils.CreatePDFTask;
import com.quatetia.adtd.adtlab.appCore.utils.CreatePDFTaskParent;
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActionsActivity extends ADTD_Activity{

    /**
     * Action codes accepted by solveConflicts; any other value makes it do nothing.
     */
    public static final int ACTION_PAYMENT = 101;
    public static final int ACTION_DEBT = 102;
    public static final int ACTION_DELETE = 103;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only regular details that isDetailPayed does not call paid are sent, each mapped to its
     * outstanding amount from getCash: endPrice 500 with payed 200 gives 300. Temp and paid
     * details are dropped, and an empty map is still passed on.
     */
    protected void confirmPayment(ArrayList<Detail> selectedDetails) {
        final HashMap<Detail, Double> cashMap = new HashMap<>();
        for (Detail detail : selectedDetails) {
            if(detail.typeDetail == ConstantsValues.DEFAULT_DETAIL && !isDetailPayed(detail)) {
                cashMap.put(detail, getCash(detail, ConstantsValues.PAYMENT_FULL));
            }
        }
        makePayment(cashMap);
    }

    private void makePayment(final HashMap<Detail, Double> cashMap) {
        new PaymentTask(cashMap, isAdmin, this::onActionFinish, ConstantsValues.PAYMENT_FULL).execute();
    }

    /**
     * Each detail not yet paid and with nothing paid so far is recorded as a debt with amount 0;
     * unlike confirmPayment, temp details are not filtered out here.
     */
    protected void onCredit(ArrayList<Detail> selectedDetails) {
        final HashMap<Detail, Double> cashMap = new HashMap<>();
        for(final Detail detail : selectedDetails){
            if(!isDetailPayed(detail) && detail.payed == 0){
                cashMap.put(detail, 0D);
            }
        }
        new PaymentTask(cashMap, isAdmin, this::onActionFinish, ConstantsValues.PAYMENT_DEBT).execute();
    }

    /**
     * Copies the list into an exact-size array for CreatePDFTask; this overload passes no
     * listener.
     */
    protected void createPDF(final List<Detail> detailList){
        Detail[] details = new Detail[detailList.size()];
        new CreatePDFTask(this, detailList.toArray(details), null).execute();
    }

    protected void createPDF(final List<Detail> detailList, final CreatePDFTaskParent.OnPDFGeneratedListener listener){
        Detail[] details = new Detail[detailList.size()];
        // Same as the overload above, but hands the listener on to the task.
        CreatePDFTask task = new CreatePDFTask(this, detailList.toArray(details), null, listener);
        task.execute();
    }

    /**
     * Starts one DeleteDetailsListTask per detail, temp ones included, but only regular details
     * add their ids to the sync message.
     */
    protected void deleteDetails(ArrayList<Detail> listSelectedDetails) {
        final boolean isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(ActionsActivity.this);
        final boolean isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(ActionsActivity.this);
        ArrayList<String> idList = new ArrayList<>();
        for(Detail detail : listSelectedDetails){
            if(detail.typeDetail == ConstantsValues.DEFAULT_DETAIL) {
                idList.add(detail._id);
            }
            (new DeleteDetailsListTask(detail)).execute();
        }

        Log.d("my_logs", "isNearbySyncEnabled = " + isWifiSyncEnabled + " isSMSSyncEnabled = " + isSMSSyncCreateEnabled);
        // A sync message is built only if nearby or SMS sync is on and at least one regular detail
        // was deleted; otherwise the app is just refreshed.
        if((isWifiSyncEnabled || isSMSSyncCreateEnabled) && !idList.isEmpty()) {
            final String deleteStr = SyncMessageGenerator.getDeleteMessage(idList, isAdmin);
            // The first collected id, parsed as an integer, keys the sync element. Temp details
            // alone send nothing.
            final NeedSyncElement syncElement = SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_DELETE_DETAIL, ConstantsValues.MODE_SYNC_DELETE, Integer.valueOf(idList.get(0)), deleteStr);
            // Nearby sync wins when both are enabled: it flags that a sync is possible and
            // refreshes. The SMS is sent only when nearby sync is off.
            if(isWifiSyncEnabled){
                ADTD_Application.haveSyncPossibility = true;
                ADTD_Application.update();
            } else {
                new GSMSyncSender(syncElement).sendSyncSMS(true);
            }
        } else ADTD_Application.update();
        // Reached on every path, so the progress bar is hidden as soon as the delete tasks have
        // been started.
        onActionFinish();
    }

    /**
     * True only for two or more details that all share the first detail's doctor and none of which
     * is temp. Two regular details of one doctor pass; a single detail never does.
     */
    protected boolean checkDetailsIfCanCombine(ArrayList<Detail> listSelectedDetails) {
        if(listSelectedDetails.size() < 2) return false;
        String doctorId = listSelectedDetails.get(0).doctor;
        for(Detail detail : listSelectedDetails){
            if(!doctorId.equals(detail.doctor) || detail.typeDetail == ConstantsValues.TEMP_DETAIL) return false;
        }
        return true;
    }

    /**
     * Fails on the first detail that isDetailPayed would call paid; an empty list passes.
     */
    protected boolean checkDetailsIfCanBePayment(ArrayList<Detail> listSelectedDetails) {
        boolean result = true;
        for(Detail detail : listSelectedDetails){
            if ((isAdmin && detail.isSended == 1 && detail.payed == detail.endPrice) || (!isAdmin && detail.fullPayment == 1)){
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Fails as soon as any detail is already sent or has any amount paid, the same rule
     * solveDebtConflicts uses to drop details; an empty list passes.
     */
    protected boolean checkDetailsIfCanOnCredit(ArrayList<Detail> listSelectedDetails){
        boolean result = true;
        for (Detail detail : listSelectedDetails) {
            Log.e("my_logs", "checkDetailsIfCanBePayment: Detail = " + detail);
            if (detail.isSended == 1 || detail.payed > 0) {
                Log.e("my_logs", "detail.isSended == 1");
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Blocks deletion of sent or fully paid details; solveDeleteConflicts removes more, also
     * dropping details with a partial payment.
     */
    protected boolean checkDetailsIfCanDelete(ArrayList<Detail> listSelectedDetails){
        boolean result =true;
        for(Detail detail : listSelectedDetails){
            if(detail.isSended == 1 || detail.fullPayment == 1){
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Mutates selectedDetails: the matching solve method removes conflicting entries in place,
     * then acts on what is left.
     */
    protected void solveConflicts(int action, ArrayList<Detail> selectedDetails) {

        for(Detail detail : selectedDetails){
            Log.e("my_logs","Selected Detail = " + detail._id);
        }

        switch (action) {

            case ACTION_PAYMENT:
                solvePaymentConflicts(selectedDetails);
                break;
            case ACTION_DEBT:
                solveDebtConflicts(selectedDetails);
                break;
            case ACTION_DELETE:
                solveDeleteConflicts(selectedDetails);
        }
    }

    /**
     * Removes through the iterator so the list can shrink while it is walked. The rules equal
     * isDetailPayed, and confirmPayment applies them again.
     */
    private void solvePaymentConflicts(ArrayList<Detail> selectedDetails) {
        Iterator<Detail> iter = selectedDetails.iterator();
        while(iter.hasNext()) {
            Detail detail = iter.next();
            if ((isAdmin && detail.isSended == 1 && detail.payed == detail.endPrice)) {
                iter.remove();
            } else if (!isAdmin && detail.fullPayment == 1) {
                iter.remove();
            }
        }
        confirmPayment(selectedDetails);
    }

    /**
     * Builds one row per detail plus a total row and shows them in a dialog. Continue runs
     * confirmPayment on the full list, which does its own filtering.
     */
    protected void showPaymentDetails(final ArrayList<Detail> details) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setIcon(R.mipmap.ic_launcher);
        builderSingle.setTitle(R.string.payment_details);
        double totalSum = 0D;
        double price;
        String priceStr;

        ArrayList<Map<String, Object>> data =  new ArrayList<>(details.size());
        Map<String, Object> m;
        for (int i = 0; i < details.size(); i++) {
            m = new HashMap<>();
            m.put("number", getString(R.string.number) + "" + details.get(i)._id);
            m.put("patient", details.get(i).patientSoname);
            // An admin sees the outstanding amount, or the full end price once it is fully paid:
            // endPrice 500 with payed 200 shows 300, and with payed 500 shows 500. Others see the
            // technician price.
            if(isAdmin) {
                if(details.get(i).endPrice == details.get(i).payed){
                    price = details.get(i).endPrice;
                } else {
                    price = details.get(i).endPrice - details.get(i).payed;
                }

            } else {
                price = details.get(i).endPriceForTechnician;
            }
            totalSum += price;
            // The short currency is appended to the money format pattern, so it follows the
            // formatted number.
            priceStr = String.format(ADTD_Application.getResString(R.string.moneyFormat)
                    + SharedPreferenceHelper.getShortCurrency(ActionsActivity.this), price);
            m.put("price", priceStr);
            data.add(m);
        }
        // Total row, with no patient; its sum is the total of the prices shown in the rows above.
        m = new HashMap<>();
        m.put("number", getString(R.string.total_price));
        m.put("patient", "");
        m.put("price", String.format(ADTD_Application.getResString(R.string.moneyFormat)
                + SharedPreferenceHelper.getShortCurrency(ActionsActivity.this), totalSum));
        data.add(m);

        // Keys in from match the view ids in to by position.
        String[] from = { "number", "patient", "price" };
        int[] to = { R.id.tv_number_item_details, R.id.tv_patient_item_details, R.id.tv_price_item_details };
        ListActionAdapter actionAdapter = new ListActionAdapter(ActionsActivity.this, data, R.layout.item_payment_details, from, to);

        builderSingle.setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
        });
        builderSingle.setPositiveButton(getString(R.string.action_continue), (dialog1, id) -> confirmPayment(details));

        // A null click listener means tapping a row does nothing; only the buttons act.
        builderSingle.setAdapter(actionAdapter, null);
        builderSingle.show();
    }

    /**
     * Drops sent or partly paid details, the rule checkDetailsIfCanOnCredit tests, before calling
     * onCredit.
     */
    private void solveDebtConflicts(ArrayList<Detail> selectedDetails) {
        Iterator<Detail> iter = selectedDetails.iterator();
        while(iter.hasNext()) {
            Detail detail = iter.next();
            if (detail.isSended == 1 || detail.payed > 0) {
                iter.remove();
            }
        }
        Log.e("my_logs", "After Solve Debt conflicts");
        onCredit(selectedDetails);
    }

    /**
     * Removes sent, fully paid and partly paid details before deletion.
     */
    private void solveDeleteConflicts(ArrayList<Detail> selectedDetails) {
        Iterator<Detail> iter = selectedDetails.iterator();
        while(iter.hasNext()) {
            Detail detail = iter.next();
            if (detail.isSended == 1 || detail.fullPayment == 1 || detail.payed > 0 ) {
                iter.remove();
            }
        }
        Log.e("my_logs", "After Solve Delete conflicts");
        deleteDetails(selectedDetails);
    }

    /**
     * Callback for PaymentTask and the end of deleteDetails; does nothing when progressBar is null
     * or not shown.
     */
    protected void onActionFinish(){
        if(progressBar != null) {
            if(progressBar.isShown()) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Only PAYMENT_FULL yields an amount, the remaining endPrice - payed; any other mode gives 0.
     */
    private double getCash(Detail detail, int mode) {
        double cash = 0D;
        if(mode == ConstantsValues.PAYMENT_FULL){
            cash = detail.endPrice - detail.payed;
        }
        return cash;
    }

    /**
     * An admin treats a detail as paid once it is sent and payed equals endPrice; anyone else goes
     * by the fullPayment flag.
     */
    private boolean isDetailPayed(Detail detail){
        boolean isDetailPayed = false;
        if((isAdmin && detail.isSended == 1 && detail.endPrice == detail.payed)
                || !isAdmin && detail.fullPayment == 1){
            isDetailPayed = true;
        }
        return isDetailPayed;
    }
}
