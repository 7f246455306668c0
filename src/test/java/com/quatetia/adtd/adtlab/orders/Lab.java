package com.quatetia.adtd.adtlab.orders;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.AppHost;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.customViews.multiSelectSpinner.MultiSpinner;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's side of the orders tests: sign in, tap, follow a screen, plus the records they start from. */
final class Lab {

    private Lab() {
    }

    /** The app after a sign-up as admin (the preferences and admin technician that sign-up stores), on the main menu. */
    static MainMenuActivity signedIn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        AppHost.signUpAdmin("admin@lab.test");
        settle();
        return AppHost.start().get();
    }

    static Doctor doctor(String soname) {
        return DoctorsDataSource.getInstance().createDoctor(new Doctor(null, soname, "John", "P", "555", "d@lab.test",
                "", "", "", "", 0, 0, 1, 1, 1));
    }

    /** Teeth JSON as the tooth chart writes it, all of one type. */
    static String teeth(String type, int... numbers) {
        StringBuilder sb = new StringBuilder("{\"data\": \"db_teeth\", \"teeth\": [");
        for (int i = 0; i < numbers.length; i++) {
            sb.append(i > 0 ? ", " : "").append("{\"tooth\": \"").append(numbers[i])
                    .append("\", \"tooth_color\": \"-16737844\", \"typeProsthesis\": \"").append(type).append("\"}");
        }
        return sb.append("]}").toString();
    }

    /** An unsent order as the add screen stores it (technician: the admin). */
    static Detail order(Doctor doctor, String teeth, double price, long firstDate) {
        String technician = SharedPreferenceHelper.getCurrentTechnicianID(RuntimeEnvironment.getApplication());
        Detail d = DetailsDataSource.getInstance().createOrderWithUpdateCache(new Detail("-1", teeth, "-1", "", "",
                String.valueOf(firstDate), String.valueOf(firstDate), 1, 1, 0, doctor._id, "Patient", "male", 40, "",
                "", "", "photos", "videos", "audios", 0.0, price, 1, 0, technician, 0, price / 2, 0, 0, 0));
        settle();
        return d;
    }

    /** Runs the main looper until it and the app's background tasks are quiet (at most about 3 s). */
    static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0, quiet = 0; i < 300 && quiet < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view that shows this text (or its nearest clickable parent). */
    static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps, within a part of the screen, the view that shows this text. */
    static void tap(View part, String text) {
        View view = AppHost.find(part, text);
        assertNotNull("no view shows " + text, view);
        click(view);
    }

    /** A row of a list is clicked through its list; any other view through itself or its clickable parent. */
    private static void click(View view) {
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
        }
        settle();
    }

    private static IntentForResult request;

    /** Follows the screen that the activity started last for a result. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T nextForResult(Activity from) {
        request = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing was started for a result", request);
        try {
            T activity = Robolectric.buildActivity((Class<T>) Class.forName(request.intent.getComponent().getClassName()),
                    request.intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the result of the screen followed last back to the one that asked for it. */
    static void returnResult(Activity from, Activity shown) {
        shadowOf(from).receiveResult(request.intent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        settle();
    }

    /** The texts of the dialog shown last (support or platform), one per line. */
    static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return text(dialog.getWindow().getDecorView());
    }

    /** Taps the button or list row of the last dialog that shows this text. */
    static void tapDialog(String text) {
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Picks an item of a multi-choice spinner, giving its count when asked, and closes the choice. */
    static void pick(MultiSpinner spinner, String item, String count) {
        spinner.performClick();
        settle();
        View choice = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tap(choice, item);
        if (count != null) {
            dialogEditText().setText(count);
            tapDialog("OK");
        }
        tap(choice, "OK");
    }

    /** The text field of the dialog shown last. */
    static EditText dialogEditText() {
        return editText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts that a part of the screen shows, one per line. */
    static String text(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                sb.append(((TextView) view).getText()).append('\n');
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Follows the screen that the activity started last: as Android does, a singleTask screen already open gets the intent. */
    static <T extends Activity> T next(Activity from, T open) throws PackageManager.NameNotFoundException {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        if (from.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) {
            return next(from);
        }
        shadowOf(from).getNextStartedActivity();
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(open, intent);
        settle();
        return open;
    }

    /** Follows the screen that the activity started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a tooth of the chart (its centre, in the chart's 8019-unit-high drawing), or its "next" button (0). */
    static void tooth(View chart, int number) {
        float[] at;
        switch (number) {
            case 11: at = new float[]{1947, 299}; break;
            case 12: at = new float[]{1355, 490}; break;
            case 21: at = new float[]{2657, 299}; break;
            case 0: at = new float[]{2307, 4865}; break;
            default: throw new IllegalArgumentException("tooth " + number);
        }
        float scale = chart.getHeight() / 8019f;
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] * scale, at[1] * scale, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] * scale, at[1] * scale, 0));
        settle();
    }

    /** Runs the app until the screen shows what is expected (background work and a list refresh may be due). */
    static void until(BooleanSupplier shown) {
        for (int i = 0; i < 100 && !shown.getAsBoolean(); i++) {
            settle();
        }
        assertTrue(shown.getAsBoolean());
    }
}
