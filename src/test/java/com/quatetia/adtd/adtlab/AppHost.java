/*
 * Plays the Android host around the app under Robolectric, so tests can drive real screens. The
 * start method registers the real ADTD_MainService binder, builds MainMenuActivity to resumed and
 * then idles. The useExternalStorage and reset methods bracket each test. The first rebases
 * FilePaths onto the sandbox storage; the second clears static singletons and the ADTD_Application
 * caches, so state left by one test is dropped before the next. The idle, screenText, find and
 * savePng methods let tests wait for background work, read or locate visible text, and capture the
 * window as an image.
 */
package com.quatetia.adtd.adtlab;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.activity.security.utils.AddAdminTechnician;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.service.ADTD_MainService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.quatetia.adtd.adtlab.appCore.ADTD_Application;
import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/** The host's part: what Android does when the app starts, played by Robolectric. */
public final class AppHost {

    private AppHost() {
    }

    /** Hands ADTD_MainService's real binder to bindService, as Android does. */
    public static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created through its lifecycle so that onBind returns the binder it would
        // hand out on a device.
        ADTD_MainService service = Robolectric.buildService(ADTD_MainService.class).create().get();
        Intent intent = new Intent(app, ADTD_MainService.class);
        // Registers that binder for this intent, so a later bindService from the app with an equal
        // intent connects to this service instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, ADTD_MainService.class), service.onBind(intent));
    }

    /**
     * A process lives as long as one test: the app's singletons (data sources, database helper, caches)
     * outlive a Robolectric test in its sandbox, so they are dropped after each test, and the file paths
     * follow each test's external storage.
     */
    public static void reset() throws Exception {
        // The helper is closed before its field is cleared below, so its open database is released
        // rather than only dropped.
        if (ADTD_LocalDBHelper.getInstance() != null) {
            ADTD_LocalDBHelper.getInstance().close();
        }
        // Walks the compiled appCore classes on disk, so reset reaches only classes found under
        // target/classes, relative to the working directory the tests run in.
        Path root = Paths.get("target/classes/com/quatetia/adtd/adtlab/appCore");
        try (Stream<Path> files = Files.walk(root)) {
            for (Object path : files.filter(f -> f.toString().endsWith(".class")).toArray()) {
                // For example, database/ADTD_LocalDBHelper.class becomes
                // database.ADTD_LocalDBHelper.class, and the six characters cut below are the
                // .class suffix; nested classes keep their $ and still load.
                String name = root.relativize((Path) path).toString().replace(File.separatorChar, '.');
                // Passing false for initialize avoids running static initializers of classes the
                // test never touched.
                Class<?> type = Class.forName("com.quatetia.adtd.adtlab.appCore." + name.substring(0, name.length() - 6), false,
                        AppHost.class.getClassLoader());
                for (Field field : type.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    // Only static, non-final object fields named mInstance or dbHelper are nulled,
                    // so the next test does not see the old instance; final and primitive statics
                    // keep their values.
                    if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()
                            && (field.getName().equals("mInstance") || field.getName().equals("dbHelper"))) {
                        // setAccessible lets reflection write the field even when it is private.
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
        // These static caches are cleared by hand because their names do not match the singleton
        // fields handled above.
        ADTD_Application.listItems.clear();
        ADTD_Application.cashDoctors.clear();
        ADTD_Application.cacheManager = null;
        ADTD_Application.isLoadedOrderCash = false;
        // The flag is read through getDeclaredField with setAccessible, because it is not
        // reachable from the test package, and it is reset to false.
        Field running = ADTD_Application.class.getDeclaredField("isUpdateCashOrderRunning");
        running.setAccessible(true);
        running.setBoolean(null, false);
    }

    /** Points FilePaths at this test's external storage. */
    public static void useExternalStorage() throws Exception {
        // FILES_DIRECTORY is read before the loop because the loop rewrites it along with the
        // other paths.
        String old = FilePaths.FILES_DIRECTORY;
        String now = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DTLab";
        for (Field field : FilePaths.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                String value = (String) field.get(null);
                // Every static String that starts with the old root keeps its suffix on the new
                // root; for example, the old root plus /avatars becomes <external
                // storage>/DTLab/avatars. Null values and other strings stay unchanged.
                if (value != null && value.startsWith(old)) {
                    field.set(null, now + value.substring(old.length()));
                }
            }
        }
        // Creates the avatars directory and its parents, so code that writes there finds it
        // present.
        new File(FilePaths.AVATARS_DIRECTORY).mkdirs();
    }

    /** Launches the manifest's launcher activity to resumed. */
    public static ActivityController<MainMenuActivity> start() {
        // The binder is registered before the activity is built, because setup runs the lifecycle
        // through onResume at once.
        bindServices();
        ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        // Lets tasks started during launch finish and post their results before the controller is
        // returned.
        idle();
        return controller;
    }

    /**
     * What sign-up stores for the admin: is_admin, the password flags (no password asked) and, in the
     * background, the admin technician with this e-mail and password "secret". The caller idles.
     */
    public static void signUpAdmin(String email) {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferenceHelper.setBoolean(app, "is_admin", true);
        SharedPreferenceHelper.setBoolean(app, "passwordSaved", true);
        SharedPreferenceHelper.setBoolean(app, "request_password", true);
        // The technician gets id "-1" and isAdmin 1 as the last argument. execute starts the work
        // in the background, which is why the caller must idle before reading the stored
        // technician.
        new AddAdminTechnician(app, new Technician("-1", "admin", "", "", "", email, "", "", "", "",
                0, 0, 1, 1, 1, "secret", 1)).execute();
    }

    /** Runs the main looper while background tasks finish. */
    public static void idle() {
        // Twenty rounds of draining the main looper, each followed by a 25 ms sleep, give
        // background threads about 500 ms to post work back. The final idle runs whatever arrived
        // during the last sleep.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it.
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts that the screen shows, one per line. */
    public static String screenText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // Both INVISIBLE and GONE views end the walk here, so a hidden parent hides its whole
        // subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty field falls back to its hint, so blank inputs still report their
            // placeholder; a view with neither text nor hint adds no line.
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                sb.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    /** The first visible view that shows exactly this text. */
    public static View find(View view, String text) {
        // The search is depth-first in child order, so the first match in layout order wins.
        // Hidden subtrees are skipped, and hints are not compared, unlike in screenText.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the activity's window into a PNG. */
    public static void savePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Both sides are clamped to at least 1 px because createBitmap rejects zero sizes, as for
        // a window that has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
