/*
 * Stand-in for the account provider of the cloud-storage app, an outside app, for runs and tests:
 * content://com.skt.tcloud/tcloudAccount, one row with the columns the SDK reads (id, pw,
 * isAutoLogin, session) for the account signed in there, none when no one is. id and pw are kept
 * as they are: the SDK's EncryptUtil.aesDecode derives its key from a seeded SHA1PRNG, which current
 * platforms (Conscrypt) no longer repeat, so it hands back what it reads. No sign-in service stands
 * behind it: the account a test or a run signs in here is the one the SDK logs in with. Not part of
 * the app: Robolectric.setupContentProvider(CloudAccountProvider.class, "com.skt.tcloud").
 */
package com.almero.stub.cloudstorage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class CloudAccountProvider extends ContentProvider {
    private static final String[] COLUMNS = {"id", "pw", "isAutoLogin", "session"};

    private Object[] mAccount;

    /** Signs the account in, as the cloud app would after its own sign-in. */
    public CloudAccountProvider signIn(String id, String password, boolean autoLogin) {
        mAccount = new Object[] {id, password, autoLogin ? 1 : 0, "login"};
        return this;
    }

    public void signOut() {
        mAccount = null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"tcloudAccount".equals(uri.getLastPathSegment())) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        if (mAccount != null) {
            cursor.addRow(mAccount);
        }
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
