/*
 * Validates and proposes names for music folders under the external storage Music directory, and
 * resolves a media bucket id to its directory path. getDefaultFolderName stores the localized
 * prefix in the static mDefaultPrefix, which FolderNameFilter then reads while the directory is
 * listed, so the filter only works after that assignment. checkFolder tests a proposed name
 * against length, forbidden characters, existing directories and the inherited character check,
 * and reports the first failure as a FolderMakeResultType. The two enums carry numeric codes, with
 * zero for success and a negative value for each failure.
 */
package com.almero.app.music.list.db;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.almero.app.music.R;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.MLog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class DBInterfaceFolder  extends DBInterfaceCommon implements DefListCommon
{
	/**
	 * Result of checkFolder; getValue gives 0 for success and a distinct negative code for each
	 * failure.
	 */
	public enum FolderMakeResultType
	{
		ERROR_NONE(0),
		ERROR_DUPLICATION(-1),
		ERROR_TOO_LONG(-2),
		ERROR_NO_NAME(-3),
		ERROR_UNKNOWN(-4),
		ERROR_EMOJI_CHAR(-5),
		ERROR_SPECIAL_CHAR(-6);

	   FolderMakeResultType(int value) 
	   {
		   mValue = value;
	   } 

       public int getValue()
       {
    	   return mValue;  
       }
  
	   private int mValue=0; 	
	}
	
	/**
	 * Result codes for moving files into a folder; besides the code, each constant holds a success
	 * count, an error count and a source-folder-deleted flag. Enum constants are single shared
	 * instances, so counts set on a constant are seen by every holder of that same constant until
	 * they are overwritten.
	 */
	public enum FolderMoveFileResultType
	{
		ERROR_NONE(0),
		ERROR_UNKNOWN(-1),
		ERROR_STORAGE_MOUNT(-2),
		ERROR_NONE_TO_ADD(-3),
		ERROR_ALREADY_EXITS(-4),
		ERROR_PARTIAL_SUCCESS(-5),
		ERROR_NOT_EXITS_FOLDER(-6);

	   FolderMoveFileResultType(int value) 
	   {
		   mValue = value;
	   } 

       public int getValue()
       {
    	   return mValue;  
       }
       private int mValue=0; 
       private int mSuccessCount=0;
       private int mErrorCount=0; 
       private boolean mIsFolderDelete=false; //소스 폴더를 삭제 했는지를 나타냄 

       public void setSuccessCount(int count)
       {
    	   mSuccessCount = count;
       }
       
       public int getSuccessCount()
       {

    	   return  mSuccessCount;
       }
       
       public void setErrorCount(int count)
       {
    	   mErrorCount = count;
       }
       
       public int getErrorCount()
       {
    	   return mErrorCount;
       }
       
       public void setIsFolderDelete(boolean  isDelete)
       {
    	   mIsFolderDelete = isDelete;
       }
       
       public boolean  getIsFolderDelete()
       {
    	   return mIsFolderDelete;
       }
       
	}
	
	/**
	 * Read once when the class loads; the Music path built from it ends with a slash so a folder
	 * name can be appended directly, as checkFolder does.
	 */
	public static final String DEFAULT_STORAGE_DIR =  Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String DEFAULT_STORAGE_MUSIC_DIR =  DEFAULT_STORAGE_DIR + "/" + "Music" + "/";
    /**
     * A name containing any of these substrings makes checkFolder return ERROR_SPECIAL_CHAR.
     */
    private static final String[] SPECIAL_CHARACTER_SET = {"\\","/",":","*","?","\"","<",">","|"};
    /**
     * Written by getDefaultFolderName and read by FolderNameFilter; it must be set before the
     * filter runs, or the toLowerCase call on it throws NullPointerException.
     */
    private static String mDefaultPrefix;
	
	public DBInterfaceFolder(Context context) {
		super(context);
	}
	
	/**
	 * Joins with one space, e.g. prefix folder and number 007 give folder 007.
	 */
	private static String makeFolderName(String prefix, String number)
	{
		return prefix + " " + number;
	}
	
	/**
	 * Keeps entries whose name contains the default prefix anywhere, ignoring case; with prefix
	 * folder, an entry named My Folder 003 matches.
	 */
	private static class FolderNameFilter implements FilenameFilter 
	{
		public boolean accept(File dir, String filename)
		{
			boolean result=false;
			String lowercaseName = filename.toLowerCase();
			if (lowercaseName.contains(mDefaultPrefix.toLowerCase())) 
			{
				result = true;
			}
			return result;
		}
	}
	
	
	/**
	 * @brief get the first unused default folder name in the music directory
	 * @param context used to read the localized folder prefix
	 * @return folder name
	 *  
	 */
	public static String getDefaultFolderName(Context context)
	{
		String folderName;
        ArrayList<String> folderNameTable = new ArrayList<String>();
		String folderPrefix = context.getResources().getString(R.string.DefaultFolderPrefix);
        // Must come before listFiles below, which calls FolderNameFilter.
        mDefaultPrefix = folderPrefix;
		File defaultDir =  new File(DEFAULT_STORAGE_MUSIC_DIR);
		// listFiles returns null when the Music directory is missing or unreadable; the table then
		// stays empty and the loop stops at 000.
		File[]	fileLists = defaultDir.listFiles(new FolderNameFilter());

		if(fileLists != null)
		{
			for(int i=0; i<fileLists.length;i++)
			{
				MLog.v("VMusicDBInterface", "Exits folder list: " + fileLists[i].getName());
				// Stored lowercased so the candidates, which ArrayList.contains compares by exact
				// equality, match regardless of case.
				folderNameTable.add(fileLists[i].getName().toLowerCase());
			}
		}
		
		String folderNameEng;
		String folderNameKor;
		String folderNameCH;
		String folderNameTW;
		
		int folderNumber=0;
		// Tries 000, 001 and so on, and stops at the first number for which none of the four
		// fixed-prefix candidates is taken. Example: with folder 000 and folder 001 present,
		// numbers 0 and 1 match and the loop ends at 2. Past 999, %03d just widens, giving 1000.
		while(true)
		{
			String format = "%03d";

			String number = String.format(format, folderNumber);
			folderNameEng = makeFolderName("folder", number);
			folderNameKor = makeFolderName("폴더", number);
			folderNameCH = makeFolderName("新建文件夾", number);
			folderNameTW = makeFolderName("新建文件夾", number);

			MLog.d("VMusicDBInterface", "folderNameEng[" + folderNameEng + "]" + " containKey:"+ folderNameTable.contains(folderNameEng)  
						+ " folderNameKor[" + folderNameKor + "]" + " containKey:"+ folderNameTable.contains(folderNameKor) );  
			
            if ( !folderNameTable.contains(folderNameKor )&& !folderNameTable.contains(folderNameEng) && !folderNameTable.contains(folderNameCH)&& !folderNameTable.contains(folderNameTW))
            {
            	break;
            }
			folderNumber++;
		}
		
		int folderNumber2 = folderNumber;
		String format2 = "%03d";

		String number2 = String.format(format2, folderNumber2);
		// The returned name uses the localized prefix, not the fixed candidates, with the number
		// found above, e.g. 2 gives the prefix followed by 002.
		String folderNameKor2 = makeFolderName(folderPrefix, number2);
		folderName = folderNameKor2;
		return folderName;
	}

	/**
	 * @brief get the directory path of a bucket
	 * @param bucketID bucket id
	 * @return directory path ending with "/", or null
	 *  
	 */
	public static String getBucketIDPath(Context context, int bucketID)
	{
		Cursor bucketCursor = null;
		Uri uri = null;
		String nRet = null;
		// A bucket id of -1 or a null context skips the query and returns null.
		if(bucketID != -1 && context != null)
		{
			uri = DBInterfaceHelper.getUri(CategoryType.CATEGORY_SONG,null,-1); 
			bucketCursor = context.getContentResolver().query(uri,null, "bucket_id" + "=" + bucketID, null, null);

			if(bucketCursor != null && bucketCursor.getCount() > 0)
			{
				// Only the first matching row is used; its _data column holds a file path.
				bucketCursor.moveToFirst();
				nRet = bucketCursor.getString(bucketCursor.getColumnIndex("_data"));
			}
			
			if(nRet != null)
			{
				// Cuts at the last slash and re-appends it, so /x/Music/a.mp3 yields /x/Music/.
				nRet = nRet.substring(0, nRet.lastIndexOf("/"));
				nRet += "/";
			}
			
			if(bucketCursor != null)
			{
				bucketCursor.close();
				bucketCursor = null;
			}
			
			MLog.d("VMusicDBInterface", "bucketID:" + bucketID + " BUCKET_DISPLAY_NAME is " + nRet);
		}
		
		return nRet;
	}
	
	/**
	 * @brief check a folder name 
	 * @param type CategoryType
	 * @param foldername new folder name
	 * @return FolderMakeResultType
	 *  
	 */
	public FolderMakeResultType checkFolder(CategoryType type, String foldername)
	{
		FolderMakeResultType result = FolderMakeResultType.ERROR_NONE;
		// Checks run in order and the first failure wins: null or empty name, more than 30 UTF-16
		// chars, a forbidden character, an existing directory, then the inherited
		// checkSpecialCharacter.
		if(foldername == null || foldername.length() == 0)
		{
			result = FolderMakeResultType.ERROR_NO_NAME;
		}
		else
		if(foldername.length() > 30)
		{
			result = FolderMakeResultType.ERROR_TOO_LONG;
		}
		else
		{
			for(int i=0;i<SPECIAL_CHARACTER_SET.length;i++)
			{
				if(foldername.contains(SPECIAL_CHARACTER_SET[i]))
				{
					// Returns at once, so the duplicate and checkSpecialCharacter checks are
					// skipped.
					return FolderMakeResultType.ERROR_SPECIAL_CHAR;
				}
			}
			
			File checkFile  = null;
			// The name is resolved against the Music directory only; a plain file of that name is
			// not a duplicate, because isDirectory is false for it.
			checkFile = new File(DEFAULT_STORAGE_MUSIC_DIR + foldername);
			
			if(checkFile != null && checkFile.isDirectory())
			{
				result = FolderMakeResultType.ERROR_DUPLICATION;
			}
			else
         	if(checkSpecialCharacter(foldername))
         	{
         		result = FolderMakeResultType.ERROR_EMOJI_CHAR;
         	}         	
		}
		return result;
	}
}
