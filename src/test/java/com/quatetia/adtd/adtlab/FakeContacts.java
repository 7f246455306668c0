/*
 * Stands in for the contacts provider under its authority and answers every query from one stored
 * contact. install keeps the given fields in the static person array, clears photo and registers
 * the provider. query then returns the photo blob for paths ending in /photo, id 7 for other paths
 * under /contacts, and otherwise one data row per kind. install must run before any data query,
 * because person is null until then.
 */
package com.quatetia.adtd.adtlab;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import org.robolectric.Robolectric;

/** The phone's address book with one contact (id 7), as the contacts provider gives it. */
public class FakeContacts extends FakeProvider {

    /**
     * Contact URI with id 7, the same id that query returns for contact lookups.
     */
    public static final Uri CONTACT = Uri.parse("content://com.android.contacts/contacts/7");
    private static String[] person;
    /** The contact's photo (PNG bytes); none unless a test sets it after install. */
    public static byte[] photo;

    /** Puts the contact in the address book: data2 given, data3 family name; data4 street, data7 city, data9 postcode. */
    public static void install(String name, String given, String family, String phone, String email,
                               String street, String city, String postcode) {
        person = new String[]{name, given, family, phone, email, street, city, postcode};
        // Clearing the static photo on each install keeps a photo set by an earlier test from
        // carrying over.
        photo = null;
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // The /photo check comes first because a photo path such as /contacts/7/photo also starts
        // with /contacts.
        if (uri.getPath().endsWith("/photo")) {
            MatrixCursor c = new MatrixCursor(new String[]{Photo.PHOTO});
            c.addRow(new Object[]{photo});
            return c;
        }
        if (uri.getPath().startsWith("/contacts")) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id"});
            c.addRow(new Object[]{7});
            return c;
        }
        // The columns use the data table's generic names. A photo row is listed only when photo is
        // set, and its bytes are served through the /photo path instead.
        MatrixCursor c = new MatrixCursor(new String[]{"mimetype", "data1", "data2", "data3", "data4", "data7", "data9"});
        c.addRow(new Object[]{StructuredName.CONTENT_ITEM_TYPE, person[0], person[1], person[2], null, null, null});
        c.addRow(new Object[]{Phone.CONTENT_ITEM_TYPE, person[3], null, null, null, null, null});
        c.addRow(new Object[]{Email.CONTENT_ITEM_TYPE, person[4], null, null, null, null, null});
        c.addRow(new Object[]{StructuredPostal.CONTENT_ITEM_TYPE, null, null, null, person[5], person[6], person[7]});
        if (photo != null) {
            c.addRow(new Object[]{Photo.CONTENT_ITEM_TYPE, null, null, null, null, null, null});
        }
        return c;
    }
}
