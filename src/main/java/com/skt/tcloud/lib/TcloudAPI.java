package com.skt.tcloud.lib;

import android.content.Context;
import android.net.Uri;

import java.util.List;

/**
 * Media API shared by the music, photo and video objects that TcloudAPIFactory returns. Request
 * methods return a result code. Getters take no arguments and return state the implementation
 * holds.
 */
public interface TcloudAPI {

    /**
     * get Media Uri
     *
     * @return MediaUri
     */
    Uri getContentUri();

    /**
     * get Folder Media Uri
     *
     * @param folderName
     * @return MediaUri
     */
    Uri getContentUri(String folderName);

    /**
     * request Media List
     *
     * @param Context
     * @param MediaContentType
     * @param folderPath
     * @return TcloudResultCode
     */
    TCloudResultCode requestMediaList(Context context, String mediaContentType, String folderPath);

    /**
     * request Media Download
     *
     * @param Context
     * @param MediaUriLisk
     * @return TcloudResultCode
     */
    TCloudResultCode requestMediaDownload(Context context, List<Uri> mediaUriList);

    /**
     * request Media Upload
     *
     * @param Context
     * @param MediaUriLisk
     * @return TcloudResultCode
     */
    TCloudResultCode requsetMediaUpload(Context context, List<Uri> mediaUriList);

    /**
     * request Tag Information
     *
     * @param Context
     * @param Tag
     * @return Tag Uri list
     */
    List<Uri> requestTagList(Context context, String tag);

    /**
     * request Upload/Download Change State
     *
     * @param Context
     * @param revision
     * @return TcloudResultCode
     */
    TCloudResultCode requestServerChanged(Context context, String revision);

    /**
     * get Server Change State
     *
     * @return boolean
     */
    boolean getServerChanged();

    /**
     * reqeust Server Revision
     *
     * @param Context
     * @return TcloudResultCode
     */
    TCloudResultCode requestServerRevision(Context context);

    /**
     * get Server Revision
     *
     * @return long
     */
    long getServerRevision();

    /**
     * Reports only whether the request succeeded. The URL itself is read through
     * getMediaStreamingUrl.
     */
    TCloudResultCode requestMediaStreamingUrl(Context context, String mediaName, String mediaType);

    /**
     * Takes no arguments, so it can only return a value kept from an earlier request.
     */
    String getMediaStreamingUrl();

}
