/*
 * Runs each SMS sync scenario in one Robolectric process that plays both phones. SmsPeer.paired
 * switches the stored role and peer number between main and secondary. The RecordingSmsManager
 * shadow records outgoing messages, and SmsPeer.receive feeds a recorded text back in as if the
 * other phone sent it. Steps that wait for a delivery report run only once the test calls
 * deliveredOk or deliveryFailed on a recorded Sms. This is why stored ids, finishing screens and
 * the need_sync_elements queue are checked on both sides of that call.
 */
package com.quatetia.adtd.adtlab.sync;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.SwitchCompat;
import android.telephony.PhoneNumberUtils;
import android.widget.EditText;
import android.widget.Spinner;

import com.quatetia.adtd.adtlab.AppHost;
import com.quatetia.adtd.adtlab.AppTest;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.DetailAddActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailAddTabsActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailDetailsActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailEditTabsActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailTabsActivity;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.PaymentTask;
import com.quatetia.adtd.adtlab.activity.detailsForConfirming.TempDetailsListActivity;
import com.quatetia.adtd.adtlab.activity.doctors.DoctorAddActivity;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.activity.security.SettingsSecurityActivity;
import com.quatetia.adtd.adtlab.activity.settings.SettingsActivity;
import com.quatetia.adtd.adtlab.activity.synchronization.SyncSettingsListActivity;
import com.quatetia.adtd.adtlab.activity.synchronization.TrySyncActivity;
import com.quatetia.adtd.adtlab.activity.synchronization.gsm.SettingsLaboratoryActivity;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.AddDetailGSMSync;
import com.quatetia.adtd.adtlab.appCore.gsm_sync.GSMSyncSender;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.utils.Coder;
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static com.quatetia.adtd.adtlab.sync.SmsPeer.MAIN_PHONE;
import static com.quatetia.adtd.adtlab.sync.SmsPeer.SECOND_PHONE;
import static com.quatetia.adtd.adtlab.sync.SmsPeer.follow;
import static com.quatetia.adtd.adtlab.sync.SmsPeer.sent;
import static com.quatetia.adtd.adtlab.sync.SmsPeer.sentOne;
import static com.quatetia.adtd.adtlab.sync.SmsPeer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Sync between a main and a secondary device by SMS; the test plays the other device. */
@Config(shadows = SmsPeer.RecordingSmsManager.class)
public class SmsSyncTest extends AppTest {

    /**
     * Application context shared by every test for reading and writing the preferences that both
     * simulated devices use.
     */
    private final Application app = SmsPeer.app();

    @Before
    public void tasksInLine() {
        // Makes each AsyncTask run on the calling thread, so a send or database write has finished
        // before the next assertion. editedOrder swaps this executor for a while and then puts it
        // back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void pairing() throws Exception {
        SmsPeer.signedUpAdmin();
        MainMenuActivity menu = AppHost.start().get();
        tap(menu, "Settings");
        SettingsActivity settings = follow(menu);
        tap(settings, "Sync");
        SyncSettingsListActivity list = follow(settings);

        // an invalid number is refused
        tap(list, "SMS sync");
        // First attempt: the switch is clicked on but the number is left unparseable.
        SettingsLaboratoryActivity lab = follow(list);
        ((SwitchCompat) lab.findViewById(R.id.ch_box_sync_create)).performClick();
        EditText phone = lab.findViewById(R.id.phone_number_paired_device);
        phone.setText("not a phone");
        lab.findViewById(R.id.fb_settings_lab_done).performClick();
        // An invalid number leaves an error on the field, stores no peer number and sends no SMS.
        assertNotNull(phone.getError());
        assertEquals("", SharedPreferenceHelper.getPairedDevicePhone(app));
        assertTrue(sent().isEmpty());

        // this device is main, SMS sync on, the peer's phone: the handshake (type 3) goes out
        tap(list, "SMS sync");
        lab = follow(list);
        ((SwitchCompat) lab.findViewById(R.id.ch_box_is_main_device)).setChecked(true);
        ((SwitchCompat) lab.findViewById(R.id.ch_box_sync_create)).performClick();
        // The click must leave the switch on, otherwise the handshake below would not be sent.
        assertTrue(((SwitchCompat) lab.findViewById(R.id.ch_box_sync_create)).isChecked());
        ((EditText) lab.findViewById(R.id.phone_number_paired_device)).setText(SECOND_PHONE);
        lab.findViewById(R.id.fb_settings_lab_done).performClick();
        // With a valid number the settings screen closes on done.
        assertTrue(lab.isFinishing());
        SmsPeer.Sms proposal = sentOne();
        assertTrue(PhoneNumberUtils.compare(SECOND_PHONE, proposal.to));
        // Only the message type, 3, is relied on in the comments here; the remaining fields are
        // compared as written.
        assertEquals("dtLab;3;0;1;1", Coder.decode(proposal.text));
        // The "proposal" flag is checked only after the delivery report, which is when the sender
        // records that it proposed pairing.
        proposal.deliveredOk();
        assertTrue(SharedPreferenceHelper.getBoolean(app, "proposal", false));

        // the peer, a device not yet paired, takes the sender as its peer and answers with type 4
        SharedPreferenceHelper.setPairedDevicePhone(app, "");
        // The peer number was cleared just above, so this same process acts as an unpaired device
        // receiving the handshake; receive returns true when the text was handled.
        assertTrue(SmsPeer.receive(MAIN_PHONE, proposal.text));
        assertEquals(MAIN_PHONE, SharedPreferenceHelper.getPairedDevicePhone(app));
        SmsPeer.Sms answer = sentOne();
        assertEquals(MAIN_PHONE, answer.to);
        assertEquals("dtLab;4;1;true", Coder.decode(answer.text));
        answer.deliveredOk();
        // Answering the proposal makes the receiver the secondary device and turns its SMS sync
        // on.
        assertFalse(SharedPreferenceHelper.isMainDevice(app));
        assertTrue(SharedPreferenceHelper.isSMSSyncEnabled(app));

        // back on the first device, the answer sets its role
        SharedPreferenceHelper.setPairedDevicePhone(app, proposal.to);
        // SMS sync is switched off first, so the assertion two lines down proves that the type 4
        // answer turned it back on.
        SharedPreferenceHelper.setSMSSyncEnabled(app, false);
        assertTrue(SmsPeer.receive(SECOND_PHONE, answer.text));
        assertTrue(SharedPreferenceHelper.isMainDevice(app));
        assertTrue(SharedPreferenceHelper.isSMSSyncEnabled(app));
        // The default passed here is true, so a false result means the flag was stored as false
        // once the answer arrived, not merely that it was missing.
        assertFalse(SharedPreferenceHelper.getBoolean(app, "proposal", true));
    }

    @Test
    public void smsSyncSwitchedOffWithTheNumberCleared() throws Exception {
        SmsPeer.signedUpAdmin();
        SmsPeer.paired(true, SECOND_PHONE);
        // paired(true, ...) leaves SMS sync on, so the click below turns it off.
        Activity lab = SyncHost.openSyncItem(AppHost.start().get(), "SMS sync");

        // the user switches SMS sync off, clears the peer's number and presses done
        ((SwitchCompat) lab.findViewById(R.id.ch_box_sync_create)).performClick();
        ((EditText) lab.findViewById(R.id.phone_number_paired_device)).setText("");
        // Unlike the invalid number in pairing, an empty number is accepted here because sync is
        // being switched off.
        lab.findViewById(R.id.fb_settings_lab_done).performClick();
        assertFalse(SharedPreferenceHelper.isSMSSyncEnabled(app));
        assertEquals("", SharedPreferenceHelper.getPairedDevicePhone(app));
    }

    @Test
    public void riseElementWithoutCriteria() throws Exception {
        SmsPeer.signedUpAdmin();
        SmsPeer.paired(true, SECOND_PHONE);
        // a rise element for no type and no element of prosthesis (30), stored as a new one is
        RiseElement rise = RiseElementsDataSource.getInstance().createRiseElement(new RiseElement("-1", "Shoulder", "", "", 20, 1));
        // The return value is dropped; the call only takes away the SMS that creating the rise
        // element already sent, so sentOne below sees only the queued message.
        sent();
        new GSMSyncSender(SyncHelper.addNeedSyncElement(30, 1, Integer.valueOf(rise._id),
                SyncMessageGenerator.getRiseElementMessage(rise))).sendSyncSMS(false);
        // Recorded as from the main device, then replayed on the same database acting as the
        // secondary.
        SmsPeer.Sms sms = sentOne();

        SmsPeer.paired(false, MAIN_PHONE);
        SmsPeer.forget("rise_");
        assertTrue(SmsPeer.receive(MAIN_PHONE, sms.text));
        RiseElement got = RiseElementsDataSource.getInstance().getRiseElementById(rise._id);
        // Empty criteria must come back as empty strings after the round trip.
        assertEquals("Shoulder", got.name);
        assertEquals("", got.criterion_typeProsthesis);
        assertEquals("", got.criterion_elementProsthesis);
    }

    @Test
    public void newOrderFromSecondary() throws Exception {
        SmsPeer.signedUpAdmin();
        Doctor doctor = SmsPeer.doctor();
        // Type "1" gets a price before the form is used, so the new order is created with a known
        // price.
        TypeProsthesis metalCeramic = TypesProsthesisDataSource.getInstance().getTypeProsthesisById("1");
        metalCeramic.price = 300;
        TypesProsthesisDataSource.getInstance().updateTypeProsthesis(metalCeramic);
        // This process acts as the secondary, so a new order goes to the main phone instead of
        // straight into the orders table.
        SmsPeer.paired(false, MAIN_PHONE);

        // Orders, +, a type and a tooth, the next step, the doctor and patient, done: the secondary keeps
        // the new order as one awaiting confirmation and sends it (type 1)
        MainMenuActivity menu = AppHost.start().get();
        tap(menu, "Orders");
        DetailTabsActivity orders = follow(menu);
        orders.findViewById(R.id.v2_details_doctor_list_tab_add).performClick();
        DetailAddActivity add = follow(orders);
        tap(add, "Metal ceramic");
        SmsPeer.tooth(add.findViewById(R.id.v2_detail_add_fragment_step1_teethView), 11);
        SmsPeer.tooth(add.findViewById(R.id.v2_detail_add_fragment_step1_teethView), 0);
        // The "Next step" item is in a dialog, so it is chosen through the latest dialog rather
        // than by tapping the activity.
        SmsPeer.dialogItem("Next step");
        DetailAddTabsActivity form = follow(add);
        ((Spinner) form.findViewById(R.id.v2_detail_add_fragment_step3_doctor_spinner)).setSelection(1);
        ((EditText) form.findViewById(R.id.v2_detail_add_fragment_step3_patientSoname)).setText("Brown");
        form.findViewById(R.id.v2_detail_add_fragment_done).performClick();
        // A single SMS must go out, addressed to the main phone.
        SmsPeer.Sms order = sentOne();
        assertTrue(PhoneNumberUtils.compare(MAIN_PHONE, order.to));
        // Until the main device confirms, the order exists only among the orders awaiting
        // confirmation.
        List<Detail> waiting = TempDetailsForConfirmingDataSource.getInstance().getActiveOrders();
        assertEquals(1, waiting.size());
        Detail temp = waiting.get(0);
        assertEquals("Brown", temp.patientSoname);
        assertEquals(doctor._id, temp.doctor);
        order.deliveredOk();
        // The form closes only after the delivery report of its SMS.
        assertTrue(form.isFinishing());
        AppHost.idle();
        // The screen text is passed as the assertion message, so a failure shows what the list
        // displayed.
        assertTrue(AppHost.screenText(orders), AppHost.screenText(orders).contains("Patient: Brown"));

        // the main device stores it under its next id once its answer (type 2) is delivered
        SmsPeer.paired(true, SECOND_PHONE);
        // With the last id at 6, the main device hands out 6 + 1 = 7, which appears as the last
        // field of the type 2 answer and as the stored id.
        SharedPreferenceHelper.setLastDetailIdForSync(app, 6);
        assertTrue(SmsPeer.receive(SECOND_PHONE, order.text));
        SmsPeer.Sms confirm = sentOne();
        assertEquals("dtLab;2;" + temp._id + ";7", Coder.decode(confirm.text));
        // Before the answer's delivery report nothing is stored: the lookup returns an object
        // whose _id is null.
        assertNull(DetailsDataSource.getInstance().getDetailById("7")._id);
        confirm.deliveredOk();
        Detail stored = DetailsDataSource.getInstance().getDetailById("7");
        SmsPeer.assertSameOrder(temp, stored);
        // The stored counter moves to 7 only after delivery, so the next order would get 8.
        assertEquals(7, SharedPreferenceHelper.getLastDetailIdForSync(app));

        // the same type 1 again is not stored twice
        assertTrue(SmsPeer.receive(SECOND_PHONE, order.text));
        // A repeated type 1 triggers no new answer and adds no second row.
        assertTrue(sent().isEmpty());
        assertEquals(1, DetailsDataSource.getInstance().getDetailsListSize());

        // the secondary moves its order into its orders under the main's id
        SmsPeer.forget("details");
        // The main side's copy of order 7 is cleared before acting as the secondary, so the check
        // at the end sees only what the secondary's handling of the type 2 answer writes.
        SmsPeer.paired(false, MAIN_PHONE);
        assertTrue(SmsPeer.receive(MAIN_PHONE, confirm.text));
        // Applying the confirmation empties the list awaiting confirmation.
        assertTrue(TempDetailsForConfirmingDataSource.getInstance().getActiveOrders().isEmpty());
        SmsPeer.assertSameOrder(temp, DetailsDataSource.getInstance().getDetailById("7"));
    }

    @Test
    public void editedOrder() throws Exception {
        SmsPeer.signedUpAdmin();
        Detail order = DetailsDataSource.getInstance().createOrderWithUpdateCache(SmsPeer.order(SmsPeer.doctor()));
        // Snapshot of the order as stored, used later to put the main device back in its state
        // before the edit.
        Detail before = DetailsDataSource.getInstance().getDetailById(order._id);
        SmsPeer.paired(false, MAIN_PHONE);

        // Orders, the order, Edit in its drawer, a new patient, done: the edit is saved and sent (type 5)
        MainMenuActivity menu = AppHost.start().get();
        tap(menu, "Orders");
        DetailTabsActivity orders = follow(menu);
        tap(orders, "№" + order._id);
        DetailDetailsActivity shown = follow(orders);
        ((NavigationView) shown.findViewById(R.id.detail_details_nav_view)).getMenu().performIdentifierAction(R.id.edit_detail, 0);
        // the edit screen fills its gallery from a task started in onCreate, which the page it fills
        // must outlast: the screen's tasks run once it is drawn
        List<Runnable> held = new ArrayList<>();
        // Tasks started while the edit screen is created are held instead of run, because the
        // gallery task must not run before the page it fills exists.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        DetailEditTabsActivity edit = follow(shown);
        // The inline executor is restored before the held tasks run, so any tasks those tasks
        // start also run at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        held.forEach(Runnable::run);
        AppHost.idle();
        ((EditText) edit.findViewById(R.id.v2_detail_add_fragment_step3_patientSoname)).setText("Green");
        edit.findViewById(R.id.v2_detail_add_fragment_done).performClick();
        SmsPeer.Sms sms = sentOne();
        assertTrue(edit.isFinishing());
        // needSync stays 1 because no delivery report is given for the edit's SMS.
        assertEquals(1, DetailsDataSource.getInstance().getDetailById(order._id).needSync);

        // the main device, which has the order as it was, applies the edit
        DetailsDataSource.getInstance().updateDetail(before, false);
        // The edit is replayed on the restored copy, so the patient change can only come from the
        // received message.
        SmsPeer.paired(true, SECOND_PHONE);
        assertTrue(SmsPeer.receive(SECOND_PHONE, sms.text));
        Detail applied = DetailsDataSource.getInstance().getDetailById(order._id);
        assertEquals("Green", applied.patientSoname);
        // The edit updates the existing row rather than adding a second order.
        assertEquals(1, DetailsDataSource.getInstance().getDetailsListSize());
    }

    @Test
    public void queuedChanges() throws Exception {
        SmsPeer.signedUpAdmin();
        SmsPeer.paired(true, SECOND_PHONE);
        Detail order = DetailsDataSource.getInstance().createOrderWithUpdateCache(SmsPeer.order(SmsPeer.doctor()));

        // a doctor added on the doctor screen is queued (21) and sent; delivery clears the queue
        DoctorAddActivity doctors = Robolectric.buildActivity(DoctorAddActivity.class).setup().get();
        // The doctor is handed over as if the add-doctor form had finished, with a null id for a
        // new doctor.
        doctors.onDoctorCreated(new Doctor(null, "Jones", "Ann", "", "777", "ann@x.example", "", "", "", "", 0, 0, 1, 1, 1));
        SmsPeer.Sms doctor = sentOne();
        // The queued row stays until delivery is reported and is removed on deliveredOk.
        assertEquals(1, SmsPeer.rows("need_sync_elements"));
        doctor.deliveredOk();
        assertEquals(0, SmsPeer.rows("need_sync_elements"));
        // a payment (9) and a new type of prosthesis with its technician prices (40)
        HashMap<Detail, Double> cash = new HashMap<>();
        cash.put(order, 100.0);
        // Prepaid payment of 100 on the order, recorded as message type 9 according to the comment
        // above.
        new PaymentTask(cash, true, () -> { }, ConstantsValues.PAYMENT_PREPAID_EXPANSE).execute();
        SmsPeer.Sms payment = sentOne();
        TechniciansDataSource.getInstance().createTechnician(new Technician("-1", "Lee", "Max", "", "", "max@x.example",
                "", "", "", "", 0, 0, 1, 1, 1, "pw", 0));
        // Creating the technician sends its own SMS, which is set aside so that the next sentOne
        // sees only the SMS for the new type.
        sent();
        TypeProsthesis crown = TypesProsthesisDataSource.getInstance().createTypeProsthesis(new TypeProsthesis("-1", "Crown",
                100.0, 5, 0, 0, 0, 1));
        SmsPeer.Sms prices = sentOne();
        // Both deliveries are reported so that nothing stays queued for the main side.
        payment.deliveredOk();
        prices.deliveredOk();

        // the secondary, which has none of it yet, applies each
        SmsPeer.paired(false, MAIN_PHONE);
        // Doctors, the payment and the technician prices are reset before replaying, so each value
        // checked below is written by the received messages.
        SmsPeer.forget("doctors");
        order.payed = 0;
        DetailsDataSource.getInstance().updateDetail(order, false);
        SmsPeer.forget("techniciansPrices");
        // The messages are applied in the order they were sent; each must be reported as handled.
        for (SmsPeer.Sms sms : new SmsPeer.Sms[]{doctor, payment, prices}) assertTrue(SmsPeer.receive(MAIN_PHONE, sms.text));
        assertEquals("Jones", DoctorsDataSource.getInstance().getDoctors().get(0).soname);
        assertEquals(100.0, DetailsDataSource.getInstance().getDetailById(order._id).payed, 0.001);
        List<PriceForTechnician> crownPrices = PricesForTechniciansDataSource.getInstance().getPricesByTypeId("typeProsthesis:", crown._id);
        // The new technician's price for the crown type comes back as 20.0 after the round trip.
        assertEquals(20.0, crownPrices.get(0).newPrice, 0.001);
    }

    @Test
    public void loginAndPassword() throws Exception {
        SmsPeer.signedUpAdmin();
        SmsPeer.paired(true, SECOND_PHONE);
        TechniciansDataSource technicians = TechniciansDataSource.getInstance();
        // The signed-in technician's id, whose password and login are changed and later checked on
        // the peer side.
        String me = SharedPreferenceHelper.getCurrentTechnicianID(app);
        SettingsSecurityActivity security = Robolectric.buildActivity(SettingsSecurityActivity.class).setup().get();

        // once the current password is confirmed, a new password and a new login are saved and sent (34, 38)
        security.onConfirmPasswordInteraction("password");
        // Idle lets the confirmation reveal the password field before it is filled.
        AppHost.idle();
        ((EditText) security.findViewById(R.id.input_password)).setText("newpw1");
        // The same button saves both the password and, after the login confirmation, the login.
        security.findViewById(R.id.btn_change_password).performClick();
        SmsPeer.Sms password = sentOne();
        security.onConfirmPasswordInteraction("login");
        AppHost.idle();
        ((EditText) security.findViewById(R.id.input_login)).setText("boss@lab.example");
        security.findViewById(R.id.btn_change_password).performClick();
        SmsPeer.Sms login = sentOne();
        password.deliveredOk();
        login.deliveredOk();

        // the peer, with the old ones, applies both
        Technician old = technicians.getTechnicianById(me);
        // The old password and email are written back so that the peer starts from the values held
        // before the change.
        old.password = "secret";
        old.email = "admin@lab.example";
        technicians.updateTechnician(old);
        SmsPeer.paired(false, MAIN_PHONE);
        // Password first, then login, each must be handled.
        assertTrue(SmsPeer.receive(MAIN_PHONE, password.text));
        assertTrue(SmsPeer.receive(MAIN_PHONE, login.text));
        assertEquals("newpw1", technicians.getTechnicianById(me).password);
        assertEquals("boss@lab.example", technicians.getTechnicianById(me).email);
    }

    @Test
    public void resendPending() throws Exception {
        SmsPeer.signedUpAdmin();
        SmsPeer.paired(false, MAIN_PHONE);
        Doctor doctor = SmsPeer.doctor();
        Detail order = DetailsDataSource.getInstance().createOrderWithUpdateCache(SmsPeer.order(doctor));
        // a new order whose SMS got lost, and a payment whose SMS was not delivered
        new AddDetailGSMSync(null, SmsPeer.order(doctor)).execute();
        // The order's SMS is set aside without any delivery report, as if it were lost, so it
        // stays pending.
        sent();
        HashMap<Detail, Double> cash = new HashMap<>();
        cash.put(order, 100.0);
        new PaymentTask(cash, true, () -> { }, ConstantsValues.PAYMENT_PREPAID_EXPANSE).execute();
        // A failed delivery report keeps the payment pending as well.
        sentOne().deliveryFailed();

        // the app asks to sync; the SMS button sends both again and the screen reports the end
        MainMenuActivity menu = AppHost.start().get();
        // Pending sync data makes the main menu ask about it; the positive button opens the retry
        // screen.
        SmsPeer.dialogButton("Some data is not synced yet.", DialogInterface.BUTTON_POSITIVE).performClick();
        TrySyncActivity sync = follow(menu);
        tap(sync, "Sync by SMS");
        List<SmsPeer.Sms> again = sent();
        // Both pending items are sent again: the order first, then the payment. The payment's
        // decoded text starts with the 8 characters "dtLab;9;".
        assertEquals(2, again.size());
        assertEquals("dtLab;9;", Coder.decode(again.get(1).text).substring(0, 8));
        for (SmsPeer.Sms sms : again) sms.deliveredOk();
        // The end message appears only after every resent SMS reports delivery, and the queue is
        // then empty.
        assertTrue(AppHost.screenText(sync).contains("Sync completed"));
        assertEquals(0, SmsPeer.rows("need_sync_elements"));
    }

    @Test
    public void ordersAwaitingConfirmation() throws Exception {
        SmsPeer.signedUpAdmin();
        SmsPeer.paired(false, MAIN_PHONE);
        Doctor doctor = SmsPeer.doctor();
        new AddDetailGSMSync(null, SmsPeer.order(doctor)).execute();
        Detail denture = SmsPeer.order(doctor);
        // A denture on teeth 11 and 31; the list counts it once per jaw, showing 2 pcs.
        denture.teeth = "{\"teeth\": [" + SmsPeer.tooth("11", "2") + ", " + SmsPeer.tooth("31", "2") + "]}";
        new AddDetailGSMSync(null, denture).execute();
        // Both type 1 messages are kept so that the second can be replayed on the main side later.
        List<SmsPeer.Sms> orders = sent();

        // the list shows them under their doctor, a denture on teeth 11 and 31 once per jaw, and opens one
        TempDetailsListActivity list = Robolectric.buildActivity(TempDetailsListActivity.class).setup().get();
        AppHost.idle();
        String screen = AppHost.screenText(list);
        assertTrue(screen, screen.contains("Smith") && screen.contains("№1") && screen.contains("№2"));
        // The exact layout of the second entry is checked: number, patient and the product line on
        // separate lines.
        assertTrue(screen, screen.contains("№2\nPatient: Brown\nDenture - 2 pcs"));
        tap(list, "№1");
        DetailDetailsActivity opened = follow(list);
        assertTrue(AppHost.screenText(opened).contains("Brown"));

        // a long press resends one (type 1) or deletes one
        SmsPeer.longPress(list, "№1");
        SmsPeer.dialogItem("Sync again");
        SmsPeer.Sms again = sentOne();
        // The raw text is split at ";" before decoding, because each field is encoded separately
        // and the fields are joined with ";" (see the malformed message at the end of
        // receiverRules).
        assertEquals("dtLab;1;1", Coder.decode(again.text.split(";")[0]));
        // its delivery report also ends the device's wait for the reports of the orders' SMS
        again.deliveredOk();
        SmsPeer.longPress(list, "№2");
        SmsPeer.dialogItem("Delete");
        // Deleting removes the order from the list of orders awaiting confirmation and from the
        // screen.
        assertEquals(1, TempDetailsForConfirmingDataSource.getInstance().getActiveOrders().size());
        assertFalse(AppHost.screenText(list).contains("№2"));

        // the main device takes the second as an order of its own, not as one of a combined group
        SmsPeer.paired(true, SECOND_PHONE);
        // The second original message, for the denture, which was deleted locally, is still
        // accepted by the main device.
        assertTrue(SmsPeer.receive(SECOND_PHONE, orders.get(1).text));
        sentOne().deliveredOk();
        // The received order is stored with combinedDetailId 1.
        assertEquals(1, DetailsDataSource.getInstance().getDetailById("1").combinedDetailId);
    }

    @Test
    public void receiverRules() throws Exception {
        SmsPeer.signedUpAdmin();
        SmsPeer.paired(true, SECOND_PHONE);
        Doctor doctor = SmsPeer.doctor();
        DetailsDataSource details = DetailsDataSource.getInstance();
        // Ids of two stored orders, later sent in a deletion message.
        ArrayList<String> ids = new ArrayList<>();
        ids.add(details.createOrderWithUpdateCache(SmsPeer.order(doctor))._id);
        ids.add(details.createOrderWithUpdateCache(SmsPeer.order(doctor))._id);
        // price bundles with empty sections: an element no technician has a price for (41), and a
        // technician with no prices for rise elements (39)
        ElementsProsthesisDataSource.getInstance().createElementProsthesis(new ElementProsthesis("-1", "Pin", 50.0, 1));
        // Creating an element sends its price bundle, whose technician section is empty.
        SmsPeer.Sms elementPrices = sentOne();
        TechniciansDataSource.getInstance().createTechnician(new Technician("-1", "Lee", "Max", "", "", "max@x.example",
                "", "", "", "", 0, 0, 1, 1, 1, "pw", 0));
        SmsPeer.Sms technicianPrices = sentOne();
        // A bundle with an empty last section still ends with the ";" separator.
        assertTrue(Coder.decode(technicianPrices.text).endsWith(";"));
        // the deletion of two orders: the admin flag, then their ids (7)
        new GSMSyncSender(SyncHelper.addNeedSyncElement(7, 3, 1, SyncMessageGenerator.getDeleteMessage(ids, true)))
                .sendSyncSMS(true);
        SmsPeer.Sms delete = sentOne();

        // Now the secondary: price tables are reset, then both bundles and the deletion are
        // replayed.
        SmsPeer.paired(false, MAIN_PHONE);
        SmsPeer.forget("techniciansPrices");
        assertTrue(SmsPeer.receive(MAIN_PHONE, elementPrices.text));
        assertTrue(SmsPeer.receive(MAIN_PHONE, technicianPrices.text));
        // Four price rows result from the two bundles.
        assertEquals(4, SmsPeer.rows("techniciansPrices"));
        assertTrue(SmsPeer.receive(MAIN_PHONE, delete.text));
        // Both deleted orders are gone.
        assertEquals(0, details.getDetailsListSize());

        // the main device drops an order it cannot read and finishes its broadcast
        SmsPeer.paired(true, SECOND_PHONE);
        // "x" stands where an encoded field is expected. The message is still reported as handled,
        // but no answer is sent.
        assertTrue(SmsPeer.receive(SECOND_PHONE, Coder.encode("dtLab;1;5") + ";x;" + Coder.encode("5") + ";0;0"));
        assertTrue(sent().isEmpty());
    }
}
