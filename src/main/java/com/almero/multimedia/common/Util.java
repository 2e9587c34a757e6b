/*
 * Static helpers for the library: null-or-"null" string checks, splitting on spaces or replacing
 * them with '|', logging filtered by a level threshold, building thumbnail URLs from zero-padded
 * IDs, and a connectivity check. The five public log methods all route through outputLog, which
 * compares the message type with logLevel. checkLogLevel can replace that threshold with the first
 * byte of a file on external storage, so it has to run before logging for the override to apply.
 * The thumbnail builders join a base address from FeedParser.toThisMachine with a directory path
 * derived from the ID.
 */
package com.almero.multimedia.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.almero.multimedia.parser.FeedParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class Util {
    /**
     * Name of the file in the external storage root whose first byte checkLogLevel reads as the
     * new log level.
     */
    private static final String LOGLEVEL_FILE_NAME = "mmdclogger.txt";
    private static final boolean fLogOn = false;
  /** Tag used for all debug output in this library */
	public static final String LOG_TAG = "MMDATAClient";

    private static final int TYPE_V = 1;    //for LogLevel.Verbose
    private static final int TYPE_D = 2;    //fow LogLevel.Debug
    private static final int TYPE_I = 3;    //for LogLevel.Info
    private static final int TYPE_W = 4;    //for LogLevel.Warning
    private static final int TYPE_E = 5;    //for LogLevel.Error

    /**
     * Threshold for outputLog: a message prints only when its type is strictly greater than this
     * value, and nothing prints while it equals TYPE_E, its starting value.
     */
    private static int logLevel = TYPE_E;

    /**
     * ""를 체크한다.
     * @param str string to check
     * @return true if str is null or "" or other, false if str is a character string
     */

    public static boolean chkNullString(String str) {
        // Text made only of blanks, such as "  ", is not caught here, but the word "null" in any
        // letter case is, so fields that arrived as that word count as missing.
        if(str == null || str.equals("") || str.length() < 1 || str.equalsIgnoreCase("null"))
            return true;
        return false;
    }

	/**
	 * 문자열을 space를 기준으로 나누어 리스트에 추가한다.
	 * @param characters
	 * @param splitData
	 */

	public static void removeSpaceAndMakeList(String characters, List<String> splitData) {
		if(splitData == null || chkNullString(characters)) {
			return;
		}
		String filedStr = ""; 
		characters.trim();
		// Splits only on the space character, and a run of spaces yields no empty entries: "a  b "
		// adds "a" and "b". Tabs stay inside tokens, and results are appended to the caller's list
		// without clearing it.
		char[] filedChar = characters.toCharArray(); 
		for (int i=0; i < filedChar.length; i++) {
			if (filedChar[i] == ' ') {
				if (filedStr.length() > 0) {
					splitData.add(filedStr); 
					filedStr = ""; 
				}
			} else {
				filedStr += filedChar[i];
			}				
		}
		if (filedStr.length() > 0) {
			splitData.add(filedStr);
		}

	}

    /**
     * 문자열을 space를 oring 문자로 바꾸어 새로운 문자열을 생성한다.
     * @param characters
     * @return 문자열
     */

    public static String replaceSpaceToOring(String characters) {
        // Null, empty or "null" input returns null rather than an empty string.
        if(chkNullString(characters)) {
            return null;
        }
        String filedStr = "";
        characters = characters.trim();
        char[] filedChar = characters.toCharArray();
        // Each space becomes one '|', so inner runs are not collapsed: " a  b " gives "a||b".
        for (int i=0; i < filedChar.length; i++) {
            if (filedChar[i] == ' ') {
                filedChar[i] = '|';
            }
            filedStr += filedChar[i];
        }

        return filedStr;
    }

    public static void v(String tag, String msg) {
        outputLog(tag, msg, TYPE_V);
    }

    public static void d(String tag, String msg) {
        outputLog(tag, msg, TYPE_D);
    }

    public static void i(String tag, String msg) {
        outputLog(tag, msg, TYPE_I);
    }

    public static void w(String tag, String msg) {
        outputLog(tag, msg, TYPE_W);
    }

    public static void e(String tag, String msg) {
        outputLog(tag, msg, TYPE_E);
    }

    /**
     * Types run from TYPE_V 1 to TYPE_E 5; with logLevel 2 only info, warning and error messages
     * print, and verbose and debug ones are dropped.
     */
    private static void outputLog(String tag, String msg, int type) {
        if(logLevel != TYPE_E) {
            switch(type) {
                case TYPE_V : if(type > logLevel) Log.v(tag, msg); break;
                case TYPE_D : if(type > logLevel) Log.d(tag, msg); break;
                case TYPE_I : if(type > logLevel) Log.i(tag, msg); break;
                case TYPE_W : if(type > logLevel) Log.w(tag, msg); break;
                case TYPE_E : if(type > logLevel) Log.e(tag, msg); break;
            }
        }
    }

    /**
     * Once logLevel is 0, later calls return early and keep that level.
     */
    public static void checkLogLevel() {

        if(logLevel == 0)
            return;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            File ext = Environment.getExternalStorageDirectory();
            File file = new File(ext, LOGLEVEL_FILE_NAME);

            if (file.exists()) {
                try {
                    InputStream fin = new FileInputStream(file);
                    // The raw value of the first byte becomes the level, not a parsed digit; an
                    // empty file makes read return -1, which lets every type through outputLog.
                    int ch = fin.read();
                    logLevel = ch;
                    fin.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // For runs and tests FeedParser.toThisMachine points these at a stand-in server.
    private static final String MELON_THUMB_ARTIST_URL = "http://image.melon.com/cm/artist/images/";
    private static final String MELON_THUMB_ALBUM_URL = "http://image.melon.com/cm/album/images/";


    /**
     *
     * @param artistID
     * @return artist thumb url(String)
     */
    public static String makeThumbUrlByArtistID(String artistID) {
        return FeedParser.toThisMachine(MELON_THUMB_ARTIST_URL) + makeThumbUrl(artistID);
    }


    /**
     *
     * @param albumID
     * @return albumart thumb url(String)
     */
    public static String makeThumbUrlByAlbumID(String albumID) {
        return FeedParser.toThisMachine(MELON_THUMB_ALBUM_URL) + makeThumbUrl(albumID);
    }

    /**
     * Left-pads the id with zeros to eight characters and splits that into 3/2/3 directory parts:
     * "12345" becomes "00012345" and then "000/12/345/12345_th.jpg". Ids longer than eight
     * characters give null, and a null id throws.
     */
    private static String makeThumbUrl(String id) {
        String value = "00000000";

        if(id.length() > 8)
            return null;

        value = value.substring(0, value.length() - id.length()) + id;
        value = value.substring(0,3) + '/' + value.substring(3,5) + '/' + value.substring(5,8) + '/' + id + "_th.jpg";
        return value;
    }


    /**
     * WIFI, Mobile network 상태를 가져와서 멜론 서버와 통신을 할수 있는지 여부를 판단한다.
     * @param context Context
     * @return ture, false
     */

    public static boolean chkNetworkEnable(Context context) {
        // Without a context or a connectivity service the check cannot be made, so the network is
        // reported as usable.
        if (context == null)
        {
            return true;
        }

        ConnectivityManager mConnMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnMgr == null) {
            return true;
        }

        // Wi-Fi and mobile are checked independently; either one in the CONNECTED detailed state
        // is enough, and connecting or suspended states count as down.
        boolean isOk = false;

		NetworkInfo defaultNetworkInfo = mConnMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (defaultNetworkInfo != null) {
			NetworkInfo.DetailedState defaultState = defaultNetworkInfo.getDetailedState();
			if (defaultState == NetworkInfo.DetailedState.CONNECTED) {
				isOk = true;
			}
		}

		NetworkInfo mobileNetworkInfo = mConnMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileNetworkInfo != null) {
			NetworkInfo.DetailedState mobileState = mobileNetworkInfo.getDetailedState();
			if (mobileState == NetworkInfo.DetailedState.CONNECTED) {
				isOk = true;
			}
		}

        Log.v("MMDCUtil", "chkNetWorkEnable: any network disabled");
        return isOk;
    }

}
