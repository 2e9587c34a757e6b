/*
 * Loads a member's tags from the server and turns each returned tag into a TagInfo in the supplied
 * TagList and into a query-only Uri in a separate list. The constructor fixes the request
 * parameters from the list's media and tag type, so one loader serves one list.
 * requestTagListBlock fills both lists, while the overridden ServerDataListLoader methods build
 * only the TagInfo list.
 */
package com.pelridor.lib.medialibrary.tagmanager;

import android.content.Context;
import android.net.Uri;

import com.skt.tcloud.lib.metadata.ServerDataListLoader;
import com.skt.tcloud.lib.network.protocol.ProtocolMetaGetTagList;
import com.skt.tcloud.lib.network.protocol.ResponseBase;
import com.skt.tcloud.lib.network.protocol.data.TagData;

import java.util.ArrayList;
import java.util.List;

public class TagListLoader extends ServerDataListLoader<TagInfo, TagList> {
    private ProtocolMetaGetTagList protocol = new ProtocolMetaGetTagList();
    private List<Uri> tagUriList;

    /**
     * The list must already have non-null media and tag types, since both are dereferenced here to
     * set the request parameters.
     */
    public TagListLoader(Context context, TagList dataList, String memberNumber) {
        super(context, dataList);

        protocol.setParamMemberNumber(memberNumber);
        protocol.setParamMediaType(dataList.getMediaType().protocolMediaType);
        protocol.setParamTagType(dataList.getTagType().protocolString);
        tagUriList = new ArrayList<Uri>();
    }

    /**
     * Fills both lists from the same response; neither list is cleared first, so each call appends
     * to what is already there.
     */
    public ResponseBase requestTagListBlock() {
        protocol.request();

        ResponseBase response = protocol.getResponse();
        onResponseFromServer(response, dataList);
        onResponseFormServer(response, tagUriList);
        return response;
    }

    @Override
    protected ResponseBase onRequestToServer(TagList dataList) {
        // Emptied first so a reload replaces the list rather than appending to it; the default
        // group tags then come before any server tags.
        dataList.clear();

        // group tag타입에 기본 그룹 태그 추가
        if (dataList.getTagType().equals(TagType.GROUP)) {
            dataList.add(dataList.getMediaType().getDefaultGroupTagInfos());
        }
        protocol.request();
        return protocol.getResponse();
    }

    @Override
    protected void onResponseFromServer(ResponseBase response, TagList dataList) {
        // The response's info object is cast to the tag-list type, so any other type throws
        // ClassCastException.
        ProtocolMetaGetTagList.ResponseMetaGetTagList.InfoGetTagList infoObject = (ProtocolMetaGetTagList.ResponseMetaGetTagList.InfoGetTagList)response.getInfoObject();
        for (TagData each : infoObject.getTagList()) {
            // Media type comes from the list, not from the tag data. An unrecognised tag type code
            // becomes a null TagType, and the channel code is kept as the raw string.
            TagInfo info = new TagInfo.Builder()
                    .setId(each.getTagID())
                    .setName(each.getTagName())
                    .setMediaType(dataList.getMediaType())
                    .setRegDate(each.getRegDate())
                    .setModDate(each.getModifyDate())
                    .setSearchDate(each.getSearchDate())
                    .setRegCount(each.getTagRegCount())
                    .setTagType(TagType.valueOfProtocolString(each.getTagType()))
                    .setGroupTagId(each.getGroupTagID())
                    .setChannelCode(each.getChannelType())
                    .setThumbnailId(each.getTagThumbnailID())
                    .setThumbnailPath(each.getTagThumbnailPath())
                    .build();
            dataList.add(info);
        }
    }

    protected void onResponseFormServer(ResponseBase response, List<Uri> uriList) {
        ProtocolMetaGetTagList.ResponseMetaGetTagList.InfoGetTagList infoObject = (ProtocolMetaGetTagList.ResponseMetaGetTagList.InfoGetTagList)response.getInfoObject();
        for (TagData each : infoObject.getTagList()) {
            // The Uri has no scheme or path, only query parameters. Media and tag types stay as
            // raw server strings, and the registration count is not included.
            Uri uri = new Uri.Builder()
                    .appendQueryParameter(TagListConst.ID, each.getTagID())
                    .appendQueryParameter(TagListConst.NAME, each.getTagName())
                    .appendQueryParameter(TagListConst.REG_DATE, each.getRegDate())
                    .appendQueryParameter(TagListConst.MOD_DATE, each.getModifyDate())
                    .appendQueryParameter(TagListConst.SEARCH_DATE, each.getSearchDate())
                    .appendQueryParameter(TagListConst.GROUP_TAG_ID, each.getGroupTagID())
                    .appendQueryParameter(TagListConst.CHANNEL_CODE, each.getChannelType())
                    .appendQueryParameter(TagListConst.THUMBNAIL_ID, each.getTagThumbnailID())
                    .appendQueryParameter(TagListConst.THUMBNAIL_PATH, each.getTagThumbnailPath())
                    .appendQueryParameter(TagListConst.METADATA_TYPE, each.getMediaType())
                    .appendQueryParameter(TagListConst.TAG_TYPE, each.getTagType())
                    .build();
            uriList.add(uri);
        }
    }

    /**
     * Returns the loader's own list, not a copy, so later loads append to the same object the
     * caller holds.
     */
    public List<Uri> getTagUirList() {
        return tagUriList;
    }
}
