/*
 * Static helpers that answer questions about a music item or an audio file: which MediaStore URI
 * and columns to read, whether an item is streaming, DRM or an unsupported type judged by its file
 * extension, and which quality class a file falls in. Every extension check goes through
 * checkFileType, which compares the text after the last dot without regard to case.
 * getMetaDataFileType looks up the MIME type in the media database by audio ID. It then reads the
 * file itself through MP3Header or MediaMetadataRetriever to sort it into one of the METADATA_TYPE
 * codes.
 */
package com.almero.app.music.utils;

import com.almero.app.music.list.DefListCommon;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.almero.app.music.common.MP3Header;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.list.db.DBInterfaceHelper;

import java.io.IOException;

public class ContentUtils {
    /**
     * Quality codes. getMetaDataFileType returns NORMAL unless the MIME type and the file's
     * metadata raise it to MP3_HD, FLAC_NORMAL or FLAC_HIFI.
     */
    public static final int METADATA_TYPE_NONE = 0;
  public static final int METADATA_TYPE_NORMAL = 1;
  public static final int METADATA_TYPE_MP3_HD = 2;
  public static final int METADATA_TYPE_FLAC_NORMAL = 3;
  public static final int METADATA_TYPE_FLAC_HIFI = 4;

  private static final int METADATA_TYPE = 0;
  /**
   * Sampling-rate threshold in Hz. A FLAC under 24 bits counts as HiFi only when its rate is
   * strictly above this, so a rate of exactly 48000 stays FLAC_NORMAL.
   */
  private static final int METADATA_FLAC_MAX_SAMPLINGRATE = 48000;

  public static final String METADATA_MIMETYPE_FLAC = "audio/flac";
  public static final String METADATA_MIMETYPE_MP3 = "audio/mpeg";

  /**
   * These keys go straight to MediaMetadataRetriever.extractMetadata to read FLAC bit depth and
   * sampling rate, and the strings it returns are parsed with Integer.parseInt.
   */
  public static final int METADATA_KEY_BITDEPTH = 28;
  public static final int METADATA_KEY_SAMPLINGRATE = 29;
  public static final String METADATA_VALUE_BITDEPTH_HIFI_UNDER = "16";  //bits
  public static final String METADATA_VALUE_BITDEPTH_HIFI_HIGH = "24";   //bits

  public static Uri getUri(int cntsType) {
    return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
  }


  /**
   * A null item yields null, and every other item maps to the external audio collection.
   */
  public static Uri getUri( MusicItemInfo iteminfo) {
      if(iteminfo == null) {
          return null;
      }
      return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
  }


  public static String[] getColumns( MusicItemInfo iteminfo) {
      if(iteminfo == null) {
          return null;
      }
    // Projection of the row ID and the file path column, or null for a null item, as in getUri.
    return new String[] {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA
    };
  }

  public static boolean isStreaming(MusicItemInfo iteminfo, Context context) {
      // Type 3 marks streaming. This variant also requires getURL to return a non-null address,
      // which the single-argument version does not check.
      return iteminfo != null && iteminfo.nCntType == 3 && iteminfo.getURL(context) != null;
  }

  // content type 3 is streaming
  public static boolean isStreaming( MusicItemInfo iteminfo) {
  	return null != iteminfo && iteminfo.getCntsType() == 3;
  }
  
  // check for File Type
  public static boolean checkFileType( String path, String strFormat) {
      // Takes everything after the last dot, or the whole string when there is no dot, since
      // lastIndexOf gives -1 and adding 1 gives 0. For example, "song.MP3" checked against "mp3"
      // yields "MP3", which matches. A null path gives false.
      return (null != path && path.substring(path.lastIndexOf(".") + 1, path.length()).equalsIgnoreCase(strFormat));
  }
  
  // check for File Type
  public static boolean isNotSupportFileType( MusicItemInfo iteminfo) {
    String fileName = null;
    // The display title is examined only for streaming items. For any other item fileName stays
    // null and the method returns false.
    if(null != iteminfo && isStreaming( iteminfo)) {
    	fileName = iteminfo.getDisaplyTitle();
   }
    return null != iteminfo && (checkFileType(fileName, "mid") || checkFileType(fileName, "midi") || checkFileType(fileName, "smf") || checkFileType(fileName, "imy"));
  }

 // check for DCF File Type
  public static boolean isDCFFileType( String pathUrl) {
    return  checkFileType( pathUrl, "dcf");
  } 

  public static boolean isFLACFileType( String pathUrl) {
      return checkFileType( pathUrl, "flac");
  }

  public static boolean isMP3FileType( String pathUrl ) {
      return checkFileType( pathUrl, "mp3");
  }
  
  // check for File Type
  public static boolean isDrmContent( MusicItemInfo iteminfo) {
    String fileName = null;
    if(null != iteminfo ) {
    	fileName = iteminfo.getDisaplyTitle();
    }
    // A DCF or ODF extension on the display title marks DRM content. A null item leaves the name
    // null, which checkFileType treats as no match.
    if (checkFileType(fileName, "dcf")) {
    	return true;
    } else if (checkFileType(fileName, "odf")) {
    	return true;
    } else {
    	return false;
    }
  }

  // use the audio ID as the key
  public static String getHashKey( MusicItemInfo iteminfo){
      return String.valueOf(iteminfo.getAudioID());
  }
  
  public static int getMetaDataFileType( Context context,  String path, long audioId){
      String mimeType = "";
      String bitDepth = "";
      String samplingRate = "";
      String time = "";
      int bitDepthValue = 0;
      int samplingrateValue = 0;
      int timeValue = 0;
      // Starts as NORMAL, which is also the result for a null path or context, a missing or
      // non-unique database row, or an empty or unrecognised MIME type.
      int metaDataType     = METADATA_TYPE_NORMAL;
      
      Cursor c = null;
      MediaMetadataRetriever retriever = null;

      try{
          if(path != null && context != null) {

            Uri content = DBInterfaceHelper.getUri( DefListCommon.CategoryType.CATEGORY_SONG, null, -1);
            // Appending the audio ID to the song category URI points the query at a single row,
            // and only a result of exactly one row is read.
            Uri uri = ContentUris.withAppendedId( content, audioId);
                    
          c = context.getContentResolver().query(uri,
                  new String[] {
                      MediaStore.Audio.AudioColumns.MIME_TYPE
          },
          null, null, null);

          if(c != null && c.getCount() == 1) {
              c.moveToFirst();
              mimeType = c.getString( c.getColumnIndexOrThrow( MediaStore.Audio.AudioColumns.MIME_TYPE));
          }
          if(mimeType != null && !mimeType.equals("")) {
              if(mimeType.equals(METADATA_MIMETYPE_MP3)) {

                  MP3Header mp3hdr = new MP3Header();
                  // An MP3 counts as HD only when its header parses and its bitrate is 320 or
                  // more. A failed parse keeps NORMAL.
                  if( mp3hdr.ReadMP3Information(path) && mp3hdr.getBitrate() >= 320)
                      metaDataType = METADATA_TYPE_MP3_HD;
              } else if(mimeType.equals(METADATA_MIMETYPE_FLAC)) {

                  // Any FLAC is at least FLAC_NORMAL, and the file's metadata is read only on
                  // HiFi-capable models.
                  metaDataType = METADATA_TYPE_FLAC_NORMAL;

                  if( ModelInfo.isUseHifiAudio()) {
                      retriever = new MediaMetadataRetriever();
                      retriever.setDataSource(path);
                      bitDepth = retriever.extractMetadata(METADATA_KEY_BITDEPTH);
                      samplingRate = retriever.extractMetadata(METADATA_KEY_SAMPLINGRATE);
                      time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                      // A missing key leaves its value at 0, which fails both HiFi tests below. A
                      // non-numeric string throws NumberFormatException into the catch.
                      if( bitDepth != null)
                          bitDepthValue = Integer.parseInt(bitDepth);
                      if( samplingRate != null)
                          samplingrateValue = Integer.parseInt(samplingRate);
                      if( time != null)
                          timeValue = Integer.parseInt(time);

                      // 24 bits or more is HiFi outright. Under 24 bits, the file also needs a
                      // rate above 48000 and a duration of at least 60000 ms: 16 bits at 96000 Hz
                      // for 180000 ms becomes FLAC_HIFI, while 16 bits at 44100 Hz stays
                      // FLAC_NORMAL.
                      if (bitDepthValue >= 24) {
                         metaDataType = METADATA_TYPE_FLAC_HIFI;
                      }
                      if( bitDepthValue > 0 && bitDepthValue < 24 && samplingrateValue > METADATA_FLAC_MAX_SAMPLINGRATE && timeValue >= (60*1000)) {
                         metaDataType = METADATA_TYPE_FLAC_HIFI;
                      }
                  }
              }
          }
          }
          Log.i("VMusicMetaData", "getMetaDataFileType() [bitDepth: "+bitDepth +"] [mimeType: "+mimeType +"] [samplingrate: "+ samplingRate+ "] [time: " +time + "] [path: "+path+"]") ;
      }catch(Exception e){
    	  e.printStackTrace();
    	  // Returns whatever type had been reached before the failure, so a FLAC that throws while
    	  // its metadata is read still reports FLAC_NORMAL. The finally block runs before this
    	  // return.
    	  return metaDataType;
      } finally {
    	  // The cursor and the retriever are released on every path, including the early return
    	  // from the catch.
    	  if (c != null) {
    	      c.close();
    	  }
    	  if( retriever != null){
    	      // release is wrapped so that a failure during cleanup is only logged and does not
    	      // replace the computed result.
    	      try {
    	          retriever.release();
    	      } catch (IOException e) {
    	          e.printStackTrace();
    	      }
    	  }
      }
      Log.i("VMusicMetaData", "isHifiFileType() result: [ "+metaDataType +" ]") ;
      return metaDataType;
 }
}
