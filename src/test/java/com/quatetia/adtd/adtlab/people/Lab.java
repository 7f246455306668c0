package com.quatetia.adtd.adtlab.people;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;

import com.quatetia.adtd.adtlab.AppHost;
import com.quatetia.adtd.adtlab.FakeContacts;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The user's and the host's parts for the doctor and technician screens. */
final class Lab {

    private Lab() {
    }

    /** The app after an admin's sign-up, with the password not asked: the main menu. */
    static MainMenuActivity adminMenu() {
        AppHost.signUpAdmin("admin@lab.example");
        AppHost.idle();
        return AppHost.start().get();
    }

    /** Grants permissions as the user does in the system dialog. */
    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Taps the view that shows the text (or its nearest clickable parent). */
    static void tap(Activity activity, String text) {
        View view = AppHost.find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppHost.idle();
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppHost.idle();
    }

    /** Follows the screen that the activity started last. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        AppHost.idle();
        return controller;
    }

    /** The gallery: the user picks an image, which the picker writes where the app asked. */
    static void pickImage(Activity activity) throws Exception {
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        Uri out = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        try (FileOutputStream stream = new FileOutputStream(new File(out.getPath()))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent());
        AppHost.idle();
    }

    /** The contacts app: the user picks its one contact, Anna (given) Kovalenko (family). */
    static void pickContact(Activity activity) {
        FakeContacts.install("Anna Kovalenko", "Anna", "Kovalenko", "+380441234567", "anna@clinic.example", "Main St 1", "Kyiv", "01001");
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, pick.getType());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(FakeContacts.CONTACT));
        AppHost.idle();
    }
}
