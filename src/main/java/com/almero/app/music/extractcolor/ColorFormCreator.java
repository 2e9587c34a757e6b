/*
 * Contract for building a ColorForm from one of three extract type codes, either directly or from
 * values stored earlier by initColorForm, and for reading its color.
 */
package com.almero.app.music.extractcolor;

import android.content.Context;

public interface ColorFormCreator{
    public static final int EXTRACT_TYPE_ALBUMART = 0;
    public static final int EXTRACT_TYPE_GENRE = 1;
    public static final int EXTRACT_TYPE_L_API = 2;
    
    
    public void initColorForm(int extract_type, Context context, Object data);
    public int getColor();
    ColorForm createColorForm(int type,Context context, Object data);
    ColorForm createColorForm();
    
}
