/*
 * Base for color extractors: the constructor stores a Context and an untyped data object, which
 * each subclass casts and reads to compute one color int.
 */
package com.almero.app.music.extractcolor;

import android.content.Context;

public abstract class ColorForm{
    int mExtractedColor;
    Object mData;    
    Context mContext;
    
    public ColorForm(Context context, Object data){
    	mData = data;
    	mContext = context;
    }
    abstract int extractColor();
    
    public abstract int getExtractedColor();
    public abstract Object getData();
    
}
