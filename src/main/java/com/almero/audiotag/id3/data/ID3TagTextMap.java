package com.almero.audiotag.id3.data;

import com.almero.audiotag.data.AbsDataMap;

/**
 * The Class ID3TagTextMap.
 */
public class ID3TagTextMap extends AbsDataMap {

}
