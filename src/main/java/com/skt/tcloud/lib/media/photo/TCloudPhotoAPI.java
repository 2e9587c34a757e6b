/*
 * Serves photo media requests for one account, with the same sync sequence as the music variant:
 * user check, device list, database open, block metadata load and a transactional update and
 * delete that runs only on success. Change checks use the image media code. The view URL comes
 * from ProtocolGetPhotoViewImgUrl, whose request reports success as a boolean and clears the
 * stored URL on failure. Each request method stores its outcome in a field that its getter
 * returns, so requests must come before reads. Upload and download start an activity from a built
 * intent.
 */
package com.skt.tcloud.lib.media.photo;

import android.content.Context;
import android.net.Uri;

import com.pelridor.lib.common.devicemanager.DeviceList;
import com.pelridor.lib.common.devicemanager.DeviceListLoader;
import com.pelridor.lib.medialibrary.tagmanager.TagList;
import com.pelridor.lib.medialibrary.tagmanager.TagListLoader;
import com.pelridor.lib.medialibrary.tagmanager.TagType;
import com.skt.tcloud.lib.CustomSchemeURL;
import com.skt.tcloud.lib.MainApplication;
import com.skt.tcloud.lib.TCloudResultCode;
import com.skt.tcloud.lib.TcloudAPI;
import com.skt.tcloud.lib.account.TcloudManageAccount;
import com.skt.tcloud.lib.database.TCloudProvider;
import com.skt.tcloud.lib.database.TcloudDatabase;
import com.skt.tcloud.lib.media.common.TcloudMediaCommon;
import com.skt.tcloud.lib.metadata.MetadataList;
import com.skt.tcloud.lib.metadata.MetadataListLoader;
import com.skt.tcloud.lib.metadata.MetadataType;
import com.skt.tcloud.lib.network.protocol.ProtocolGetPhotoViewImgUrl;
import com.skt.tcloud.lib.network.protocol.ProtocolGetStorageAmount;
import com.skt.tcloud.lib.network.protocol.ProtocolMetaGetDeviceList;
import com.skt.tcloud.lib.network.protocol.ProtocolTagMapListUpdateYN;
import com.skt.tcloud.lib.network.request.ResultHeaderCode;

import java.util.List;

/**
 * Created only through newInstance. Every instance holds its own change flag, storage amount and
 * URL.
 */
public final class TCloudPhotoAPI implements TcloudAPI {

	/**
	 * Replaced on each requestMediaList call, after the user and device checks pass.
	 */
	private TcloudDatabase database;
	/**
	 * Only a successful requestServerChanged call updates this flag. A failed call keeps the
	 * previous value.
	 */
	private boolean	isServerChanged;
	/**
	 * Reset to 0 at the start of every requestServerRevision call.
	 */
	private long	storageAmount; 
	/**
	 * Holds the image URL from the last requestMediaStreamingUrl. A failed call empties it.
	 */
	private String	mediaStreamingUrl = "";	
	
	private TCloudPhotoAPI() {

	}	

	public static TCloudPhotoAPI newInstance() {
		return new TCloudPhotoAPI();
	}

	/**
	 * TCloud Server - DB Data Synchronize.
	 */	
	@Override
	public TCloudResultCode requestMediaList(Context context, String userId, String requestMgntGroupId) {
		TCloudResultCode result;
		// Registers the caller's context on the application singleton before any loader or
		// protocol is built.
		MainApplication.getInstance().SetContext(context);
		
		// 1. user check
		result = isVaildUser(context,userId);
		if(!result.isSuccessCode()) {
			return result;
		}
		
		// 2. Device List Load
		result = deviceListLoad(context, userId);
        if(!result.isSuccessCode()) {
        	return result;
        }
		
        // 3. Database Open
        database = new TcloudDatabase(context);
        result = database.open(userId);  
		if(!result.isSuccessCode()) {
        	return result;
		}
		
		// 4. Response Data
		MetadataList metadataList = new MetadataList(MetadataType.PHOTO);
		MetadataListLoader metaListLoader = new MetadataListLoader(context, metadataList, userId, requestMgntGroupId);		
		// Loads photo metadata for the cloud device id found in the device list. The header's
		// success decides both the database writes and the result.
		ResultHeaderCode resultHeader = metaListLoader.loadByBlock(DeviceList.INSTANCE.getCloudDeviceInfo().getId());
		
		// 5. Database Insert
		TcloudMediaCommon common = new TcloudMediaCommon(database, userId, requestMgntGroupId);
		if(resultHeader.isSuccessCode()) {
			// Updates, then compare-deletes, inside one fast-insert transaction. A failed response
			// leaves stored rows unchanged.
			database.beginFastInsertTransaction(metadataList.getTableName());
	        common.onUpdateProcess(metadataList);            
	        common.onCompareDeleteProcess(metadataList);            			
			database.endFastInsertTransaction();
		}
		
		// 6. Database Close
		database.close();
		
		if(resultHeader.isSuccessCode()) {
			result = TCloudResultCode.TCLOUD_RESULT_OK;
		} else {
			result = TCloudResultCode.TCLOUD_RESULT_RESPONSE_FAIL;
		}
		return result;
    }

	/**
	 * Uses the IMAGES media code. A network error maps to NETWORK_ERROR and any other failure maps
	 * to NULL_SESSION.
	 */
	@Override
	public TCloudResultCode requestServerChanged(Context context, String lastDate) {
		TCloudResultCode result;
		ProtocolTagMapListUpdateYN protocol = new ProtocolTagMapListUpdateYN();
		protocol.setParamMedTyCd(ProtocolTagMapListUpdateYN.medTyCd.IMAGES);
		protocol.setParamLastupdateDt(lastDate);
		protocol.request();
		
		if(protocol.isNetworkError()) {
			result = TCloudResultCode.TCLOUD_RESULT_NETWORK_ERROR;
		} else if(!protocol.isSuccess()) {
			result = TCloudResultCode.TCLOUD_RESULT_NULL_SESSION;
		} else {
			// Only an exact "Y" counts as changed. Every other value clears the flag.
			if(protocol.getUpdateYN().equals("Y")) {
				isServerChanged = true;
			} else {
				isServerChanged = false;
			}
			result = TCloudResultCode.TCLOUD_RESULT_OK;
		}
		
		return result;
	}
	
	@Override
	public boolean getServerChanged() {
		return isServerChanged;
	}
	
	/**
	 * Fetches the total storage amount, which getServerRevision returns.
	 */
	@Override
	public TCloudResultCode requestServerRevision(Context context) {
		TCloudResultCode result;
		ProtocolGetStorageAmount protocol = new ProtocolGetStorageAmount();
		protocol.request();
		// Reset before the outcome is checked, so either failure branch leaves 0.
		storageAmount = 0L;
		if(protocol.isNetworkError()) {
			result = TCloudResultCode.TCLOUD_RESULT_NETWORK_ERROR;
		} else if(!protocol.isSuccess()) {
			result = TCloudResultCode.TCLOUD_RESULT_NULL_SESSION;
		} else {
			storageAmount = protocol.getTotalAmount();
			result = TCloudResultCode.TCLOUD_RESULT_OK;
		}		
		return result;
	}
	
	@Override
	public long getServerRevision() {
		return storageAmount;
	}
	
	/**
	 * The user id becomes the final path segment of the photo provider URI.
	 */
	@Override
	public Uri getContentUri(String userId) {
		return Uri.parse(TCloudProvider.TCLOUD_PHOTO_URI.toString() + "/" + userId);
	}
	
	@Override
	public Uri getContentUri() {
		// Uses the current account's member number as the segment.
		return Uri.parse(TCloudProvider.TCLOUD_PHOTO_URI.toString() + "/" + TcloudManageAccount.newInstance().getMemberNumber());
	}
	
	/**
	 * OK means the download activity was started. Any exception becomes NETWORK_ERROR.
	 */
	@Override
	public TCloudResultCode requestMediaDownload(Context context, List<Uri> uris) {
		try {			
			CustomSchemeURL.TcloudDownload tClodTagDownload = new CustomSchemeURL.TcloudDownload(context, uris);
			context.startActivity(tClodTagDownload.getIntentList());
		} catch(Exception e) {
			e.printStackTrace();
			return TCloudResultCode.TCLOUD_RESULT_NETWORK_ERROR;
		}
		return TCloudResultCode.TCLOUD_RESULT_OK;
	}

	/**
	 * OK means the upload activity was started. Any exception becomes NETWORK_ERROR.
	 */
	@Override
	public TCloudResultCode requsetMediaUpload(Context context, List<Uri> uris) {
		try {
			CustomSchemeURL.TcloudUpload tcloudUpload = new CustomSchemeURL.TcloudUpload(context, uris);
			context.startActivity(tcloudUpload.getIntentList());
		} catch(Exception e) {
			e.printStackTrace();
			return TCloudResultCode.TCLOUD_RESULT_NETWORK_ERROR;
		}		
		return TCloudResultCode.TCLOUD_RESULT_OK;
	}
	
	/**
	 * Requests a view image URL for one object and path. Unlike the music variant, there is no
	 * separate network-error result: every failure returns NULL_SESSION.
	 */
	@Override
	public TCloudResultCode requestMediaStreamingUrl(Context context, String objectId, String filePath) {
		TCloudResultCode result;
		MainApplication.getInstance().SetContext(context);
		ProtocolGetPhotoViewImgUrl protocol = new ProtocolGetPhotoViewImgUrl();
		protocol.setParamObjectID(objectId);
		protocol.setParamFilePath(filePath);

		// The boolean from request decides the outcome.
		if(protocol.request()) {
			mediaStreamingUrl = protocol.getImageUrl();
			result = TCloudResultCode.TCLOUD_RESULT_OK;
		} else {
			// Cleared so a failed call never leaves an earlier image URL readable through
			// getMediaStreamingUrl.
			mediaStreamingUrl = "";
			result = TCloudResultCode.TCLOUD_RESULT_NULL_SESSION;
		}
		return result;
	}
	
	@Override
	public String getMediaStreamingUrl() {
		return mediaStreamingUrl;
	}
	
	/**
	 * Blocks while the group-type photo tag list loads, then returns the collected URIs.
	 */
	@Override
    public List<Uri> requestTagList(Context context,String userId) {
		TagList tagList = new TagList(TagType.GROUP, MetadataType.PHOTO);	
		TagListLoader tagListLoader = new TagListLoader(context, tagList, userId);
		tagListLoader.requestTagListBlock();
    	return tagListLoader.getTagUirList();   	
    }
	
	/**
	 * Rejects only null and the empty string.
	 */
	private TCloudResultCode isVaildUser(Context context, String userId) {
		if(userId == null || userId.equals("")) {
			return TCloudResultCode.TCLOUD_RESULT_INVALID_USER_ID;
		}
		
		return TCloudResultCode.TCLOUD_RESULT_OK;
	}
	
    /**
     * Loads devices only when the shared list is empty. A failed response maps to RESPONSE_FAIL.
     */
    private TCloudResultCode deviceListLoad(Context context, String userId) {
        if(DeviceList.INSTANCE.isEmpty() != true) {
           return TCloudResultCode.TCLOUD_RESULT_OK;
        }

        DeviceListLoader deviceListLoader = new DeviceListLoader(context);
        ProtocolMetaGetDeviceList.ResponseMetaGetDeviceList resultRls = deviceListLoader.requestDeviceList(userId);
        if(resultRls.isSuccess() != true) {
           return TCloudResultCode.TCLOUD_RESULT_RESPONSE_FAIL;
        } 
        return TCloudResultCode.TCLOUD_RESULT_OK;        
    }
	
}
