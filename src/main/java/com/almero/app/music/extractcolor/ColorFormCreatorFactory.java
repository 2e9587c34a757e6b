/*
 * Holds the last created ColorForm and hands out its color. initColorForm only stores the type,
 * context and data, the no-argument createColorForm builds a form from them, and getColor reads
 * the current form, so a create call must come first.
 */
package com.almero.app.music.extractcolor;

import android.content.Context;

public class ColorFormCreatorFactory implements ColorFormCreator{
    private int mExtractType;
    private Object mData;
    private Context mContext;
    private ColorForm mColorForm;
    
    
    @Override
    public void initColorForm(int extract_type, Context context, Object data){
        mExtractType = extract_type;
        mContext = context;
        mData = data;
    }

    @Override
    public int getColor(){
        // -1 is returned when no form has been created yet or the type was unknown.
        int ret = -1;
        if(mColorForm != null){
            ret = mColorForm.getExtractedColor();
        }
        return ret;
    }
    @Override
    public ColorForm createColorForm(int type, Context context, Object data){
    
        switch(type){
            case EXTRACT_TYPE_ALBUMART:
            	mColorForm = new ExtractColorAlbumArt(context ,data);
            	break;
            case EXTRACT_TYPE_GENRE:
            	mColorForm = new ExtractColorGenre(context ,data);
            	break;
            case EXTRACT_TYPE_L_API:
                // Do not support now
                break;
            // An unknown type clears the held form, so a later getColor gives -1.
            default:
            	mColorForm = null;
            	break;	
        }
        
    	return mColorForm;
    }

    @Override
    public ColorForm createColorForm(){
        return createColorForm(mExtractType, mContext, mData);
    }


}
