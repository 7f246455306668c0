/*
 * Helper that drives the app through Robolectric the way a user would. adminMenu clears the screen
 * records, sends every AsyncTask to one counted background thread, seeds the sign-up preferences
 * and starts the main menu. idle runs the main looper until no counted task is left and the looper
 * is idle, or until 10 seconds pass. next builds the screen for the last intent a screen started
 * and records its controller and intent, which back and result later need, so they only work on
 * screens that came from next. A tap by text looks for visible text, scrolls lists to their end if
 * the text is not found, and clicks the nearest clickable ancestor or list row.
 */
package com.quatetia.adtd.adtlab.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.AppHost;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the admin that sign-up leaves, and a user's taps through the screens. */
final class Ui {

    /**
     * A single thread runs the tasks one at a time in the order they were submitted. It is a
     * daemon, so a task still blocked at the end does not keep the JVM alive.
     */
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "app-async");
        t.setDaemon(true);
        return t;
    });
    /**
     * The number of tasks submitted but not yet finished. idle waits on it.
     */
    private static final AtomicInteger RUNNING = new AtomicInteger();
    /**
     * Both maps are keyed by the screen instance returned from next. back and result read them,
     * and adminMenu clears them for each new test.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<>();
    private static final Map<Activity, Intent> STARTED = new HashMap<>();

    private Ui() {
    }

    /**
     * What sign-up stores (login, password, the "admin" technician; `admin` false makes it a plain
     * technician), with the password request off and today's backup done: the menu is shown.
     */
    static MainMenuActivity adminMenu(boolean admin) {
        // Drops the records of the previous test's screens so they are not used again.
        CONTROLLERS.clear();
        STARTED.clear();
        // AsyncTasks run one after another on a background thread, as on Android, and are counted
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            // The count goes up before the task is queued, so idle sees the task even before it
            // starts. finally lowers it even when the task throws.
            RUNNING.incrementAndGet();
            BACKGROUND.execute(() -> {
                try {
                    r.run();
                } finally {
                    RUNNING.decrementAndGet();
                }
            });
        });
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPreferenceHelper.setString(ctx, "prefLogin", "admin@lab.com");
        SharedPreferenceHelper.setString(ctx, "prefPassword", "secret");
        SharedPreferenceHelper.setInt(ctx, "day_of_year", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        AppHost.signUpAdmin("admin@lab.com");
        SharedPreferenceHelper.setBoolean(ctx, "is_admin", admin);
        // Drains work queued while seeding, so the menu starts from a settled state.
        idle();
        return AppHost.start().get();
    }

    /** Menu -> Settings -> the item: the item's screen. */
    static Activity settingsItem(String item) {
        // Runs the same path as a test that starts from the menu: sign-up as admin, Settings, then
        // the item.
        MainMenuActivity menu = adminMenu(true);
        tap(menu, "Settings");
        Activity settings = next(menu);
        tap(settings, item);
        return next(settings);
    }

    /** Runs the main looper until the app's background tasks are done. */
    static void idle() {
        // A ten-second deadline ends the loop without failing, even if tasks are still running.
        long end = System.currentTimeMillis() + 10000;
        do {
            // The looper is idled on every pass because finished tasks post their results back to
            // the main thread. The loop repeats until a pass finds no task running and nothing
            // queued.
            shadowOf(Looper.getMainLooper()).idle();
            if (RUNNING.get() > 0) {
                try {
                    // The short sleep happens only while a task runs, so the background thread can
                    // make progress between passes.
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        } while ((RUNNING.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end);
    }

    /** Follows the screen that `from` opened last. */
    @SuppressWarnings("unchecked")
    static Activity next(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened from " + from.getClass().getSimpleName(), intent);
        Class<? extends Activity> type;
        try {
            // The intent must name its component, because the class is loaded from that name.
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // setup takes the screen through create, start and resume before the idle lets its first
        // tasks finish.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        idle();
        CONTROLLERS.put(c.get(), c);
        STARTED.put(c.get(), intent);
        return c.get();
    }

    /** Back on a screen that was covered: it pauses and resumes. */
    static void back(Activity a) {
        // Only works on screens returned by next; for any other screen the lookup gives null and
        // the call throws.
        CONTROLLERS.get(a).pause().resume();
        idle();
    }

    /** The finished child hands its result to the screen that started it. */
    static void result(Activity child, Activity parent) {
        // The result goes back with the intent the child was started with, so the parent's shadow
        // can match it to the request that started it.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(STARTED.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    static String text(Activity a) {
        return AppHost.screenText(a);
    }

    static String field(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Clicks the view with this id and then waits for everything the click set off.
     */
    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Searches the whole window of the screen; dialogs have their own window and use the overload
     * below.
     */
    static void tap(Activity a, String text) {
        tap(a.getWindow().getDecorView(), text);
    }

    static void tap(Dialog d, String text) {
        tap(d.getWindow().getDecorView(), text);
    }

    /** Taps the visible text: the nearest clickable view or list item that holds it. */
    private static void tap(View root, String text) {
        // If the text is not found, every list is scrolled to its last item and the search runs
        // once more before the assert.
        View v = find(root, text);
        if (v == null) {
            scrollDown(root);
            v = find(root, text);
        }
        assertNotNull("no '" + text + "' on screen", v);
        // Climbs from the text view towards the root until a view has a click listener. The loop
        // stops at the root, whose parent is not a View.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            // A row inside a ListView or GridView has no listener of its own, so the list's item
            // click fires with the row's position and item id instead.
            if (v.getParent() instanceof AbsListView) {
                AbsListView list = (AbsListView) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                idle();
                return;
            }
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    private static void scrollDown(View v) {
        if (v instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) v;
            // Scrolls to the last position, for example position 9 of ten items, so rows built
            // late can be searched.
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            idle();
        }
        // Keeps walking the children so nested lists are scrolled as well.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            scrollDown(((ViewGroup) v).getChildAt(i));
        }
    }

    /**
     * Depth-first search in child order that returns the first match.
     */
    private static View find(View v, String text) {
        // Views that are invisible or gone are skipped along with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches the whole text after trimming, so "Settings" does not match "Settings menu".
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /**
     * Unlike the text search, this does not check visibility, and it can return the root view
     * itself.
     */
    static View find(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), type);
            if (f != null) {
                return f;
            }
        }
        return null;
    }
}
