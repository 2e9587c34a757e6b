/*
 * Describes one protocol request: its page, whether it uses https, and an ordered list of
 * Parameter entries whose default value is also the value to send. A second list holds repeat
 * parameters, which addContent appends as fresh copies, so the main list grows in groups.
 * addContentOne duplicates a single named entry, and incrementContentCount adds one to a numeric
 * counter parameter. copy and the copy constructor make deep copies, so a caller can fill in
 * values without changing the source.
 */
package com.skt.tcloud.lib.network.request;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class RequestInfo {

    private final String mPage;
    private final boolean mIsHttps;
    private final String mPageDescription;
    /**
     * Callers address entries by index, and new entries are only appended, so earlier indexes
     * never shift.
     */
    private final ArrayList<Parameter> mParameters;
    private final ArrayList<Parameter> mRepeatParameters;

    /**
     * Both lists are kept as given, not copied, so changes made here show in the caller's lists.
     */
    public RequestInfo( String page, boolean isHttps, String pageDescription, ArrayList<Parameter> parameters, ArrayList<Parameter> repeatParameters ) {
        mPage = page;
        mIsHttps = isHttps;
        mPageDescription = pageDescription;
        mParameters = parameters;
        mRepeatParameters = repeatParameters;
    }

    public RequestInfo( RequestInfo rhs ) {
        mPage = rhs.mPage;
        mIsHttps = rhs.mIsHttps;
        mPageDescription = rhs.mPageDescription;
        mParameters = new ArrayList<Parameter>( );
        mRepeatParameters = new ArrayList<Parameter>( );
        // Each Parameter is copied too, so setting a value on the copy leaves rhs unchanged.
        for( int i=0; i<rhs.mParameters.size( ); i++ ) {
            mParameters.add( rhs.mParameters.get( i ).copy( ) );
        }
        for( int i=0; i<rhs.mRepeatParameters.size( ); i++ ) {
            mRepeatParameters.add( rhs.mRepeatParameters.get( i ).copy( ) );
        }
    }

    public RequestInfo copy( ) {
        return new RequestInfo( this );
    }

    public String getPage( ) {
        return mPage;
    }

    public boolean isHttps( ) {
        return mIsHttps;
    }

    public String getTypeDescription( ) {
        return mPageDescription;
    }

    public Parameter getParameter( int index ) {
        return mParameters.get( index );
    }

    public int getParameterCount( ) {
        return mParameters.size( );
    }

    public String getParameterName( int index ) {
        return mParameters.get( index ).getName( );
    }

    /**
     * Returns the parameter's default value, which setParameterValue overwrites, so it is the
     * value that will be sent.
     */
    public String getParameterValue( int index ) {
        return mParameters.get( index ).getDefaultValue( );
    }

    public String getParameterFixedValue( int index, int indexFixed ) {
        return mParameters.get( index ).getFixedValue( indexFixed );
    }

    public void setParameterValue( int index, String value ) {
        mParameters.get( index ).setDefaultValue( value );
    }

    public int addContent() {
        // The returned index is where the first appended copy lands. For example, with 4
        // parameters and 3 repeat parameters the copies go to 4, 5 and 6, and 4 is returned. With
        // an empty repeat list nothing is added, and the index is one past the end.
        int index = getParameterCount( );

        // Append a copy of every repeat parameter
        for( int i=0; i<mRepeatParameters.size( ); i++ ) {
            mParameters.add( mRepeatParameters.get( i ).copy( ) );
        }

        return index;
    }

    public int addContentOne(String paramName) {
        // Returns the old count, which is the new copy's index only if a name matched. With no
        // match nothing is added, and the index is one past the end.
        int index = getParameterCount( );

        // Append a copy of the first parameter with the given name
        for( Parameter parameter : mParameters ) {
            if(parameter.getName().equals(paramName)){
                mParameters.add( parameter.copy( ) );
                // Breaking right after the add keeps the for-each iterator from seeing the list
                // change, which would throw ConcurrentModificationException. The copy also carries
                // the matched parameter's current value.
                break;
            }

        }

        return index;
    }

    public void incrementContentCount( int groupParamIndex ) {
        // The value must parse as an int: "3" becomes "4", while a null or non-numeric value
        // throws NumberFormatException.
        int value = Integer.valueOf( mParameters.get( groupParamIndex ).getDefaultValue( ) );
        value++;
        mParameters.get( groupParamIndex ).setDefaultValue( String.valueOf( value ) );
    }

    /**
     * One request field: fixed flags and format metadata, a mutable default value used as the
     * value to send, and a list of allowed fixed values, each paired with a description.
     */
    public static final class Parameter {
        private final boolean mIsMandatoryField;
        private final boolean mIsFixedValue;
        private final boolean mIsOptionalField;
        private final boolean mIsSuper;
        private final boolean mIsRepeat;
        private final String mName;
        private final String mNameDescription;
        private final String mFormat;
        private final int mFormatLength;
        private String mDefaultValue;
        private String mDefaultValueDescription;
        /**
         * Each pair holds the description as its name and the fixed value as its value;
         * addFixedValuePair and the copy constructor both keep that layout.
         */
        private final ArrayList<NameValuePair> mFixedValuePairs;

        public Parameter( boolean isMandatoryField, boolean isFixedValue, boolean isOptionalField, boolean isSuper, boolean isRepeat, String name, String nameDescription, String format, int formatLength) {
            mIsMandatoryField = isMandatoryField;
            mIsFixedValue = isFixedValue;
            mIsOptionalField = isOptionalField;
            mIsSuper = isSuper;
            mIsRepeat = isRepeat;
            mName = name;
            mNameDescription = nameDescription;
            mFormat = format;
            mFormatLength = formatLength;
            mFixedValuePairs = new ArrayList<NameValuePair>( );
        }

        public Parameter( Parameter rhs ) {
            mIsMandatoryField = rhs.mIsMandatoryField;
            mIsFixedValue = rhs.mIsFixedValue;
            mIsOptionalField = rhs.mIsOptionalField;
            mIsSuper = rhs.mIsSuper;
            mIsRepeat = rhs.mIsRepeat;
            mName = rhs.mName;
            mNameDescription = rhs.mNameDescription;
            mFormat = rhs.mFormat;
            mFormatLength = rhs.mFormatLength;
            mDefaultValue = rhs.mDefaultValue;
            mDefaultValueDescription = rhs.mDefaultValueDescription;
            mFixedValuePairs = new ArrayList<NameValuePair>( );
            for( int i=0; i<rhs.mFixedValuePairs.size( ); i++ ) {
                mFixedValuePairs.add( new BasicNameValuePair( rhs.getFixedValueDescription( i ), rhs.getFixedValue( i ) ) );
            }
        }

        public Parameter copy( ) {
            return new Parameter( this );
        }

        public boolean isMandatoryField( ) {
            return mIsMandatoryField;
        }

        public boolean isFixedValue( ) {
            return mIsFixedValue;
        }

        public boolean isOptionalField( ) {
            return mIsOptionalField;
        }

        public boolean isSuper( ) {
            return mIsSuper;
        }

        public boolean isRepeat( ) {
            return mIsRepeat;
        }

        public String getName( ) {
            return mName;
        }

        public String getNameDescription( ) {
            return mNameDescription;
        }

        public String getFormat( ) {
            return mFormat;
        }

        public int getFormatLength( ) {
            return mFormatLength;
        }

        public String getDefaultValue( ) {
            return mDefaultValue;
        }

        public void setDefaultValue( String defaultValue ) {
            mDefaultValue = defaultValue;
        }

        public String getDefaultValueDescription( ) {
            return mDefaultValueDescription;
        }

        public void setDefaultValueDescription( String defaultValueDescription ) {
            mDefaultValueDescription = defaultValueDescription;
        }

        public String getFixedValue( int index ) {
            // index must be below getFixedValueCount(); otherwise ArrayList throws
            // IndexOutOfBoundsException.
            return mFixedValuePairs.get( index ).getValue( );
        }

        public String getFixedValueDescription( int index ) {
            return mFixedValuePairs.get( index ).getName( );
        }

        public int getFixedValueCount( ) {
            return mFixedValuePairs.size( );
        }

        public void addFixedValuePair( String fixedValue, String fixedValueDescription ) {
            mFixedValuePairs.add( new BasicNameValuePair( fixedValueDescription, fixedValue ) );
        }
    }
}
