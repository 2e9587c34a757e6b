/*
 * Gathers the details shown for one audio track and exposes them as a two-column label/value
 * cursor. The constructor fills entries in a set order: first localized labels, then empty values,
 * then values read from the media content provider for the given id. For LG U+ DRM files it then
 * reads the DRM header, whose values overwrite some of the earlier ones. Every entry lives on a
 * PropertyIndex enum constant, so the data is static and shared by all instances, and a newly
 * constructed object overwrites what the previous one stored. getCursor then reads those
 * constants, drops empty or hidden entries and returns the rest.
 */
package com.almero.app.music.properties;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.almero.app.music.R;
import com.almero.app.music.common.ArrayListCursor;
import com.almero.app.music.common.MediaFile;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.drm.LGUDRMInterface;
import com.almero.app.music.list.db.DBInterfaceHelper;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.MLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MusicProperties {

	private static final String TAG = "VMusicProperties";
	
	/**
	 * Extension derived from the track's MIME type by setIndexProperty. It stays null if that
	 * query fails, which keeps setLGTDRMProperties from doing anything.
	 */
	protected String mFileExtension;
	protected Context mContext;
	/**
	 * Raw file path, or the download URL in the box variant. It is used for the DRM calls and for
	 * the DRM license check in getCursor.
	 */
	protected String mFilePath;
	protected Cursor mCursor;
    
    public MusicProperties(Context context, long  audio_id) {
    	MLog.d(TAG, "MusicProperties " + audio_id);
    	mContext = context;
		mFilePath = null;
		mFileExtension = null;
		
    	// The order matters: labels and blank values are set before the query, and the DRM step
    	// reads the mFileExtension and mFilePath that setIndexProperty leaves behind.
    	setIndexText();
    	initProperty();
		setIndexProperty(audio_id);
		
		setLGTDRMProperties(mFilePath);
	}
    
    /**
     * One constant per row of the properties list, and declaration order is the row order in
     * getCursor. The text, property and path fields are mutable state on enum singletons, so they
     * hold whatever the last MusicProperties wrote.
     */
    public enum PropertyIndex {
    	TITLE,
    	ARTIST,
    	ALBUM,
    	GENRE, 
    	DURATION,
    	FILENAME,
    	FILESIZE,
    	LOCATION,
    	FORMAT,
    	DATE_ADDED,
    	LICENSE,
    	DISC_NUMBER,
    	PLAY_COUNT,
    	TRACK_NUMBER,
    	YEAR,
    	RATING,
    	ALBUMID;	//일단 같이 넣어놓는다(hidden)
    	        
        /**
         * Localized label shown in the first column.
         */
        protected String text = null;
        /**
         * Display value for the second column; an empty string hides the row in getCursor.
         */
        protected String property = null;
        /**
         * Only LOCATION sets this, keeping the unformatted path next to the display folder path.
         */
        private String path;
        
        public String getText() {
        	return text;
        }
        
        public void setText(String text) {
        	this.text = text;
        }
        
        public void setProperty(String property) {
        	this.property = property;
        }
        
        public String getProperty() {
        	return property;
        }

		public void setPath(String path) {
			this.path = path;
		}

		public String getPath() {
			return path;
		}
    }  
    
    /**
     * Resets every value to an empty string, so fields that the query or DRM header don't supply
     * don't keep a previous track's value.
     */
    private void initProperty() 
    {
    	for ( PropertyIndex index : PropertyIndex.values() ) {
    		index.setProperty("");
    	}
    }
    
    private void setIndexText() {
    	Resources r = mContext.getResources();
    	
    	PropertyIndex.TITLE.setText(r.getString(R.string.Title));
    	PropertyIndex.ARTIST.setText(r.getString(R.string.Artists));
    	PropertyIndex.ALBUM.setText(r.getString(R.string.Albums));
    	PropertyIndex.GENRE.setText(r.getString(R.string.Genre));
    	PropertyIndex.DURATION.setText(r.getString(R.string.Duration));
    	PropertyIndex.FILENAME.setText(r.getString(R.string.FileName));
    	PropertyIndex.FILESIZE.setText(r.getString(R.string.FileSize));
    	PropertyIndex.LOCATION.setText(r.getString(R.string.Location));
    	PropertyIndex.FORMAT.setText(r.getString(R.string.Format));
    	PropertyIndex.DATE_ADDED.setText(r.getString(R.string.DateAdded));
    	PropertyIndex.LICENSE.setText(r.getString(R.string.License));
    	PropertyIndex.DISC_NUMBER.setText(r.getString(R.string.DiscNumber));
    	PropertyIndex.PLAY_COUNT.setText(r.getString(R.string.PlayCount));
    	PropertyIndex.TRACK_NUMBER.setText(r.getString(R.string.TrackNumber));
    	PropertyIndex.YEAR.setText(r.getString(R.string.Year));
    	PropertyIndex.RATING.setText(r.getString(R.string.Rating));
    	// ALBUMID reuses the Albums label, but getCursor never shows that row.
    	PropertyIndex.ALBUMID.setText(r.getString(R.string.Albums));
    }
   
    /**
     * Fills the same entries from the U+ Box category row instead of the song row. ModifyTime is
     * divided by 1000 because getDateString expects seconds. LOCATION shows the DownUrl as is,
     * with no separate path.
     */
    private void setIndexPropertyForUplusBox(long file_id) {

    	String[] cols = null;
    	String strFileSize;

		Uri audioUri = DBInterfaceHelper.getUri(DefListCommon.CategoryType.CATEGORY_UBOX, String.valueOf(file_id), -1);

		audioUri = ContentUris.withAppendedId(audioUri, file_id);
		Cursor c = mContext.getContentResolver().query(audioUri, cols, null, null, null);
	    		
		if(c != null && c.moveToFirst()) {

		    try {
						// Values are read only when exactly one row matches; with any other count
						// every entry stays empty.
						if(c.getCount() == 1){

							int n = c.getColumnIndexOrThrow("Title");
							PropertyIndex.TITLE.setProperty(c.getString(n));

							n = c.getColumnIndexOrThrow("Artist");
							PropertyIndex.ARTIST.setProperty(c.getString(n));

							n = c.getColumnIndexOrThrow("Album");
							PropertyIndex.ALBUM.setProperty(c.getString(n));

							n = c.getColumnIndexOrThrow("Playtime");
						    int duration = c.getInt(n);
						    PropertyIndex.DURATION.setProperty(MusicUtils.makeTimeString(mContext, duration));

							n = c.getColumnIndexOrThrow("fileName");
							PropertyIndex.FILENAME.setProperty(c.getString(n));

							n = c.getColumnIndexOrThrow("fileSize");
							long file_size = c.getLong(n);

							strFileSize = getFileSizeString(file_size);

							PropertyIndex.FILESIZE.setProperty(strFileSize);
							n = c.getColumnIndexOrThrow("DownUrl");

							mFilePath = c.getString(n);
							PropertyIndex.LOCATION.setProperty(mFilePath);

						    n = c.getColumnIndexOrThrow("ModifyTime");
							long modifiedTime =c.getLong(n)/1000;
		        			PropertyIndex.DATE_ADDED.setProperty(getDateString(modifiedTime));

		        			n = c.getColumnIndex("AlbumUrl");
		        			PropertyIndex.ALBUMID.setProperty(c.getString(n));

						} else {
		    			MLog.d(TAG, "Abnormal case cursor count" + c.getCount() + " " + audioUri.getPath());
		    			}
					}

		    catch (SQLiteException e) {
				MLog.d(TAG, "Audio Query Failed : " + e.getMessage());
				}
		    finally {
				if (c != null)
				    c.close();
		    }
		} else if( c != null )
		    c.close();
    }

    /**
     * Runs three queries on the song URI: first the main columns, then disc number, play count and
     * rating, then the genres subpath. If the first query yields no row or throws SQLiteException,
     * the method returns before the other two. In that case GENRE, DISC_NUMBER, PLAY_COUNT and
     * RATING stay empty.
     */
    public void setIndexProperty(long  audio_id) 
    {
    	String[] cols = {"title", "artist", "album", "duration", "_display_name", "_size", "_data", "mime_type", "date_added", "track", "album_id", "year"};
    	String strFileSize;
    	
		Uri audioUri = DBInterfaceHelper.getUri(DefListCommon.CategoryType.CATEGORY_SONG, null, -1);
		audioUri = ContentUris.withAppendedId(audioUri, audio_id);
		Cursor c = mContext.getContentResolver().query(audioUri, cols, null, null, null);
	    
	    if (c == null || c.moveToFirst() == false) {
	    	MLog.d(TAG, "Query Failed " + cols);
	    	if (c != null)
	    		c.close();
	    	return ;
	    }
	    
	    try {
	    	if(c.getCount() == 1){

            int n = c.getColumnIndexOrThrow("title");
            PropertyIndex.TITLE.setProperty(c.getString(n));

            n = c.getColumnIndexOrThrow("artist");
            PropertyIndex.ARTIST.setProperty(c.getString(n));

            n = c.getColumnIndexOrThrow("album");
            PropertyIndex.ALBUM.setProperty(c.getString(n));

            n = c.getColumnIndexOrThrow("duration");
            // Adding 500 before the integer division rounds to the nearest second: 215499 ms gives
            // 215, while 215500 ms gives 216.
            int duration = (c.getInt(n) + 500) / 1000; // Round-off milli-seconds
            PropertyIndex.DURATION.setProperty(MusicUtils.makeTimeString(mContext, duration));

            n = c.getColumnIndexOrThrow("_display_name");
            PropertyIndex.FILENAME.setProperty(c.getString(n));

            n = c.getColumnIndexOrThrow("_size");
            long file_size = c.getLong(n);

            strFileSize = getFileSizeString(file_size);
            PropertyIndex.FILESIZE.setProperty(strFileSize);

            n = c.getColumnIndexOrThrow("_data");
            mFilePath = c.getString(n);
            PropertyIndex.LOCATION.setPath(mFilePath);
            // The display text is a folder path computed from the raw path, while setPath keeps
            // the raw one.
            PropertyIndex.LOCATION.setProperty(MusicLibraryUtils.computeDisplayFolderPath(mContext,mFilePath));

            mFileExtension = MediaFile.getFileExtensionForMimeType(c.getString(c.getColumnIndexOrThrow("mime_type")));
		    		PropertyIndex.FORMAT.setProperty(mFileExtension);

		    		// date_added holds seconds, which getDateString scales to milliseconds.
		    		PropertyIndex.DATE_ADDED.setProperty(getDateString(c.getInt(c.getColumnIndexOrThrow("date_added"))));

		    		// Pads to two digits, so track 3 is shown as "03"; the DRM header may later
		    		// replace it with an unpadded value.
		    		PropertyIndex.TRACK_NUMBER.setProperty(String.format("%02d", c.getInt(c.getColumnIndexOrThrow("track"))));

            n = c.getColumnIndexOrThrow("year");
		    		PropertyIndex.YEAR.setProperty(c.getString(n));		    		

            n = c.getColumnIndex("album_id");
            PropertyIndex.ALBUMID.setProperty(c.getString(n));

						} else {
		    			MLog.d(TAG, "Abnormal case cursor count" + c.getCount() + " " + audioUri.getPath());
		    		}
				}
	    catch (SQLiteException e) {
	    	MLog.d(TAG, "Audio Query Failed : " + e.getMessage());
	    	return;
	    	}
		finally {
			if (c != null)
	    		c.close();
		}

	    /*Query for Disc number, Play count and Rating*/
        cols = new String[] {
            "disc_number",
            "play_count",
            "rating"
        };

        // These columns are queried separately, with their own catch blocks, so a failure reading
        // them leaves the main fields already set. Play count and rating are read only when the
        // SKY custom database check passes.
        try {
            c = mContext.getContentResolver().query(audioUri, cols, null, null, null);
            if (c != null && c.moveToFirst()) {
                try {
                    PropertyIndex.DISC_NUMBER.setProperty(c.getString(c.getColumnIndexOrThrow("disc_number")));

                    if (ModelInfo.isSKYCustomDB()) {
                        PropertyIndex.PLAY_COUNT.setProperty(c.getString(
                                c.getColumnIndexOrThrow("play_count")));
                        PropertyIndex.RATING.setProperty(c.getString(
                                c.getColumnIndexOrThrow("rating")));
                    }
                } catch (Exception e) {
                    MLog.d(TAG, "PLAY COUNT RATING exception" + e);
                }
            }

            if (c != null){
                c.close();
            }
        } catch (Exception e) {
            MLog.d(TAG, "Audio Query DiscNum, PlayCount, Rating Failed : " + e.getMessage());
        }
        // Genres of the track come from a subpath of the track URI. When several rows come back,
        // the last one is used.
        Uri genreUri = Uri.withAppendedPath(audioUri, "/genres");
        cols = new String[] {
            "_id",
            "name"
        };

        c = mContext.getContentResolver().query(genreUri, cols, null, null, null);
        
        if (c != null && c.moveToFirst()) {
        	if (c.getCount() == 1){
            PropertyIndex.GENRE.setProperty(c.getString(c.getColumnIndexOrThrow("name")));
        	} else {
        		c.moveToLast();
            PropertyIndex.GENRE.setProperty(c.getString(c.getColumnIndexOrThrow("name")));
        	}
        }

		if (c != null)
			c.close();
    }
    
    /**
     * Reads the bitrate through MediaMetadataRetriever and formats it. Any exception while opening
     * or extracting ends the method with nothing formatted, and the finally block releases the
     * retriever in every case.
     */
    private void setBitrate(String path) {
		MLog.d(TAG, "setBitrate() path = " + path);			
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		
		String  strBitrate = null;
		String bitRate = null;
		try {
			retriever.setDataSource(path);
			strBitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
		} catch (IllegalArgumentException e) {
    		MLog.e(TAG, "MediaMetadataRetriever IllegalArgumentException exception" + e);
    		return;
    	}catch(java.lang.RuntimeException e) {
    		MLog.e(TAG, "MediaMetadataRetriever RuntimeException exception:" + e.toString());
    		return;
        }catch (Exception e) {
        	MLog.e(TAG, "MediaMetadataRetriever exception:" + e.toString());
        	return;
        }finally {
    		try {
    			retriever.release();
    		} catch (java.io.IOException e) {
    			MLog.e(TAG, "MediaMetadataRetriever release exception:" + e);
    		}
    	}
		if (strBitrate != null) {
			if (Integer.valueOf(strBitrate) > 0) {
				// A value longer than three digits drops its last three, truncating rather than
				// rounding: "128000" and "128999" both give "128Kbps", while "500" gives "500bps".
				if(strBitrate.length() > 3){
					bitRate =(strBitrate.substring(0, strBitrate.length() - 3)) +"Kbps";
				}else  {
					bitRate = strBitrate + "bps";
				}							
			}
			MLog.d(TAG, "setBitrate() strBitrate = " + strBitrate +", bitRate = " + bitRate);
		}
	}

    /**
     * Runs only on LG U+ models for files whose extension is ODF in any letter case. A nonzero
     * DRMInit result counts as failure and skips the DRM reads. After a successful init, the
     * handle is destroyed once both reads are done.
     */
    private void setLGTDRMProperties(String path){
    	if(ModelInfo.isLGUPlus() && mFileExtension != null && mFileExtension.equalsIgnoreCase("ODF") ) {
    		LGUDRMInterface mDRMHandle = new LGUDRMInterface();
            if(mDRMHandle.DRMInit() != 0 )
            {
                mDRMHandle = null;
            }

    		if (mDRMHandle != null) {
    			StringBuffer metaInfo = new StringBuffer("");
    			if (mDRMHandle.DRMGetTextualHeaderAll(path,metaInfo) == 0) {
    				// The header arrives as CRLF-separated "key:value" lines, and each line is
    				// handed to setLGTDRMPropertyEntry.
    				String[] roadKeys = metaInfo.toString().split("\r\n");
    				for(int i=0;i<roadKeys.length;i++) {
    					setLGTDRMPropertyEntry(roadKeys[i]);
    				}
    			}
    			
    			StringBuffer expireDate = new StringBuffer("");
    			if(mDRMHandle.DRMGetExpireDate(path, expireDate) == 0){
    				// The expiry string is reformatted into locale date and time text and becomes
    				// the license row.
    				PropertyIndex.LICENSE.setProperty(changeDateSet(expireDate.toString()));
    			}

    		}
    		if (mDRMHandle != null) {
    			mDRMHandle.DRMDestroy();
    		}
    		
    	}
    }
    
    /**
     * Overwrites duration, track or year from one header line of the form "key:value"; for example
     * "track:7" sets TRACK_NUMBER to "7". Lines with nothing after the colon are ignored. A
     * non-numeric play_time value makes parseInt throw NumberFormatException, which is not caught
     * here.
     */
    private void setLGTDRMPropertyEntry(String entry){
    	if(entry.startsWith("play_time")) {
    		String[] temp = entry.split(":");
    		int duration;
    		if(temp.length > 1 && temp[1].length() > 0) {
    			duration = Integer.parseInt(temp[1]);
    			PropertyIndex.DURATION.setProperty(MusicUtils.makeTimeString(mContext, duration));
    		}
    	}else if(entry.startsWith("track")) {
    		String[] temp = entry.split(":");
    		if(temp.length > 1 && temp[1].length() > 0) {
    			PropertyIndex.TRACK_NUMBER.setProperty(temp[1]);
    		}
    	}else if(entry.startsWith("year")) {
    		String[] temp = entry.split(":");
    		if(temp.length > 1 && temp[1].length() > 0) {
    			PropertyIndex.YEAR.setProperty(temp[1]);
    		}
    	}
    }

	/**
	 * Formats a byte count with the platform's locale-aware size units.
	 */
	private String getFileSizeString(long size) {
    	return Formatter.formatFileSize(mContext, size);
    }
    
    /**
     * Takes seconds since the epoch and multiplies them by 1000 for Date. It then joins the
     * device's short date format and time format with a space.
     */
    private String getDateString(long date) {
    	DateFormat Dateformater  = android.text.format.DateFormat.getDateFormat(mContext);
    	DateFormat Timeformater = android.text.format.DateFormat.getTimeFormat(mContext);
    	
    	return Dateformater.format( new Date(date * 1000)) + " " +Timeformater.format(new Date(date * 1000));
    }
    
    /**
     * Builds an in-memory cursor whose column names come from the PropertyCols array, with one row
     * per entry in enum order holding the label and then the value. Entries with empty values are
     * skipped. LICENSE appears only on LG U+ models, and only when mFilePath is DRM content.
     * ALBUMID and RATING are always left out.
     */
    public Cursor getCursor() {
    	
    	MLog.d(TAG, "getCursor");
    	Resources r = mContext.getResources();
    	String[] szCol = r.getStringArray(R.array.PropertyCols);
    	
    	ArrayList<ArrayList<Object>> rows = new ArrayList<ArrayList<Object>>();
    	
    	for (PropertyIndex property : PropertyIndex.values()) {
    		
    		MLog.w(TAG, "Property :" + property.getText() + " : " +property.getProperty());
    		if (TextUtils.isEmpty(property.getProperty())) {
        	    	continue;
        	}
    		
    		//for DRM license
    		if (ModelInfo.isLGUPlus()) {
    			if(property.compareTo(PropertyIndex.LICENSE) == 0){
					if(!MusicLibraryUtils.IsDrmContents(mFilePath))
    				continue;
    			}
    		}else
			if (property.compareTo(PropertyIndex.LICENSE) == 0)
				continue;

    		if ((property.compareTo(PropertyIndex.ALBUMID) == 0)|| (property.compareTo(PropertyIndex.RATING) == 0)) {
    			continue;
    		}

    		ArrayList<Object> record = new ArrayList<Object>();
    		record.add(property.getText());
    		record.add(property.getProperty());
    		
    		rows.add(record);
    	}
    	
    	return new ArrayListCursor(szCol, rows);
    }
    
    /**
     * Turns an expiry of the form date "T" time "Z" into locale text. The part before T is parsed
     * as a date, and the part after T, up to Z, is parsed as hh:mm:ss. A null input returns null,
     * which getCursor treats as an empty value.
     */
    private String changeDateSet(String expireDate){
		if(expireDate == null) {
			MLog.e(TAG, "changeDateSet return null");
			return null;
		}
		
		String[] tmp = expireDate.split("T");
		String tmp1 = tmp[0];
		String tmp2 = tmp[1];
		tmp2 = tmp2.split("Z")[0];
		
		SimpleDateFormat data_format=new SimpleDateFormat();
		
		// The date part "9999-99-99" is parsed with the pattern yyyy-mm-dd; every other date uses
		// yyyy-MM-dd.
		if(tmp1.compareTo("9999-99-99") == 0)
			data_format.applyPattern("yyyy-mm-dd");
		else
			data_format.applyPattern("yyyy-MM-dd");
		Date D_data = null;
		try {
			D_data = data_format.parse(tmp1);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		SimpleDateFormat time_format=new SimpleDateFormat("hh:mm:ss");
		Date D_time = null;
		try {
			D_time = time_format.parse(tmp2);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		// The output uses the same locale date and time formats as getDateString, joined by a
		// space.
		DateFormat Dateformater  = android.text.format.DateFormat.getDateFormat(mContext);
    	DateFormat Timeformater = android.text.format.DateFormat.getTimeFormat(mContext);
    	
    	String datatemp = Dateformater.format(D_data);
    	String timetemp = Timeformater.format(D_time);
    	String finalDate = datatemp +" "+timetemp;
    	
    	return finalDate;
	}
}
