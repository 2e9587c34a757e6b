/*
 * Static entry points for the SDK: login stores the server's member number, and deviceListLoad
 * then fetches the device list for that member. getMediaList needs a loaded device list and pulls
 * metadata for one media type from the cloud device. State is shared through the static
 * memberNumber and the DeviceList.INSTANCE singleton, so login must succeed before a device list
 * can be requested.
 */
package com.skt.tcloud.lib.network.protocol;

import android.content.Context;

import com.pelridor.core.mediacursor.MediaType;
import com.pelridor.lib.common.devicemanager.DeviceList;
import com.pelridor.lib.common.devicemanager.DeviceListLoader;
import com.skt.tcloud.lib.TCloudResultCode;
import com.skt.tcloud.lib.metadata.MetadataList;
import com.skt.tcloud.lib.metadata.MetadataListLoader;
import com.skt.tcloud.lib.metadata.MetadataType;
import com.skt.tcloud.lib.network.request.ResultHeaderCode;
import com.skt.tcloud.lib.util.TimeStamp;
import com.skt.tcloud.lib.util.Util;

/**
 * TCloud Client SDK 에서 사용할 Protocol 관련 기능 제공하기 위한 Wrapper 클래스
 *
 */
public class TcloudProtocolWrapper {

    /**
     * Shared by every caller. It is "" after a failed login and null before any login.
     */
    public static String memberNumber;
	public static final String APP_VERSION = "3.0";

    /** tcloudOpenAPI 를 사용할려면 반드시 login 이 선행 되어야 함*/
    public static TCloudResultCode login(String userId, String limitedAccessTokenKey) {
        TCloudResultCode result;

        // reset
        memberNumber = "";

        ProtocolLogin protocolLogin = new ProtocolLogin();
        if (protocolLogin.request(userId, limitedAccessTokenKey, APP_VERSION, "N"))
        {
            memberNumber = protocolLogin.getMemNo();
            result = TCloudResultCode.TCLOUD_RESULT_OK;
        }
        else
        {
            result = TCloudResultCode.TCLOUD_RESULT_RESPONSE_FAIL;
        }

        return result;
    }

    public static String getMemberNumber() {
        return memberNumber;
    }


    /**
     * The memberNumber parameter hides the static field, yet the device-list load inside still
     * uses the static value set by login.
     */
    public static TCloudResultCode getMediaList(Context context, MediaType mediaType, String memberNumber, String tagID) {
        TimeStamp ts = Util.startSpeedCheck();

        MetadataList metadataList = null;

        // The media type is checked before the member number, so an unsupported type is reported
        // even when the member number is empty.
        if (mediaType.ordinal() == MediaType.AUDIO.ordinal()) {
            metadataList = new MetadataList(MetadataType.MUSIC);
        } else if (mediaType.ordinal() == MediaType.PHOTO.ordinal()) {
            metadataList = new MetadataList(MetadataType.PHOTO);
        } else if (mediaType.ordinal() == MediaType.VIDEO.ordinal()) {
            metadataList = new MetadataList(MetadataType.VIDEO);
        } else {
            return TCloudResultCode.TCLOUD_RESULT_MEDIA_TYPE_NOT_DEFINED;
        }

        if (memberNumber == null || memberNumber.equals("")) {
            return TCloudResultCode.TCLOUD_RESULT_INVALID_USER_ID;
        }

        if (!deviceListLoad(context).isSuccessCode()) {
            // DeviceList 를 구성 못했다면 어차피 더 이상 진행이 안됨
            return TCloudResultCode.TCLOUD_RESULT_NOT_FOUND_DEVICE;
        } else {
            // host 로 서버 신호 보내서 리스트 받아와야한다
            MetadataListLoader loader = new MetadataListLoader(context, metadataList, memberNumber, tagID);
            // Safe to use only after deviceListLoad succeeded, which guarantees the singleton list
            // is populated.
            String cloudDeviceID = DeviceList.INSTANCE.getCloudDeviceInfo().getId();
            ResultHeaderCode resultCode = loader.loadByBlock(cloudDeviceID);

            // Timing is logged only when the request reaches the loader; early returns skip it.
            Util.stopSpeedCheck(ts, String.format("getMedialist %s", mediaType.toString()));

            TCloudResultCode result;
            if (resultCode.isSuccessCode()) {
                result = TCloudResultCode.TCLOUD_RESULT_OK;
            } else {
                result = TCloudResultCode.TCLOUD_RESULT_RESPONSE_FAIL;
            }
            return result;
        }
    }

    /**
     * DeviceList 로딩
     */
    public static TCloudResultCode deviceListLoad(Context context) {
        TCloudResultCode tcloudResultCode;
        // The singleton is cached for the process: once any load has filled it, later calls skip
        // the network, even for a different member.
        if (!DeviceList.INSTANCE.isEmpty()) {
            // 로딩이 한번이라도 되었으면 여기는 통과
            tcloudResultCode = TCloudResultCode.TCLOUD_RESULT_OK;
        } else {
            // 전혀 로딩되지 않음
            DeviceListLoader deviceListLoader = new DeviceListLoader(context);
            // Uses the static memberNumber, so login must have succeeded first.
            ProtocolMetaGetDeviceList.ResponseMetaGetDeviceList responseBase = deviceListLoader.requestDeviceList(memberNumber);
            // 통신 실패하면 또 해야함..
            if (responseBase.isSuccess() == false) {
                tcloudResultCode = TCloudResultCode.TCLOUD_RESULT_RESPONSE_FAIL;
            } else {
                tcloudResultCode = TCloudResultCode.TCLOUD_RESULT_OK;
            }
        }
        return tcloudResultCode;
    }
}
