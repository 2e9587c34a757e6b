/*
 * Turns a cursor of property rows into list items, each showing a title and a value on two text
 * lines. The column names come from the PropertyCols string array: its first entry names the title
 * column and its second the value column. newView inflates the row layout and stores a ViewHolder
 * as its tag, and bindView reads that holder back to fill the texts, so every row passed to
 * bindView must have been made by newView.
 */
package com.almero.app.music.properties;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.utils.MLog;

public class MusicPropertiesAdapter extends CursorAdapter {
    private static final String TAG = "MusicPropertiesAdapter";

    private String[] mColumnItems;

    public MusicPropertiesAdapter(Context context) {
        // Starts with no cursor; the activity supplies one later through changeCursor. With
        // autoRequery false, the adapter does not requery when the content changes.
        super(context, null, false);
        MLog.d("MusicPropertiesAdapter", "MusicPropertiesAdapter");
        initialize(context);
    }

    public MusicPropertiesAdapter(Context context, boolean autoRequery) {
        super(context, null, autoRequery);
        MLog.d("MusicPropertiesAdapter", "MusicPropertiesAdapter :" + autoRequery);
        initialize(context);
    }
    
    /**
     * Must run before any bindView, since bindView reads the first two entries of mColumnItems.
     */
    public void initialize(Context context) {
        mColumnItems = context.getResources().getStringArray(R.array.PropertyCols);    
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        MLog.d("MusicPropertiesAdapter", "bindView  VIEW_TYPE_GROUP  view:" + view);
        ViewGroup itemView = (ViewGroup)view;
        ViewHolder holder = (ViewHolder)itemView.getTag();
        // Clears any animation left on a recycled row before it is rebound.
        itemView.clearAnimation();
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no column with
        // these names.
        String szTitle = cursor.getString(cursor.getColumnIndexOrThrow(mColumnItems[0]));
        String szSubTitle = cursor.getString(cursor.getColumnIndexOrThrow(mColumnItems[1]));
        holder.mainText.setText(szTitle);
        holder.subText.setVisibility(View.VISIBLE);
        holder.subText.setText(szSubTitle);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewGroup view = null;
        if (context != null) {
            LayoutInflater inflater = (LayoutInflater)context
            	.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the inflater applies no layout parameters from the
            // row layout's root.
            view = (ViewGroup)inflater.inflate(R.layout.list_adapterview_properties, null);
            MLog.d("MusicPropertiesAdapter", "onCreatedView  VIEW_TYPE_GROUP  view:" + view);
            ViewHolder holder = new ViewHolder();
            view.setTag(holder);
            holder.mainText = (TextView) view.findViewById(R.id.main_text);
            holder.mainText.setVisibility(View.VISIBLE);
            holder.subText = (TextView) view.findViewById(R.id.sub_text);
            holder.subText.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public class ViewHolder {
        LinearLayout layout;
        ImageView[] rating;
        TextView mainText;
        TextView subText;
    }
}
