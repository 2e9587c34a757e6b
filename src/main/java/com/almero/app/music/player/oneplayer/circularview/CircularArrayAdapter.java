package com.almero.app.music.player.oneplayer.circularview;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.almero.app.music.list.MusicItemInfo;

import java.util.ArrayList;
import java.util.List;

//////////////////////////////////////////////////////////////////////
/**
* /brief Adapts a list of music items
*
*/
//////////////////////////////////////////////////////////////////////
public class CircularArrayAdapter extends ArrayAdapter<MusicItemInfo>
{
   public static final String TAG = "CircularArrayAdapter";
   
   private ArrayList<MusicItemInfo> itemlist;        ///< list of items 
   private Context mContext;

   //////////////////////////////////////////////////////////////////////
   /**
    * /brief Constructor
    *
    * @param context - view context
    * @param item_resource - layout resource for each item
    * @param items - model items
    *
    */
   //////////////////////////////////////////////////////////////////////
   public CircularArrayAdapter(Context context, int item_resource, List<MusicItemInfo> items)
   {
      super(context, item_resource, items);
      
      // items must be an ArrayList, or this cast throws ClassCastException. itemlist is the same
      // list object the base adapter holds, so changes through either one are seen by both.
      itemlist = (ArrayList<MusicItemInfo>) items;
      mContext = context;
         
   }
}
