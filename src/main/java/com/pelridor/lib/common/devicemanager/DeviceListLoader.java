/*
 * Fetches a member's device list from the server and, when the response succeeds, replaces the
 * contents of DeviceList.INSTANCE with it. load runs the request on a ShowLoadingViewAsyncWork and
 * notifies the listener from onComplete. loadByBlock does the same on the caller's thread and
 * times it. requestDeviceList returns the response without notifying anyone. load and loadByBlock
 * store the member number in memberNo, which the shared request method reads, so it must be set
 * before the work runs.
 */
package com.pelridor.lib.common.devicemanager;

import android.content.Context;

import com.skt.tcloud.lib.concorrent.ShowLoadingViewAsyncWork;
import com.skt.tcloud.lib.network.protocol.ProtocolMetaGetDeviceList;
import com.skt.tcloud.lib.network.protocol.ProtocolMetaGetDeviceList.ResponseMetaGetDeviceList;
import com.skt.tcloud.lib.network.protocol.ProtocolMetaGetDeviceList.ResponseMetaGetDeviceList.InfoGetDeviceList;
import com.skt.tcloud.lib.network.protocol.ProtocolMetaGetDeviceList.ResponseMetaGetDeviceList.InfoGetDeviceList.Device;
import com.skt.tcloud.lib.network.protocol.ResponseBase;
import com.skt.tcloud.lib.util.TimeStamp;
import com.skt.tcloud.lib.util.Util;

import java.util.ArrayList;

/**
 * 디바이스 리스트를 가져오기 위한 클래스
 */
public class DeviceListLoader
{
	private static final String TAG = DeviceListLoader.class.getSimpleName();
	
	public interface EventListener
	{
		void onCompleteDeviceListLoad(ResponseBase response);
	}

	public DeviceListLoader(Context context)
	{
		// One worker per loader; load and showLoadingBar both act on it.
		requestDeviceListWork = new ReqeustDeviceListWork(context);
	}

	/**
	 * 이벤트 리스너 지정
	 */
	public void setEventListener(EventListener eventListener)
	{
		this.eventListener = eventListener;
	}

	/**
	 * 디바이스를 비동기 방식으로 로드
	 */
	public void load(String memberNumber)
	{
		// Set before execute because doBackgroundWork reads memberNo when it builds the request.
		memberNo = memberNumber;
		requestDeviceListWork.execute();
	}

	/**
	 * 디바이스를 동기 방식으로 로드
	 */
	public void loadByBlock(String memberNumber)
	{
		TimeStamp ts = Util.startSpeedCheck();
		memberNo = memberNumber;
		// Request and listener call both run on this thread, inside the timed span.
		occuredEventCompletDeviceListLoad(requestDeviceListFromServer());
		Util.stopSpeedCheck(ts, "device list load");
	}

	/**
	 * 디바이스 리스트 로드 이벤트 발생
	 */
	private void occuredEventCompletDeviceListLoad(ResponseMetaGetDeviceList reponse)
	{
		if (eventListener != null)
		{
			eventListener.onCompleteDeviceListLoad(reponse);
		}
	}
	
	/**
	 * 서버에 디바이스 리스트 요청
	 */
	private ResponseMetaGetDeviceList requestDeviceListFromServer()
	{
		ProtocolMetaGetDeviceList getDeviceListProtocol = new ProtocolMetaGetDeviceList();
		getDeviceListProtocol.setParamMemberNumber(memberNo);
		
		getDeviceListProtocol.request();
		
		ResponseMetaGetDeviceList getDeviceListRespone = (ResponseMetaGetDeviceList) getDeviceListProtocol.getResponse();
		
		// On failure DeviceList keeps its old entries, and the response is still returned, so the
		// listener also gets failed responses.
		if(getDeviceListRespone.isSuccess())
		{
			InfoGetDeviceList downloadedDeviceList = (InfoGetDeviceList) getDeviceListRespone.getInfoObject();
			
			ArrayList<DeviceInfo> newDeviceInfos = new ArrayList<DeviceInfo>();

			for (Device each : downloadedDeviceList.getDeviceList())
			{
				// Server fields map in order to type code, name, state, id, meta version and mdn;
				// unknown codes become ALL or DISCONNECT.
				newDeviceInfos.add(new DeviceInfo(each.dvcClCd, each.dvcNm, each.dvcStat, each.dvcId, each.metVrsn, each.mdn));
			}

			// The one-argument add clears the list first and puts the all-devices entry before
			// these.
			DeviceList.INSTANCE.add(newDeviceInfos);
		}
		
		return getDeviceListRespone;
	}
	
	
	/**
	 * Same fetch and store as requestDeviceListFromServer, but it takes the member number
	 * directly, leaves memberNo untouched and fires no listener event.
	 */
	public ResponseMetaGetDeviceList requestDeviceList(String memberNumber)
	{
		ProtocolMetaGetDeviceList getDeviceListProtocol = new ProtocolMetaGetDeviceList();
		getDeviceListProtocol.setParamMemberNumber(memberNumber);
		
		getDeviceListProtocol.request();
		
		ResponseMetaGetDeviceList getDeviceListResponse = (ResponseMetaGetDeviceList) getDeviceListProtocol.getResponse();
		
		if(getDeviceListResponse.isSuccess())
		{
			InfoGetDeviceList downloadDeviceList = (InfoGetDeviceList) getDeviceListResponse.getInfoObject();
			ArrayList<DeviceInfo> newDeviceInfos = new ArrayList<DeviceInfo>();
			
			for (Device each : downloadDeviceList.getDeviceList())
			{
				newDeviceInfos.add(new DeviceInfo(each.dvcClCd, each.dvcNm, each.dvcStat, each.dvcId, each.metVrsn, each.mdn));
			}

			DeviceList.INSTANCE.add(newDeviceInfos);
		}
				
		return getDeviceListResponse;
	}

	/**
	 * 로딩바를 보여줄지 유/무
	 */
	public void showLoadingBar(boolean isShow)
	{
		requestDeviceListWork.setIsShowLoadingView(isShow);
	}
	
	private class ReqeustDeviceListWork extends ShowLoadingViewAsyncWork
	{
		public ReqeustDeviceListWork(Context context)
		{
			super(context);
		}

		private ResponseMetaGetDeviceList response;
		
		@Override
		public void doBackgroundWork()
		{
			response = requestDeviceListFromServer();
		}
		
		@Override
		public void onComplete()
		{
			// Base completion runs first, then the response from the background step goes to the
			// listener.
			super.onComplete();
			occuredEventCompletDeviceListLoad(response);
		}
	}

	private ReqeustDeviceListWork requestDeviceListWork;
	private EventListener eventListener;
	private String memberNo;
}
