/*
 * Syncs a user's cloud video metadata into the local database and wraps the video-related server
 * calls behind the TcloudAPI interface. requestMediaList checks the user number, loads the device
 * list if it is empty, opens the per-user database, pulls the video metadata list from the cloud
 * device and applies it in one transaction. The revision, change-check and streaming-URL requests
 * each store their result in a field, and the matching getter returns that field, so the getter is
 * only meaningful after its request has succeeded on the same instance. Download and upload hand
 * the selected Uris to an activity Intent built by CustomSchemeURL.
 */
package com.skt.tcloud.lib.media.video;

import android.content.Context;
import android.content.Intent;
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

public final class TCloudVideoAPI implements TcloudAPI{
	/**
	 * Holds the total storage amount, which getServerRevision reports as the revision; it is 0
	 * after any failed requestServerRevision.
	 */
	private long storageAmount;
	/**
	 * Stays false until a successful change check, and keeps its previous value when a later check
	 * fails.
	 */
	private boolean isServerChanged;
	/**
	 * Keeps the last successful streaming URL; a failed request does not clear it.
	 */
	private String mediaStreamingUrl = "";
	/**
	 * Replaced by a fresh database on every requestMediaList call and closed before that call
	 * returns.
	 */
	private TcloudDatabase database;
	
	private TCloudVideoAPI() {
	}

	/**
	 * Each call creates a separate instance, so cached results are not shared between instances.
	 */
	public static TCloudVideoAPI newInstance() {
		return new TCloudVideoAPI();
	}

	@Override
	public TCloudResultCode requestMediaList(Context context, String userNumber, String tagID) {
		MainApplication.getInstance().SetContext(context);
		TCloudResultCode ret = isVaildUser(context, userNumber);
		if (ret.isSuccessCode()) {
			ret = deviceListLoad(context, userNumber);
			if (ret.isSuccessCode()) {
				database = new TcloudDatabase(context);
				ret = database.open(userNumber);
				if (ret.isSuccessCode()) {
					// Video 를 관리하는 데이터 테이블 (동기화)
					MetadataList metadataList = new MetadataList(MetadataType.VIDEO);
					MetadataListLoader metadataLoader = new MetadataListLoader(context, metadataList, userNumber, tagID);
					// Reads the cloud device id from DeviceList, which is why deviceListLoad has
					// to run first.
					ResultHeaderCode codeHeader = metadataLoader.loadByBlock(DeviceList.INSTANCE.getCloudDeviceInfo().getId());

					// 데이터베이스 동기화 처리
					TcloudMediaCommon mediaData = new TcloudMediaCommon(database, userNumber, tagID);
					// On a failed metadata load the database is left unchanged but is still
					// closed, and the call reports RESPONSE_FAIL.
					if(codeHeader.isSuccessCode()) {
						// The update pass runs before the compare-delete pass, and both run inside
						// one transaction on the metadata list's table, which is ended before
						// close.
						database.beginFastInsertTransaction(metadataList.getTableName());
						mediaData.onUpdateProcessForVideo(metadataList);
						mediaData.onCompareDeleteProcess(metadataList);
						database.endFastInsertTransaction();
					}
					database.close();
					// This replaces the earlier success code, so the result depends only on the
					// metadata load.
					ret = codeHeader.isSuccessCode() ? TCloudResultCode.TCLOUD_RESULT_OK : TCloudResultCode.TCLOUD_RESULT_RESPONSE_FAIL;
				}
			}
		}
		return ret;
	}

	@Override
	public TCloudResultCode requestServerChanged(Context context,
			String serverRevision) {
		ProtocolTagMapListUpdateYN protocol = new ProtocolTagMapListUpdateYN();
		protocol.setParamMedTyCd(ProtocolTagMapListUpdateYN.medTyCd.VIDEO);
		// serverRevision is sent as the last-update date, and the reply says whether video tags
		// changed since then.
		protocol.setParamLastupdateDt(serverRevision);
		protocol.request();

		TCloudResultCode resultCode = TCloudResultCode.TCLOUD_RESULT_OK;
		if (protocol.isNetworkError()) {
			resultCode = TCloudResultCode.TCLOUD_RESULT_NETWORK_ERROR;
		} else if (protocol.isSuccess() == false) {
			// Any failure that is not a network error is reported as a null session.
			resultCode = TCloudResultCode.TCLOUD_RESULT_NULL_SESSION;
		} else {
			// Only the exact value "Y" marks the server as changed; any other value clears the
			// flag.
			if (protocol.getUpdateYN().equals("Y"))
				isServerChanged = true;
			else
				isServerChanged = false;
		}
		
		return resultCode;
	}

	@Override
	public boolean getServerChanged() {
		return isServerChanged;
	}

	@Override
	public TCloudResultCode requestServerRevision(Context context) {
		ProtocolGetStorageAmount protocol = new ProtocolGetStorageAmount();
		protocol.request();
		// Reset before the response is checked, so a failed request leaves 0 rather than an older
		// amount.
		storageAmount = 0;

		TCloudResultCode resultCode = TCloudResultCode.TCLOUD_RESULT_OK;
		if (protocol.isNetworkError()) {
			resultCode = TCloudResultCode.TCLOUD_RESULT_NETWORK_ERROR;
		} else if (protocol.isSuccess() == false) {
			resultCode = TCloudResultCode.TCLOUD_RESULT_NULL_SESSION;
		} else {
			storageAmount = protocol.getTotalAmount();
		}
		return resultCode;
	}

	@Override
	public long getServerRevision() {
		return storageAmount;
	}

	@Override
	public Uri getContentUri(String userNumber) {
		// For user number "42" this gives the video provider Uri followed by "/42".
		return Uri.parse(TCloudProvider.TCLOUD_VIDEO_URI.toString()+"/"+userNumber);
	}
	
	@Override
	public Uri getContentUri() {
		// Uses the member number from the account manager in place of a user number passed in.
		Uri resultUri = Uri.parse(TCloudProvider.TCLOUD_VIDEO_URI.toString()+"/"+ TcloudManageAccount.newInstance().getMemberNumber());
		return resultUri;
	}

	@Override
	public TCloudResultCode requestMediaDownload(Context context,
			List<Uri> selectUriList) {
		MainApplication.getInstance().SetContext(context);
		// Any exception, including startActivity finding no activity for the Intent, is reported
		// as a network error.
		try {
			CustomSchemeURL.TcloudDownload tCloudDownload = new CustomSchemeURL.TcloudDownload(context, selectUriList);
			Intent tCloudIntent = tCloudDownload.getIntentList();
			context.startActivity(tCloudIntent);
		} catch (Exception ex) {
			ex.printStackTrace();
			return TCloudResultCode.TCLOUD_RESULT_NETWORK_ERROR;
		}
		return TCloudResultCode.TCLOUD_RESULT_OK;
	}
	
	@Override
	public TCloudResultCode requsetMediaUpload(Context context, List<Uri> selectUriList) {
		MainApplication.getInstance().SetContext(context);

		// Handles failures the same way as requestMediaDownload, with every exception mapped to a
		// network error.
		try {
			CustomSchemeURL.TcloudUpload tCloudupload = new CustomSchemeURL.TcloudUpload(context, selectUriList);
			Intent tCloudIntent = tCloudupload.getIntentList();
			context.startActivity(tCloudIntent);
		} catch (Exception e) {
			e.printStackTrace();
			return TCloudResultCode.TCLOUD_RESULT_NETWORK_ERROR;

		}
		
		
		return TCloudResultCode.TCLOUD_RESULT_OK;
	}
	
	@Override
	public TCloudResultCode requestMediaStreamingUrl(Context context,
			String objectID, String path) {
		MainApplication.getInstance().SetContext(context);

		ProtocolGetStreamingUrl protocol = new ProtocolGetStreamingUrl();
		int networkType = getNetworkType(context);
		// Sends the network code as remapped by getNetworkType, not the raw value from Util.
		protocol.request(objectID, path, networkType, 2);
		
		TCloudResultCode resultCode = TCloudResultCode.TCLOUD_RESULT_OK;
		if(protocol.isNetworkError()) {
			resultCode = TCloudResultCode.TCLOUD_RESULT_NETWORK_ERROR;
		} else if(protocol.isSuccess() == false) {
			resultCode = TCloudResultCode.TCLOUD_RESULT_NULL_SESSION;
		} else {
			mediaStreamingUrl = protocol.getUrl();
		}
	
		return resultCode;
	}

	@Override
	public String getMediaStreamingUrl() {
		return mediaStreamingUrl;
	}
	
	@Override
	public List<Uri> requestTagList(Context context, String userNumber) {
		TagList tagList = new TagList(TagType.GROUP, MetadataType.VIDEO);
		TagListLoader tagLoader = new TagListLoader(context, tagList, userNumber);
		// The blocking request has to finish before getTagUirList can return the group tag Uris.
		tagLoader.requestTagListBlock();
		
		return tagLoader.getTagUirList();
	}

	// Maps the app's network type codes to the codes expected by the streaming protocol
	private int getNetworkType(Context context) {
		// Maps Util codes 2→1, 0→2 and 1→3; any other code gives 0. Util.getNetworkType is called
		// again for each comparison.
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

	private TCloudResultCode isVaildUser(Context context, String userNumber) {
		TCloudResultCode ret = TCloudResultCode.TCLOUD_RESULT_OK;
		// A null or empty number is rejected; a number that is only whitespace passes.
		if (userNumber == null || userNumber.equals("")) {
			ret = TCloudResultCode.TCLOUD_RESULT_INVALID_USER_ID;
		}
		return ret;
	}

	private TCloudResultCode deviceListLoad(Context context, String userNumber) {
		TCloudResultCode ret;

		// A non-empty DeviceList is reused, so the server is asked only while the list is empty.
		if (!DeviceList.INSTANCE.isEmpty()) {
			ret = TCloudResultCode.TCLOUD_RESULT_OK;
		} else {
			DeviceListLoader loader = new DeviceListLoader(context);
			ProtocolMetaGetDeviceList.ResponseMetaGetDeviceList data = loader.requestDeviceList(userNumber);
			// Only the response's success flag is checked here; the device data itself is not used
			// in this method.
			if (!data.isSuccess()) {
				ret = TCloudResultCode.TCLOUD_RESULT_RESPONSE_FAIL;
			} else {
				ret = TCloudResultCode.TCLOUD_RESULT_OK;
			}
		}
		return ret;
	}
}
