/*
 * Edits one track's ID3 tags from a properties screen. startID3TagEdit posts a read request to a
 * handler on a MusicWorker thread. ID3TagMainHandler, on the supplied main looper, turns the read
 * result into an edit dialog, and a confirmed, validated edit goes back to that handler as a write
 * request. After a successful write, the track's media-store genre membership is removed and the
 * file is rescanned before the activity is told to refresh through mActivityCallBack. Current
 * values come from the MusicProperties.PropertyIndex entries, and destoryProcess tears the worker
 * down.
 */
package com.almero.app.music.properties;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore.Audio.Genres;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.almero.app.music.R;
import com.almero.app.music.common.MusicWorker;
import com.almero.app.music.db.MusicDBInfo;
import com.almero.app.music.utils.MLog;
import com.almero.parser.id3.data.ID3Data;
import com.almero.parser.id3.utils.GenreUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class ID3TagEdit {

    /**
     * 200 × 1024 × 1024 = 209,715,200 bytes.
     */
    public static final int TAG_EDIT_LIMITED_FILE_SIZE = 200 * 1024 * 1024;
    /**
     * Free-space margin checkStorageAvailable demands beyond the file's own size: 30 × 1024 × 1024
     * = 31,457,280 bytes.
     */
    public static final int TAG_EDIT_USABLE_SIZE = 30 * 1024 * 1024;
    /**
     * Static, so shared by every instance: maps a file path to whether it is being edited, read
     * and written only through the synchronized getFileUsedNow and setFileUsedNow.
     */
    private static final ConcurrentHashMap<String, Boolean> mID3EdittingMap = new ConcurrentHashMap<String, Boolean>();

    /**
     * Set by destoryProcess; once true, a write result reaching the main handler is reported with
     * the error toast even when the worker reported success.
     */
    private boolean mParentKilled = false;
    private long mMusicID;
    
    /**
     * Created anew on every startID3TagEdit call and handed to ID3TagEditHandler.
     */
    private MusicWorker mTagEditWorker;
    /**
     * Kept as a field because the scanner client's callbacks, defined before the connection exists
     * in updateTagData, need to reach it.
     */
    private MediaScannerConnection mMediaScanningConnection;
    
    private Context mContext;
    private Looper mMainLooper;

    /**
     * Null when no looper was passed or after destoryProcess, and every sender checks for that.
     */
    private ID3TagMainHandler mTagMainHandler;
    /**
     * Receives read and write requests and is given mTagMainHandler for its replies; cleared by
     * destoryProcess.
     */
    private ID3TagEditHandler mID3TagEditHandler;
    private MusicPropertiesActivity.OnTagEditCallback mActivityCallBack;
    
    /**
     * Without a looper mTagMainHandler stays null, so progress, quit and refresh messages are all
     * skipped.
     */
    ID3TagEdit(Context context, Looper looper, long musicID, MusicPropertiesActivity.OnTagEditCallback callBack) {
        mContext = context;
        mMainLooper = looper;
        mMusicID = musicID;
        mActivityCallBack = callBack;

        if (mTagMainHandler == null && mMainLooper != null) {
            mTagMainHandler = new ID3TagMainHandler(mMainLooper);
        }
    }

    /**
     * Turns worker results and internal requests into UI work on the main looper; only the two END
     * messages carry data, arg1 for the read and a Boolean in obj for the write.
     */
    class ID3TagMainHandler extends Handler {
        public static final int MSG_TAG = 0;
        public static final int MSG_END_WRITE_TAG = 1;
        public static final int MSG_END_READ_TAG = 2;
        public static final int MSG_UPDATE_VIEW_AND_DATA = 3;
        public static final int MSG_SHOW_PROGRESSBAR = 4;
        public static final int MSG_CLOSE_PROGRESSBAR = 5;
        public static final int MSG_QUIT_WORKER = 6;

        ID3TagMainHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch(msg.what) {
                case MSG_END_WRITE_TAG:
                    // obj must be a non-null Boolean. On success the stale genre membership is
                    // dropped before the rescan, and in every case a follow-up message closes the
                    // progress bar.
                    boolean success = (Boolean) msg.obj;

                    if (!success || mParentKilled) {
                        if (mActivityCallBack != null) {
                            mActivityCallBack.onShowToast(R.string.popupID3ErrorChangeTagData);
                        }
                    } else {
                        removeGenreFieldByAudioID(mMusicID);
                        updateTagData();
                    }

                    sendEmptyMessage(MSG_CLOSE_PROGRESSBAR);
                    break;
                case MSG_END_READ_TAG:
                    // arg1: 1 = ID3 v1, 2 = ID3 v2, -1 = unsupported file format
                    switch(msg.arg1) {
                        case 1:
                            showDialogForTagEdit(1, getDefaultPropertyViewData(), false);
                            break;
                        case 2:
                            showDialogForTagEdit(2, getDefaultPropertyViewData(), false);
                            break;
                        case ID3TagEditHandler.ERROR_FILE_TYPE:
                            if (mActivityCallBack != null) {
                                mActivityCallBack.onShowToast(R.string.popupID3ErrorFileFormat);
                            }
                            break;
                        // Any other arg1 only logs, and no dialog opens.
                        default:
                            MLog.e("VMusicID3Edit", "Can not write file");
                            break;
                    }
                    break;
                // Posted 200 ms after a rescan completes in updateTagData, so the activity reads
                // the freshly scanned data.
                case MSG_UPDATE_VIEW_AND_DATA:
                    if (mActivityCallBack != null) {
                        mActivityCallBack.onPropertyViewUpdate();
                        mActivityCallBack.onServiceDataUpdate();
                    }
                    break;
                case MSG_SHOW_PROGRESSBAR:
                    if (mActivityCallBack != null) {
                        mActivityCallBack.onProgressShow();
                    }
                    break;
                case MSG_CLOSE_PROGRESSBAR:
                    if (mActivityCallBack != null) {
                        mActivityCallBack.onProgressClose();
                    }
                    break;
                // Stops the worker only if its handler still exists, which destoryProcess clears.
                case MSG_QUIT_WORKER:
                    if (mID3TagEditHandler != null) {
                        mID3TagEditHandler.stopWorker();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Creates a fresh worker thread and its handler, passing mTagMainHandler for replies, then
     * queues the read request; the dialog appears only when the read result comes back as
     * MSG_END_READ_TAG.
     */
    public void startID3TagEdit() {
        mTagEditWorker = new MusicWorker("Tag Edit Thread");
        mID3TagEditHandler = new ID3TagEditHandler(mTagEditWorker, mTagMainHandler, mMusicID);

        if (mID3TagEditHandler != null) {
            // 1: read the tag from the file
            Message readTagFromFileMsg = mID3TagEditHandler.obtainMessage(ID3TagEditHandler.MSG_ID3_READ_TAG);
            mID3TagEditHandler.sendMessage(readTagFromFileMsg);
        }
    }

    /**
     * Shows the edit dialog prefilled from showData; writeType is 1 or 2 for the ID3 version, and
     * isGenreEdit true shows the free-text genre field instead of the spinner. The confirm handler
     * calls this method again to reopen the dialog, so each rejected submission produces a new
     * dialog.
     */
    private void showDialogForTagEdit(int writeType, ID3TagViewData showData, boolean isGenreEdit) {
        MLog.d("VMusicID3Edit", "showDialogForTagEdit()");

        MLog.d("VMusicID3Edit", "show DATA TITLE: " + showData.title);
        MLog.d("VMusicID3Edit", "show DATA ARTIST: " + showData.artist);
        MLog.d("VMusicID3Edit", "show DATA ALBUM: " + showData.album);
        MLog.d("VMusicID3Edit", "show DATA GENRE: " + showData.genre);
        MLog.d("VMusicID3Edit", "show DATA TRACK: " + showData.track);

        View view = LayoutInflater.from(mContext).inflate(R.layout.tag_edit_popup, null);
        final EditText editTextTitle = (EditText) view.findViewById(R.id.tag_edittext_title);
        final EditText editTextAlbum = (EditText) view.findViewById(R.id.tag_edittext_album);
        final EditText editTextArtist = (EditText) view.findViewById(R.id.tag_edittext_artist);
        final EditText editTextGenre = (EditText) view.findViewById(R.id.tag_edittext_genre);
        final EditText editTextTrack = (EditText) view.findViewById(R.id.tag_edittext_track);
        final Spinner spinnerGenre = (Spinner) view.findViewById(R.id.tag_spinner_genre);

        // Only v1 writes get this toast, and it repeats each time the dialog opens or reopens.
        if (writeType == 1 && mActivityCallBack != null) {
            mActivityCallBack.onShowToast(R.string.popupID3V1LimitedSize);
        }

        if (showData.title != null) {
            editTextTitle.setText(showData.title);
            editTextTitle.setSelection(showData.title.length());
        }

        // The track is shown with one leading zero removed, e.g. a stored '07' shows as '7'; a
        // blank track leaves the field empty.
        if (showData.track != null) {
            String trackStr = showData.track;
            if ( trackStr != null && !trackStr.trim().equals("")) {
            	trackStr = removeZeroValue(trackStr);
                editTextTrack.setText(trackStr);
            }
        }

        if (showData.artist != null) {
            editTextArtist.setText(showData.artist);
        }

        if (showData.album != null) {
            editTextAlbum.setText(showData.album);
        }

        if (showData.genre != null) {
            editTextGenre.setText(showData.genre);
        }

        // The cursor goes to the end of each prefilled field so typing appends.
        if (editTextTitle.getText() != null) {
            editTextTitle.setSelection(editTextTitle.getText().length());
        }

        if (editTextAlbum.getText() != null) {
            editTextAlbum.setSelection(editTextAlbum.getText().length());
        }

        if (editTextArtist.getText() != null) {
            editTextArtist.setSelection(editTextArtist.getText().length());
        }

        if (editTextTrack.getText() != null) {
            editTextTrack.setSelection(editTextTrack.getText().length());
        }

        // On a first show the genre comes from a spinner; on a reshow after the user had switched
        // to free text, the text field is shown directly with the spinner hidden.
        if (!isGenreEdit) {
                setGenreSpinner(spinnerGenre, editTextGenre, writeType,
                        showData.genre);
        } else {
            editTextGenre.setVisibility(View.VISIBLE);
            spinnerGenre.setVisibility(View.GONE);
            if (editTextGenre.getText() != null) {
                editTextGenre.setSelection(editTextGenre.getText().length());
            }
        }

        AlertDialog.Builder popupDialog = new AlertDialog.Builder(mContext);

        popupDialog.setTitle(mContext.getString(R.string.popupTitleTagEdit));
        popupDialog.setView(view);
        popupDialog.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String newTitle = editTextTitle.getText().toString();
                String newArtist = editTextArtist.getText().toString();
                String newAlbum = editTextAlbum.getText().toString();
                String newTrack = editTextTrack.getText().toString();
                String newGenre = null;

                // Whichever genre control is visible supplies the value: the text field's
                // contents, or what the spinner's listener stored in its tag. If neither sets it,
                // newGenre stays null and checkDataChanged ignores genre.
                if (editTextGenre.getVisibility() == View.VISIBLE) {
                    newGenre = editTextGenre.getText().toString();
                } else if (spinnerGenre.getVisibility() == View.VISIBLE) {
                    Object o = spinnerGenre.getTag();

                    if (o != null) {
                        newGenre = (String) o;
                    }
                }

                ID3TagAppData data = new ID3TagAppData(newTitle, newArtist, newAlbum, newGenre, newTrack);

                // All three checks run before branching, so blank input always gets its warning
                // toast, and storage is measured on every confirm.
                boolean isEmpty = data.checkDataEmptyAndShowMsg(editTextGenre.getVisibility());
                boolean isDataChange = data.checkDataChanged();
                boolean isStorageAvailable = checkStorageAvailable();

                if (isEmpty) { //checkDataEmptyAndShowMsg() 오류 체크 및 표시
                    // Reopens with exactly what the user typed, keeping the free-text genre field
                    // if it was visible, so nothing entered is lost.
                    ID3TagViewData reData = new ID3TagViewData(newTitle, newArtist, newAlbum, newGenre, newTrack);
                    showDialogForTagEdit(writeType, reData, 
                            editTextGenre.getVisibility() == View.VISIBLE ? true : false);
                } else if (!isDataChange) { // 변경사항이 없을 경우 다음으로 넘어감.
                    MLog.d("VMusicID3Edit", "No data changed");
                } else if (checkTrackDataAvailable(writeType, data.newTrack) && isStorageAvailable) { // Track 데이터 체크, Storage용량 체크 
                    if (mID3TagEditHandler != null) {
                        MLog.i("VMusicID3Edit", "APP DATA >> TITLE:  " + data.newTitle);
                        MLog.i("VMusicID3Edit", "APP DATA >> ALBUM:  " + data.newAlbum);
                        MLog.i("VMusicID3Edit", "APP DATA >> Artist: " + data.newArtist);
                        MLog.i("VMusicID3Edit", "APP DATA >> Genre:  " + data.newGenre);
                        MLog.i("VMusicID3Edit", "APP DATA >> Track:  " + data.newTrack);

                        if (mTagMainHandler != null) {
                            mTagMainHandler.sendEmptyMessage(ID3TagMainHandler.MSG_SHOW_PROGRESSBAR);
                        }

                        // Targets the file path held in the LOCATION property and carries the
                        // validated values.
                        ID3Data newData = new ID3Data(MusicProperties.PropertyIndex.LOCATION.getProperty());
                        newData.setTitle(data.newTitle);
                        newData.setAlbum(data.newAlbum);
                        newData.setArtist(data.newArtist);
                        newData.setGenre(data.newGenre);
                        newData.setTrack(data.newTrack);

                        // 2: write the tag to the file
                        Message writeTagMsg = mID3TagEditHandler.obtainMessage(2);
                        writeTagMsg.obj = newData;
                        mID3TagEditHandler.sendMessage(writeTagMsg);
                    }

                    dialog.dismiss();
                } else if (!isStorageAvailable) {
                    if (mActivityCallBack != null) {
                        mActivityCallBack.onShowToast(R.string.popupID3ErrorNotEnoughStorage);
                    }
                } else { //오류가 있을 경우 원래 데이터로 되돌림..
                    showDialogForTagEdit(writeType, getDefaultPropertyViewData(), false);
                }
            }
        });
        // Cancel calls dialog.cancel(), which also fires the cancel listener below, so
        // MSG_QUIT_WORKER is posted twice; back-press cancels reach only the listener.
        popupDialog.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int ok) {
                dialog.cancel();
                quitWorker();
            }
        });
        popupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                quitWorker();
            }
        });
        popupDialog.show();

    }

    /**
     * For ID3 v1 writes, returns false unless the configured locale equals Locale.KOREA, logging
     * the locale; every other write type passes.
     */
    private boolean checkSystemLocale(int writeType) {
        boolean isLocaleOK = true;

        if (writeType == 1) {
            Locale systemLocale = (mContext.getResources().getConfiguration()).locale;

            if (systemLocale == null || !systemLocale.equals(Locale.KOREA)) {
                MLog.e("VMusicID3Edit", "Locale error: " + systemLocale);
                isLocaleOK = false;
            }
        }

        return isLocaleOK;
    }

    /**
     * Item 0 is the current genre, or a placeholder label when there is none. For v2, item 1 is
     * the free-text entry followed by preset names; for v1, items 1 onward are
     * GenreUtil.mGenreList in order, so a position maps straight to a genre number.
     */
    private void setGenreSpinner(final Spinner genreSpinner, final EditText editTextGenre, int writeType,
            String oldGenre) {
        ArrayList<String> spinItems = new ArrayList<String>();

        if (oldGenre != null && !oldGenre.equals("")) {
            spinItems.add(oldGenre);
        } else {
            spinItems.add(mContext.getString(R.string.genreID3ItemEmpty));
        }

        if (writeType == 2) {
            spinItems.add(mContext.getString(R.string.popupGenreEditSelf));
            setGenreItemV2(spinItems);
        } else if (writeType == 1) {
            for (int i = 0; i < GenreUtil.mGenreList.length; i++) {
                spinItems.add(GenreUtil.mGenreList[i]);
            }
        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                mContext, android.R.layout.simple_spinner_item, spinItems);
        genreSpinner.setAdapter(adapter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Item 0 is preselected so the current genre stays chosen unless the user picks another.
        genreSpinner.setSelection(0);
        genreSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View v,
                        int position, long id) {
                    String genreValue = adapter.getItem(position);

                    // Choosing the free-text entry swaps the spinner for the text field; from then
                    // on the confirm handler reads the genre from the text and ignores the spinner
                    // tag.
                    if (genreValue.equals(mContext.getString(R.string.popupGenreEditSelf))) {
                        genreSpinner.setVisibility(View.GONE);
                        editTextGenre.setVisibility(View.VISIBLE);
                        editTextGenre.requestFocus();

                        if (editTextGenre.getText() != null) {
                            editTextGenre.setSelection(
                                    editTextGenre.getText().length());
                        }
                        
                    } else {
                        String newGenre = null;
                            // v2 stores the genre name itself. Position 0 yields the old genre, or
                            // null when it was the placeholder, so the placeholder text is never
                            // written.
                            if (writeType == 2) {
                                if (position == 0) {
                                    if (oldGenre != null && !oldGenre.equals("")) {
                                        newGenre = spinItems.get(position);
                                    } else {
                                        newGenre = null;
                                    }
                                } else {
                                    newGenre = spinItems.get(position);
                                }
                            } else {
                                // ID3 v1 stores the genre as its index in the genre list
                                if (position == 0) {
                                    // Item 0 shows the old genre as a name, so it is converted
                                    // back to its number.
                                    if (oldGenre != null && !oldGenre.equals("")) {
                                        newGenre = GenreUtil.getGenreNumber(oldGenre);
                                    } else {
                                        newGenre = null;
                                    }
                                } else {
                                    // List entry i sits at position i + 1 because of item 0, e.g.
                                    // position 1 gives '0' and position 10 gives '9'.
                                    newGenre = Integer.toString(position - 1);
                                }
                            }
                        
                        // The tag is the hand-off to the confirm handler; it holds null when the
                        // placeholder is selected.
                        genreSpinner.setTag(newGenre);
                        MLog.d("VMusicID3Edit", "select genre: " + newGenre);        
                    }

                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

    }

    /**
     * Looks up the genres the media store links to this audio ID, copies the chosen genre's name
     * into the GENRE property, and removes the audio item from that genre's members. With several
     * genres the last row wins. Called after a successful write and before the rescan.
     */
    private void removeGenreFieldByAudioID(long audioID) {
        
        Uri audioUri = MusicDBInfo.getUri(1, null, -1);
        // Appends the audio ID and then '/genres' to the URI from MusicDBInfo.getUri to list the
        // genres linked to this item.
        Uri uri = Uri.withAppendedPath(ContentUris.withAppendedId(audioUri, audioID),
                "/genres");
        String[] PROJECTION = new String[] {
                Genres._ID, Genres.NAME
        };

        String genreID = null;

        Cursor c = mContext.getContentResolver().query(uri, PROJECTION,
                null, null, null);

        // A null or empty cursor leaves genreID null, so nothing is deleted and the GENRE property
        // is left as it was.
        if (c != null && c.moveToFirst()) {
            if (c.getCount() == 1) {
                MusicProperties.PropertyIndex.GENRE.setProperty(c.getString(c
                        .getColumnIndexOrThrow(Genres.NAME)));
            } else {
                c.moveToLast();
                MusicProperties.PropertyIndex.GENRE.setProperty(c.getString(c
                        .getColumnIndexOrThrow(Genres.NAME)));
            }
            genreID = c.getString(c.getColumnIndex(Genres._ID));
            MLog.i("VMusicID3Edit", "GENRE_ID in DB: " + genreID);
        }

        if (c != null) {
            c.close();
            c = null;
        }
        
        MLog.d("VMusicID3Edit", "removeGenreFieldByAudioID genreID: " + genreID + "  audioID: " + audioID);
        // Only a positive ID triggers the delete, which is filtered by this audio ID so other
        // tracks stay in the genre.
        if (genreID != null && !genreID.trim().equals("") && Integer.parseInt(genreID) > 0) {
            Uri deleteGenreUri = Uri.parse("content://media/external/audio/genres/"
                    + genreID + "/members");

            int count = mContext.getContentResolver().delete(deleteGenreUri,
                    Genres.Members.AUDIO_ID + "=" + audioID, null);

            MLog.w("VMusicID3Edit", "delete genre count: " + count);
        }
    }

    /**
     * Rescans the edited file so the media store picks up the new tags. Connecting is
     * asynchronous: the scan starts in onMediaScannerConnected, and onScanCompleted queues the
     * refresh and disconnects.
     */
    private void updateTagData() {
        MLog.d("VMusicID3Edit", "updatePropertyData()");

        MediaScannerConnection.MediaScannerConnectionClient client = new MediaScannerConnection.MediaScannerConnectionClient() {
                public void onMediaScannerConnected() {
                    MLog.d("VMusicID3Edit", "onMediaScannerConnected()");

                    if (mMediaScanningConnection != null) {
                        File f = new File(
                                MusicProperties.PropertyIndex.LOCATION.getProperty());

                        // A missing file means no scan starts, so no completion callback, refresh
                        // or disconnect follows.
                        if (f != null && f.exists()) {
                            mMediaScanningConnection.scanFile(f.getAbsolutePath(), null);
                        }
                    }
                }

                public void onScanCompleted(String path, Uri uri) {
                    MLog.d("VMusicID3Edit", "onScanCompleted(): " + path);

                    if (mTagMainHandler != null) {
                        // Removing any pending refresh first keeps at most one queued, so
                        // back-to-back completions cause a single update 200 ms after the last.
                        mTagMainHandler.removeMessages(ID3TagMainHandler.MSG_UPDATE_VIEW_AND_DATA);
                        mTagMainHandler.sendMessageDelayed(
                                mTagMainHandler.obtainMessage(ID3TagMainHandler.MSG_UPDATE_VIEW_AND_DATA),
                                200); //200msec 지연.
                        
                    }

                    if (mMediaScanningConnection != null) {
                        mMediaScanningConnection.disconnect();
                    }
                }
            };

        // The field is set before connect so the callbacks, which read it, find this connection.
        mMediaScanningConnection = new MediaScannerConnection(mContext, client);

        mMediaScanningConnection.connect();
    }

    /**
     * Accepts a track that, trimmed, is empty or all digits with a value from 0 to 255; otherwise
     * shows a toast and returns false. E.g. ' 12 ' and '' pass, while '256' and '1a' fail, and a
     * digit string too long for an int fails through NumberFormatException. A null track passes
     * unchecked.
     */
    private boolean checkTrackDataAvailable(int writeType, String newTrack) {
        boolean result = true;

        // Track data check
        if (newTrack != null) {
        	String s = newTrack.trim();
            for (int i = 0; i < s.length(); i++) {
                if (!Character.isDigit(s.charAt(i))) {
                    result = false;
                }
            }
            if (result && s.length() > 0) {
            	try {
            		if (Integer.valueOf(s) > 255 || Integer.valueOf(s) < 0) {
            			result = false;
            		}
            	} catch (NumberFormatException e) {
            		result = false;
            	}
            }
        }
        
        if (!result) {
            if (mActivityCallBack != null) {
                mActivityCallBack.onShowToast(R.string.popupTagTrackError);
            }
        }

        return result;
    }

    /**
     * Returns true when newTrack matches the stored TRACK_NUMBER. A digit-only value is padded to
     * at least two digits, so '7' becomes '07' and matches a stored '07', while '12' stays '12'.
     * Blank input, non-digit input and digit strings too long for an int are compared exactly as
     * given. newTrack must not be null, since the final equals is called on it.
     */
    protected boolean checkTrackData(String newTrack) {
        boolean isDigit = true;
        String oldTrack = MusicProperties.PropertyIndex.TRACK_NUMBER.getProperty();

        if (newTrack != null && newTrack.trim().length() > 0) {
            for (int i = 0; i < newTrack.length(); i++) {
                if (!Character.isDigit(newTrack.charAt(i))) {
                    isDigit = false;
                }
            }
        } else {
            isDigit = false;
        }

        if (isDigit) {
            try {
                int trackNum = Integer.parseInt(newTrack);

                newTrack = String.format(Locale.KOREAN, "%02d", trackNum);
            } catch (NumberFormatException e) {
                // Too long for an int; compared as typed.
            }
        }

        // true when the track equals the stored one
        return newTrack.equals(oldTrack);
    }
    
    /**
     * Strips exactly one leading zero, and only from strings longer than one character: '07' gives
     * '7', '007' gives '07', and '0' is kept.
     */
    private String removeZeroValue(String str) {
    	
    	if(str != null && str.length() > 1 && str.charAt(0) == '0') {
    		str = str.substring(1);
    	}
    	
    	return str;
    }
    
    
    /**
     * True only when the file at LOCATION exists and its volume's usable space exceeds the file
     * size plus TAG_EDIT_USABLE_SIZE; e.g. a 10 MiB file needs more than 40 MiB free. A missing
     * file gives false.
     */
    protected boolean checkStorageAvailable() {
        
        boolean result = false;
        try {
            File f = new File(MusicProperties.PropertyIndex.LOCATION.getProperty());
            if ( f != null && f.exists()) {
                MLog.w("VMusicID3Edit", "File size: " + f.length());
                MLog.w("VMusicID3Edit", "Available free Space: " + f.getUsableSpace());
                if (f.getUsableSpace() > f.length() + (long)TAG_EDIT_USABLE_SIZE) {
                    result = true;
                } else {
                    result = false;
                }
            }
        } catch (Throwable t) {
            throw t;
        }
        
        return result;
        
    }
    

    /**
     * Called when the owning screen goes away. Drops all pending messages on both handlers and
     * ends the worker, with destroy if it is busy and stopWorker otherwise. Then clears both
     * references, so later quitWorker calls and confirmed edits send nothing.
     */
    public void destoryProcess() {
        if (mTagMainHandler != null) {
            mTagMainHandler.removeCallbacksAndMessages(null);

            mTagMainHandler = null;
        }

        if (mID3TagEditHandler != null && mID3TagEditHandler.getLooper() != null) {
            mID3TagEditHandler.removeCallbacksAndMessages(null);

            if (mID3TagEditHandler.getIsWorking()) {
                mID3TagEditHandler.destroy();
            } else {
                mID3TagEditHandler.stopWorker();
            }

            mID3TagEditHandler = null;
        }

        mParentKilled = true;
    }

    /**
     * Posts MSG_QUIT_WORKER instead of stopping directly, so the stop runs on the main looper
     * after messages already queued there; nothing happens once mTagMainHandler is null.
     */
    public void quitWorker() {
        if (mTagMainHandler != null) {
            mTagMainHandler.obtainMessage(ID3TagMainHandler.MSG_QUIT_WORKER).sendToTarget();
        }
    }

    /**
     * Snapshot of the current property values, used to open the dialog and to reset it after a
     * rejected track.
     */
    private ID3TagViewData getDefaultPropertyViewData() {
        return new ID3TagViewData(
		        MusicProperties.PropertyIndex.TITLE.getProperty(),
                MusicProperties.PropertyIndex.ARTIST.getProperty(),
                MusicProperties.PropertyIndex.ALBUM.getProperty(),
                MusicProperties.PropertyIndex.GENRE.getProperty(),
                MusicProperties.PropertyIndex.TRACK_NUMBER.getProperty());
    }
    
    /**
     * Values a dialog is prefilled with; any field may be null, and a null field leaves its input
     * empty.
     */
    private class ID3TagViewData {
    	public String title;
        public String artist;
        public String album;
	    public String genre;
        public String track;

	    public ID3TagViewData(String title, String artist, String album,
	            String genre, String track) {
	        this.title = title;
            this.artist = artist;
            this.album = album;
            this.genre = genre;
            this.track = track;
	    }
    }

    /**
     * One dialog submission: the origin fields keep exactly what was typed and drive the blank
     * check, while the new fields are what gets compared and written.
     */
    private class ID3TagAppData {
        //new
        public String newTitle;
        public String newArtist;
        public String newAlbum;
        public String newGenre;
        public String newTrack;
        //origin
        public String originTitle;
        public String originArtist;
        public String originAlbum;
        public String originGenre;
        public String originTrack;
     
        public ID3TagAppData(String title, String artist, String album, String genre, String track) {
            this.newTitle = title;
            this.newArtist = artist;
            this.newAlbum = album;
            this.newGenre = genre;
            this.newTrack = track;
            
            /* originData */
            this.originTitle = title;
            this.originArtist = artist;
            this.originAlbum = album;
            this.originGenre = genre;
            this.originTrack = track;

            /* blank input falls back to the current property value */
            if ( newTitle != null && newTitle.trim().equals("") ) {
                this.newTitle = MusicProperties.PropertyIndex.TITLE.getProperty();
            }
            if ( newArtist != null && newArtist.trim().equals("") ) {
                this.newArtist = MusicProperties.PropertyIndex.ARTIST.getProperty();
            }
            if ( newAlbum != null && newAlbum.trim().equals("") ) {
                this.newAlbum = MusicProperties.PropertyIndex.ALBUM.getProperty();
            }
            if ( newGenre != null && newGenre.trim().equals("") ) {
                this.newGenre = MusicProperties.PropertyIndex.GENRE.getProperty();
            }
            if ( newTrack != null && newTrack.trim().equals("") ) {
                this.newTrack = MusicProperties.PropertyIndex.TRACK_NUMBER.getProperty();
            }
            
        }
        
        /**
         * Returns true and toasts a message when any typed field is blank; genre counts only when
         * the free-text field is visible, since the spinner path can give null on purpose. The
         * message is the start string, the missing field names joined by ', ', then the end
         * string.
         */
        public boolean checkDataEmptyAndShowMsg(int genreVisibility) {
            boolean result = false;
            int warningCnt = 0;
            String warningMsg = mContext.getResources().getString(R.string.popupID3ErrorInputStart);

            if ( originTitle == null || originTitle.trim().length() == 0) {
                warningCnt++;
                warningMsg += mContext.getResources().getString(R.string.popupID3ErrorInputSong) + ", ";
            }

            if ( originArtist == null || originArtist.trim().length() == 0) {
                warningCnt++;
                warningMsg += mContext.getResources().getString(R.string.popupID3ErrorInputArtist) + ", ";
            }

            if ( originAlbum == null || originAlbum.trim().length() == 0) {
                warningCnt++;
                warningMsg += mContext.getResources().getString(R.string.popupID3ErrorInputAlbum) + ", ";
            }

            if ( genreVisibility == View.VISIBLE && (originGenre == null || originGenre.trim().length() == 0)) {
                warningCnt++;
                warningMsg +=  mContext.getResources().getString(R.string.popupID3ErrorInputGenre) + ", ";
            }

            if ( originTrack == null || originTrack.trim().length() == 0) {
                warningCnt++;
                warningMsg += mContext.getResources().getString(R.string.popupID3ErrorInputTrack) + ", ";
            }
            
            // With one warning the lone trailing separator is removed, e.g. start + 'Song, '
            // becomes start + 'Song'; with more, only the final ', ' is cut, keeping the
            // separators between names.
            if ( warningCnt == 1 ) {
                warningMsg = warningMsg.replaceAll(", ", "");
            } else if ( warningCnt > 1 ) {
                warningMsg = warningMsg.substring(0, warningMsg.length()-2);
            }

            warningMsg += mContext.getResources().getString(R.string.popupID3ErrorInputEnd);

            if (warningCnt > 0) {
                if (mActivityCallBack != null) {
                    mActivityCallBack.onShowToast(warningMsg);
                }

                result = true;
            }

            return result;
        }

        /**
         * True if any non-null new value differs from its stored property; the track goes through
         * checkTrackData, so '7' against a stored '07' counts as unchanged.
         */
        public boolean checkDataChanged() {
            boolean isChanged = false;

            if (newTitle != null && !MusicProperties.PropertyIndex.TITLE.getProperty().equals(newTitle)) {
                isChanged = true;
            }

            if (newArtist != null && !MusicProperties.PropertyIndex.ARTIST.getProperty().equals(newArtist)) {
                isChanged = true;
            }

            if (newAlbum != null && !MusicProperties.PropertyIndex.ALBUM.getProperty().equals(newAlbum)) {
                isChanged = true;
            }

            if (newGenre != null && !MusicProperties.PropertyIndex.GENRE.getProperty().equals(newGenre)) {
                isChanged = true;
            }

            if (newTrack != null && !checkTrackData(newTrack)) {
                isChanged = true;
            }

            return isChanged;
        }
    }

    /**
     * Preset names for the v2 spinner, taken from the equalizer preset title strings and shown in
     * this order after the free-text entry.
     */
    private void setGenreItemV2(ArrayList<String> spinItems) {
        spinItems.add(mContext.getString(R.string.presetEqualizerTitleAcoustic));
        spinItems.add(mContext.getString(R.string.presetEqualizerTitleBlues));
        spinItems.add(mContext.getString(R.string.presetEqualizerTitleClassical));
        spinItems.add(mContext.getString(R.string.presetEqualizerTitleCountry));
        spinItems.add(mContext.getString(R.string.presetEqualizerTitleDance));
        spinItems.add(mContext.getString(R.string.presetEqualizerTitleDisco));
        spinItems.add(mContext.getString(R.string.presetEqualizerTitleJazz));
        spinItems.add(mContext.getString(R.string.presetEqualizerTitleLive));
        spinItems.add(mContext.getString(R.string.presetEqualizerTitleMetal));
        spinItems.add(mContext.getString(R.string.presetEqualizerTitlePop));
        spinItems.add(mContext.getString(R.string.presetEqualizerTitleRap));
        spinItems.add(mContext.getString(R.string.presetEqualizerTitleReggae));
        spinItems.add(mContext.getString(R.string.presetEqualizerTitleRock));
        spinItems.add(mContext.getString(R.string.presetEqualizerTitleRockRoll));
        spinItems.add(mContext.getString(R.string.presetEqualizerTitleSpeechVocal));
        spinItems.add(mContext.getString(R.string.presetEqualizerTitleSwing));
        spinItems.add(mContext.getString(R.string.presetEqualizerTitleTechno));
    }

    /**
     * Unknown paths read as false.
     */
    synchronized static public boolean getFileUsedNow(String filePath) {
        return mID3EdittingMap.containsKey(filePath) ? 
                mID3EdittingMap.get(filePath) : false;
    }

    synchronized static public void setFileUsedNow(String filePath, boolean changed) {
        MLog.i("VMusicID3Edit", "mID3EdittingMap: " + mID3EdittingMap + " filePath: " + filePath);
        mID3EdittingMap.put(filePath, Boolean.valueOf(changed));
    }
}
