package com.almero.audiotag.id3.data;

import com.almero.audiotag.data.Data;

/**
 * The Class ID3TagTextOld.
 */
public class ID3TagTextOld {

	/** The v2 text tag map. */
	private ID3TagTextMap mID3TagTextOldV2;
	
	/** The v1 text tag map. */
	private ID3TagTextMap mID3TagTextOldV1;
	
	/**
	 * Instantiates a new i d3 tag text old.
	 */
	public ID3TagTextOld() {
		// The fields are always null here, so both maps always exist after construction.
		if(mID3TagTextOldV2==null)
			mID3TagTextOldV2 = new ID3TagTextMap();
		
		if(mID3TagTextOldV1==null)
			mID3TagTextOldV1 = new ID3TagTextMap();
	}
	
	/**
	 * Put text v2.
	 *
	 * @param data the data
	 */
	public void putTextV2(Data data) {
		mID3TagTextOldV2.putDataInMap(data);
	}
	
	/**
	 * Put text v1.
	 *
	 * @param data the data
	 */
	public void putTextV1(Data data) {
		mID3TagTextOldV1.putDataInMap(data);
	}

	/**
	 * The stored map itself is returned, so changes made through it reach this object.
	 */
	public ID3TagTextMap getV2TextMap() {
		return mID3TagTextOldV2;
	}
	
	public ID3TagTextMap getV1TextMap() {
		return mID3TagTextOldV1;
	}
}
