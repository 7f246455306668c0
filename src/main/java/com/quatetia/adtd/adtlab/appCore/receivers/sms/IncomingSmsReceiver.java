/*
 * Receives incoming SMS broadcasts, joins the message parts, and turns texts with the "dtLab"
 * prefix into database sync operations on this device. onReceive keeps the broadcast alive with
 * goAsync and stores the pending result and the sender's address in fields. handleSMS then decodes
 * the text with decode, reads a numeric message type, and does one of two things: it starts a
 * background task that is handed the pending result, or it performs a delete inline and finishes
 * the result itself. Messages from a number other than the paired phone are dispatched only when
 * their type field reads 3 or 4. The broadcast stays pending until pendingResult.finish() is
 * called, either here or by the task that received it.
 */
package com.quatetia.adtd.adtlab.appCore.receivers.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;
import android.util.Log;

import com.quatetia.adtd.adtlab.activity.details.detail_utils.SyncChangePriceTask;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.SyncCombineTask;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.SyncDecomposeTask;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.SyncDeleteTask;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.SyncPaymentTask;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CAD_CAMsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CastsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ConfirmedDetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;
import com.quatetia.adtd.adtlab.appCore.models.Cast;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.receivers.sms.model.HandShakeSMSTask;
import com.quatetia.adtd.adtlab.appCore.receivers.sms.model.ParserSMSToDetail;
import com.quatetia.adtd.adtlab.appCore.receivers.sms.model.edit.EditDetailSMSTask;
import com.quatetia.adtd.adtlab.appCore.receivers.sms.model.elements.CadCamSync;
import com.quatetia.adtd.adtlab.appCore.receivers.sms.model.elements.CastSync;
import com.quatetia.adtd.adtlab.appCore.receivers.sms.model.elements.DoctorSync;
import com.quatetia.adtd.adtlab.appCore.receivers.sms.model.elements.ElementProsthesisSync;
import com.quatetia.adtd.adtlab.appCore.receivers.sms.model.elements.RiseElementSync;
import com.quatetia.adtd.adtlab.appCore.receivers.sms.model.elements.TechnicianSync;
import com.quatetia.adtd.adtlab.appCore.receivers.sms.model.elements.TypeProsthesisSync;
import com.quatetia.adtd.adtlab.appCore.receivers.sms.model.multi_pay_technic.MultipleTechnicianPaymentTask;
import com.quatetia.adtd.adtlab.appCore.receivers.sms.model.prices.ElementProsthesisPricesSync;
import com.quatetia.adtd.adtlab.appCore.receivers.sms.model.prices.PriceForDoctorSync;
import com.quatetia.adtd.adtlab.appCore.receivers.sms.model.prices.PriceForTechnicianSync;
import com.quatetia.adtd.adtlab.appCore.receivers.sms.model.prices.RiseElementPricesSync;
import com.quatetia.adtd.adtlab.appCore.receivers.sms.model.prices.TechnicianPricesSync;
import com.quatetia.adtd.adtlab.appCore.receivers.sms.model.prices.TypeProsthesisPricesSync;
import com.quatetia.adtd.adtlab.appCore.utils.AlarmHelper;
import com.quatetia.adtd.adtlab.appCore.utils.Coder;
import com.quatetia.adtd.adtlab.appCore.utils.Util;
import com.quatetia.adtd.adtlab.appCore.utils.sync.security.ChangeLoginTask;
import com.quatetia.adtd.adtlab.appCore.utils.sync.security.ChangePasswordTask;

/**
 * The fields hold per-message state that the inner tasks read after onReceive has returned, so
 * they reflect the last message this instance received.
 */
public class IncomingSmsReceiver extends BroadcastReceiver {

    /**
     * Keeps the Context from the first broadcast this instance receives, because later calls do
     * not replace it. handleSMS, the inner tasks and handleSettingsSync use it for preferences and
     * parsing.
     */
    private Context context;
    /**
     * Handle from goAsync for the broadcast being processed. It is passed to the sync tasks and
     * must be finished exactly once so the system can release the broadcast.
     */
    BroadcastReceiver.PendingResult pendingResult;
    /**
     * Originating address of the current message. It is read in onReceive and reused by the
     * handshake proposal case and by the create-detail task.
     */
    private String sender;

    private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
    private static final String TAG = "SmsReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d(TAG, "IncomingSmsReceiver onReceive");
        //---get the SMS message passed in---
        Bundle bundle = null;
        String smsBody = null;
        if (intent != null) {
            String action = intent.getAction();
            // The action is matched case-insensitively. Any other broadcast returns before goAsync
            // is called, so there is nothing to finish.
            if(action != null  &&  ACTION.compareToIgnoreCase(action) == 0){
                if(this.context == null) this.context = context;
                bundle = intent.getExtras();

                // A long SMS arrives as several PDUs. Each one is converted separately and their
                // bodies are joined in order below, so the whole message is handled as one string.
                Object[] pdus = (Object[]) bundle.get("pdus");
                final SmsMessage[] messages = new SmsMessage[pdus.length];
                for (int i = 0; i < pdus.length; i++) {
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                }
                // The sender is read from the first part only, since all parts of one delivery
                // come from the same address.
                String sms_from = messages[0].getDisplayOriginatingAddress();
                sender = messages[0].getOriginatingAddress();
                Log.d(TAG, "sms_from =" + sms_from);
                Log.d(TAG, "sms_from_number =" + sender);

                // Parts are appended with no separator between them, in PDU order.
                StringBuilder bodyText = new StringBuilder();
                for (int i = 0; i < messages.length; i++) {
                    bodyText.append(messages[i].getMessageBody());
                }
                smsBody =  bodyText.toString();

                Log.d("SMS", "sms_body =" + smsBody);

                // goAsync is called before any branch so that a background task can finish the
                // broadcast later. From here on, each branch has to reach pendingResult.finish().
                pendingResult = goAsync();
                String PAIRED_DEVICE_PHONE = SharedPreferenceHelper.getPairedDevicePhone(context);
                // PhoneNumberUtils.compare tolerates formatting differences such as separators or
                // a country prefix, so a paired number stored in another format still matches.
                if (PhoneNumberUtils.compare(sender, PAIRED_DEVICE_PHONE)) {
                    handleSMS(smsBody);
                } else {
                    // From an unknown sender only the hand shake (3) and settings sync (4) messages are accepted
                    String sms;
                    try {
                        // substring(6, 7) throws for a body shorter than seven characters. That
                        // lands in the catch below, which finishes the result without dispatching.
                        Log.d(TAG, "substring(6, 7) = " + smsBody.substring(6, 7));
                        Log.d(TAG, "bodyText = " + smsBody);
                        sms = decode(smsBody);
                        // In the decoded text, characters 6 and 7 follow the five-character prefix
                        // and its separator. For dtLab;3;... the check sees "3;" and passes, while
                        // a two-digit type fails it.
                        if (sms.substring(6, 8).equals(String.valueOf(3) + ";") ||
                                sms.substring(6, 8).equals(String.valueOf(4) + ";")) {
                            // The raw text is passed on rather than the decoded one, because
                            // handleSMS runs decode itself.
                            handleSMS(smsBody);
                        } else {
                            pendingResult.finish();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        pendingResult.finish();
                    }
                }
            }
        }
    }

    /**
     * Decodes the text, checks that the first field is dtLab, and parses the second field as the
     * message type. The expected layout is prefix;type;body, where the body is everything after
     * the second separator and is routed to the handler for that type.
     */
    private void handleSMS(String message) {
        Log.d("parsing", "SMS TEXT =" + message);
        String sms = decode(message);
        int index = sms.indexOf(";");
        // Text with no separator cannot carry a prefix, so the broadcast is finished at once.
        if (index == -1) {
            pendingResult.finish();
        } else {
            Log.d("my_logs","index =" + index);
            final String prefix = sms.substring(0, index);
            Log.d("parsing", "sms =" + sms);
            Log.d("parsing", "prefix =" + prefix);

            if (prefix.equals("dtLab")) {
                String smsWithoutPrefix = sms.substring(index + 1);

                int index1 = smsWithoutPrefix.indexOf(";");
                final int typeSMS;
                // There are two ways this parse can fail. If the remainder has no further
                // separator, index1 is -1 and substring throws StringIndexOutOfBoundsException; a
                // non-numeric type throws NumberFormatException. Both are RuntimeExceptions, so
                // either one finishes the result and returns.
                try {
                    typeSMS = Integer.valueOf(smsWithoutPrefix.substring(0, index1));
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                    pendingResult.finish();
                    return;
                }
                // For dtLab;12;abc;def the type is 12 and smsBody is abc;def.
                String smsBody = smsWithoutPrefix.substring(index1 + 1);

                switch (typeSMS) {
                    case ConstantsValues.TYPE_SYNC_CREATE_DETAIL:
                        // The create body is id;detail. The first field is used to skip details
                        // that were already confirmed, and it is passed along with the sender when
                        // the detail is created; the rest is the detail text the parser reads.
                        int index2 = smsBody.indexOf(";");
                        String idDetailForConfirming = smsBody.substring(0, index2);
                        Log.d("parsing", "idDetailForConfirming =" + idDetailForConfirming);
                        String bodyDetail = smsBody.substring(index2 + 1);
                        Log.d("parsing", "bodyDetail =" + bodyDetail);

                        ParseSMStoDetailTask myTask = new ParseSMStoDetailTask(idDetailForConfirming);
                        myTask.execute(new String[]{bodyDetail});
                        break;
                    case ConstantsValues.TYPE_SYNC_CONFIRM_DETAIL:
                        ParseSMSConfirmTask myConfirmTask = new ParseSMSConfirmTask();
                        myConfirmTask.execute(new String[]{smsBody});
                        break;
                    case ConstantsValues.TYPE_SYNC_HANDSHAKE_PROPOSAL:
                        // The sender is stored as the paired phone before the task runs, so later
                        // messages from this number pass the paired check in onReceive without the
                        // type filter. The proposal flag stays true until handleSettingsSync
                        // clears it.
                        SharedPreferenceHelper.setPairedDevicePhone(context, sender);
                        SharedPreferenceHelper.setBoolean(context, "proposal", true);

                        HandShakeSMSTask util = new HandShakeSMSTask(context, pendingResult, sender, smsBody);
                        util.execute();
                        break;
                    case ConstantsValues.TYPE_SYNC_HANDSHAKE_CONFIRM:
                        // index is the position of the first separator, so index + 3 skips the
                        // ";", a one-digit type and its separator. For dtLab;4;1;true, index is 5
                        // and the result is 1;true, the same text as smsBody. With a two-digit
                        // type, a digit would remain at the front.
                        sms = sms.substring(index + 3);
                        handleSettingsSync(sms);
                        break;
                    case ConstantsValues.TYPE_SYNC_EDIT_DETAIL:
                        // The first field of the edit body is dropped and only the rest goes to
                        // the task. If the body has no separator, indexOf returns -1, so the whole
                        // body is passed.
                        bodyDetail = smsBody.substring(smsBody.indexOf(";") + 1);
                        Log.d("parsing", "smsBody =" + smsBody);

                        EditDetailSMSTask editDetailTask = new EditDetailSMSTask(context, pendingResult, bodyDetail);
                        editDetailTask.execute();
                        break;
                    case ConstantsValues.TYPE_SYNC_DELETE_DETAIL:
                        SyncDeleteTask mySyncDeleteTask = new SyncDeleteTask(pendingResult, smsBody);
                        mySyncDeleteTask.execute();
                        break;
                    case ConstantsValues.TYPE_SYNC_PAYMENT:
                        SyncPaymentTask mySyncSinglePaymentTask = new SyncPaymentTask(pendingResult, smsBody);
                        mySyncSinglePaymentTask.execute();
                        break;
                    case ConstantsValues.TYPE_SYNC_MULTIPLE_PAYMENT:
                        MultipleTechnicianPaymentTask mySMSMultiplePaymentTask = new MultipleTechnicianPaymentTask(pendingResult, smsBody);
                        mySMSMultiplePaymentTask.execute();
                        break;
                    case ConstantsValues.TYPE_SYNC_COMBINE:
                        Log.d("parsing", "case TYPE_SYNC_COMBINE =" + typeSMS);
                        SyncCombineTask combineSMSTask = new SyncCombineTask(pendingResult, smsBody);
                        combineSMSTask.execute();
                        break;
                    case ConstantsValues.TYPE_SYNC_DECOMPOSE:
                        Log.d("parsing", "case TYPE_SYNC_DECOMPOSE =" + typeSMS);
                        SyncDecomposeTask combineSMSTask2 = new SyncDecomposeTask(pendingResult, smsBody);
                        combineSMSTask2.execute();
                        break;
                    case ConstantsValues.TYPE_SYNC_CHANGE_PRICE:
                        Log.d("parsing", "case TYPE_SYNC_CHANGE_PRICE =" + typeSMS);
                        SyncChangePriceTask mySyncChangePriceTask = new SyncChangePriceTask(pendingResult, smsBody);
                        mySyncChangePriceTask.execute();
                        break;
                    case ConstantsValues.TYPE_SYNC_CHANGE_LOGIN:
                        Log.d("parsing", "case TYPE_SYNC_CHANGE_LOGIN =" + typeSMS);
                        ChangeLoginTask changeLoginTask = new ChangeLoginTask(pendingResult, smsBody);
                        changeLoginTask.execute();
                        break;
                    case ConstantsValues.TYPE_SYNC_CHANGE_PASSWORD:
                        Log.d("parsing", "case TYPE_SYNC_CHANGE_PASSWORD =" + typeSMS);
                        ChangePasswordTask changePasswordTask = new ChangePasswordTask(pendingResult, smsBody);
                        changePasswordTask.execute();
                        break;

                    // Dictionaries
                    case ConstantsValues.TYPE_SYNC_TYPE_PROSTHESIS:
                        Log.d("parsing", "case TYPE_SYNC_TYPE_PROSTHESIS =" + typeSMS);
                        TypeProsthesisSync typeProsthesisSync = new TypeProsthesisSync(pendingResult, smsBody);
                        typeProsthesisSync.execute();
                        break;
                    case ConstantsValues.TYPE_SYNC_DELETE_TYPE_PROSTHESIS:
                        Log.d("parsing", "case TYPE_SYNC_DELETE_TYPE_PROSTHESIS =" + typeSMS);
                        // Delete messages carry only the record id. The lookup result is deleted
                        // only when its _id is non-null, so an unknown id changes nothing. The
                        // work runs on the receiver thread, so the result is finished right after.
                        final TypesProsthesisDataSource typesProsthesisDataSource = TypesProsthesisDataSource.getInstance();
                        TypeProsthesis typeProsthesis = typesProsthesisDataSource.getTypeProsthesisById(smsBody);
                        if (typeProsthesis._id != null) {
                            typesProsthesisDataSource.deleteTypeProsthesis(typeProsthesis);
                        }
                        pendingResult.finish();
                        break;
                    case ConstantsValues.TYPE_SYNC_CAD_CAM:
                        Log.d("parsing", "case TYPE_SYNC_CAD_CAM =" + typeSMS);
                        CadCamSync cadCamSync = new CadCamSync(pendingResult, smsBody);
                        cadCamSync.execute();
                        break;
                    case ConstantsValues.TYPE_SYNC_DELETE_CAD_CAM:
                        Log.d("parsing", "case TYPE_SYNC_DELETE_CAD_CAM =" + typeSMS);
                        final CAD_CAMsDataSource cad_caMsDataSource = CAD_CAMsDataSource.getInstance();
                        CAD_CAM cad_cam = cad_caMsDataSource.getCAD_CAMById(smsBody);
                        if (cad_cam._id != null) {
                            cad_caMsDataSource.deleteCAD_CAM(cad_cam);
                        }
                        pendingResult.finish();
                        break;
                    case ConstantsValues.TYPE_SYNC_CAST:
                        Log.d("parsing", "case TYPE_SYNC_CAST =" + typeSMS);
                        CastSync castSync = new CastSync(pendingResult, smsBody);
                        castSync.execute();
                        break;
                    case ConstantsValues.TYPE_SYNC_DELETE_CAST:
                        Log.d("parsing", "case TYPE_SYNC_DELETE_CAST =" + typeSMS);
                        final CastsDataSource castsDataSource = CastsDataSource.getInstance();
                        Cast cast = castsDataSource.getCastById(smsBody);
                        if (cast._id != null) {
                            castsDataSource.deleteCast(cast);
                        }
                        pendingResult.finish();
                        break;
                    case ConstantsValues.TYPE_SYNC_DOCTOR:
                        Log.d("parsing", "case TYPE_SYNC_DOCTOR =" + typeSMS);
                        DoctorSync doctorSync = new DoctorSync(pendingResult, smsBody);
                        doctorSync.execute();
                        break;
                    case ConstantsValues.TYPE_SYNC_DELETE_DOCTOR:
                        Log.d("parsing", "case TYPE_SYNC_DELETE_DOCTOR =" + typeSMS);
                        final DoctorsDataSource doctorsDataSource = DoctorsDataSource.getInstance();
                        Doctor doctor = doctorsDataSource.getDoctorById(smsBody);
                        if (doctor._id != null) {
                            doctorsDataSource.deleteDoctor(doctor);
                        }
                        pendingResult.finish();
                        break;
                    case ConstantsValues.TYPE_SYNC_EL_PROSTHESIS:
                        Log.d("parsing", "case TYPE_SYNC_EL_PROSTHESIS =" + typeSMS);
                        ElementProsthesisSync elementProsthesisSync = new ElementProsthesisSync(pendingResult, smsBody);
                        elementProsthesisSync.execute();
                        break;
                    case ConstantsValues.TYPE_SYNC_DELETE_EL_PROSTHESIS:
                        Log.d("parsing", "case TYPE_SYNC_DELETE_EL_PROSTHESIS =" + typeSMS);
                        final ElementsProsthesisDataSource elementsProsthesisDataSource = ElementsProsthesisDataSource.getInstance();
                        ElementProsthesis elementProsthesis = elementsProsthesisDataSource.getElementProsthesisById(smsBody);
                        if (elementProsthesis._id != null) {
                            elementsProsthesisDataSource.deleteElementProsthesis(elementProsthesis);
                        }
                        pendingResult.finish();
                        break;
                    case ConstantsValues.TYPE_SYNC_PRICE:
                        Log.d("parsing", "case TYPE_SYNC_PRICE =" + typeSMS);
                        PriceForDoctorSync priceForDoctorSync = new PriceForDoctorSync(pendingResult, smsBody);
                        priceForDoctorSync.execute();
                        break;
                    case ConstantsValues.TYPE_SYNC_DELETE_PRICE:
                        Log.d("parsing", "case TYPE_SYNC_DELETE_PRICE =" + typeSMS);
                        final PricesDataSource pricesDataSource = PricesDataSource.getInstance();
                        Price price = pricesDataSource.getPriceById(smsBody);
                        if (price._id != null) {
                            pricesDataSource.deletePrice(price);
                        }
                        pendingResult.finish();
                        break;
                    case ConstantsValues.TYPE_SYNC_PRICE_FOR_TECHNICIAN:
                        Log.d("parsing", "case TYPE_SYNC_PRICE_FOR_TECHNICIAN =" + typeSMS);
                        PriceForTechnicianSync priceForTechnicianSync = new PriceForTechnicianSync(pendingResult, smsBody);
                        priceForTechnicianSync.execute();
                        break;
                    case ConstantsValues.TYPE_SYNC_DELETE_PRICE_FOR_TECHNICIAN:
                        Log.d("parsing", "case TYPE_SYNC_DELETE_PRICE_FOR_TECHNICIAN =" + typeSMS);
                        final PricesForTechniciansDataSource pricesForTechniciansDataSource = PricesForTechniciansDataSource.getInstance();
                        // Technician prices have their own data source, separate from the prices
                        // removed by the previous delete case.
                        PriceForTechnician priceForTechnician = pricesForTechniciansDataSource.getPriceById(smsBody);
                        if (priceForTechnician._id != null) {
                            pricesForTechniciansDataSource.deletePrice(priceForTechnician);
                        }
                        pendingResult.finish();
                        break;
                    case ConstantsValues.TYPE_SYNC_RISE_ELEMENT:
                        Log.d("parsing", "case TYPE_SYNC_RISE_ELEMENT =" + typeSMS);
                        RiseElementSync riseElementSync = new RiseElementSync(pendingResult, smsBody);
                        riseElementSync.execute();
                        break;
                    case ConstantsValues.TYPE_SYNC_DELETE_RISE_ELEMENT:
                        Log.d("parsing", "case TYPE_SYNC_DELETE_RISE_ELEMENT =" + typeSMS);
                        final RiseElementsDataSource riseElementsDataSource = RiseElementsDataSource.getInstance();
                        RiseElement riseElement = riseElementsDataSource.getRiseElementById(smsBody);
                        if (riseElement._id != null) {
                            riseElementsDataSource.deleteRiseElement(riseElement);
                        }
                        pendingResult.finish();
                        break;
                    case ConstantsValues.TYPE_SYNC_TECHNICIAN:
                        Log.d("parsing", "case TYPE_SYNC_TECHNICIAN =" + typeSMS);
                        TechnicianSync technicianSync = new TechnicianSync(pendingResult, smsBody);
                        technicianSync.execute();
                        break;
                    case ConstantsValues.TYPE_SYNC_DELETE_TECHNICIAN:
                        Log.d("parsing", "case TYPE_SYNC_DELETE_TECHNICIAN =" + typeSMS);
                        final TechniciansDataSource techniciansDataSource = TechniciansDataSource.getInstance();
                        Technician technician = techniciansDataSource.getTechnicianById(smsBody);
                        if (technician._id != null) {
                            techniciansDataSource.deleteTechnician(technician);
                        }
                        pendingResult.finish();
                        break;
                    case ConstantsValues.TYPE_SYNC_TECHNICIAN_PRICES:
                        Log.d("parsing", "case TYPE_SYNC_TECHNICIAN_PRICES =" + typeSMS);
                        TechnicianPricesSync technicianPricesSync = new TechnicianPricesSync(pendingResult, smsBody);
                        technicianPricesSync.execute();
                        break;
                    case ConstantsValues.TYPE_SYNC_TYPE_PROSTHESIS_PRICES:
                        Log.d("parsing", "case TYPE_SYNC_TYPE_PROSTHESIS_PRICES =" + typeSMS);
                        TypeProsthesisPricesSync typeProsthesisPricesSync = new TypeProsthesisPricesSync(pendingResult, smsBody);
                        typeProsthesisPricesSync.execute();
                        break;
                    case ConstantsValues.TYPE_SYNC_ELEMENT_PROSTHESIS_PRICES:
                        Log.d("parsing", "case TYPE_SYNC_ELEMENT_PROSTHESIS_PRICES =" + typeSMS);
                        ElementProsthesisPricesSync elementProsthesisPricesSync = new ElementProsthesisPricesSync(pendingResult, smsBody);
                        elementProsthesisPricesSync.execute();
                        break;
                    case ConstantsValues.TYPE_SYNC_RISE_ELEMENT_PRICES:
                        Log.d("parsing", "case TYPE_SYNC_RISE_ELEMENT_PRICES =" + typeSMS);
                        RiseElementPricesSync riseElementPricesSync = new RiseElementPricesSync(pendingResult, smsBody);
                        riseElementPricesSync.execute();
                        break;
                    // Unknown types are finished without any change, so the broadcast is not left
                    // pending.
                    default:
                        pendingResult.finish();
                        break;
                }
            } else {
                // Text whose first field is not dtLab is ignored.
                pendingResult.finish();
            }
        }
    }

    /**
     * Parses a created detail off the main thread and stores it. Ids that were already confirmed
     * are skipped, so a repeated SMS does not store the same detail twice.
     */
    private class ParseSMStoDetailTask extends AsyncTask<String, Detail, Detail> {
        public static final String TAG = "parsing";
        private String idDetailForConfirming;
        /**
         * Read once when the task is constructed. The same value decides how doInBackground stores
         * the detail and whether onPostExecute finishes the result.
         */
        boolean isMainDevice = SharedPreferenceHelper.isMainDevice(ADTD_Application.getContext());

        private ParseSMStoDetailTask(String idDetailForConfirming) {
            this.idDetailForConfirming = idDetailForConfirming;
            Log.d(TAG, "ParseSMStoDetailTask");
        }

        @Override
        protected Detail doInBackground(String... smsTexts) {
            Detail newDetail = new Detail();
            final ConfirmedDetailsDataSource confirmedDetailsDataSource = ConfirmedDetailsDataSource.getInstance();
            Log.d(TAG, "List Confirmed Details:");
            // When the id is already confirmed, nothing is parsed and newDetail stays the Detail
            // created above.
            if (!confirmedDetailsDataSource.hasConfirmedDetail(idDetailForConfirming)) {
                Log.d(TAG, "!confirmedDetailsDataSource.hasConfirmedDetail(idDetailForConfirming)");
                try {
                    final ParserSMSToDetail parser = new ParserSMSToDetail(context);

                    Detail detailTemp;

                    detailTemp = parser.parseSMSToDetail(smsTexts[0]);
                    Log.d(TAG, "PARSED DETAIL = " + detailTemp.toString());

                    // Set rating for doctor who sent msg
                    final DoctorsDataSource doctorsDataSource = DoctorsDataSource.getInstance();
                    // The doctor named in the parsed detail gets a rating increment before the
                    // detail is stored.
                    doctorsDataSource.setPlus1Rating(detailTemp.doctor, false);

                    DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();
                    // On the main device, createDetailSync receives the pending result together
                    // with the confirming id and the sender's address. On other devices, the
                    // detail is inserted directly with the id it arrived with, and that id, which
                    // must be numeric, is recorded as the last synced one.
                    if (isMainDevice) {
                        newDetail = detailsDataSource.createDetailSync(detailTemp, pendingResult,
                                idDetailForConfirming, sender);
                        Log.d(TAG, "newDetail.id= " + newDetail._id);
                        AlarmHelper.doAlarm(newDetail);
                    } else {
                        SharedPreferenceHelper.setLastDetailIdForSync(context, Integer.valueOf(detailTemp._id));
                        detailsDataSource.insertDetailSync(detailTemp, 0);
                        ADTD_Application.update();
                    }

                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }
            }
            return newDetail;
        }

        @Override
        protected void onPostExecute(Detail detail) {
            super.onPostExecute(detail);
            // The result is finished here on secondary devices, and on the main device whenever
            // the returned detail has no _id. Otherwise finishing is left to createDetailSync,
            // which was given the pending result.
            if (!isMainDevice || detail._id == null) {
                pendingResult.finish();
            }
        }
    }

    /**
     * Moves a detail from the temporary confirming table into the details table once its
     * confirmation arrives. The body is key;detailId: the key finds the temporary copy, and
     * detailId becomes its stored id.
     */
    private class ParseSMSConfirmTask extends AsyncTask<String, Void, Void> {
        public static final String TAG = "parsing";

        private ParseSMSConfirmTask() {
            Log.d(TAG, "ParseSMSConfirmTask");
        }

        @Override
        protected Void doInBackground(String... smsTexts) {

            String SMSKey = smsTexts[0];
            String[] buf = SMSKey.split(";");
            SMSKey = buf[0];
            String detailId = buf[1];

            final TempDetailsForConfirmingDataSource tempDetailsForConfirmingDataSource = TempDetailsForConfirmingDataSource.getInstance();
            // buf[0] is the same value as SMSKey, so the temporary record is looked up by the key.
            Detail tempDetail = tempDetailsForConfirmingDataSource.getDetailById(buf[0]);
            Log.d(TAG, "tempDetail = " + tempDetail.toString());
            if (tempDetail._id != null) {
                DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();
                // The temporary record takes the id from the message, and the same number is
                // stored as combinedDetailId, so detailId must be numeric or Integer.valueOf
                // throws.
                tempDetail._id = detailId;
                tempDetail.combinedDetailId = Integer.valueOf(detailId);
                Log.d(TAG, "DetailId = " + detailId);
                detailsDataSource.insertDetailSyncGSM(tempDetail, SMSKey);
                AlarmHelper.doAlarm(tempDetail);
                // The temporary copy is deleted only after the insert and the alarm, so if an
                // earlier step throws it stays in place.
                tempDetailsForConfirmingDataSource.deleteDetail(SMSKey);
            }
            // Unlike the create task, this one finishes the result from the background thread, so
            // onPostExecute has nothing left to do.
            pendingResult.finish();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }


    }

    /**
     * Rebuilds a message with its encoded fields passed through Coder.decode. The first field is
     * always decoded, the third field from the end is also decoded when there are more than three
     * fields, and every other field is copied unchanged. For A;3;x;y;K;t;s (seven fields), A and K
     * are decoded while 3, x, y, t and s are copied in place.
     */
    private String decode(String smsText) {
        String result = "";
        // String.split drops trailing empty fields, so text that ends in ";" loses that empty
        // field and the output has no trailing separator.
        String[] buf = smsText.split(";");
        if (buf.length > 1) {
            result += Coder.decode(buf[0].trim());
            result += ";";
            // The loop copies fields 1 through length-4, stopping before the last three fields,
            // which are handled separately. With four or fewer fields it copies nothing.
            for (int i = 1; i < buf.length - 3; i++) {
                result += buf[i];
                result += ";";
            }
            Log.d(TAG, "parts.length = " + buf.length);
            Log.d(TAG, "parts.length - 2 = " + buf[buf.length - 2]);
            if (buf.length > 3) {
                result += Coder.decode(buf[buf.length - 3].trim());
                result += ";";
            }
            // With exactly three fields only the first is decoded, and the second and third are
            // copied here and below. For example, X;3;body keeps "3" and "body" as they are.
            if (buf.length > 2) {
                result += buf[buf.length - 2];
                result += ";";
            }
            result += buf[buf.length - 1];
            Log.d(TAG, "SMS result = " + result);
        } else {
            result += Coder.decode(buf[0].trim());
        }

        return result;

    }

    /**
     * Applies the settings from the handshake confirmation, laid out as mainFlag;smsSyncFlag. The
     * integer main-device flag becomes a boolean through Util.intToBoolean and is applied only
     * while nearby sync is disabled. The second field is read as a boolean and becomes the SMS
     * sync setting.
     */
    private void handleSettingsSync(String message) {
        String[] partsMessage = message.split(";");

        int isMainDevice = Integer.valueOf(partsMessage[0]);
        if (!SharedPreferenceHelper.isNearbySyncEnabled(context)) {
            SharedPreferenceHelper.setMainDevice(context, Util.intToBoolean(isMainDevice));
        }
        boolean isCreateSync = Util.getBooleanFromString(partsMessage[1]);
        SharedPreferenceHelper.setSMSSyncEnabled(context, isCreateSync);
        // Sync possibility and the proposal flag set in the proposal case are both cleared, and
        // the broadcast is finished synchronously.
        SharedPreferenceHelper.setSyncPossibility(context, false);
        SharedPreferenceHelper.setBoolean(context, "proposal", false);
        pendingResult.finish();
    }

}
