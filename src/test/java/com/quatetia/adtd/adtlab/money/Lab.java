package com.quatetia.adtd.adtlab.money;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.AppHost;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The lab a test works in (a signed-in technician, doctors and orders stored through the app's data
 * sources), and the user's hands: tap, menu, dialogs, following the screen that opens.
 */
final class Lab {

    private Lab() {
    }

    /** What sign-up stores: the admin technician and his prefs, with no password asked. */
    static Technician admin() {
        return signedIn(new Technician("-1", "admin", "", "", "", "admin@lab.com", "", "", "", "", 0, 0, 1, 1, 1, "secret", 1));
    }

    /** A technician that the admin added, signed in on his own device. */
    static Technician technician(String soname) {
        return signedIn(new Technician("-1", soname, "Bob", "", "", "bob@lab.com", "", "", "", "", 0, 0, 1, 1, 1, "1111", 0));
    }

    private static Technician signedIn(Technician t) {
        t = TechniciansDataSource.getInstance().createTechnician(t);
        ADTD_Application app = (ADTD_Application) RuntimeEnvironment.getApplication();
        SharedPreferenceHelper.setBoolean(app, "is_admin", t.isAdmin == 1);
        SharedPreferenceHelper.setBoolean(app, "passwordSaved", true);
        SharedPreferenceHelper.setBoolean(app, "request_password", true);
        SharedPreferenceHelper.setString(app, "technician_id", t._id);
        if (t.isAdmin == 1) {
            SharedPreferenceHelper.setAdminTechnicianId(app, t._id);
        }
        return t;
    }

    /** This device is the secondary one, paired by SMS with the main one. */
    static void secondaryWithSmsSync() {
        ADTD_Application app = (ADTD_Application) RuntimeEnvironment.getApplication();
        SharedPreferenceHelper.setMainDevice(app, false);
        SharedPreferenceHelper.setBoolean(app, "is_sms_synch_create_enabled", true);
        SharedPreferenceHelper.setPairedDevicePhone(app, "+380501112233");
    }

    static Doctor doctor(String soname) {
        return DoctorsDataSource.getInstance().createDoctor(
                new Doctor(null, soname, "Ann", "", "555", "d@x.com", "", "", "", "", 0, 0, 1, 1, 1));
    }

    static Detail order(Doctor doctor, Technician technician, String patient, double price) {
        return DetailsDataSource.getInstance().createOrder(detail(doctor, technician, patient, price));
    }

    /** An order as the add form makes it: crowns (type 1, in its colour) on teeth 11 and 21, due in two days. */
    static Detail detail(Doctor doctor, Technician technician, String patient, double price) {
        long now = System.currentTimeMillis();
        int colour = TypesProsthesisDataSource.getInstance().getTypeProsthesisById("1").colorTypeProsthesis;
        String teeth = "{\"teeth\":[{\"tooth\":\"11\",\"typeProsthesis\":\"1\",\"tooth_color\":\"" + colour + "\"},"
                + "{\"tooth\":\"21\",\"typeProsthesis\":\"1\",\"tooth_color\":\"" + colour + "\"}]}";
        return new Detail("-1", teeth, "1", "", "", String.valueOf(now + 86400000L), String.valueOf(now + 2 * 86400000L),
                1, 1, 0, doctor._id, patient, "male", 40, "", "-1", "-1", "photos", "videos", "audios", 0, price, 1, 0,
                technician._id, 0, price / 2, 0, 0, 0);
    }

    /** The order is sent to the doctor now. */
    static Detail sent(Detail d) {
        d.isSended = 1;
        d.secondDate = String.valueOf(System.currentTimeMillis());
        return DetailsDataSource.getInstance().updateDetail(d, false);
    }

    /**
     * The app's process starts again (it reads its prefs and caches the orders), then its launcher.
     * Its static state starts afresh: the background tasks of the first start are over, and no cache
     * rebuild is running (one cut off by an earlier test's end leaves the flag set).
     */
    static MainMenuActivity start() {
        AtomicBoolean drained = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> drained.set(true));
        await(drained::get);
        try {
            Field running = ADTD_Application.class.getDeclaredField("isUpdateCashOrderRunning");
            running.setAccessible(true);
            running.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ADTD_Application.isLoadedOrderCash = false;
        RuntimeEnvironment.getApplication().onCreate();
        await(() -> ADTD_Application.isLoadedOrderCash && ADTD_Application.cacheManager != null);
        return AppHost.start().get();
    }

    /** Runs the main looper until the condition holds (background tasks go on meanwhile). */
    static void await(BooleanSupplier done) {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("timed out");
    }

    private static <T> T awaitValue(Supplier<T> value) {
        Object[] found = new Object[1];
        await(() -> (found[0] = value.get()) != null);
        @SuppressWarnings("unchecked") T t = (T) found[0];
        return t;
    }

    /** Taps the view that shows this text (or its clickable parent), once it is on screen. */
    static void tap(Activity activity, String text) {
        View v = awaitValue(() -> find(activity.getWindow().getDecorView(), text));
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps an item of the toolbar's menu, as its own click listener gets it. */
    static void menu(Activity activity, int id) {
        first(activity.getWindow().getDecorView(), Toolbar.class).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of this type in a dialog. */
    static <V extends View> V find(Dialog dialog, Class<V> type) {
        return first(dialog.getWindow().getDecorView(), type);
    }

    private static <V extends View> V first(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The texts the latest dialog shows, one per line. */
    static String dialogText() {
        StringBuilder sb = new StringBuilder();
        collect(dialog().getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** Presses a button of the latest dialog (its listener runs from the main looper). */
    static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps row `which` of the latest dialog's list. */
    static void choose(int which) {
        ListView list = dialog().getListView();
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Follows the screen that this one opened. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from) {
        Intent intent = awaitValue(() -> shadowOf(from).getNextStartedActivity());
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
