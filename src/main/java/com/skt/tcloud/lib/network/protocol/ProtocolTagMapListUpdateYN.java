/*
 * Asks the server at tag/tagMapListUpdateYN.do whether a tag map list has been updated, and
 * returns the flag string from the reply. The setters place values into numbered request parameter
 * slots 1 to 6, and both request methods put the XML format into slot 0 before sending. String
 * values are kept in the single constant of each enum, so every instance of this class shares them
 * and they stay set until overwritten. After a request, getUpdateYN reads the updateYN field of
 * the stored response.
 */
package com.skt.tcloud.lib.network.protocol;

import com.skt.tcloud.lib.network.request.HttpResponseWrapper;
import com.skt.tcloud.lib.network.request.RequestBase;

public class ProtocolTagMapListUpdateYN extends BaseProtocol {

	public enum Type implements RequestBase.ParamEnumBase {
		XML;
		
		@Override public int getParamIndex() { return 0; }
		@Override public int getFixedValueIndex() { return ordinal(); }
		@Override public String getValue() { return null; }
	}
	
	public enum TagId implements RequestBase.ParamEnumBase {
		TAG_ID;
		
		private String value;
		@Override public int getParamIndex() { return 1; }
		@Override public int getFixedValueIndex() { return ordinal(); }
		@Override public String getValue() { return value; }
		
		public void setValue(String value) { this.value = value; }
	}
	
	public enum DvcId implements RequestBase.ParamEnumBase {
		DVC_ID;
		
		private String value;
		@Override public int getParamIndex() { return 2; }
		@Override public int getFixedValueIndex() { return ordinal(); }
		@Override public String getValue() { return value; }
		
		public void setValue(String value) { this.value = value; }
	}
	
	public enum DvcClCd implements RequestBase.ParamEnumBase {
		DVC_CL_CD;
		
		private String value;
		@Override public int getParamIndex() { return 3; }
		@Override public int getFixedValueIndex() { return ordinal(); }
		@Override public String getValue() { return value; }
		
		public void setValue(String value) { this.value = value; }
	}

	/**
	 * Unlike the other parameter enums, the value comes from the constant's position, and all of
	 * them go in slot 4. MED_TY_CD sends "0", MUSIC "1", VIDEO "2", IMAGES "3" and DOC "4".
	 */
	public enum medTyCd implements RequestBase.ParamEnumBase {
		MED_TY_CD,
		MUSIC,
		VIDEO,
		IMAGES,
		DOC;
		
		@Override public int getParamIndex() { return 4; }
		@Override public int getFixedValueIndex() { return ordinal(); }
		@Override public String getValue() { return String.valueOf(ordinal()); }
	}
	
	public enum ChnlClCd implements RequestBase.ParamEnumBase {
		CHN_CL_CD;

		private String value;
		@Override public int getParamIndex() { return 5; }
		@Override public int getFixedValueIndex() { return ordinal(); }
		@Override public String getValue() { return value; }
		
		public void setValue(String value) { this.value = value; }
	}

	public enum LastUpdateDt implements RequestBase.ParamEnumBase {
		LAST_UPDATE_DT;

		private String value;
		@Override public int getParamIndex() { return 6; }
		@Override public int getFixedValueIndex() { return ordinal(); }
		@Override public String getValue() { return value; }
		
		public void setValue(String value) { this.value = value; }
	}
	
	/**
	 * Parses the reply into InfoTagmapUpdateYN. The constructor is protected, and the request
	 * methods below create it.
	 */
	public static class ResponseTagmapListUpdateYN extends ResponseBase {
		protected ResponseTagmapListUpdateYN(HttpResponseWrapper httpResponseInfo) {
			super(httpResponseInfo, InfoTagmapUpdateYN.class);
		}
		
		@Override
		public InfoTagmapUpdateYN getInfoObject() { 
			return (InfoTagmapUpdateYN) getSuperInfoObject(); 
		}
		
        public static class InfoTagmapUpdateYN extends InfoBase {
            public String updateYN;
        }
	}

	/**
	 * Evaluates to the simple class name, ProtocolTagMapListUpdateYN.
	 */
	public static final String LOG_TAG = ProtocolTagMapListUpdateYN.class.getSimpleName();
	
	public ProtocolTagMapListUpdateYN() {
		super(ProtocolType.NORMAL, "tag/tagMapListUpdateYN.do");
	}
	
	public void setParamType(Type type) { mRequest.setParam(type); }
	
	/**
	 * Sets the value on the shared constant first, so that getValue returns it once the constant
	 * is registered for slot 1. The other string setters follow the same order for their slots.
	 */
	public void setParamTagId(String value) {
		TagId.TAG_ID.setValue(value);
		mRequest.setParam(TagId.TAG_ID);
	}
	
	public void setParamDvcId(String value) {
		DvcId.DVC_ID.setValue(value);
		mRequest.setParam(DvcId.DVC_ID);
	}
	
	public void setParamDvcClCd(String value) {
		DvcClCd.DVC_CL_CD.setValue(value);
		mRequest.setParam(DvcClCd.DVC_CL_CD);
	}

	/**
	 * Takes the constant itself, since its slot value comes from its ordinal and needs no setter.
	 */
	public void setParamMedTyCd(medTyCd value) {
		mRequest.setParam(value);

	}

	public void setParamChnlClCd(String value) {
		ChnlClCd.CHN_CL_CD.setValue(value);
		mRequest.setParam(ChnlClCd.CHN_CL_CD);
	}

	public void setParamLastupdateDt(String value) {
		LastUpdateDt.LAST_UPDATE_DT.setValue(value);
		mRequest.setParam(LastUpdateDt.LAST_UPDATE_DT);
	}

	/**
	 * Valid only after a request has stored a response. It returns the raw flag string without
	 * interpreting it.
	 */
	public String getUpdateYN() {
		return ((ResponseTagmapListUpdateYN.InfoTagmapUpdateYN) mResponse.getInfoObject()).updateYN;
	}
	
	public boolean request() {
		setParamType(Type.XML);
		mResponse = new ResponseTagmapListUpdateYN(mRequest.requestBlock());
		return mResponse.isSuccess();
	}
	
	/**
	 * The callback stores the parsed response before notifying the listener, so getUpdateYN
	 * already works inside onResult.
	 */
	public void request(final EventListener eventListener) {
		setParamType(Type.XML);
		mRequest.requestNonBlock(new RequestBase.ResponseByNonBlockListener() {
			@Override public void onResponse(HttpResponseWrapper httpResponseInfo) {
				mResponse = new ResponseTagmapListUpdateYN(httpResponseInfo);
				eventListener.onResult(mResponse);
			}
		});
	}


}
