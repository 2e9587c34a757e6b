/*
 * Maps free-form genre text to one of five fixed categories, giving that category's name and
 * color, with a fixed label and black as the fallback. The category table is static and is filled
 * by the first constructor call. Lookups scan it in insertion order, and the first category whose
 * substring appears wins. For "Dance Ballad", the rock entry fails and the dance entry matches, so
 * ballad is never checked.
 */
package com.almero.util.music;

import android.graphics.Color;

import java.util.ArrayList;

public class GenreRepresent {

    protected static final String mGenre_etc = "기타";
    protected static final int mColor_etc = Color.BLACK;

    protected static final String[] mRock = new String[]{
            "락"
    };

    protected static final String[] mDance = new String[]{
            "댄스"
            ,"Dance"
    };

    protected static final String[] mBallad = new String[]{
            "발라드"
            ,"Ballad"
    };

    protected static final String[] mDrama = new String[]{
            "드라마"
            ,"Drama"
    };

    protected static final String[] mRnB = new String[]{
            "알앤비"
            ,"R&B"
    };

    /**
     * Shared by all instances; it stays empty until a GenreRepresent is built.
     */
    private static ArrayList<Category> mGenreTable = new ArrayList<Category>();

    public GenreRepresent(){
        // The table is filled only while it is empty, so later instances reuse the five entries
        // instead of adding duplicates.
        if(mGenreTable.size() == 0){
            // The first entry of each substring array serves as the category's display name.
            mGenreTable.add(new Category(mRock, mRock[0], Color.BLUE));
            mGenreTable.add(new Category(mDance, mDance[0], Color.RED));
            mGenreTable.add(new Category(mBallad, mBallad[0], Color.YELLOW));
            mGenreTable.add(new Category(mDrama, mDrama[0], Color.GREEN));
            mGenreTable.add(new Category(mRnB, mRnB[0], Color.GRAY));
        }
    }

    public String getGenre(String genre){
        for(Category category : mGenreTable){
            if(category.contains(genre)){
                return category.getRepresent();
            }
        }
        // Text that matches no category gets the fixed fallback label.
        return mGenre_etc;
    }

    public int getColor(String genre){
        for(Category category : mGenreTable){
            if(category.contains(genre)){
                return category.getColor();
            }
        }
        // Unmatched text gets black, paired with the fallback label.
        return mColor_etc;
    }
}
