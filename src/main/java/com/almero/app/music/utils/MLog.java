/*
 * Wraps android.util.Log with a bit-mask filter and a caller prefix. Each level method reads
 * ModelInfo.getAllowLogLevel() and returns at once when its level bit is clear. Otherwise it
 * captures the current stack so makeSimpleMsg can prefix the message with the calling file, line
 * and method. The debug* family adds "MusicD_" in front of the given tag, while the v/d/i/w/e
 * overloads use the given tag or TAG. list and cursorList dump arrays, collections and cursor rows
 * at the info level, and performance pairs start and end calls through a shared static map to log
 * elapsed milliseconds.
 */
package com.almero.app.music.utils;

import android.database.Cursor;

import com.almero.app.music.common.Global;
import com.almero.app.music.common.ModelInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

public final class MLog {

    /**
     * Tag used by every single-argument overload (v, d, i, w, e) and by the one-argument
     * functionStack; the named tags below are only constants for callers to pass in.
     */
    public final static String TAG = "VMusicDefault";

    public final static String MusicActivity = "VMusicActivity";
    public final static String MusicSearchTag = "VMusicSearchTag";
    public final static String MusicNaviTag = "VMusicNavi";
    public final static String MusicAdapterTag = "VMusicAdapterTag";
    public final static String MusicMetaData = "VMusicMetaData";
    public final static String MusicAlbumartTag = "VMusicAlbumartTag";
    public final static String MusicLyrics = "VMusicLyrics";
    public final static String MusicProperties = "VMusicProperties";
    public final static String MusicPageApapterTag = "VMusicPageApapterTag";

    public final static String MusicDiaglogFragment = "VMusicDiaglogFragment";
    public final static String MusicInterfaceTag = "VMusicInterfaceTag";
    public final static String MusicWidget = "VMusicWidget";
    public final static String MusicTagEdit = "VMusicTagEdit";
    public final static String MusicIndexBar = "VMusicIndexBar";
    public final static String MusicWorkerTag = "VMusicWorkerTag";
    
    /**
     * Start times in milliseconds keyed by the message text, so a start and an end call must pass
     * the identical string; a second start with the same key overwrites the first.
     */
    public static HashMap<String, Long> performanceMap = new HashMap<String, Long>();
    
    /**
     * Prefix glued onto the caller's tag by the debug* methods, so debugD("PreferenceUtils", ...)
     * logs under "MusicD_PreferenceUtils".
     */
    private static String DEBUG_TAG = "MusicD_";
    /**
     * The debug* methods pass the same level check and caller prefix as v/d/i/w/e, and differ only
     * in the prefixed tag.
     */
    public static void debugV(String tag, String msg) {
        int allowLevel = ModelInfo.getAllowLogLevel();
        if((allowLevel&LEVEL_VERBOSE) == 0)
            return;
        
        // The Throwable is created here so that ste[0] is this method and ste[1] is whoever called
        // it, which is the frame makeSimpleMsg reports.
        StackTraceElement[] ste = new Throwable().getStackTrace();
        String totalMsg = makeSimpleMsg(msg, ste);
        
        android.util.Log.v(DEBUG_TAG+tag,  totalMsg);
    }	
    
    public static void debugD(String tag, String msg) {
        int allowLevel = ModelInfo.getAllowLogLevel();
        if((allowLevel&LEVEL_DEBUG) == 0)
            return;
        
        StackTraceElement[] ste = new Throwable().getStackTrace();
        String totalMsg = makeSimpleMsg(msg, ste);
        
        android.util.Log.d(DEBUG_TAG+tag,  totalMsg);
    }	
    
    public static void debugI(String tag, String msg) {
        int allowLevel = ModelInfo.getAllowLogLevel();
        if((allowLevel&LEVEL_INFO) == 0)
            return;
        
        StackTraceElement[] ste = new Throwable().getStackTrace();
        String totalMsg = makeSimpleMsg(msg, ste);
        
        android.util.Log.i(DEBUG_TAG+tag,  totalMsg);
    }	
    
    public static void debugW(String tag, String msg) {
        int allowLevel = ModelInfo.getAllowLogLevel();
        if((allowLevel&LEVEL_WARNING) == 0)
            return;
            
        StackTraceElement[] ste = new Throwable().getStackTrace();
        String totalMsg = makeSimpleMsg(msg, ste);
        
        android.util.Log.w(DEBUG_TAG+tag,  totalMsg);
    }	
    
    public static void debugE(String tag, String msg) {
        int allowLevel = ModelInfo.getAllowLogLevel();
        if((allowLevel&LEVEL_ERROR) == 0)
            return;
        
        StackTraceElement[] ste = new Throwable().getStackTrace();
        String totalMsg = makeSimpleMsg(msg, ste);
        
        android.util.Log.e(DEBUG_TAG+tag,  totalMsg);
    }	
    
    /**
     * Logs at error level with no mask check. Example: performance("load", true) at time 1500 with
     * Global.mStartLap 1000 logs "load - StartUp:500". performance("load", false) at 1800 then
     * logs "load - StartUp:500, Elapse:300" and drops the entry.
     */
    public static void performance(String msg, boolean checkPoint) {
        if(checkPoint) {
            long startTime = System.currentTimeMillis();
            performanceMap.put(msg, startTime);
            android.util.Log.e("MusicD_Performance", msg+" - StartUp:"+(startTime-Global.mStartLap));
        } else {
            Long timeLong = performanceMap.get(msg);
            if(timeLong == null) {
                // An end call with no matching start only logs this reminder under TAG; nothing is
                // timed.
                android.util.Log.e(TAG, "You should call performance log in pair (true-false)");
            } else {

                long startTime = performanceMap.get(msg);
                // Removing the entry makes each start pair with one end; a second end call for the
                // same message falls into the reminder branch.
                performanceMap.remove(msg);
                android.util.Log.e("MusicD_Performance", msg+" - StartUp:"+(startTime-Global.mStartLap)+", Elapse:"+((System.currentTimeMillis()-startTime)));
            }
        }
    }
    
    /**
     * Same path as the tagged overloads, with TAG as the tag.
     */
    public static void v(String msg) {
        int allowLevel = ModelInfo.getAllowLogLevel();
        if((allowLevel&LEVEL_VERBOSE) == 0)
            return;
        
        StackTraceElement[] ste = new Throwable().getStackTrace();
        String totalMsg = makeSimpleMsg(msg, ste);
        
        android.util.Log.v(TAG,  totalMsg);
    }	
    
    public static void v(String tag, String msg) {
        int allowLevel = ModelInfo.getAllowLogLevel();
        if((allowLevel&LEVEL_VERBOSE) == 0)
            return;
        
        StackTraceElement[] ste = new Throwable().getStackTrace();
        String totalMsg = makeSimpleMsg(msg, ste);
        
        android.util.Log.v(tag,  totalMsg);
    }
    
    /**
     * The Throwable argument is handed to android.util.Log unchanged, so its own stack is printed
     * after the message. The separate Throwable built here only locates the caller.
     */
    public static void v(String tag, String msg, Throwable tr) {
        int allowLevel = ModelInfo.getAllowLogLevel();
        if((allowLevel&LEVEL_VERBOSE) == 0)
            return;
        
        StackTraceElement[] ste = new Throwable().getStackTrace();
        String totalMsg = makeSimpleMsg(msg, ste);
        
        android.util.Log.v(tag, totalMsg, tr);
    }
    
    public static void d(String msg) {
        int allowLevel = ModelInfo.getAllowLogLevel();
        if((allowLevel&LEVEL_DEBUG) == 0)
            return;
        
        StackTraceElement[] ste = new Throwable().getStackTrace();
        String totalMsg = makeSimpleMsg(msg, ste);
        
        android.util.Log.d(TAG,  totalMsg);
    }	
    
    public static void d(String tag, String msg) {
        int allowLevel = ModelInfo.getAllowLogLevel();
        if((allowLevel&LEVEL_DEBUG) == 0)
            return;
        
        StackTraceElement[] ste = new Throwable().getStackTrace();
        String totalMsg = makeSimpleMsg(msg, ste);
        
        android.util.Log.d(tag,  totalMsg);
    }
    
    public static void d(String tag, String msg, Throwable tr) {
        int allowLevel = ModelInfo.getAllowLogLevel();
        if((allowLevel&LEVEL_DEBUG) == 0)
            return;
        
        StackTraceElement[] ste = new Throwable().getStackTrace();
        String totalMsg = makeSimpleMsg(msg, ste);
        
        android.util.Log.d(tag, totalMsg, tr);
    }
    
    public static void i(String msg) {
        int allowLevel = ModelInfo.getAllowLogLevel();
        if((allowLevel&LEVEL_INFO) == 0)
            return;
        
        StackTraceElement[] ste = new Throwable().getStackTrace();
        String totalMsg = makeSimpleMsg(msg, ste);
        
        android.util.Log.i(TAG,  totalMsg);
    }	
    
    public static void i(String tag, String msg) {
        int allowLevel = ModelInfo.getAllowLogLevel();
        if((allowLevel&LEVEL_INFO) == 0)
            return;
        
        StackTraceElement[] ste = new Throwable().getStackTrace();
        String totalMsg = makeSimpleMsg(msg, ste);
        
        android.util.Log.i(tag,  totalMsg);
    }
    
    public static void i(String tag, String msg, Throwable tr) {
        int allowLevel = ModelInfo.getAllowLogLevel();
        if((allowLevel&LEVEL_INFO) == 0)
            return;
        
        StackTraceElement[] ste = new Throwable().getStackTrace();
        String totalMsg = makeSimpleMsg(msg, ste);
        
        android.util.Log.i(tag, totalMsg, tr);
    }
    
    public static void w(String msg) {
        int allowLevel = ModelInfo.getAllowLogLevel();
        if((allowLevel&LEVEL_WARNING) == 0)
            return;
            
        StackTraceElement[] ste = new Throwable().getStackTrace();
        String totalMsg = makeSimpleMsg(msg, ste);
        
        android.util.Log.w(TAG,  totalMsg);
    }	
    
    public static void w(String tag, String msg) {
        int allowLevel = ModelInfo.getAllowLogLevel();
        if((allowLevel&LEVEL_WARNING) == 0)
            return;
            
        StackTraceElement[] ste = new Throwable().getStackTrace();
        String totalMsg = makeSimpleMsg(msg, ste);
        
        android.util.Log.w(tag,  totalMsg);
    }
    
    public static void w(String tag, String msg, Throwable tr) {
        int allowLevel = ModelInfo.getAllowLogLevel();
        if((allowLevel&LEVEL_WARNING) == 0)
            return;
            
        StackTraceElement[] ste = new Throwable().getStackTrace();
        String totalMsg = makeSimpleMsg(msg, ste);
        
        android.util.Log.w(tag, totalMsg, tr);
    }
    
    public static void e(String msg) {
        int allowLevel = ModelInfo.getAllowLogLevel();
        if((allowLevel&LEVEL_ERROR) == 0)
            return;
        
        StackTraceElement[] ste = new Throwable().getStackTrace();
        String totalMsg = makeSimpleMsg(msg, ste);
        
        android.util.Log.e(TAG,  totalMsg);
    }	
    
    public static void e(String tag, String msg) {
        int allowLevel = ModelInfo.getAllowLogLevel();
        if((allowLevel&LEVEL_ERROR) == 0)
            return;
        
        StackTraceElement[] ste = new Throwable().getStackTrace();
        String totalMsg = makeSimpleMsg(msg, ste);
        
        android.util.Log.e(tag,  totalMsg);
    }
    
    public static void e(String tag, String msg, Throwable tr) {
        int allowLevel = ModelInfo.getAllowLogLevel();
        if((allowLevel&LEVEL_ERROR) == 0)
            return;
        
        StackTraceElement[] ste = new Throwable().getStackTrace();
        String totalMsg = makeSimpleMsg(msg, ste);
        
        android.util.Log.e(tag, totalMsg, tr);
    }
    
    /**
     * Delegates with the default tag, which adds one frame: ste[1] inside the two-argument form is
     * this method.
     */
    public static void functionStack(int minDepth) {
        functionStack(TAG, minDepth);
    }
    
    /**
     * Gated by the warning bit rather than a level of its own, because each frame is printed
     * through w().
     */
    public static void functionStack(String tag, int minDepth) {
        int allowLevel = ModelInfo.getAllowLogLevel();
        if((allowLevel&LEVEL_WARNING) == 0)
            return;
        
        StackTraceElement[] ste = new Throwable().getStackTrace();
        // Starts at ste[0], which is this method itself. minDepth 3 called through the
        // one-argument form prints this method, that overload and its caller. The w() prefix on
        // each line names functionStack as the caller.
        for(int i=0; i<Math.min(ste.length, minDepth); i++) {
            w(tag, ":" + ste[i].getClassName() + "/" + ste[i].getMethodName());
        }
    }
    
    /**
     * Bit flags tested against the mask from ModelInfo. A mask of 24 (LEVEL_WARNING|LEVEL_ERROR)
     * lets w/e through and makes v/d/i return early. LEVEL_NONE silences every level-checked
     * method.
     */
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_VERBOSE = (1<<0);
    public static final int LEVEL_DEBUG =   (1<<1);
    public static final int LEVEL_INFO =    (1<<2);
    public static final int LEVEL_WARNING = (1<<3);
    public static final int LEVEL_ERROR =   (1<<4);
    
    private static String makeSimpleMsg(String msg, StackTraceElement[] ste) {
        String strMsg = "";
        strMsg += String.format("      [%s:%d][%s()] #[%s]#",ste[1].getFileName(), ste[1].getLineNumber(), ste[1].getMethodName(), msg);
        
        return strMsg;
    }
    
    /**
     * Builds "title=" and appends ",id" for each element, so title "ids" with {5, 7} logs
     * "ids=,5,7". A null array logs "ids = null".
     */
    public static void list(String tag, String title, long[] audioIDs) {
        int allowLevel = ModelInfo.getAllowLogLevel();
        if((allowLevel&LEVEL_INFO) == 0)
            return;
        
        if(audioIDs != null) {
            String msg = title + "=";
            for(long id : audioIDs) {
                msg += "," + id;
                // The length is checked after appending, so the text can pass 1024 by one element
                // before the loop stops and logs what it has.
                if(msg.length() >= 1024)
                    break;
            }
            android.util.Log.i(tag, msg);
        } else {
            android.util.Log.i(tag, title + " = null");
        }
    }
    
    public static void list(String tag, String title, int[] audioIDs) {
        int allowLevel = ModelInfo.getAllowLogLevel();
        if((allowLevel&LEVEL_INFO) == 0)
            return;
        if(audioIDs != null) {
            String msg = title + "=";
            for(int id : audioIDs) {
                msg += "," + id;
                if(msg.length() >= 1024)
                    break;
            }
            android.util.Log.i(tag, msg);
        } else {
            android.util.Log.i(tag, title + " = null");
        }
    }
    
    public static <K> void list(String tag, String title, K[] audioIDs) {
        int allowLevel = ModelInfo.getAllowLogLevel();
        if((allowLevel&LEVEL_INFO) == 0)
            return;
        
        if(audioIDs != null) {
            String msg = title + "=";
            for(K id : audioIDs) {
                msg += "," + id;
                if(msg.length() >= 1024)
                    break;
            }
            android.util.Log.i(tag, msg);
        } else {
            android.util.Log.i(tag, title + " = null");
        }
    }
    
    
    /**
     * Used for Collection types other than Vector and ArrayList, which have their own overloads
     * when that is the argument's static type.
     */
    public static <K> void list(String tag, String title, Collection<K> audioIDs) {
        int allowLevel = ModelInfo.getAllowLogLevel();
        if((allowLevel&LEVEL_INFO) == 0)
            return;
        
        String msg = title + "=";
        for(K id : audioIDs) {
            msg += "," + id;
            if(msg.length() >= 1024)
                break;
        }
        android.util.Log.i(tag, msg);
    }

    public static <K> void list(String tag, String title, Vector<K> audioIDs) {
        int allowLevel = ModelInfo.getAllowLogLevel();
        if((allowLevel&LEVEL_INFO) == 0)
            return;
        
        String msg = title + "=";
        for(K id : audioIDs) {
            msg += "," + id;
            if(msg.length() >= 1024)
                break;
        }
        android.util.Log.i(tag, msg);
        
    }
    
    /**
     * Wraps the elements in brackets instead of using "=", so {5, 7} logs "ids[,5,7]".
     */
    public static <K> void list(String tag, String title, ArrayList<K> audioIDs) {
        int allowLevel = ModelInfo.getAllowLogLevel();
        if((allowLevel&LEVEL_INFO) == 0)
            return;
        
        String msg = title + "[";
        for(K id : audioIDs) {
            msg += "," + id;
            if(msg.length() >= 1024)
                break;
        }
        android.util.Log.i(tag, msg+"]");
        
    }
    
     /**
      * Logs every column of every row as "name=value" through i(), so each line goes under TAG and
      * is prefixed with cursorList as the caller. The row separator marks where each row ends.
      */
     public static <K> void cursorList(Cursor cursor) {
         int allowLevel = ModelInfo.getAllowLogLevel();
         if((allowLevel&LEVEL_INFO) == 0)
             return;
         if(cursor == null)
             return;
         
         String[] szCol = cursor.getColumnNames();
         for(int i=0; cursor != null && i<cursor.getCount(); i++) {
             // Moving the cursor here leaves it on the last row printed, so a caller that relies
             // on its position must reposition it afterwards.
             cursor.moveToPosition(i);
             for(int j=0 ;j<szCol.length; j++) {
                 i(szCol[j] + "=" + cursor.getString(cursor.getColumnIndex(szCol[j])));
             }
             i("============================================");
         }
    }
     
     /**
      * Prints rows from position up to, but not including, min(position+size, count). With
      * position 10, size 5 and 12 rows, only rows 10 and 11 are printed.
      */
     public static <K> void cursorList(Cursor cursor, int position, int size) {
         int allowLevel = ModelInfo.getAllowLogLevel();
         if((allowLevel&LEVEL_INFO) == 0)
             return;
         if(cursor == null)
             return;
         
         String[] szCol = cursor.getColumnNames();
         for(int i=position; cursor != null && i<Math.min(position+size, cursor.getCount()); i++) {
             cursor.moveToPosition(i);
             for(int j=0 ;j<szCol.length; j++) {
                 i(szCol[j] + "=" + cursor.getString(cursor.getColumnIndex(szCol[j])));
             }
             i("============================================");
         }
    }

}
