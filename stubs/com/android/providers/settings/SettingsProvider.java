/*
 * Stand-in for Android's settings provider, for runs and tests under Robolectric, which has none;
 * not part of the app. The app reads a few secure and system settings by querying
 * Settings.Secure.CONTENT_URI and Settings.System.CONTENT_URI with "name=?" and watching the
 * rows; this provider answers such a query with a name/value row for each asked name that
 * Robolectric's settings hold. Tests and the start example register it with
 * Robolectric.setupContentProvider(SettingsProvider.class, "settings"); the manifest doesn't name it.
 */
package com.android.providers.settings;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Settings;

public class SettingsProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ContentResolver resolver = getContext().getContentResolver();
        String table = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", Settings.NameValueTable.NAME, Settings.NameValueTable.VALUE});
        for (int i = 0; selectionArgs != null && i < selectionArgs.length; i++) {
            String name = selectionArgs[i];
            String value;
            if ("secure".equals(table)) {
                value = Settings.Secure.getString(resolver, name);
            } else if ("global".equals(table)) {
                value = Settings.Global.getString(resolver, name);
            } else {
                value = Settings.System.getString(resolver, name);
            }
            if (value != null) {
                cursor.addRow(new Object[] {i, name, value});
            }
        }
        cursor.setNotificationUri(resolver, uri);
        return cursor;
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
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
