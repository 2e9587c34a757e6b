/*
 * Deletes empty genres on a worker thread: run() hands the cursor prepared in the constructor and
 * the shared lock to DBInterfaceDelete.deleteEmptyGenres.
 */
package com.almero.app.music.list.module;

import android.database.Cursor;

import com.almero.app.music.list.db.CursorUtils;
import com.almero.app.music.list.db.DBInterfaceDelete;
import com.almero.app.music.list.fragment.IContextServiceWrapper;

public class RemovingEmptyGenres implements Runnable {
    IContextServiceWrapper mContextServiceWrapper;
    Object mCursorLock;
    
    Cursor mCursor;

    public RemovingEmptyGenres(IContextServiceWrapper context, Cursor cursor, Object cursorLock) {
        super();
        mContextServiceWrapper = context;
        mCursor = CursorUtils.CopyCursor(cursor, cursorLock);
        // A null lock becomes a private object so run() always passes a non-null lock, though
        // CopyCursor above gets the caller's value.
        mCursorLock = cursorLock == null ? new Object() : cursorLock;
    }

    @Override
    public void run() {
        DBInterfaceDelete.deleteEmptyGenres(mContextServiceWrapper.getActivity(), mCursor, mCursorLock);
    }

}
