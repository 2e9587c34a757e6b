package com.almero.multimedia.parser;

import java.util.WeakHashMap;

/**
 * Each parser keeps its parsed fields in a weak map keyed by field or element name.
 */
public abstract class BaseParser {
    protected WeakHashMap<String, Object> mParserMap;

    public BaseParser() {
        if(mParserMap != null)
            mParserMap = null;

        mParserMap = new WeakHashMap<String, Object>();
    }

    public WeakHashMap<String, Object> getParserMap() {
        return mParserMap;
    }

    public abstract boolean chkClassItem(String key);

    /**
     * By default every key is kept; the feed parsers skip any key for which this returns true.
     */
    public boolean chkSkipItem(String key) {
        return false;
    }

}
