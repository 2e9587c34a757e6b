/*
 * Loads metadata for one tag from the server, page by page, and turns each returned entry into a
 * Metadata added to a MetadataList. The inherited loader flow or loadByBlock calls
 * onRequestToServer, which builds a tag-map-list request from the fields. It then calls
 * onResponseFromServer, which fills the list and advances requestPage. Each setter that changes
 * the query resets requestPage to 1, so query settings should be changed before a new listing
 * starts, not between pages of one listing.
 */
package com.skt.tcloud.lib.metadata;

import android.content.Context;
import android.webkit.MimeTypeMap;

import com.skt.tcloud.lib.network.protocol.ProtocolMetaGetTagMapList;
import com.skt.tcloud.lib.network.protocol.ResponseBase;
import com.skt.tcloud.lib.network.protocol.data.MediaMetaType;
import com.skt.tcloud.lib.network.protocol.data.MetaData;
import com.skt.tcloud.lib.network.protocol.data.TagData;
import com.skt.tcloud.lib.network.request.ResultHeaderCode;
import com.skt.tcloud.lib.util.PathUtil;
import com.skt.tcloud.lib.util.Util;

import java.util.ArrayList;

public class MetadataListLoader extends ServerDataListLoader<Metadata, MetadataList> {
    public static final String TAG = MetadataListLoader.class.getSimpleName();

    protected String memberNumber;
    private String tagID;
    protected boolean isFeelingMode;
    protected TagData.OrderTypes orderType;
    protected TagData.OrderValues orderValue;
    protected MediaMetaType mediaType;

    protected ProtocolMetaGetTagMapList.DocumentType documentType;

    /**
     * 1-based page number sent with the next request. It goes up by one after each handled
     * response and is reset to 1 by the query setters.
     */
    protected int requestPage;
    /**
     * Page size sent with each request; the full constructor sets it to 10000.
     */
    protected int countPerRequestPage;
    /**
     * Sent as the device ID. It keeps the last value passed to loadByBlock, or stays null if
     * loadByBlock was never called.
     */
    protected String tcloudDeviceId;

    /**
     * Leaves every query field at its default: null references, false, and 0 for requestPage and
     * countPerRequestPage.
     */
    public MetadataListLoader(Context context) {
        super(context);
    }

    public MetadataListLoader(Context context, MetadataList objList, String memberNumber, String tagID) {
        super(context, objList);
        this.memberNumber = memberNumber;
        this.tagID = tagID;
        // A null list leaves mediaType null; otherwise the list's type gives the protocol media
        // type sent in requests.
        this.mediaType = objList != null ? objList.getType().protocolMediaType : null;
        this.requestPage = 1;
        this.countPerRequestPage = 10000;
    }

    public void setDocumentType(ProtocolMetaGetTagMapList.DocumentType documentType) {
        this.documentType = documentType;
        resetRequestPage();
    }

    public void setFeelingMode(boolean feelingMode) {
        this.isFeelingMode = feelingMode;
        resetRequestPage();
    }

    public void setOrderType(TagData.OrderTypes orderType) {
        this.orderType = orderType;
        resetRequestPage();
    }

    public void setOrderValue(TagData.OrderValues orderValue) {
        this.orderValue = orderValue;
        resetRequestPage();
    }

    public void resetRequestPage() {
        this.requestPage = 1;
    }

    /**
     * Runs one request and one fill on the calling thread against the loader's current dataList,
     * and returns the server's result code. Example: after the full constructor, the first call
     * asks for page 1 and leaves requestPage at 2.
     */
    public ResultHeaderCode loadByBlock(String tcloudDeviceId) {
        this.tcloudDeviceId = tcloudDeviceId;
        ResponseBase response = onRequestToServer(dataList);
        onResponseFromServer(response, dataList);
        return response.getResultHeaderCode();
    }

    /**
     * Keeps mediaType in step with the new list, so later requests ask for that list's media type.
     */
    @Override
    public void setDataList(MetadataList dataList) {
        super.setDataList(dataList);
        mediaType = dataList.getType().protocolMediaType;
    }

    @Override
    protected ResponseBase onRequestToServer(MetadataList dataList) {
        ProtocolMetaGetTagMapList protocol = new ProtocolMetaGetTagMapList(this.isFeelingMode);
        protocol.setParamMemberNumber(this.memberNumber);
        protocol.setParamMediaType(this.mediaType);
        protocol.setParamTagID(this.tagID);
        protocol.setParamRequestPage(this.requestPage);
        protocol.setParamReqeustCount(this.countPerRequestPage);

        // Order type, order value and document type are sent only when set; otherwise the request
        // goes without them.
        if (this.orderType != null) {
            protocol.setParamOrderType(this.orderType);
        }

        if (this.orderValue != null) {
            protocol.setParamOrderValue(this.orderValue);
        }

        if (this.documentType != null) {
            protocol.setParamDocumentType(this.documentType);
        }

        protocol.setParamDeviceID(this.tcloudDeviceId);
        protocol.setParamDeviceType("");
        protocol.request();
        return protocol.getResponse();
    }

    @Override
    protected void onResponseFromServer(ResponseBase response, MetadataList dataList) {
        // Expects the response's info object to be the tag-map-list info; its total count and
        // entries fill the list.
        ProtocolMetaGetTagMapList.ResponseMetaGetTagMapList.InfoGetTagMapList infoObject = ((ProtocolMetaGetTagMapList.ResponseMetaGetTagMapList.InfoGetTagMapList) response.getInfoObject());
        fillDataList(infoObject.totalCount, infoObject.getTagList(), dataList);
        // The page advances only after a fill, so the next request asks for the following page;
        // decerementRequsetIndex undoes this step.
        this.requestPage++;
    }

    /**
     * Null or empty text gives 0; otherwise Long.valueOf parses it, e.g. "2048" gives 2048L, and
     * non-numeric text throws NumberFormatException.
     */
    private long stringToLong(String val) {
        long lVal = 0;
        if (val != null && val.length() > 0)
            lVal = Long.valueOf(val);
        return lVal;
    }

    /**
     * Sets the list's total count from the server, then appends one Metadata per entry in server
     * order. Entries are added, not merged, so items already in the list stay.
     */
    protected void fillDataList(int totalCount, ArrayList<MetaData> specList, final MetadataList dataList) {
        dataList.setTotalCount(totalCount);
        for (MetaData spec : specList) {
            Metadata metadata = new Metadata();
            // A media type code that valueOfProtocolString does not map gives a null type.
            metadata.type = MetadataType.valueOfProtocolString(spec.getMediaType());
            metadata.deviceId = spec.getDeviceID().trim();
            metadata.id = spec.getContentsId();
            metadata.parentId = spec.getTreeId();
            metadata.lastModifiedTime = Util.parseStringToDate(spec.getModifiedDate());
            metadata.path = spec.getOriginalFilePath().trim();
            metadata.name = spec.getFileName();
            metadata.displayName = spec.getTitle();
            metadata.size = stringToLong(spec.getOriginalFileSize());
            metadata.thumbnailUrl = spec.getThumbnailPath().trim();
            metadata.storageObjectID = spec.getObjectID();
            metadata.subtitle = spec.getSubtitles();
            metadata.registryDate = spec.getRegistryDate();
            // The MIME type comes from the lowercased extension of the trimmed path, looked up in
            // Android's MimeTypeMap; an unknown extension gives null.
            metadata.mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(PathUtil.getExtension(metadata.path).toLowerCase());
            metadata.setTag1(spec.getTag1Name());
            metadata.setTag2(spec.getTag2Name());
            metadata.photoSpec.resolution = spec.getResolution();
            metadata.photoSpec.title = spec.getFileName();
            metadata.photoSpec.dateTaken = Util.parseStringToDate(spec.getRegistryDate());
            // The same resolution text is parsed twice, with the flag choosing width (true) or
            // height (false).
            metadata.width = Util.getStringToWidthOrHeight(spec.getResltn(), true);
            metadata.height = Util.getStringToWidthOrHeight(spec.getResltn(), false);

            // Empty album, singer, music title and video title are replaced with this placeholder,
            // so none of those four is left as an empty string; genre and the other fields keep
            // empty values.
            String basicText = "<Unknown>";
            metadata.musicSpec.albumName = spec.getAlbumName();
            if (metadata.musicSpec.albumName.equals(""))
                metadata.musicSpec.albumName = basicText;
            metadata.musicSpec.audioCodec = spec.getAudioCodec();
            metadata.musicSpec.audioQuality = spec.getBitRate();
            metadata.musicSpec.duration = spec.getDuration();
            metadata.musicSpec.durationLong = Util.getDuration(spec.getDuration());
            metadata.musicSpec.genre = spec.getGenre();
            metadata.musicSpec.productYear = spec.getProductYear();
            metadata.musicSpec.singer = spec.getSinger();
            if (metadata.musicSpec.singer.equals(""))
                metadata.musicSpec.singer = basicText;
            metadata.musicSpec.title = spec.getFileName();
            if (metadata.musicSpec.title.equals(""))
                metadata.musicSpec.title = basicText;
            metadata.musicSpec.trackNumber = spec.getTrackNumber();
            metadata.videoSpec.playTime = spec.getPlayTime();
            metadata.videoSpec.duration = spec.getDuration();
            metadata.videoSpec.title = spec.getFileName();
            if (metadata.videoSpec.title.equals(""))
                metadata.videoSpec.title = basicText;
            metadata.videoSpec.duration = spec.getDuration();
            metadata.videoSpec.bitRate = spec.getBitRate();
            metadata.videoSpec.dataTaken = spec.getRegistryDate();
            metadata.videoSpec.resolution = spec.getResolution();
            // Every entry gets the loader's tagID, not a value from the response.
            metadata.tagId = tagID;
            dataList.add(metadata);
        }
    }

    /**
     * Moves requestPage back one step, so the next request repeats the page last loaded.
     */
    public void decerementRequsetIndex() {
        requestPage--;
    }
}
