package com.quatetia.adtd.adtlab.people;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatetia.adtd.adtlab.AppHost;
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity;
import com.quatetia.adtd.adtlab.activity.security.utils.AddAdminTechnician;
import com.quatetia.adtd.adtlab.appCore.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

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
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferenceHelper.setBoolean(app, "is_admin", true);
        SharedPreferenceHelper.setBoolean(app, "passwordSaved", true);
        SharedPreferenceHelper.setBoolean(app, "request_password", true);
        new AddAdminTechnician(app, new Technician("-1", "admin", "", "", "", "admin@lab.example", "", "", "", "",
                0, 0d, 1, 1, 1, "secret", 1)).execute();
        AppHost.idle();
        return AppHost.start().get();
    }

    /** Grants permissions as the user does in the system dialog. */
    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Taps the view that shows the text (or its nearest clickable parent). */
    static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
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

    private static View find(View view, String text) {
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

    /** The contacts app: the user picks the one contact of {@link Contacts}. */
    static void pickContact(Activity activity) {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, pick.getType());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        AppHost.idle();
    }

    /** A phone's address book with one contact: Anna (given) Kovalenko (family). */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.getPath().startsWith("/contacts")) {
                MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID});
                contact.addRow(new Object[]{7});
                return contact;
            }
            String[] columns = {ContactsContract.Data.MIMETYPE, "data1", "data2", "data3", "data4", "data7", "data9"};
            MatrixCursor data = new MatrixCursor(columns);
            // StructuredName: data2 given, data3 family
            data.addRow(new Object[]{CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Anna Kovalenko", "Anna", "Kovalenko", null, null, null});
            data.addRow(new Object[]{CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+380441234567", null, null, null, null, null});
            data.addRow(new Object[]{CommonDataKinds.Email.CONTENT_ITEM_TYPE, "anna@clinic.example", null, null, null, null, null});
            // StructuredPostal: data4 street, data7 city, data9 postcode
            data.addRow(new Object[]{CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, null, null, null, "Main St 1", "Kyiv", "01001"});
            return data;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
