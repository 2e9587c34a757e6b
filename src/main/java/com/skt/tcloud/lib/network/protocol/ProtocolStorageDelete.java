package com.skt.tcloud.lib.network.protocol;

import com.skt.tcloud.lib.network.request.HttpResponseWrapper;
import com.skt.tcloud.lib.network.request.RequestBase;

import java.util.ArrayList;

/**
 * @file : ProtocolStorageDelete.java
 * @brief : 스토리지 삭제 프로토콜 
 */ 
public class ProtocolStorageDelete extends BaseProtocol {

	/**
	 * This is parameter slot 0. The value is kept on the single enum constant, so it is shared by
	 * every ProtocolStorageDelete object in the process and the last value set wins.
	 */
	private enum MemberNo implements RequestBase.ParamEnumBase {
		MEMBER_NO;

		private String value;
		@Override
		public int getParamIndex() { return 0; }
		@Override
		public int getFixedValueIndex() { return ordinal(); }
		@Override
		public String getValue() { return value; }
		
		private void stValue(String value) { this.value = value; }
	}

	private enum ContentsId implements RequestBase.ParamEnumBase {
		CONTENTS_ID;

		private String mContentsID;
		@Override
		public int getParamIndex() { return 1; }
		@Override
		public int getFixedValueIndex() { return ordinal(); }
		@Override
		public String getValue() { return mContentsID; }
		
		private void setValue(String value) { this.mContentsID = value; }
	}
	
	private enum ObjectId implements RequestBase.ParamEnumBase {
		OBJECTID;
		
		private String mObjectID;
		@Override
		public int getParamIndex() { return 2; }
		@Override
		public int getFixedValueIndex() { return ordinal(); }
		@Override
		public String getValue() { return mObjectID; }
		
		private void setValue(String value) { this.mObjectID = value; }
	}
	
	/**
	 * @class  : DeleteInfo
	 * @brief  : 삭제할 파일 정보에 대한 맴버변수 
	 */
	public static class DeleteInfo {
		public String contensId;
		public String storageId;
	}

	/**
	 * @brief ResponseStorageDelete에서 처리결과 받았을 경우 호출하는 리스너 처리과 과정이 non-block 방식으로 처리되므로 리스너를 통해 결과를 받는다. 
	 */
	public interface ResponseListener {
		public void onResponseByNonBlockRequestStorageDelete( ResponseStorageDelete response);
	}
	

	/**
	 * @fn    ProtocolStorageDelete
	 * @brief 생성자에서는 Url을 설정한다.
	 */
	public ProtocolStorageDelete() {
		super(ProtocolType.NORMAL, "meta/modStorageMetaFile.do");
	}
	
	/**
	 * This is parameter slot 2. As with the other setters here, the value lives on a shared enum
	 * constant.
	 */
	public void setParamObjectID( String value ) {
		ObjectId.OBJECTID.setValue(value);
		mRequest.setParam(ObjectId.OBJECTID);
	}
	
	/**
	 * @fn       : setParamContentsID
	 * @brief : (필수값) content id를 설정한다. 
	 * @param : value contentID 
	 */
	public void setParamContentsID( String value ) {
		ContentsId.CONTENTS_ID.setValue(value);
		mRequest.setParam(ContentsId.CONTENTS_ID);
	}
	
	/**
	 * @fn    setParamMemberNo
	 * @param : value 회원번호값 
	 */
	public void setParamMemberNo( String value ) {
		MemberNo.MEMBER_NO.stValue(value);
		mRequest.setParam(MemberNo.MEMBER_NO);
	}
	
	/**
	 * @brief : 삭제할 파일정보를 세트함 
	 * @param deleteList 
	 */
	public void addDeleteFileinfo(ArrayList<DeleteInfo> deleteList)
	{
		// Each entry gets its own content block: contensId goes to the returned index and
		// storageId to the next one, for example 0 and 1. An empty list adds nothing, and a null
		// list throws NullPointerException.
		for (DeleteInfo deletedata : deleteList) {
			
			int listIndex = mRequest.addContent();
			mRequest.setParam(listIndex, deletedata.contensId);
			mRequest.setParam(listIndex + 1, deletedata.storageId);			
		}
	}
	
	/**
	 * @fn     : request
	 * @brief : block 형식으로 동작하도록 하는 request 함수 
	 */
	public boolean request() {
		// Blocks until the reply arrives and keeps the parsed reply in mResponse for later reads.
		mResponse = new ResponseStorageDelete(mRequest.requestBlock());
		return mResponse.isSuccess();
	}
	
	/**
	 * @param eventListener 
	 * @fn     : request
	 * @brief : request 후에 결과를 받을 리스너를 설정하고 non-block 방식으로 동작
	 * @see eventListener
	 */
	public void request(final EventListener eventListener) {
		mRequest.requestNonBlock(new RequestBase.ResponseByNonBlockListener() {
			@Override public void onResponse(HttpResponseWrapper httpResponseInfo) {
				// mResponse is set before the listener runs, so it can already be read inside
				// onResult.
				mResponse = new ResponseStorageDelete(httpResponseInfo);
				eventListener.onResult(mResponse);
			}
		});
	}

	/** 
     * @brief     : 응답 XML 로 객체 생성및 설정, 각종 응답값들가진걸 상속
     */
	public static class ResponseStorageDelete extends ResponseBase {
		public ResponseStorageDelete(HttpResponseWrapper httpResponseInfo) {
			super(httpResponseInfo, InfoStorageDelete.class);
		}
		
		@Override 
		public InfoStorageDelete getInfoObject() { 
			return (InfoStorageDelete) getSuperInfoObject(); 
		}
		
		/**
		 * @class  : InfoStorageDelete
		 * @brief  : Body data를 가진 클래스
		 */
		public static class InfoStorageDelete extends InfoBase {
			public int successCnt; //삭제된 파일 개수 
		}
	}
}
