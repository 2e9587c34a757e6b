/*
 * Holds one genre group: match substrings, a display name and a color. contains reports whether
 * the given genre text includes any substring, e.g. "K-Dance Pop" includes "Dance". genre must not
 * be null.
 */
package com.almero.util.music;

public class Category{
   
    private String mRepresent;
    private String[] mGenres;
    private int mColor;
    
    /**
     * The array is stored as passed, not copied.
     */
    Category(String[] genres, String represent, int color){
        mRepresent = represent;
        mGenres = genres;
        mColor = color;
    }
    
    public String getRepresent(){
        return mRepresent;
    }
    
    public int getColor(){
        return mColor;
    }

    public String[] getGenres() {
        return mGenres;
    }
    
    public boolean contains(String genre){
        
        for(int i = 0 ; i < mGenres.length; i++){
            if(genre.contains(mGenres[i])) return true;
        }
        return false;
    }
    
}
