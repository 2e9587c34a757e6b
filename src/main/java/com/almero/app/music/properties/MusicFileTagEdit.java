/*
 * Edits the title, artist, album, genre and track tags of one music file through a popup dialog,
 * while the file reading and writing run on a worker thread. startTagEdit creates a
 * MusicWorker-backed MusicFileTagEditHandler and asks it to read the tag; results come back
 * through TagEditUIHandler on the main looper, whose MSG_END_READ_TAG case opens the dialog for
 * the reported tag type. Confirming the dialog validates the input, checks free space and sends an
 * AudioFileTagData to the worker. MSG_END_WRITE_TAG then removes the track's old genre row from
 * the media database and rescans the file, after which the activity callback refreshes its views.
 * Values are read from and reset to the MusicProperties.PropertyIndex entries, and quitWorker (on
 * cancel) or destoryProcess stop the worker.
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
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.almero.app.music.R;
import com.almero.app.music.common.MusicWorker;
import com.almero.app.music.list.db.DBInterfaceHelper;
import com.almero.app.music.properties.MusicProperties.PropertyIndex;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.view.SkyEditText;
import com.almero.audiotag.AudioFileTagData;
import com.almero.audiotag.common.util.GenreUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * COMMON MUSIC properties -- MUSIC TAG EDIT
 */
public class MusicFileTagEdit {
	
	/**
	 * Headroom that getStorageAvailableType requires beyond the file's own length: the volume
	 * needs more than the file size plus 30 MiB (31457280 bytes) of usable space.
	 */
	public static final int TAG_EDIT_USABLE_SIZE =  1024*1024*30;        /*about 30MB*/
	public static final int TAG_EDIT_LIMITED_FILE_SIZE = 1024*1024*200;  /*about 200MB*/
	/**
	 * Character limits applied through InputFilter.LengthFilter; the 3-character track limit keeps
	 * the largest possible track text at "999", which Integer.valueOf in checkTrackDataAvailable
	 * parses without overflow.
	 */
	public static final int TAG_EDIT_MAX_LENGTH_DEFAULT = 100;
	public static final int TAG_EDIT_MAX_LENGTH_TRACK = 3;
	
	/**
	 * Results of getStorageAvailableType; both error codes are negative so the confirm handler can
	 * catch any failure with a single "less than OK" comparison.
	 */
	private static final int TYPE_CHECK_STORAGE_OK       = 0;
	private static final int TYPE_CHECK_STORAGE_NOT_ENOUGH = -1;
	private static final int TYPE_CHECK_STORAGE_FILE_NOT_FOUND = -2;
	
	/**
	 * Media store audio ID of the edited track, used after a successful write to delete its genre
	 * membership row.
	 */
	private long 					mMusicID;	
	/**
	 * Spinner position of the "edit self" entry; setGenreSpinner sets 1 when that entry is added
	 * and -1 for write type 256, where no position can match.
	 */
	private int						mEditSelfPos = 1;
	/**
	 * Set by destoryProcess; once true, a finished write no longer touches the media database or
	 * starts a rescan.
	 */
	private boolean 			mParentKilled = false;

	private Context 					mContext;
	private Looper 					mMainLooper;

	private MusicFileTagEditHandler 		mTagWorkerHandler;
	private TagEditUIHandler 				mTagUIHandler;
	/**
	 * Kept in a field because the scanner callbacks use it to request the scan and to disconnect
	 * afterwards.
	 */
	private MediaScannerConnection mMediaScanningConnection;
	
	private MusicWorker 				mTagEditWorker;
	private MusicPropertiesActivity.OnTagEditCallback 			mActivityCallBack;	
	
	private AlertDialog    				mPopupDialog;	
	private SkyEditText 					mEditTextTitle;	
	private SkyEditText 					mEditTextAlbum;
	private SkyEditText 					mEditTextArtist;		
	private SkyEditText 					mEditTextGenre;	
	private SkyEditText 					mEditTextTrack;
	
	/**
	 * Static, so one map of file path to in-use flag is shared by every instance;
	 * ConcurrentHashMap rejects null keys, so a null path throws NullPointerException in both
	 * accessors.
	 */
	private static final ConcurrentHashMap<String, Boolean> mTagEdittingMap = new ConcurrentHashMap<String, Boolean>();		

	/**
	 * Constructor of MusicFileTagEdit
	 */
	MusicFileTagEdit(	Context context, Looper mainLooper, long musicID,
							MusicPropertiesActivity.OnTagEditCallback callBack ){		
		
		mContext = context;
		mMainLooper = mainLooper;
		mMusicID = musicID;		
		mActivityCallBack = callBack;		
		
		// Without a main looper no UI handler exists, and every later UI send is skipped by its
		// null check, so the read result would never open the dialog.
		if( mTagUIHandler == null && mMainLooper != null )
			mTagUIHandler = new TagEditUIHandler(mMainLooper);
	}

	/**
	 * Starts the tag edit worker thread.
	 */
	public void startTagEdit() {
		// The worker handler gets the UI handler so its read and write results reach the main
		// thread; the read request is the first message, and the dialog only opens when its result
		// arrives.
		mTagEditWorker = new MusicWorker("Tag Edit Thread");
		mTagWorkerHandler = new MusicFileTagEditHandler(mTagEditWorker, mTagUIHandler );			
			
		if (mTagWorkerHandler != null) {
			Message msg = mTagWorkerHandler.obtainMessage(MusicFileTagEditHandler.MSG_READ_TAG);
			mTagWorkerHandler.sendMessage(msg);
		}
	}

	/**
	 * read music information in popup editBox. 
	 */	
	private void showDialogForTagEdit(final int writeType, MusicFileTagEditData showData , final boolean isGenreEdit ) {
		// Keeps a second dialog from stacking over one already showing; the confirm handler
		// dismisses the current dialog before calling this method again, so a re-open passes the
		// check.
		if( mPopupDialog == null || !mPopupDialog.isShowing() ){
		       MLog.d("VMusicTagEdit", "showDialogForTagEdit()");
			MLog.d("VMusicTagEdit", "show DATA TITLE: "+showData.title);
			MLog.d("VMusicTagEdit", "show DATA ARTIST: "+showData.artist);
			MLog.d("VMusicTagEdit", "show DATA ALBUM: "+showData.album );
			MLog.d("VMusicTagEdit", "show DATA GENRE: "+showData.genre );
			MLog.d("VMusicTagEdit", "show DATA TRACK: "+showData.track );
	
			final View view = LayoutInflater.from(mContext).inflate(R.layout.tag_edit_popup, null);
			
			mEditTextTitle  = (SkyEditText)view.findViewById(R.id.tag_edittext_title);
			mEditTextAlbum  = (SkyEditText)view.findViewById(R.id.tag_edittext_album);
			mEditTextArtist = (SkyEditText)view.findViewById(R.id.tag_edittext_artist);
			mEditTextGenre  = (SkyEditText)view.findViewById(R.id.tag_edittext_genre);
			mEditTextTrack  = (SkyEditText)view.findViewById(R.id.tag_edittext_track);
			final Spinner spinnerGenre = (Spinner)view.findViewById(R.id.tag_spinner_genre);
			
			mEditTextTitle.setFilters(new InputFilter.LengthFilter(TAG_EDIT_MAX_LENGTH_DEFAULT));
			mEditTextAlbum.setFilters(new InputFilter.LengthFilter(TAG_EDIT_MAX_LENGTH_DEFAULT));
			mEditTextArtist.setFilters(new InputFilter.LengthFilter(TAG_EDIT_MAX_LENGTH_DEFAULT));
			mEditTextGenre.setFilters(new InputFilter.LengthFilter(TAG_EDIT_MAX_LENGTH_DEFAULT));
			mEditTextTrack.setFilters(new InputFilter.LengthFilter(TAG_EDIT_MAX_LENGTH_TRACK));
			
			// One listener per box; each recomputes the confirm button from all five boxes, so
			// which box it serves does not change the result. Indices 3 and 4 bind track and
			// genre, while the ids set below give genre 4 and track 5.
			FileTagTextChangeListener [] textChangeListener = new FileTagTextChangeListener[5]; 
			
			for(int i =0; i<textChangeListener.length; i++){
				textChangeListener[i] = new FileTagTextChangeListener();
			}
			
			mEditTextTitle.setSkyEditTextId(1);
			mEditTextAlbum.setSkyEditTextId(2);
			mEditTextArtist.setSkyEditTextId(3);
			mEditTextGenre.setSkyEditTextId(4);
			mEditTextTrack.setSkyEditTextId(5);
			
			textChangeListener[0].setListener(mEditTextTitle);
			textChangeListener[1].setListener(mEditTextAlbum);
			textChangeListener[2].setListener(mEditTextArtist);
			textChangeListener[3].setListener(mEditTextTrack);
			textChangeListener[4].setListener(mEditTextGenre);
			
			
			if( writeType == 256 && mActivityCallBack != null )
				mActivityCallBack.onShowToast(R.string.popupTagV1LimitedSize);
			
			if( showData.title != null ) {
				mEditTextTitle.setText(showData.title);
				if(mEditTextTitle.getText().length()>0) {
					mEditTextTitle.setSelection(mEditTextTitle.getText().length());
				}
			}
				
			// removeZeroValue drops at most one leading zero: "07" shows as "7", "007" as "07",
			// and "0" stays "0"; a blank track leaves the box empty.
			if( showData.track != null ) {
				String trackStr = showData.track;
				if(trackStr != null && !trackStr.trim().equals("")) {
					trackStr = removeZeroValue(trackStr);  // strip a leading '0'
					mEditTextTrack.setText(trackStr);
				}
			}
				
			if( showData.artist != null )
				mEditTextArtist.setText(showData.artist);
			if( showData.album != null )
				mEditTextAlbum.setText(showData.album);
			if( showData.genre != null )
				mEditTextGenre.setText(showData.genre);
			
			// Puts the cursor at the end of each prefilled box; the title placement repeats the
			// one done above.
			if( mEditTextTitle.getText() !=null && mEditTextTitle.getText().length() > 0)
				mEditTextTitle.setSelection(mEditTextTitle.getText().length());
			
			if( mEditTextAlbum.getText() !=null && mEditTextAlbum.getText().length() > 0 )
				mEditTextAlbum.setSelection(mEditTextAlbum.getText().length());
			
			if( mEditTextArtist.getText() !=null && mEditTextArtist.getText().length() > 0 )
				mEditTextArtist.setSelection(mEditTextArtist.getText().length());
			
			if( mEditTextTrack.getText() !=null && mEditTextTrack.getText().length() > 0 )
				mEditTextTrack.setSelection(mEditTextTrack.getText().length());
			
		
			// Only one genre source is visible at a time: the free-text box in genre-edit mode,
			// otherwise the spinner, whose choice is stored in its tag. The confirm handler picks
			// the source by checking which of the two is visible.
			if( !isGenreEdit ) {				
				mEditTextGenre.setVisibility(View.GONE);
             setGenreSpinner(spinnerGenre, mEditTextGenre, writeType,showData.genre );
			} else {
			    mEditTextGenre.setVisibility(View.VISIBLE);
			}
			
			if( isGenreEdit ) {				
				spinnerGenre.setVisibility(View.GONE);
				if( mEditTextGenre.getText() != null && mEditTextGenre.getText().length() > 0)
					mEditTextGenre.setSelection(mEditTextGenre.getText().length());
			}
				
			AlertDialog.Builder popupDialog = new AlertDialog.Builder(mContext);
			popupDialog.setTitle(mContext.getString(R.string.popupTitleTagEdit));
			popupDialog.setView(view);		
			popupDialog.setPositiveButton(R.string.Confirm,
				new DialogInterface.OnClickListener() {
					// Reads the four text boxes, then takes the genre from the text box if
					// visible, else from the spinner tag, which is null when the empty placeholder
					// was chosen.
					public void onClick(DialogInterface dialog, int which) {		
						String newTitle,newArtist,newAlbum;
						String newGenre=null,newTrack;
							
						newTitle 	= mEditTextTitle.getText().toString();
						newArtist 	= mEditTextArtist.getText().toString();
						newAlbum 	= mEditTextAlbum.getText().toString();
						newTrack  = mEditTextTrack.getText().toString();	
							
				        if (mEditTextGenre.getVisibility() == View.VISIBLE) {
				            newGenre = mEditTextGenre.getText().toString();
				        } else if (spinnerGenre.getVisibility() == View.VISIBLE) {
				            if( spinnerGenre.getTag() != null ) {
				            	newGenre = (String)spinnerGenre.getTag();
				            }	                
				        }
				        
						MusicFileTagEditData userData = new MusicFileTagEditData(newTitle, newArtist, newAlbum,
																newGenre, newTrack, true);
						
						// Checks run in a fixed order and only the first failing one acts: blank
						// fields, no change, special characters, then track and storage together.
						// Free space is measured here even when an earlier branch wins.
						String emptyStr = userData.getAndCheckEmptyData(  mContext, mEditTextGenre.getVisibility() );	
						boolean isDataChange = userData.checkDataChanged();						
						
						final int storageType = getStorageAvailableType();
						boolean isSpecialCharactor = userData.checkSpecialCharacter();
						
						// A blank field shows the returned message and reopens the dialog with
						// what the user typed, keeping text-box genre mode if it was visible, so
						// the input is not lost.
						if( emptyStr != null ) {
							if( mActivityCallBack != null )
								mActivityCallBack.onShowToast(emptyStr);
							dialog.dismiss();

							showDialogForTagEdit(writeType,
									userData,
									( mEditTextGenre.getVisibility() == View.VISIBLE ? true : false ) );							
						} else if( !isDataChange ) {
							// Nothing differs from the stored values, so no worker message is
							// sent; only a log line is written.
							MLog.d("VMusicTagEdit", "No data changed");
						} else if(isSpecialCharactor){
							// Special characters reopen the dialog with the stored property values
							// instead of the user's text, and in spinner genre mode.
							MLog.e("VMusicTagEdit", "Has Special Character");
							if( mActivityCallBack != null )
								mActivityCallBack.onShowToast(R.string.popupTagErrorSpecialCharacter);
							dialog.dismiss();
							
							showDialogForTagEdit(writeType,
									getDefaultPropertyViewData(),																		
									false );								
						} else if( checkTrackDataAvailable(writeType, userData.track) && storageType == TYPE_CHECK_STORAGE_OK ) {
							if (mTagWorkerHandler !=null){
								MLog.i("VMusicTagEdit", "APP DATA >> TITLE:  "+userData.title);
								MLog.i("VMusicTagEdit", "APP DATA >> ALBUM:  "+userData.album);
								MLog.i("VMusicTagEdit", "APP DATA >> Artist: "+userData.artist);
								MLog.i("VMusicTagEdit", "APP DATA >> Genre:  "+userData.genre);
								MLog.i("VMusicTagEdit", "APP DATA >> Track:  "+userData.track);								
										
								// The progress indicator is shown before the write is queued; the
								// MSG_END_WRITE_TAG case closes it whatever the outcome.
								if( mTagUIHandler != null )
									mTagUIHandler.sendEmptyMessage(TagEditUIHandler.MSG_SHOW_PROGRESSBAR);
								
								AudioFileTagData newData = new AudioFileTagData();
								newData.setTitle(userData.title);
								newData.setAlbum(userData.album);
								newData.setArtist(userData.artist);
								newData.setGenre(userData.genre);
								newData.setTrack(userData.track);
								// Year is not editable in this dialog; the stored value is copied
								// so the written tag carries it unchanged.
								newData.setYear(PropertyIndex.YEAR.getProperty());
								
								// Message code 2 carries the new tag data in obj; the UI handler's
								// MSG_END_WRITE_TAG case expects a Boolean outcome in its obj.
								Message msg = mTagWorkerHandler.obtainMessage(2);
								msg.obj = newData;				
								mTagWorkerHandler.sendMessage(msg);
							}

							dialog.dismiss();						
						} else if( storageType < TYPE_CHECK_STORAGE_OK ) {
							// Storage problems only toast: file not found gets its own message,
							// every other negative code the not-enough-storage message.
							int strID = R.string.popupTagErrorNotEnoughStorage;
							if( storageType == TYPE_CHECK_STORAGE_FILE_NOT_FOUND )
								strID = R.string.popupTagErrorFileNotFound;
							if( mActivityCallBack != null )
								mActivityCallBack.onShowToast(strID);
						} else {
							// Remaining case is an invalid track with storage OK; the track toast
							// was already shown, and the dialog reopens with stored values.
							dialog.dismiss();
							showDialogForTagEdit(writeType,
									getDefaultPropertyViewData(),
									false);
						}
					}
			});	
			
			popupDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {			
				public void onClick(DialogInterface dialog, int which) {
					// cancel() also fires the OnCancelListener set below, so quitWorker is reached
					// from this path as well as from the back key.
					dialog.cancel();
					quitWorker();				
				}				
		  });
			
			popupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {			
				public void onCancel(DialogInterface dialog) {				
					quitWorker();				
				}
			});
			
			mPopupDialog = popupDialog.show();
			// Touching outside does not close the dialog, so it ends only through its buttons or a
			// cancel; the keyboard opens on the title after the delay in showIME.
			mPopupDialog.setCanceledOnTouchOutside(false);
			showIME(mEditTextTitle);
		}
	}
	
	 /** 
	  * Fills the genre spinner for the given tag type.
	  */
	private void setGenreSpinner(final Spinner genreSpinner,final SkyEditText editTextGenre,final int writeType, final String oldGenre ) {
		// Item 0 is always the current genre, or the empty-genre placeholder when there is none.
		final ArrayList<String> spinItems = new ArrayList<String>();
		 
		if(oldGenre!=null && !oldGenre.equals("")){
			spinItems.add(oldGenre);
		}else{
			spinItems.add(mContext.getString(R.string.genreTagItemEmpty));	
		}
		
		// Write types 1 and 16 put "edit self" at position 1 followed by 17 preset names; type 256
		// appends GenreUtil.mGenreList after item 0, so position p maps to list index p-1. Any
		// other type leaves only item 0.
		if( writeType == 1 || writeType == 16 ) {
		    spinItems.add(mContext.getString(R.string.popupGenreEditSelf));
		    setGenreItemV2(spinItems);
		    mEditSelfPos =1;
		
		}  else if( writeType == 256 ) {			
			final String[] genreList =  GenreUtil.mGenreList;
			for(int i=0; i<genreList.length; i++) {				
				spinItems.add(genreList[i]);
			}					
			mEditSelfPos = -1;
		}
		
		
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>( mContext, 
																		android.R.layout.simple_spinner_item, 																		
																		spinItems );
		genreSpinner.setAdapter(adapter);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		genreSpinner.setSelection(0);

        genreSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {				
				// Choosing "edit self" swaps the spinner for the text box and opens the keyboard;
				// from then on the confirm handler reads the genre from the box because it is the
				// visible one.
				if( mEditSelfPos == position && adapter.getItem(position).equals( mContext.getString(R.string.popupGenreEditSelf) ) ) {
					genreSpinner.setVisibility(View.GONE);
					editTextGenre.setVisibility(View.VISIBLE);					
				// Existing text keeps the cursor at its end; whitespace-only text is cleared.
				if(editTextGenre.getText()!=null && editTextGenre.getText().toString().trim().length() > 0 ) {
					editTextGenre.setSelection(editTextGenre.getText().toString().trim().length());
				} else {
					editTextGenre.setText("");
				}
					editTextGenre.getEditTextView().requestFocus();
					showIME( editTextGenre );					
				} else {
					String newGenre = null;
					// Type 256 stores a genre number as text: position 4 gives "3". Position 0
					// converts the old genre name through GenreUtil.getGenreNumber, and the
					// placeholder at position 0 leaves null.
					if( writeType == 256 ){
						if(position ==0){
							if(oldGenre!=null && !oldGenre.equals("")){
								newGenre = GenreUtil.getGenreNumber( oldGenre);
							}
						}else{							
							newGenre = Integer.toString(position-1 );  // first item is the current genre
						}
					}							
					else {
						// Other types store the item text itself; the placeholder at position 0
						// stores null so the confirm handler sees no genre.
						if(position ==0){
							if(oldGenre!=null && !oldGenre.equals("")){
								newGenre = spinItems.get(position);
							}
						}else{
							newGenre = spinItems.get(position);
						}						
					}
					// The spinner tag is the only channel from this selection to the confirm
					// handler.
					genreSpinner.setTag(newGenre);
					MLog.d( "VMusicTagEdit", "select genre: " + newGenre );
				}			
			}
			
			public void onNothingSelected(AdapterView<?> parent) {						
			}			
		});
	}
	
	/** Remove genre info from DataBase */
    private void removeGenreFieldByAudioID( final long audioID ) {
        // Queries the genres the track belongs to under the song URI from DBInterfaceHelper; with
        // several rows the last one wins. Its name goes into the GENRE property and its _ID is
        // used for the delete below.
        String genreID = null;
        Uri audioUri = DBInterfaceHelper.getUri(DefListCommon.CategoryType.CATEGORY_SONG,null,-1);
        Uri genreUri = Uri.withAppendedPath(ContentUris.withAppendedId( audioUri, audioID ), "/genres");
        Cursor c = mContext.getContentResolver().query( genreUri, 
                                                new String[] { MediaStore.Audio.Genres._ID,
                                                               MediaStore.Audio.Genres.NAME },
                                                null, null, null );
        
        if (c != null && c.moveToFirst()) 
        {
            if ( c.getCount() == 1 ) {
                MusicProperties.PropertyIndex.GENRE.setProperty(c.getString( c.getColumnIndexOrThrow(MediaStore.Audio.GenresColumns.NAME)));
            } else {                
                c.moveToLast();
                MusicProperties.PropertyIndex.GENRE.setProperty(c.getString( c.getColumnIndexOrThrow(MediaStore.Audio.GenresColumns.NAME)));
            }            
            genreID = c.getString( c.getColumnIndex(MediaStore.Audio.Genres._ID));
            MLog.i( "VMusicTagEdit", "GENRE_ID in DB: " + genreID );
        } 
        
        if (c != null) {
            c.close();
        }
        
	     MLog.d( "VMusicTagEdit", "removeGenreFieldByAudioID genreID: " + genreID +
	                              "  audioID: " + audioID );
	     
        // Only a positive numeric ID triggers the delete; Integer.parseInt throws
        // NumberFormatException for a non-numeric value. The delete removes only this track's row
        // from that genre's members on the external volume.
        if( genreID != null && !genreID.trim().equals("") && Integer.parseInt(genreID)>0 ){
        	Uri genreMapUri = Uri.parse("content://media/external/audio/genres/"+genreID +"/members");
            int count  = mContext.getContentResolver().delete(genreMapUri, "audio_id="+audioID, null);
        	MLog.w( "VMusicTagEdit", "delete genre count: " + count );
        }          
    }	
    
    /**
     * Rescans the edited file so the media database picks up the new tags.
     */
	private void updateTagData() {
	    MLog.d("VMusicTagEdit", "updatePropertyData()");
	    // The scanner connects asynchronously; the scan is requested in onMediaScannerConnected,
	    // and only if the file at LOCATION still exists.
	    MediaScannerConnection.MediaScannerConnectionClient scanClient = new MediaScannerConnection.MediaScannerConnectionClient() {
	        public void onMediaScannerConnected() {
	            MLog.d("VMusicTagEdit", "onMediaScannerConnected()");
	            
	            if( mMediaScanningConnection != null ) {
	                File f = new File(PropertyIndex.LOCATION.getPath());
	                if( f != null && f.exists() )
	                   mMediaScanningConnection.scanFile(f.getAbsolutePath(), null);
	            }
	        }

	        public void onScanCompleted(String path, Uri uri) {
	        	MLog.d("VMusicTagEdit", "onScanCompleted(): " + path);

	            // renew UI
	            if( mTagUIHandler != null ) {
	            	// A pending refresh is removed before a new one is posted 200 ms later, so
	            	// completions close together produce a single refresh.
	            	mTagUIHandler.removeMessages(TagEditUIHandler.MSG_UPDATE_VIEW_AND_DATA);
	                mTagUIHandler.sendMessageDelayed(
	                        mTagUIHandler.obtainMessage(TagEditUIHandler.MSG_UPDATE_VIEW_AND_DATA), 200);
	            }
	            
				// Disconnects after each completed scan; the connection is recreated on the next
				// updateTagData call.
				if( mMediaScanningConnection != null )
			        mMediaScanningConnection.disconnect();  
	        }
	    };
	    mMediaScanningConnection = new MediaScannerConnection(mContext, scanClient);
	    mMediaScanningConnection.connect();
	}	
	
	/**
	 * Null or blank track text passes. Otherwise, after trimming, every character must be a digit
	 * and the value must lie in 0..255: "12" passes, "300" and "1a" fail, and a failure shows the
	 * track error toast before returning false.
	 */
	private boolean checkTrackDataAvailable(final int writeType,final String newTrack) {
		
		boolean result = true;
		if( newTrack != null ) {
			String s = newTrack.trim();
			for(int i = 0; i<s.length(); i++) {
				if( !Character.isDigit( s.charAt(i) ) ) {
					result = false;                      
				} 
			}                    
			
			if( result && s.length() > 0 && 
					( Integer.valueOf(s).intValue()>255 || Integer.valueOf(s).intValue()<0  ) ) {
				result = false;
			}
		}
		
		if( !result && mActivityCallBack != null )
			mActivityCallBack.onShowToast( R.string.popupTagTrackError );
				
		return result;	
		
	}
	
	/**
	 * Used only when filling the dialog, so the stored track value itself is never altered here.
	 */
	private String removeZeroValue(String str){		
		if( str != null && str.length() > 1 && str.charAt(0) == '0')
			return str.substring(1);			
		
		return str;				
	}
	
	/**
	 * Example: an 8 MiB file (8388608 bytes) needs more than 39845888 bytes usable; exactly that
	 * amount counts as not enough.
	 */
	protected int getStorageAvailableType() {
		try {
			int nStorageType = TYPE_CHECK_STORAGE_OK;
			
			File f = new File(PropertyIndex.LOCATION.getPath());     
				if( f != null && f.exists() ) {                                                                                                                        
					MLog.w( "VMusicTagEdit", "File size: " + f.length() );
					MLog.w( "VMusicTagEdit", "Available free Space: " + f.getUsableSpace() );
					nStorageType = (f.getUsableSpace() > (TAG_EDIT_USABLE_SIZE+f.length())) ? TYPE_CHECK_STORAGE_OK : TYPE_CHECK_STORAGE_NOT_ENOUGH;
				} else {
					// A missing file at LOCATION gives -2, which the confirm handler turns into
					// the file-not-found toast.
					nStorageType = TYPE_CHECK_STORAGE_FILE_NOT_FOUND;
				}
			
			return nStorageType;
		} finally {
			
		}

	}
	
	/**
	 * Releases the handlers and stops the worker.
	 */
	public void destoryProcess() {
	    // The UI handler is cleared and nulled first, so later quitWorker calls and scanner
	    // callbacks become no-ops. The worker handler is destroyed if it is mid-work, otherwise it
	    // is stopped normally.
	    if (mTagUIHandler != null) {
	    	mTagUIHandler.removeCallbacksAndMessages(null);
	    	mTagUIHandler = null;
	    }
	    
		if( mTagWorkerHandler != null && mTagWorkerHandler.getLooper() != null ) {		
		    mTagWorkerHandler.removeCallbacksAndMessages(null);			
            if( mTagWorkerHandler.getIsWorking() ) {
			    mTagWorkerHandler.destroy();
		    } else {      
			    mTagWorkerHandler.stopWorker();
		    }	    
	        mTagWorkerHandler = null;
		}
		mParentKilled = true;
	}	
	
	/**
	 * after work to quit, send message for UI thread.	
	 */
	public void quitWorker() {
		// Stopping goes through the main-thread handler, so it runs after messages already queued
		// there, such as a pending end-of-write; after destoryProcess it does nothing.
		if( mTagUIHandler != null )
			mTagUIHandler.obtainMessage(TagEditUIHandler.MSG_QUIT_WORKER).sendToTarget();	
	}
	
	/**
	 * information format to put editor.
	 */
	private MusicFileTagEditData getDefaultPropertyViewData() {
		// Built from the stored property values; the same data fills the dialog after a read and
		// resets it after a rejected confirm.
		MusicFileTagEditData newData = new MusicFileTagEditData(
				PropertyIndex.TITLE.getProperty(), PropertyIndex.ARTIST
						.getProperty(), PropertyIndex.ALBUM.getProperty(),
				PropertyIndex.GENRE.getProperty(), PropertyIndex.TRACK_NUMBER
						.getProperty(), false);

		return newData;
	} 
	   /**
                listUP Genre
     */    
	  private void setGenreItemV2(final ArrayList<String> spinItems){
        // Adds 17 preset entries; their order fixes spinner positions 2 to 18 for write types 1
        // and 16.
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
	 * <br>Method Name : getFileUsedNow
	 * <br>Description : check file information using
	 * <br>Parameters  : String filePath - file path of MusicFile
	 * <br>Return	   : boolean - File use state	 
	 */	
	public static synchronized boolean getFileUsedNow(String filePath) {
		// Returns false for a path never stored; both accessors are synchronized on the class, so
		// the check and get see the same entry.
		boolean retVal = false;
		if( mTagEdittingMap.containsKey(filePath) ) { 
			retVal = mTagEdittingMap.get(filePath);
		}
		
		return retVal;
	}
	
	/**
	 * <br>Method Name : setFileUsedNow
	 * <br>Description : store file information
	 * <br>Parameters  : String filePath - file path of MusicFile
	 * 							   boolean isUsed - File use state
	 * <br>Return	   : null
	 */	
	public static synchronized void setFileUsedNow( String filePath, boolean isUsed ) {	
		MLog.i( "VMusicTagEdit", "mTagEdittingMap: " + mTagEdittingMap + " filePath: " + filePath );
		mTagEdittingMap.put(filePath, isUsed);
	}
	
	public void showIME( final SkyEditText editText ) {
		// The 300 ms delay lets the dialog's views attach before focus is requested and the soft
		// keyboard is shown.
		editText.postDelayed(new Runnable() {
			public void run() {				
				editText.getEditTextView().requestFocus();
				InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);	
				imm.showSoftInput( editText.getEditTextView(), 0 );
			}
		}, 300);		
	}
	
	public void onStartForIME() {
		// Reopens the keyboard for whichever box has focus, falling back to the title; the other
		// boxes are non-null here because showDialogForTagEdit assigns all five together.
		if( mPopupDialog != null && 	
			mPopupDialog.isShowing() && 
				mEditTextTitle != null ) {
			if( mEditTextTitle.getEditTextView().isFocused() ) {
				showIME(mEditTextTitle);
			} else if( mEditTextArtist.getEditTextView().isFocused() ) {
				showIME(mEditTextArtist);
			} else if( mEditTextAlbum.getEditTextView().isFocused() ) {
				showIME(mEditTextAlbum);
			} else if( mEditTextGenre.getEditTextView().isFocused() ) {
				showIME(mEditTextGenre);
			} else if( mEditTextTrack.getEditTextView().isFocused() ) {
				showIME(mEditTextTrack);
			} else {
				showIME(mEditTextTitle);
			}
		}
	}
	
    private class FileTagTextChangeListener implements SkyEditText.onSpecialCharacterListener{
    	
        public void setListener(SkyEditText et){
            et.setOnSpecialCharacterListener(this);
        }
        
        public void onFindSpecialCharacter() {           	
        	if(mActivityCallBack!=null){ 
        		mActivityCallBack.onShowToast(R.string.popupErrorSepcialCharacterEditText );
        	}

        }
        
        public void onTextChange(String text, boolean isBtnEnable) {
           
        	// Any blank box, genre counted only while visible, forces the confirm button off; the
        	// flag from SkyEditText can only be turned off here, never on. Example: all boxes
        	// filled but artist "  " leaves the button disabled.
        	if(mEditTextTitle!=null && mEditTextTitle.getText().toString().trim().length()==0){
        		isBtnEnable=false;
        	}
        	if(mEditTextAlbum!=null && mEditTextAlbum.getText().toString().trim().length()==0){
        		isBtnEnable=false;
        	}
        	if(mEditTextArtist!=null && mEditTextArtist.getText().toString().trim().length()==0){
        		isBtnEnable=false;
        	}
            if(mEditTextGenre!=null && mEditTextGenre.getVisibility()== View.VISIBLE && mEditTextGenre.getText().toString().trim().length()==0){
            	isBtnEnable=false;
            }
            if(mEditTextTrack!=null && mEditTextTrack.getText().toString().trim().length()==0){
            	isBtnEnable=false;
            }
            // The button is only touched while the dialog is showing.
            if( mPopupDialog != null &&
            		mPopupDialog.isShowing() && 
            			mPopupDialog.getButton(DialogInterface.BUTTON_POSITIVE) != null ) {
            	mPopupDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(isBtnEnable);
            }
        }
    }  

	// For EventHandler
	class TagEditUIHandler extends Handler {

		public static final int MSG_TAG = 0;
		public static final int MSG_END_WRITE_TAG = 1;
		public static final int MSG_END_READ_TAG = 2;
		public static final int MSG_UPDATE_VIEW_AND_DATA = 3;
		public static final int MSG_SHOW_PROGRESSBAR = 4;
		public static final int MSG_CLOSE_PROGRESSBAR = 5;
		public static final int MSG_QUIT_WORKER = 6;

		TagEditUIHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_END_WRITE_TAG: {
				// obj holds the write outcome; failure or a destroyed parent shows the error toast
				// instead. The progress indicator is closed in every case through
				// MSG_CLOSE_PROGRESSBAR.
				if ((Boolean) msg.obj && !mParentKilled) {
					removeGenreFieldByAudioID( mMusicID );
					updateTagData();
				} else {
					if (mActivityCallBack != null) {
						mActivityCallBack.onShowToast(R.string.popupTagErrorChangeTagData);
					}
				}
				sendEmptyMessage(MSG_CLOSE_PROGRESSBAR);
				break;
			}
			case MSG_END_READ_TAG: {				
				// arg1 carries the tag type: 1 and 16 both open the dialog as write type 1, 256
				// opens it as 256, ERROR_FILE_TYPE shows a format toast, and any other value is
				// only logged.
				switch (msg.arg1) {
				case MusicFileTagEditHandler.ERROR_FILE_TYPE: {
					if (mActivityCallBack != null)
						mActivityCallBack.onShowToast(R.string.popupTagErrorFileFormat);
					break;
				}
				case 1:
				case 16:
					showDialogForTagEdit(1,
							getDefaultPropertyViewData(),
							false );
					break;
				case 256:
					showDialogForTagEdit(256,
							getDefaultPropertyViewData(),
							false );
					break;
				default: {
					MLog.e( "VMusicTagEdit", "Can not write file" );
					break;
				}
				}

				break;
			}
			case MSG_UPDATE_VIEW_AND_DATA:{
				if (mActivityCallBack != null) {					
				    // Refreshes run after the rescan: the property view first, then the service
				    // data.
				    mActivityCallBack.onPropertyViewUpdate();
				    mActivityCallBack.onServiceDataUpdate();
				}				
				break;
			}
			case MSG_SHOW_PROGRESSBAR:{				
				if( mActivityCallBack != null )
					mActivityCallBack.onProgressShow();				
				break;
			}
			case MSG_CLOSE_PROGRESSBAR:
				if( mActivityCallBack != null )
					mActivityCallBack.onProgressClose();				
				break;
			
			case MSG_QUIT_WORKER:
				// The worker is stopped on the main thread; after destoryProcess the null handler
				// makes this a no-op.
				if( mTagWorkerHandler != null )	
					mTagWorkerHandler.stopWorker();
				break;
			}

		}
	}
}
