/*
 * Builds a tag-based content-list request, sends it, and turns the XML reply into a list of
 * MetaData records. Each request parameter is an enum implementing RequestBase.ParamEnumBase:
 * getParamIndex picks its slot and getValue supplies its text. The setParam methods store a value
 * on the enum constant and hand the constant to mRequest. request() blocks and returns the success
 * flag, while request(EventListener) delivers the parsed response through a callback; both keep
 * the result in mResponse. Parsing reads the header first, and reads list entries only when the
 * result code is OK.
 */
package com.skt.tcloud.lib.network.protocol;

import com.skt.tcloud.lib.network.protocol.data.MediaMetaType;
import com.skt.tcloud.lib.network.protocol.data.MetaData;
import com.skt.tcloud.lib.network.protocol.data.TagData;
import com.skt.tcloud.lib.network.request.HttpResponseWrapper;
import com.skt.tcloud.lib.network.request.RequestBase;
import com.skt.tcloud.lib.network.request.ResultHeaderCode;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

/**
 * 검색어별 컨텐츠 리스트 목록 조회
 */
public class ProtocolMetaGetTagMapList extends  BaseProtocol {
	public static final String LOG_TAG = ProtocolMetaGetTagMapList.class.getSimpleName();

	public ProtocolMetaGetTagMapList()
	{
		this(false);
	}
	public ProtocolMetaGetTagMapList(boolean isFeelingMode) {
		// Feeling mode sends the request to "meta/selectPlayInDeviceList.do" instead of
		// "tag/tagMapList.do"; the parameter slots and the parsing stay the same for both
		// endpoints.
		super(ProtocolType.NORMAL, ((isFeelingMode)?"meta/selectPlayInDeviceList.do":"tag/tagMapList.do") );
	}

	/**
	 * Parameter slot 0. The value lives on the single enum constant, so every instance of this
	 * protocol sees the last value set; it stays null until setValue is called.
	 */
	public enum MemberNumber implements RequestBase.ParamEnumBase {
		MEMBER_NO;
		@Override
		public int getParamIndex() {
			return 0;
		}

		@Override
		public int getFixedValueIndex()
		{
			return this.ordinal();
		}

		@Override
		public String getValue() {
			return this.paramValue;
		}
		
		public void setValue(String value)
		{
			this.paramValue = value;
		}
		
		private String paramValue = null;
	}

	/**
	 * Parameter slot 1, holding the tag whose mapped contents are listed; the value is stored on
	 * the constant like MemberNumber's.
	 */
	public enum TagID implements RequestBase.ParamEnumBase {
		TAG_ID;
		@Override
		public int getParamIndex() {
			return 1;
		}
		@Override
		public int getFixedValueIndex()
		{
			return this.ordinal();
		}
		@Override
		public String getValue() {
			return this.paramValue;
		}
		public void setValue(String value)
		{
			this.paramValue = value;
		}
		private String paramValue = null;
	}

	/**
	 * Slots 2 and 3 carry the device id and the device type as plain strings.
	 */
	public enum DeviceID implements RequestBase.ParamEnumBase {
		DEVICE_ID;
		@Override
		public int getParamIndex() {
			return 2;
		}
		@Override
		public int getFixedValueIndex()
		{
			return this.ordinal();
		}
		@Override
		public String getValue() {
			return this.paramValue;
		}
		public void setValue(String value)
		{
			this.paramValue = value;
		}
		private String paramValue = null;
	}
	
	public enum DeviceType implements RequestBase.ParamEnumBase {
		DEVICE_TYPE;
		@Override
		public int getParamIndex() {
			return 3;
		}
		@Override
		public int getFixedValueIndex()
		{
			return this.ordinal();
		}
		@Override
		public String getValue() {
			return this.paramValue;
		}
		public void setValue(String value)
		{
			this.paramValue = value;
		}
		private String paramValue = null;
	}

	/**
	 * Parameter slot 4. getValue calls getMediaType on the stored MediaMetaType, so setValue must
	 * run before the request reads this parameter, or a NullPointerException results.
	 */
	public enum MediaTypeCd implements RequestBase.ParamEnumBase {
		MEDIA_TYPE;
		@Override
		public int getParamIndex() {
			return 4;
		}
		@Override
		public int getFixedValueIndex()
		{
			return this.ordinal();
		}
		@Override
		public String getValue() {
			return this.paramValue.getMediaType();
		}
		public void setValue(MediaMetaType value)
		{
			this.paramValue = value;
		}
		private MediaMetaType paramValue = null;
	}
	
	/**
	 * Parameter slot 9. Unlike the single-constant enums, the constant itself is the value: TCLOUD
	 * through CYWORLD map to "0" through "3", and NONE maps to an empty string. getFixedValueIndex
	 * returns the ordinal, for example 2 for MELON.
	 */
	public enum ChannelType implements RequestBase.ParamEnumBase {
		TCLOUD, NATE, MELON, CYWORLD, NONE;
		@Override
		public int getParamIndex() {
			return 9;
		}
		@Override
		public int getFixedValueIndex()
		{
			return this.ordinal();
		}
		@Override
		public String getValue() {
			String value = null;
			switch(this)
			{
				case TCLOUD:    value = "0"; break;
				case NATE:		value = "1"; break;
				case MELON:		value = "2"; break;
				case CYWORLD:	value = "3"; break;
				case NONE:		value = "";  break;
			}
			return value;
		}
	}
	
	/**
	 * Parameter slot 10. Codes follow the ordinal except OTHER, whose ordinal is 7 but whose value
	 * is "9". So getFixedValueIndex and getValue differ for that constant.
	 */
	public enum DocumentType implements RequestBase.ParamEnumBase {
		TEXT, WORD, PPT, EXCEL, HWP, PDF, ZIP, OTHER;
		@Override
		public int getParamIndex() {
			return 10;
		}
		@Override
		public int getFixedValueIndex()
		{
			return this.ordinal();
		}
		@Override
		public String getValue() {
			String value = "";
			switch(this)
			{
				case TEXT:  value = "0"; break;
				case WORD:	value = "1"; break;
				case PPT:	value = "2"; break;
				case EXCEL:	value = "3"; break;
				case HWP:	value = "4"; break;
				case PDF:	value = "5"; break;
				case ZIP:	value = "6"; break;
				case OTHER:	value = "9"; break;
				default:    break;
			}
			return value;
		}
	}

	/**
	 * Slots 5 and 6 hold the page size and the page number as decimal strings.
	 */
	public enum RequestCount implements RequestBase.ParamEnumBase {
		REQUEST_COUNT;
		@Override
		public int getParamIndex() {
			return 5;
		}
		@Override
		public int getFixedValueIndex()
		{
			return this.ordinal();
		}
		@Override
		public String getValue() {
			return this.paramValue;
		}
		public void setValue(String value)
		{
			this.paramValue = value;
		}
		private String paramValue = null;
	}

	public enum RequestPage implements RequestBase.ParamEnumBase {
		REQUEST_PAGE;
		@Override
		public int getParamIndex() {
			return 6;
		}
		@Override
		public int getFixedValueIndex()
		{
			return this.ordinal();
		}
		@Override
		public String getValue() {
			return this.paramValue;
		}
		public void setValue(String value)
		{
			this.paramValue = value;
		}
		private String paramValue = null;
	}

	/**
	 * Slot 7 sends the text from TagData.OrderValues.getOrderValue, and slot 8 (OrderType) sends
	 * the text from getOrderTypes.getOrderType. Both throw a NullPointerException if they are read
	 * before being set.
	 */
	public enum OrderValue implements RequestBase.ParamEnumBase {
		ORDER_VALUE;
		@Override
		public int getParamIndex() {
			return 7;
		}
		@Override
		public int getFixedValueIndex()
		{
			return this.ordinal();
		}
		@Override
		public String getValue() {
			return this.paramValue.getOrderValue();
		}
		public void setValue(TagData.OrderValues value)
		{
			this.paramValue = value;
		}
		private TagData.OrderValues paramValue = null;
	}

	public enum OrderType implements RequestBase.ParamEnumBase {
		ORDER_TYPE;
		@Override
		public int getParamIndex() {
			return 8;
		}
		@Override
		public int getFixedValueIndex()
		{
			return this.ordinal();
		}
		@Override
		public String getValue() {
			return this.paramValue.getOrderType();
		}
		public void setValue(TagData.OrderTypes value)
		{
			this.paramValue = value;
		}
		private TagData.OrderTypes paramValue = null;
	}

	public void setParamMemberNumber(String value)
	{
		MemberNumber eParamValue = MemberNumber.MEMBER_NO;
		eParamValue.setValue(value);
		mRequest.setParam(eParamValue);
	}

	public void setParamMediaType(MediaMetaType value)
	{
		MediaTypeCd eParamValue = MediaTypeCd.MEDIA_TYPE;
		eParamValue.setValue(value);
		mRequest.setParam(eParamValue);
	}

	public void setParamDeviceType(String value)
	{
		DeviceType eParamValue = DeviceType.DEVICE_TYPE;
		eParamValue.setValue(value);
		mRequest.setParam(eParamValue);
	}

	public void setParamDeviceID(String value)
	{
		DeviceID eParamValue = DeviceID.DEVICE_ID;
		eParamValue.setValue(value);
		mRequest.setParam(eParamValue);
	}

	public void setParamTagID(String value)
	{
		TagID eParamValue = TagID.TAG_ID;
		eParamValue.setValue(value);
		mRequest.setParam(eParamValue);
	}

	/**
	 * Converts the int to its decimal text, for example 20 becomes "20", before storing it on the
	 * shared constant.
	 */
	public void setParamReqeustCount(int value)
	{
		RequestCount eParamValue = RequestCount.REQUEST_COUNT;
		eParamValue.setValue(Integer.toString(value));
		mRequest.setParam(eParamValue);
	}

	public void setParamRequestPage(int value)
	{
		RequestPage eParamValue = RequestPage.REQUEST_PAGE;
		eParamValue.setValue(Integer.toString(value));
		mRequest.setParam(eParamValue);
	}

	public void setParamOrderValue(TagData.OrderValues value)
	{
		OrderValue eParamValue = OrderValue.ORDER_VALUE;
		eParamValue.setValue(value);
		mRequest.setParam(eParamValue);
	}

	public void setParamOrderType(TagData.OrderTypes value)
	{
		OrderType eParamValue = OrderType.ORDER_TYPE;
		eParamValue.setValue(value);
		mRequest.setParam(eParamValue);
	}
	
	/**
	 * Channel and document types need no setValue, because each constant already carries its own
	 * code. The caller's chosen constant is passed straight to mRequest.
	 */
	public void setParamChannelType(ChannelType value)
	{
		mRequest.setParam(value);
	}
	
	public void setParamDocumentType(DocumentType value)
	{
		mRequest.setParam(value);
	}

	/**
	 * Waits for the HTTP exchange in requestBlock, parses the reply into mResponse, and returns
	 * that response's isSuccess.
	 */
	public boolean request() {
		
		mResponse = new ResponseMetaGetTagMapList( mRequest.requestBlock());
		
		return mResponse.isSuccess();
	}

	public interface ResponseListener{
		void onResponseByNonBlockRequestGetTagMapList(ResponseMetaGetTagMapList syncResponse);
	}

	/**
	 * Returns at once. When the reply arrives, the callback parses it, stores it in mResponse
	 * before notifying the listener, and then passes it to eventListener.onResult.
	 */
	public void request(final EventListener eventListener) {
		mRequest.requestNonBlock(new RequestBase.ResponseByNonBlockListener() {

			@Override
			public void onResponse(HttpResponseWrapper response) {
				
				mResponse = new ResponseMetaGetTagMapList(response);
				
				eventListener.onResult(mResponse);
			}
		});
	}

	public static class ResponseMetaGetTagMapList extends ResponseBase {

		protected ResponseMetaGetTagMapList(HttpResponseWrapper httpResponseWrapper) {
			// Passes InfoGetTagMapList.class so that ResponseBase knows the info type that
			// parseResponseContent produces.
			super(httpResponseWrapper, InfoGetTagMapList.class);
		}

		/**
		 * Reads code and message from the header. The paging counts are parsed only for code 200,
		 * so they keep their default of 0 otherwise. Integer.valueOf throws NumberFormatException
		 * on non-numeric text. If the header is absent, code keeps its InfoBase default.
		 */
		@Override
		protected InfoBase parseResponseContent(Element root) {
			InfoGetTagMapList tagList = new InfoGetTagMapList();

			Element header = root.getChild("header");
			Element body = root.getChild("body");

			if (header != null) {
				tagList.code = Integer.valueOf(header.getChild("code").getText());
				tagList.message = header.getChild("message").getText();
				
				if(tagList.code == 200)
				{
				tagList.totalCount = Integer.valueOf(header.getChild("rsltTotCnt").getText());
				tagList.requestCount = Integer.valueOf(header.getChild("reqCnt").getText());
				tagList.requestPage = Integer.valueOf(header.getChild("reqPage").getText());
				}
			}

			// List entries are read only when the code matches RESPONSE_CODE_OK and the body holds
			// ListMetaDataResponse. Otherwise the returned info carries an empty list, never null.
			if (tagList.code == ResultHeaderCode.RESPONSE_CODE_OK.getCode() && body != null
					&& body.getChild("ListMetaDataResponse") != null) {
				List<Element> list = body.getChild("ListMetaDataResponse").getChildren();

				// Sizes the list to the number of child entries so that adding the entries one by
				// one in order does not regrow it.
				tagList.tagList.ensureCapacity(list.size());
				Element node =null;
				for (int i = 0; i < list.size(); i++) {
					node = list.get(i);
					tagList.tagList.add(getListMetaDataSet(node));
				}
			}
			return tagList;
		}
		
		/**
		 * Maps one list entry to a MetaData record, field by field. JDOM's getChild returns null
		 * for an absent child, so every tag here is required except playDt, which defaults to an
		 * empty string. The resltn tag is read twice, feeding both setResolution and setResltn.
		 */
		private MetaData getListMetaDataSet(Element element)
		{
			MetaData data = new MetaData.Builder()
			.setMemberNumber(element.getChild("memNo").getValue())
			.setContentsId(element.getChild("cntsId").getValue())
			.setDeviceID(element.getChild("dvcId").getValue())
			.setDeviceType(element.getChild("dvcClCd").getValue())
			.setMediaType(MediaMetaType.valueOfProtocolString(element.getChild("medTyCd").getValue()))
			.setTreeId(element.getChild("trId").getValue())
			.setFileName(element.getChild("fileNm").getValue())
			.setFilePath(element.getChild("filePath").getValue())
			.setOriginalFilePath(element.getChild("orgnFilePath").getValue())
			.setOriginalFileName(element.getChild("orgnFileNm").getValue())
			.setOriginalFileSize(element.getChild("orgnFileSize").getValue())
			.setRegistryDate(element.getChild("regDt").getValue())
			.setModifiedDate(element.getChild("modDt").getValue())
			.setDocumentKind(element.getChild("docKndCd").getValue())
			.setTitle(element.getChild("title").getValue())
			.setGenre(element.getChild("gnre").getValue())
			.setDuration(element.getChild("duration").getValue())
			.setAlbumName(element.getChild("abmNm").getValue())
			.setSinger(element.getChild("sngr").getValue())
			.setTrackNumber(element.getChild("trckNo").getValue())
			.setSubtitles(element.getChild("titl").getValue())
			.setLocation(element.getChild("loc").getValue())
			.setResolution(element.getChild("resltn").getValue())
			.setGradeCode(element.getChild("grdCd").getValue())
			.setThumnailYn(element.getChild("tnlYn").getValue())
			.setBitRate(element.getChild("bitrate").getValue())
			.setViewCount(element.getChild("viewCnt").getValue())
			.setSharedCount(element.getChild("shrdCnt").getValue())
			.setObjectID(element.getChild("strgObjId").getValue())
			.setChannelType(element.getChild("chnlClcd").getValue())
			.setThumbnailPath(element.getChild("tnlPath").getValue())
			.setCntsExecYn(element.getChild("cntsExecYn").getValue())
			.setPlayDate(element.getChild("playDt")!=null?element.getChild("playDt").getValue():"")
			.setPlayTime(element.getChild("playTime").getValue())
			.setResltn(element.getChild("resltn").getValue())
			.build()
			;
			return data;
		}

		/**
		 * Holds the header counts and the parsed entries. totalCount() and getTotalCount() return
		 * the same field. requestCount, totalCount and requestPage stay 0 unless the header code
		 * was 200.
		 */
		public static class InfoGetTagMapList extends InfoBase {
			
			public int requestCount = 0;
			public int totalCount = 0;
			public int requestPage = 0;
			
			public int totalCount() { 
				return totalCount;
			}
			public int getTotalCount() { 
				return totalCount;
			}
			
			public int getRequestCount() { return requestCount; }
			
			public int getRequestPage() { return requestPage; }
			
			public ArrayList<MetaData> getTagList() { return tagList; }
			
			/**
			 * Starts empty and is filled only by parseResponseContent. getTagList returns this
			 * same list object, not a copy.
			 */
			private ArrayList<MetaData> tagList = new ArrayList<MetaData>();
		}
	}
}
