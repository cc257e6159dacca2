/*
 * Serves the entries of a static list as contacts phone rows: all of them for a bare URI, or one
 * for a URI ending in a numeric id. Tests fill CONTACTS before querying. Each entry's row id is
 * its index plus one, the same id uri(int) appends, so a URI built by uri(i) reads back entry i.
 * The write methods change nothing and report nothing written.
 */
package com.valbelia.fundo.btnotification;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts for the walker (walk.contacts) and the tests: the contacts provider's phone rows
 * (Phone.CONTENT_URI, and one row under its id as the contact picker answers), registered with
 * Robolectric under the contacts authority.
 */
public class WalkContacts extends ContentProvider {

    /**
     * Each element is {display name, number}. It is static and nothing here clears it, so entries
     * stay between queries and between instances.
     */
    public static final List<String[]> CONTACTS = new ArrayList<>();

    /**
     * The phone row of the contact at index, as the picker gives it.
     */
    static Uri uri(int index) {
        // Ids start at 1, so index 0 gives .../phones/1 and index 2 gives .../phones/3.
        return ContentUris.withAppendedId(Phone.CONTENT_URI, index + 1);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A null projection falls back to row id, contact id, name and number.
        if (projection == null) {
            projection = new String[]{Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER};
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        // For the bare Phone.CONTENT_URI the last segment is "phones", not digits, so every entry
        // is returned. For .../phones/3 only the entry at index 2 passes the check.
        String last = uri.getLastPathSegment();
        for (int i = 0; i < CONTACTS.size(); i++) {
            if (last != null && last.matches("\\d+") && Long.parseLong(last) != i + 1) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                switch (projection[c]) {
                    // Phone.DISPLAY_NAME names the same "display_name" column, so this case serves
                    // both.
                    case ContactsContract.Contacts.DISPLAY_NAME:
                        row[c] = CONTACTS.get(i)[0];
                        break;
                    case Phone.NUMBER:
                        row[c] = CONTACTS.get(i)[1];
                        break;
                    // Both ids get index plus one, so a row's id and its contact id are equal.
                    case Phone._ID:
                    case Phone.CONTACT_ID:
                        row[c] = i + 1;
                        break;
                    // Unknown columns come back null rather than failing the query.
                    default:
                        row[c] = null;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports the single-item phone type, including the list URI.
        return Phone.CONTENT_ITEM_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
