/*
 * Holds one media item's metadata (photo, music, video or document) and turns it into a database
 * row for the item's type. Instances come from a local File, from a photo, audio or video media
 * object (which first runs the File constructor and then fills the matching spec), or from
 * server-side identifiers. fastInsert binds values into a prepared InsertHelper, and
 * getContentValues builds the same kind of row as ContentValues; both choose their column set from
 * type. Registration and modification dates are kept as yyyyMMddHHmmss strings, while
 * lastModifiedTime stays in epoch milliseconds.
 */
package com.skt.tcloud.lib.metadata;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.util.Log;

import com.pelridor.core.mediacursor.AudioMedia;
import com.pelridor.core.mediacursor.PhotoMedia;
import com.pelridor.core.mediacursor.VideoMedia;
import com.skt.tcloud.lib.database.TcloudDatabase;
import com.skt.tcloud.lib.network.protocol.data.WorkType;
import com.skt.tcloud.lib.util.PathUtil;
import com.skt.tcloud.lib.util.Util;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Metadata implements TcloudDatabase.Insertable {

    public static final String TAG = Metadata.class.getSimpleName();

    public String deviceId = "";
    /**
     * Decides which column set fastInsert and getContentValues write; a type other than PHOTO,
     * MUSIC or VIDEO, or null, gets no type-specific columns.
     */
    public MetadataType type;
    public String id = "";
    public String parentId = "";
    public String name = "";
    public String displayName = "";
    public String path = "";
    public String level = "";
    public String mimeType = "";
    public String thumbnailUrl = "";
    public String thumbnailUpload = "";
    public long size;
    public long lastModifiedTime;
    public String storageObjectID = "";
    /**
     * Read by Util.parseStringToDate for the photo date_added column, and put unparsed into
     * date_added for music and video in getContentValues.
     */
    public String registryDate = ""; //업로드 일자

    public PhotoSpec photoSpec = new PhotoSpec();
    /**
     * Receives this object while its fields are still being initialised, before any constructor
     * body has run.
     */
    public MusicSpec musicSpec = new MusicSpec(this);
    public VideoSpec videoSpec = new VideoSpec();

    public int width = 0;
    public int height = 0;


    public String tagId = "";
    public String tagName = "";
    private String tag1 = "";
    private String tag2 = "";

    public String subtitle = "";
    public String imageUrl="";

    /**
     * Written as "_id" by getContentValues and setUID; fastInsert never binds it.
     */
    public int uId;

    /**
     * Both dates hold the 14-digit yyyyMMddHHmmss text from millisecToString when set from
     * milliseconds, or any text passed to the String setters.
     */
    private String regDt ="";
    private String modDt ="";

    private boolean isChecked;

    public WorkType worktype;

    public Metadata() {
    }

    /**
     * Fills only the identity, type, name, size and path fields; every other field keeps its
     * declared default, such as "" or 0.
     */
    public Metadata(String storageObjectID, String contentsId, MetadataType mediaTypeCode, String originalName, long originalSize, String path) {
        this.storageObjectID = storageObjectID;
        this.id = contentsId;
        this.type = mediaTypeCode;
        this.name = originalName;
        this.size = originalSize;
        this.path = path;
    }

    /**
     * Builds a local-file record: name, size and modification time come from the File, so a
     * missing file gives a size and lastModifiedTime of 0. deviceId is fixed at "1" and
     * thumbnailUpload at "N". The registration date is the current time, and the modification date
     * is the file's time in yyyyMMddHHmmss form.
     */
    public Metadata(File file, MetadataType type) {
        this.deviceId = "1";
        this.type = type;
        this.parentId = "";
        this.path = file.getAbsolutePath();
        this.name = file.getName();
        this.size = file.length();
        this.lastModifiedTime = file.lastModified();

        this.thumbnailUpload = "N";

        this.level = "";

        setAutoTagging();
        setRegDate(System.currentTimeMillis());
        setModDate(this.lastModifiedTime);
    }

    /**
     * Binds one row and returns the result of InsertHelper.execute, which is the new row id or -1
     * on failure. prepareForInsert must come first so that values bound for an earlier row are
     * cleared. getColumnIndex throws IllegalArgumentException if the target table lacks a named
     * column, so each branch's table must have every column it binds. A type outside the three
     * branches executes with no columns bound.
     */
    @Override
    public long fastInsert(DatabaseUtils.InsertHelper mInsertHelper) {
        mInsertHelper.prepareForInsert();

        if (this.type == MetadataType.PHOTO) {
            mInsertHelper.bind(mInsertHelper.getColumnIndex("contents_id"),
                    this.id);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("_data"),
                    this.path);
            // The cast to int wraps sizes above 2,147,483,647 bytes; the music and video branches
            // bind the full long.
            mInsertHelper.bind(mInsertHelper.getColumnIndex("_size"),
                    (int) this.size);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("_display_name"),
                    this.displayName);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("mime_type"),
                    this.mimeType);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("title"),
                    this.name);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("date_added"),
                    Util.parseStringToDate(this.registryDate));
            mInsertHelper.bind(mInsertHelper.getColumnIndex("date_modified"),
                    this.lastModifiedTime);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("description"),
                    this.photoSpec.resolution);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("latitude"), 0);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("longitude"), 0);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("datetaken"),
                    this.photoSpec.dateTaken);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("orientation"),
                    "");
            mInsertHelper.bind(mInsertHelper.getColumnIndex("mini_thumb_magic")
                    , "");

            mInsertHelper.bind(mInsertHelper.getColumnIndex("sd_serial"),
                    "");
            mInsertHelper.bind(
                    mInsertHelper.getColumnIndex("thumbnail_uri"),
                    this.thumbnailUrl);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("object_id"),
                    this.storageObjectID);

            mInsertHelper.bind(mInsertHelper.getColumnIndex("width"), width);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("height"), height);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("tag_id"), tagId);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("tag_name"), tagName);

        } else if (this.type == MetadataType.MUSIC) {

            mInsertHelper.bind(mInsertHelper.getColumnIndex("album_name"),
                    this.musicSpec.albumName);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("artist_name"),
                    this.musicSpec.singer);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("composer"),
                    "");
            mInsertHelper.bind(mInsertHelper.getColumnIndex("contents_id"),
                    this.id);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("_data"),
                    this.path);
            // Music and video take date_added from the time of insertion, while photo parses
            // registryDate.
            mInsertHelper.bind(mInsertHelper.getColumnIndex("date_added"),
                    System.currentTimeMillis());
            mInsertHelper.bind(mInsertHelper.getColumnIndex("date_modified"),
                    this.lastModifiedTime);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("_display_name"),
                    this.displayName);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("duration"),
                    this.musicSpec.durationLong);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("genre_name"),
                    this.musicSpec.genre);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("is_alarm"),
                    "");
            mInsertHelper.bind(mInsertHelper.getColumnIndex("is_music"),
                    String.valueOf(this.musicSpec.isMusic));
            mInsertHelper.bind(mInsertHelper.getColumnIndex("is_notification"),
                    "");
            mInsertHelper.bind(mInsertHelper.getColumnIndex("is_ringtone"),
                    "");
            mInsertHelper.bind(mInsertHelper.getColumnIndex("mime_type"),
                    this.mimeType);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("object_id"),
                    this.storageObjectID);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("_size"),
                    this.size);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("thumbnail_uri"),
                    this.thumbnailUrl);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("title"),
                    this.musicSpec.title);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("title_key"),
                    "");
            mInsertHelper.bind(mInsertHelper.getColumnIndex("track"),
                    this.musicSpec.trackNumber);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("year"),
                    "");
            mInsertHelper.bind(mInsertHelper.getColumnIndex("year_name"),
                    "");

            mInsertHelper.bind(mInsertHelper.getColumnIndex("tag_id"), tagId);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("tag_name"), tagName);
        } else if (this.type == MetadataType.VIDEO) {
            mInsertHelper.bind(mInsertHelper.getColumnIndex("contents_id"),
                    this.id);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("_data"),
                    this.path);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("date_added"),
                    System.currentTimeMillis());
            // An empty modDt binds 0. Otherwise the text is read as a long: after setModDate(long)
            // that is the yyyyMMddHHmmss digits as a number, not milliseconds. Text that is not
            // numeric throws NumberFormatException.
            mInsertHelper.bind(mInsertHelper.getColumnIndex("date_modified"),
                    this.modDt.equals("")?0:Long.valueOf(this.modDt));
            mInsertHelper.bind(mInsertHelper.getColumnIndex("datetaken"),
                    Long.valueOf(this.videoSpec.dataTaken));
            mInsertHelper.bind(mInsertHelper.getColumnIndex("_display_name"),
                    this.displayName);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("duration"),
                    (int) this.videoSpec.duationInt);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("mime_type"),
                    this.mimeType);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("mini_thumb_magic"),
                    "");
            mInsertHelper.bind(mInsertHelper.getColumnIndex("object_id"),
                    this.storageObjectID);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("resolution"),
                    this.videoSpec.resolution);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("resume_pos"),
                    this.videoSpec.playTime);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("_size"),
                    this.size);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("thumbnail_uri"),
                    this.thumbnailUrl);

            mInsertHelper.bind(mInsertHelper.getColumnIndex("bucket_display_name"),
                    "");
            mInsertHelper.bind(mInsertHelper.getColumnIndex("bucket_id"),
                    "");
            mInsertHelper.bind(mInsertHelper.getColumnIndex("bookmark"),
                    "");

            mInsertHelper.bind(mInsertHelper.getColumnIndex("tag_id"), tagId);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("tag_name"), tagName);
            mInsertHelper.bind(mInsertHelper.getColumnIndex("is_smi"), videoSpec.isSmi);
        }

        return mInsertHelper.execute();
    }

    public String getTag1() {
        return this.tag1;
    }

    public String getTag2() {
        return this.tag2;
    }

    public void setTag1(String strTag) {
        this.tag1 = strTag;
    }

    public void setTag2(String strTag) {
        this.tag2 = strTag;
    }

    /**
     * Resets both tags to empty and logs them.
     */
    public void setAutoTagging() {
        tag1 = "";
        tag2 = "";


        Log.i("TagTest", "FileFullPath:" + this.path + ", tag1:" + this.tag1 + ", tag2:" + this.tag2);
    }

    /**
     * Returns the parent folder of path, formatted by PathUtil without a trailing slash.
     */
    public String getUptreePath() {
        return PathUtil.getUpperFolderPathWithoutSlash(this.path);
    }


    /**
     * Converts the milliseconds to yyyyMMddHHmmss in the default time zone, then stores them
     * through the String overload.
     */
    public void setRegDate(long millisec) {
        setRegDate(millisecToString(millisec));
    }

    public void setRegDate(String strTime) {
        this.regDt = strTime;
    }

    public String getRegDate() {
        return this.regDt;
    }

    /**
     * Same conversion as setRegDate(long), stored into modDt.
     */
    public void setModDate(long millisec) {
        setModDate(millisecToString(millisec));
    }

    public void setModDate(String strTime) {
        this.modDt = strTime;
    }

    public String getModDate() {
        return this.modDt;
    }


    /**
     * Calendar.MONTH counts from 0, hence the +1. For example, 9:05:03 on 7 January prints the
     * tail "0107090503" after the four-digit year. Fields use the default time zone, and each one
     * after the year is zero-padded to two digits.
     */
    private String millisecToString(long millisec) {
        Calendar cc = new GregorianCalendar();
        cc.setTimeInMillis(millisec);

        return String.format(
                "%4d%02d%02d%02d%02d%02d",
                cc.get(Calendar.YEAR),
                cc.get(Calendar.MONTH) + 1,
                cc.get(Calendar.DAY_OF_MONTH),
                cc.get(Calendar.HOUR_OF_DAY),
                cc.get(Calendar.MINUTE),
                cc.get(Calendar.SECOND)
        );
    }

    public boolean isPhotoType() {
        return this.type == MetadataType.PHOTO;
    }

    public boolean isMusicType() {
        return this.type == MetadataType.MUSIC;
    }

    public boolean isVideoType() {
        return this.type == MetadataType.VIDEO;
    }

    public boolean isDocumentType() {
        return this.type == MetadataType.DOCUMENT;
    }

    /**
     * Chains to the File constructor so the base fields and dates are set first; the spec then
     * overlays the photo-specific values.
     */
    public Metadata(PhotoMedia photoMedia) {
        this(new File(photoMedia.path), MetadataType.PHOTO);
        this.photoSpec.fromMedia(photoMedia);
    }

    /**
     * Chains to the File constructor, then lets musicSpec read the audio values into itself.
     */
    public Metadata(AudioMedia audioMedia) {
        this(new File(audioMedia.path), MetadataType.MUSIC);
        this.musicSpec.fromMedia(audioMedia);

    }

    /**
     * Chains to the File constructor, then fills videoSpec from the video media.
     */
    public Metadata(VideoMedia videoMedia) {
        this(new File(videoMedia.path), MetadataType.VIDEO);
        this.videoSpec.fromMedia(videoMedia);
    }

    public File getFile() {
        return new File(path);
    }

    /**
     * Builds a row for update or insert through ContentValues. Unlike fastInsert, every branch
     * includes "_id" from uId. Photo and video take display names from their spec titles rather
     * than displayName. A type outside the three branches returns an empty ContentValues.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        if (type == MetadataType.PHOTO) {
            contentValues.put("_id", uId);
            contentValues.put("contents_id", this.id);
            contentValues.put("_data", this.path);
            contentValues.put("_size", this.size);
            contentValues.put("_display_name", this.photoSpec.title);
            contentValues.put("mime_type", this.mimeType);
            contentValues.put("title", this.photoSpec.title);
            // Photo parses registryDate into a date value, whereas the music and video branches
            // put the raw string.
            contentValues.put("date_added", Util.parseStringToDate(this.registryDate));
            contentValues.put("date_modified", this.lastModifiedTime);
            contentValues.put("description",  this.photoSpec.title);
            contentValues.put("latitude", 0);
            contentValues.put("longitude", 0);
            contentValues.put("datetaken", this.photoSpec.dateTaken);
            contentValues.put("mini_thumb_magic", "");
            contentValues.put("orientation", "");
            contentValues.put("sd_serial", "");
            contentValues.put("thumbnail_uri", this.thumbnailUrl);
            contentValues.put("object_id", this.storageObjectID);

            contentValues.put("width", this.width);
            contentValues.put("height", this.height);
            contentValues.put("tag_id", tagId);
            contentValues.put("tag_name", tagName);


        } else if (type == MetadataType.MUSIC) {
            contentValues.put("_id", uId);

            contentValues.put("_data", this.path);

            contentValues.put("album_name", this.musicSpec.albumName);
            contentValues.put("artist_name", this.musicSpec.singer);
            contentValues.put("composer", "");
            contentValues.put("contents_id", this.id);
            contentValues.put("_data",  this.path);
            contentValues.put("date_added", this.registryDate);
            contentValues.put("date_modified",  this.lastModifiedTime);
            contentValues.put("_display_name", this.musicSpec.title);
            contentValues.put("duration", this.musicSpec.durationLong);
            contentValues.put("genre_name", this.musicSpec.genre);
            contentValues.put("is_alarm", "");
            contentValues.put("is_music", String.valueOf(this.musicSpec.isMusic));
            contentValues.put("is_notification", "");
            contentValues.put("is_ringtone", "");
            contentValues.put("mime_type", this.mimeType);
            contentValues.put("object_id", this.storageObjectID);
            contentValues.put("_size", this.size);
            contentValues.put("thumbnail_uri", this.thumbnailUrl);
            contentValues.put("title", this.musicSpec.title);
            contentValues.put("title_key", "");
            contentValues.put("track", this.musicSpec.trackNumber);
            // year is written as its String form, where fastInsert binds "" for the same column.
            contentValues.put("year", String.valueOf(this.musicSpec.year));
            contentValues.put("year_name", "");

            contentValues.put("tag_id", tagId);
            contentValues.put("tag_name", tagName);

        } else if (type == MetadataType.VIDEO) {

            contentValues.put("_id", uId);
            contentValues.put("contents_id", this.id);
            contentValues.put("_data",  this.path);
            contentValues.put("date_added", this.registryDate);
            contentValues.put("date_modified", this.lastModifiedTime);
            // The video spec's taken date is parsed from text here, while fastInsert reads it with
            // Long.valueOf.
            contentValues.put("datetaken", Util.parseStringToDate(this.videoSpec.dataTaken));
            contentValues.put("_display_name", this.videoSpec.title);
            // Util.getDuration converts the spec's duration value, where fastInsert binds the int
            // duationInt field instead.
            contentValues.put("duration", Util.getDuration(this.videoSpec.duration));
            contentValues.put("mime_type", this.mimeType);
            contentValues.put("mini_thumb_magic", "");
            contentValues.put("object_id",  this.storageObjectID);
            contentValues.put("resolution", this.videoSpec.resolution);
            contentValues.put("resume_pos", this.videoSpec.playTime);
            contentValues.put("_size",  this.size);
            contentValues.put("thumbnail_uri", this.thumbnailUrl);
            contentValues.put("title", this.videoSpec.title);
            contentValues.put("bookmark", "");
            contentValues.put("bucket_display_name", "");
            contentValues.put("bucket_id", "");

            contentValues.put("tag_id", tagId);
            contentValues.put("tag_name", tagName);

            contentValues.put("is_smi", videoSpec.isSmi);
        }
        return contentValues;
    }

    /**
     * Adds only the "_id" entry, from uId, to an existing row; any other type leaves contentValues
     * unchanged.
     */
    public void setUID(ContentValues contentValues) {
        if (this.type == MetadataType.PHOTO) {
            contentValues.put("_id", uId);
        } else if (this.type == MetadataType.MUSIC) {
            contentValues.put("_id", uId);

        } else if (this.type == MetadataType.VIDEO) {
            contentValues.put("_id", uId);

        }
    }

    /**
     * Reports only storageObjectID, with a trailing ", ".
     */
    @Override
    public String toString() {
        String ret = "";

        ret = "storageObjectID:" + this.storageObjectID + ", " ;

        return ret;
    }


    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Holds selection state only in memory; neither row builder writes it.
     */
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * Checks for a sibling subtitle file: PathUtil swaps path's extension for SMI, and the result
     * is whether that file exists on disk right now.
     */
    public boolean existsSubTitle() {

        String smiPath = PathUtil.changeExtensiontoSMI(path);
        File smiFile = new File(smiPath);

        return smiFile.exists();

    }
}
