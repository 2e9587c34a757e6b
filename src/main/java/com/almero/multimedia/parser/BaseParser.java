package com.almero.multimedia.parser;

import java.util.HashSet;
import java.util.WeakHashMap;

/**
 * Each parser keeps its parsed fields in a map keyed by field or element name. The map holds its
 * keys, as a key read from a reply has no other reference and a weak one would drop its field.
 */
public abstract class BaseParser {
    protected WeakHashMap<String, Object> mParserMap;

    public BaseParser() {
        if(mParserMap != null)
            mParserMap = null;

        mParserMap = new WeakHashMap<String, Object>() {
            private final HashSet<String> mKeys = new HashSet<String>();

            @Override
            public Object put(String key, Object value) {
                mKeys.add(key);
                return super.put(key, value);
            }
        };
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
