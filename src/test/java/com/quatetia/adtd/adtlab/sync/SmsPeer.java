package com.quatetia.adtd.adtlab.sync;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.AppHost;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper.getCurrentTechnicianID;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The other device and the radio between: records every SMS the app sends, fires its sent and
 * delivered reports, and hands the app SMS_RECEIVED broadcasts with real 3GPP deliver PDUs.
 */
public final class SmsPeer {
    public static final String MAIN_PHONE = "+15550100";
    public static final String SECOND_PHONE = "+15550199";

    /** One SMS as the app handed it to SmsManager. */
    public static final class Sms {
        public final String to;
        public final String text;
        final List<PendingIntent> sent;
        final List<PendingIntent> delivered;

        Sms(String to, String text, List<PendingIntent> sent, List<PendingIntent> delivered) {
            this.to = to;
            this.text = text;
            this.sent = sent;
            this.delivered = delivered;
        }

        /** The network reports the SMS sent and delivered. */
        public void deliveredOk() throws Exception {
            report(Activity.RESULT_OK);
        }

        /** The network reports the SMS sent but not delivered. */
        public void deliveryFailed() throws Exception {
            report(Activity.RESULT_CANCELED);
        }

        private void report(int delivery) throws Exception {
            for (PendingIntent pi : sent) {
                if (pi != null) pi.send(Activity.RESULT_OK);
            }
            AppHost.idle();
            for (PendingIntent pi : delivered) {
                if (pi != null) pi.send(delivery);
            }
            AppHost.idle();
        }
    }

    private static final List<Sms> OUTBOX = Collections.synchronizedList(new ArrayList<>());

    /** Keeps every SMS, not only the last one. */
    @Implements(SmsManager.class)
    public static class RecordingSmsManager extends ShadowSmsManager {
        /** A new manager each time: the cached default one may carry a shadow made before this one was set. */
        @Implementation
        protected static SmsManager getDefault() {
            return ReflectionHelpers.callConstructor(SmsManager.class, ClassParameter.from(Context.class, null),
                    ClassParameter.from(int.class, SubscriptionManager.DEFAULT_SUBSCRIPTION_ID));
        }

        @Implementation
        @Override
        protected void sendTextMessage(String to, String sc, String text, PendingIntent sent, PendingIntent delivered) {
            super.sendTextMessage(to, sc, text, sent, delivered);
            OUTBOX.add(new Sms(to, text, Collections.singletonList(sent), Collections.singletonList(delivered)));
        }

        @Implementation
        @Override
        protected void sendMultipartTextMessage(String to, String sc, ArrayList<String> parts,
                                                ArrayList<PendingIntent> sent, ArrayList<PendingIntent> delivered) {
            super.sendMultipartTextMessage(to, sc, parts, sent, delivered);
            OUTBOX.add(new Sms(to, String.join("", parts), sent, delivered));
        }
    }

    private SmsPeer() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** What the app signed up as: an admin technician and no password asked at start. */
    public static void signedUpAdmin() {
        Application app = app();
        OUTBOX.clear();
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS);
        SharedPreferenceHelper.setString(app, "prefLogin", "admin@lab.example");
        SharedPreferenceHelper.setString(app, "prefPassword", "secret");
        AppHost.signUpAdmin("admin@lab.example");
        AppHost.idle();
    }

    /** This device's SMS sync settings, as a finished pairing leaves them. */
    public static void paired(boolean main, String peerPhone) {
        SharedPreferenceHelper.setMainDevice(app(), main);
        SharedPreferenceHelper.setSMSSyncEnabled(app(), true);
        SharedPreferenceHelper.setPairedDevicePhone(app(), peerPhone);
    }

    /** A doctor, as both devices have it. */
    public static Doctor doctor() {
        return DoctorsDataSource.getInstance().createDoctor(new Doctor(null, "Smith", "John", "P", "555", "j@x.example",
                "Street", "", "", "", 0, 0, 1, 1, 1));
    }

    /** An order as the new-order form hands it over: teeth 11-13 and 36 of two types, two dates. */
    public static Detail order(Doctor doctor) {
        String teeth = "{\"data\": \"db_teeth\", \"teeth\": [" + tooth("11", "1") + "," + tooth("12", "1") + ","
                + tooth("13", "1") + "," + tooth("36", "3") + "]}";
        return new Detail("-1", teeth, "1", "", "", "1767261600000", "1767434400000", 1, 1, 0, doctor._id,
                "Brown", "female", 40, "", "", "", "photos", "videos", "audios", 0.0, 900.5, 1, 0,
                getCurrentTechnicianID(app()), 0, 300.25, 0, 0, 0);
    }

    static String tooth(String tooth, String type) {
        return "{\"tooth\": \"" + tooth + "\", \"tooth_color\": \"0\", \"typeProsthesis\": \"" + type + "\"}";
    }

    /** The fields that travel by SMS are equal. */
    public static void assertSameOrder(Detail sent, Detail got) throws Exception {
        assertEquals(teeth(sent.teeth), teeth(got.teeth));
        assertEquals(sent.colorTeeth, got.colorTeeth);
        assertEquals(sent.firstDate, got.firstDate);
        assertEquals(sent.secondDate, got.secondDate);
        assertEquals(sent.isFirstDate, got.isFirstDate);
        assertEquals(sent.isSecondDate, got.isSecondDate);
        assertEquals(sent.doctor, got.doctor);
        assertEquals(sent.patientSoname, got.patientSoname);
        assertEquals(sent.patientGander, got.patientGander);
        assertEquals(sent.patientAge, got.patientAge);
        assertEquals(sent.technician, got.technician);
        assertEquals(sent.endPrice, got.endPrice, 0.001);
        assertEquals(sent.endPriceForTechnician, got.endPriceForTechnician, 0.001);
    }

    private static Set<String> teeth(String json) throws Exception {
        Set<String> set = new TreeSet<>();
        JSONArray teeth = new JSONObject(json).getJSONArray("teeth");
        for (int i = 0; i < teeth.length(); i++) {
            set.add(teeth.getJSONObject(i).getString("tooth") + ":" + teeth.getJSONObject(i).getString("typeProsthesis"));
        }
        return set;
    }

    /** The number of rows in a table. */
    public static long rows(String table) {
        return DatabaseUtils.queryNumEntries(ADTD_LocalDBHelper.getInstance().getReadableDatabase(), table);
    }

    /** Empties a table that the other device does not share. */
    public static void forget(String table) {
        ADTD_LocalDBHelper.getInstance().getWritableDatabase().delete(table, null, null);
    }

    /** The SMS sent since the last call, oldest first. */
    public static List<Sms> sent() {
        AppHost.idle();
        synchronized (OUTBOX) {
            List<Sms> list = new ArrayList<>(OUTBOX);
            OUTBOX.clear();
            return list;
        }
    }

    /** The one SMS sent since the last call. */
    public static Sms sentOne() {
        List<Sms> list = sent();
        if (list.size() != 1) {
            StringBuilder texts = new StringBuilder();
            for (Sms sms : list) texts.append('\n').append(sms.to).append(": ").append(sms.text);
            throw new AssertionError("expected one SMS, got " + list.size() + texts);
        }
        return list.get(0);
    }

    /**
     * Delivers text from a phone as the radio does: an ordered SMS_RECEIVED broadcast of deliver
     * PDUs. Returns true once every receiver has finished with it.
     */
    public static boolean receive(String from, String text) {
        List<byte[]> pdus = new ArrayList<>();
        for (int i = 0; i < text.length(); i += 60) {
            pdus.add(pdu(from, text.substring(i, Math.min(text.length(), i + 60))));
        }
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", pdus.toArray(new Object[0]));
        intent.putExtra("format", "3gpp");
        final boolean[] finished = {false};
        app().sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                finished[0] = true;
            }
        }, null, Activity.RESULT_OK, null, null);
        AppHost.idle();
        return finished[0];
    }

    /** A 3GPP SMS-DELIVER PDU with a UCS-2 body. */
    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String digits = from.replace("+", "");
        out.write(0x00);
        out.write(0x04);
        out.write(digits.length());
        out.write(from.startsWith("+") ? 0x91 : 0x81);
        for (int i = 0; i < digits.length(); i += 2) {
            int hi = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            out.write((hi << 4) | (digits.charAt(i) - '0'));
        }
        out.write(0x00);
        out.write(0x08);
        out.write(new byte[]{0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00}, 0, 7);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        out.write(body.length);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    /** Taps the clickable view that shows text, as a user would. */
    public static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no \"" + text + "\" on " + AppHost.screenText(activity));
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppHost.idle();
    }

    /** Taps tooth 11 of the chart, or its "next" button (0), at its place in the chart's 8019-unit-high drawing. */
    public static void tooth(View chart, int number) {
        float scale = chart.getHeight() / 8019f;
        float x = (number == 11 ? 1947 : 2307) * scale;
        float y = (number == 11 ? 299 : 4865) * scale;
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.idle();
    }

    /** Presses and holds the view that shows text. */
    public static void longPress(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.isLongClickable()) {
            view = (View) view.getParent();
        }
        view.performLongClick();
        AppHost.idle();
    }

    /** Picks an item of the shown list dialog. */
    public static void dialogItem(String item) {
        View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
        ListView list = (ListView) view.getParent();
        list.performItemClick(view, list.getPositionForView(view), 0);
        AppHost.idle();
    }

    /** A button of the shown dialog that says message. */
    public static View dialogButton(String message, int which) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && find(dialog.getWindow().getDecorView(), message) != null) {
                return ((AlertDialog) dialog).getButton(which);
            }
        }
        throw new AssertionError("no dialog says " + message);
    }

    /** Opens the screen that the activity started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) throws Exception {
        AppHost.idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("nothing started from " + from.getClass().getSimpleName());
        Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        AppHost.idle();
        return activity;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
