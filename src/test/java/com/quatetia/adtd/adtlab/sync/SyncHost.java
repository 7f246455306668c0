package com.quatetia.adtd.adtlab.sync;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.AppHost;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.DetailAddTabsActivity;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.service.NearbyActiveService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the sync tests: a signed-up admin, a paired device, the host's parts, taps and navigations. */
final class SyncHost {
    static final String PAIRING = "com.quatetia.adtd.DTLab4321";

    private SyncHost() {
    }

    /** The app's state after a sign-up (as onSignUp stores it) with the password request switched off. */
    static MainMenuActivity startSignedUp() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferenceHelper.setString(app, "prefLogin", "admin@lab.example");
        SharedPreferenceHelper.setString(app, "prefPassword", "secret");
        SharedPreferenceHelper.setBoolean(app, "welcomeScreenShown", true);
        AppHost.signUpAdmin("admin@lab.example");
        return AppHost.start().get();
    }

    /** A new order, as the add-order form hands it over: one crown for a new doctor, made by the signed-in admin. */
    static Detail newOrder(String patient, long fitting, long delivery) {
        Context app = RuntimeEnvironment.getApplication();
        Doctor doctor = DoctorsDataSource.getInstance().createDoctor(new Doctor(null, "Smith", "John", "", "555", "j@lab.example",
                "", "", "", "", 0, 0, 1, 1, 1));
        return new Detail(null, "{\"teeth\":[{\"tooth\":11,\"typeProsthesis\":\"1\",\"tooth_color\":-16776961}]}", "A1", "", "", String.valueOf(fitting), String.valueOf(delivery), 1, 1, 0, doctor._id,
                patient, "1", 40, "", "", "", "", "videos", "", 0, 300, 1, 0,
                SharedPreferenceHelper.getString(app, "technician_id", "1"), 0, 100, 0, 0, 0);
    }

    /** The add-order screen as DetailAddActivity opens it, with the teeth of the order. */
    static DetailAddTabsActivity addScreen(Detail order) {
        DetailAddTabsActivity add = Robolectric.buildActivity(DetailAddTabsActivity.class,
                new Intent().putExtra("teeth", order.teeth).putExtra("page", "Step1")).setup().get();
        AppHost.idle();
        return add;
    }

    /** The host plays the app's sounds: the media player knows them. */
    static void hostSounds(int... rawIds) {
        for (int id : rawIds) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + RuntimeEnvironment.getApplication().getPackageName() + "/" + id), new ShadowMediaPlayer.MediaInfo(200, 0));
        }
    }

    /** The signed-up app on a device with its sounds, where the user granted location and storage, for the Nearby screens. */
    static MainMenuActivity startNearby() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        hostSounds(R.raw.nearby_sync_beep);
        return startSignedUp();
    }

    /** Hands NearbyActiveService's real binder to bindService, as Android does. */
    static ServiceController<NearbyActiveService> bindNearbyService() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<NearbyActiveService> service = Robolectric.buildService(NearbyActiveService.class).create();
        Intent intent = new Intent(app, NearbyActiveService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, NearbyActiveService.class), service.get().onBind(intent));
        return service;
    }

    /** The state that pairing stores on a secondary device (NearbySyncSettingsActivity, HandShakeNearby). */
    static void pairedAsSecondary() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferenceHelper.setLocalServerName(app, PAIRING);
        SharedPreferenceHelper.setNearbySyncEnabled(app, true);
        SharedPreferenceHelper.setMainDevice(app, false);
    }

    /** Settings, Sync, then the item of the sync list. */
    static Activity openSyncItem(Activity menu, String item) {
        tap(menu, "Settings");
        Activity settings = follow(menu);
        tap(settings, "Sync");
        Activity list = follow(settings);
        tap(list, item);
        return follow(list);
    }

    /** Taps the first visible view showing text that is, or lies in, something clickable (not a title). */
    static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" to tap on " + activity + ":\n" + AppHost.screenText(activity));
        }
        view.performClick();
        AppHost.idle();
    }

    /** Taps a button of the dialog shown last. */
    static void tapDialog(String text) {
        View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" on the latest dialog");
        }
        view.performClick();
        AppHost.idle();
    }

    /** Follows the navigation that the activity started. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("No activity started from " + from);
        }
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
            AppHost.idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            for (View clickable = view; clickable != null;
                 clickable = clickable.getParent() instanceof View ? (View) clickable.getParent() : null) {
                if (clickable.isClickable()) {
                    return clickable;
                }
            }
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
}
