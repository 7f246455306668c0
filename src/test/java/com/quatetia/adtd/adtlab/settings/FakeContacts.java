package com.quatetia.adtd.adtlab.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

/** The phone's address book with one contact, John Smith (id 7), as the contacts provider gives it. */
public class FakeContacts extends ContentProvider {

    static final Uri JOHN = Uri.parse("content://com.android.contacts/contacts/7");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        if (uri.getPath().startsWith("/contacts")) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id"});
            c.addRow(new Object[]{7});
            return c;
        }
        MatrixCursor c = new MatrixCursor(new String[]{"mimetype", "data1", "data2", "data3", "data4", "data7", "data9"});
        c.addRow(new Object[]{StructuredName.CONTENT_ITEM_TYPE, "John Smith", "John", "Smith", null, null, null});
        c.addRow(new Object[]{Phone.CONTENT_ITEM_TYPE, "555-1234", null, null, null, null, null});
        c.addRow(new Object[]{Email.CONTENT_ITEM_TYPE, "john@smith.com", null, null, null, null, null});
        c.addRow(new Object[]{StructuredPostal.CONTENT_ITEM_TYPE, null, null, null, "Main St 5", "Springfield", "12345"});
        return c;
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
