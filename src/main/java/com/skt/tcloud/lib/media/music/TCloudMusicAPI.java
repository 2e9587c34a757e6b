/*
 * Serves music media requests for one account. requestMediaList checks the user id, makes sure the
 * shared device list is loaded and opens the per-user database. It then fetches music metadata
 * from the server and, only when the response succeeds, writes updates and removes stale rows
 * inside one fast-insert transaction. Each other request method sends a single protocol request
 * and leaves its outcome in a field (change flag, storage amount, streaming URL) that a matching
 * getter returns, so the request must run before its getter is read. Upload and download pass the
 * URIs to an activity started through an intent and do not move data here.
 */
package com.skt.tcloud.lib.media.music;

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
import com.skt.tcloud.lib.network.protocol.ProtocolGetStorageAmount;
import com.skt.tcloud.lib.network.protocol.ProtocolGetStreamingUrl;
import com.skt.tcloud.lib.network.protocol.ProtocolMetaGetDeviceList;
import com.skt.tcloud.lib.network.protocol.ProtocolTagMapListUpdateYN;
import com.skt.tcloud.lib.network.request.ResultHeaderCode;
import com.skt.tcloud.lib.util.Util;

import java.util.List;

/**
 * The private constructor means instances come only from newInstance. Each instance keeps its own
 * last results, so a getter on one instance never sees a request made through another.
 */
public final class TCloudMusicAPI implements TcloudAPI {
	private static final String LOG_TAG = TCloudMusicAPI.class.getSimpleName();

	/**
	 * Replaced on each requestMediaList call, and only after the user and device checks have
	 * passed.
	 */
	private TcloudDatabase database;
	/**
	 * Holds the last answer from requestServerChanged. It stays false until a call succeeds and
	 * keeps its previous value when a call fails.
	 */
	private boolean	isServerChanged;
	/**
	 * Reset to 0 at the start of every requestServerRevision, so after a failed request
	 * getServerRevision reads 0.
	 */
	private long	storageAmount;
	/**
	 * Starts empty. requestMediaStreamingUrl overwrites it only on success, so after a failed call
	 * getMediaStreamingUrl still returns the previous URL.
	 */
	private String	mediaStreamingUrl = "";	
	
	private TCloudMusicAPI() {

	}	

	public static TCloudMusicAPI newInstance() {
		return new TCloudMusicAPI();
	}

	/**
	 * TCloud Server - DB Data Synchronize.
	 */	
	@Override
	public TCloudResultCode requestMediaList(Context context, String userId, String requestMgntGroupId) {
		TCloudResultCode result;
		// Stores the caller's context on the application singleton first, before any loader or
		// protocol object is created.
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
		MetadataList metadataList = new MetadataList(MetadataType.MUSIC);
		MetadataListLoader metaListLoader = new MetadataListLoader(context, metadataList, userId, requestMgntGroupId);		
		// The cloud device id comes from the device list made ready in step 2. The returned header
		// decides both whether the database is written and which result code is returned.
		ResultHeaderCode resultHeader = metaListLoader.loadByBlock(DeviceList.INSTANCE.getCloudDeviceInfo().getId());
		
		// 5. Database Insert
		TcloudMediaCommon common = new TcloudMediaCommon(database, userId, requestMgntGroupId);
		if(resultHeader.isSuccessCode()) {
			// The update step runs before the compare-delete step, and both run inside the same
			// fast-insert transaction on the metadata list's table. On a failed response the
			// stored rows are left untouched.
			database.beginFastInsertTransaction(metadataList.getTableName());
	        common.onUpdateProcess(metadataList);            
	        common.onCompareDeleteProcess(metadataList);            			
			database.endFastInsertTransaction();
		}
		
		// 6. Database Close
		database.close();
		
		// Any response failure maps to RESPONSE_FAIL. The database steps do not affect the
		// returned code.
		if(resultHeader.isSuccessCode() == true) {
			result = TCloudResultCode.TCLOUD_RESULT_OK;
		} else {
			result = TCloudResultCode.TCLOUD_RESULT_RESPONSE_FAIL;
		}		
		return result;
    }

	/**
	 * Asks the server whether music tag mappings changed since lastDate. A network error maps to
	 * NETWORK_ERROR, and any other unsuccessful response maps to NULL_SESSION.
	 */
	@Override
	public TCloudResultCode requestServerChanged(Context context, String lastDate) {
		TCloudResultCode result;
		ProtocolTagMapListUpdateYN protocol = new ProtocolTagMapListUpdateYN();		
		protocol.setParamMedTyCd(ProtocolTagMapListUpdateYN.medTyCd.MUSIC);
		protocol.setParamLastupdateDt(lastDate);
		protocol.request();
		
		if(protocol.isNetworkError()) {
			result = TCloudResultCode.TCLOUD_RESULT_NETWORK_ERROR;
		} else if(!protocol.isSuccess()) {
			result = TCloudResultCode.TCLOUD_RESULT_NULL_SESSION;
		} else {
			// Only the exact string "Y" sets the flag. Any other value, such as "N" or lowercase
			// "y", clears it.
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
	 * The value fetched is the total storage amount from ProtocolGetStorageAmount.
	 * getServerRevision exposes that amount under the revision name.
	 */
	@Override
	public TCloudResultCode requestServerRevision(Context context) {
		TCloudResultCode result;
		ProtocolGetStorageAmount protocol = new ProtocolGetStorageAmount();
		protocol.request();
		// Reset before the outcome is checked, so both failure branches leave 0.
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
	 * Appends the user id as a path segment to the music provider URI, for example base URI + "/"
	 * + "abc".
	 */
	@Override
	public Uri getContentUri(String userId) {
		return Uri.parse(TCloudProvider.TCLOUD_MUSIC_URI.toString() + "/" + userId);
	}
	
	/**
	 * Same as getContentUri(String), but uses the member number of the current account as the
	 * segment.
	 */
	@Override
	public Uri getContentUri() {
		return Uri.parse(TCloudProvider.TCLOUD_MUSIC_URI.toString() + "/" + TcloudManageAccount.newInstance().getMemberNumber());
	}

	/**
	 * OK means only that the download activity was started. Any exception while building the
	 * intent or starting the activity is reported as NETWORK_ERROR.
	 */
	@Override
	public TCloudResultCode requestMediaDownload(Context context, List<Uri> uris) {
		MainApplication.getInstance().SetContext(context);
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
	 * Mirrors requestMediaDownload with the upload intent: OK on start, NETWORK_ERROR on any
	 * exception.
	 */
	@Override
	public TCloudResultCode requsetMediaUpload(Context context, List<Uri> uris) {
		MainApplication.getInstance().SetContext(context);
		try {
			CustomSchemeURL.TcloudUpload tcloudUpload = new CustomSchemeURL.TcloudUpload(context, uris);
			context.startActivity(tcloudUpload.getIntentList());
		} catch(Exception e) {
			e.printStackTrace();
			return TCloudResultCode.TCLOUD_RESULT_NETWORK_ERROR;
		}				
		return TCloudResultCode.TCLOUD_RESULT_OK;
	}
	
	@Override
	public TCloudResultCode requestMediaStreamingUrl(Context context, String objectId, String filePath) {
		TCloudResultCode result;
		MainApplication.getInstance().SetContext(context);
		ProtocolGetStreamingUrl protocol = new ProtocolGetStreamingUrl();
		// The converted code from getNetworkType is sent together with the object id, the path and
		// a fixed 1.
		int networkType = getNetworkType(context);
		protocol.request(objectId, filePath, networkType, 1);
		if(protocol.isNetworkError()) {
			result = TCloudResultCode.TCLOUD_RESULT_NETWORK_ERROR;
		} else if(!protocol.isSuccess()) {
			result = TCloudResultCode.TCLOUD_RESULT_NULL_SESSION;
		} else {
			mediaStreamingUrl = protocol.getUrl();
			result = TCloudResultCode.TCLOUD_RESULT_OK;
		}		
		return result;
	}
	
	@Override
	public String getMediaStreamingUrl() {
		return mediaStreamingUrl;
	}
	
	/**
	 * Blocks while the group-type music tag list is requested, then returns the URIs the loader
	 * collected.
	 */
	@Override
    public List<Uri> requestTagList(Context context, String userId) {
    	TagList tagList = new TagList(TagType.GROUP, MetadataType.MUSIC);	
		TagListLoader tagListLoader = new TagListLoader(context, tagList, userId);
		tagListLoader.requestTagListBlock();
    	return tagListLoader.getTagUirList();
    }
	
    /**
     * The list is loaded only when it is empty. A non-empty shared list counts as loaded, even
     * when another media API filled it.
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
    
	/**
	 * Only null and the empty string are rejected. Any other id passes without further checks.
	 */
	private TCloudResultCode isVaildUser(Context context, String userId) {
		if(userId == null || userId.equals("")) {
			return TCloudResultCode.TCLOUD_RESULT_INVALID_USER_ID;
		}
		
		return TCloudResultCode.TCLOUD_RESULT_OK;
	}
	
	/**
	 * Maps the network type reported by Util to the code sent with the streaming request.
	 */
	private int getNetworkType(Context context) {
		// Maps Util codes 2 to 1, 0 to 2 and 1 to 3. Any other value leaves 0, so a Util result of
		// 5 sends 0.
		int networkType = 0;
		if (Util.getNetworkType(context) == 2) {
			networkType = 1;
		} else if (Util.getNetworkType(context) == 0) {
			networkType = 2;
		} else if (Util.getNetworkType(context) == 1) {
			networkType = 3;
		}
		
		return networkType;
	}
	
}
