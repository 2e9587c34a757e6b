package com.almero.app.music.extractcolor;

import android.content.Context;

public class ExtractColorLapi extends ColorForm{

    public ExtractColorLapi(Context context, Object data){
    	super(context, data);
    }
    @Override
    int extractColor(){
        // Always 0, and getData always returns null, whatever data was passed in.
        // Do not support now
        return 0;
    }
    
    @Override
    public int getExtractedColor(){
   		return 0;
    }
    public Object getData(){return null;}
}
