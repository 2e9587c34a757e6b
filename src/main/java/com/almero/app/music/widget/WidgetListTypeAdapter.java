/*
 * Binds cursor rows to widget list rows in one of two layouts, chosen by the list type given to
 * the constructor: playlist rows show the "name" column, folder rows show "bucket_display_name"
 * and "_data". newView inflates the layout for that type and bindView fills the texts; since
 * CursorAdapter calls bindView after newView for each new row, the title set in newView is always
 * replaced. Any other list type makes newView return null and bindView change nothing.
 */
package com.almero.app.music.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.almero.app.music.R;

public class WidgetListTypeAdapter extends CursorAdapter {

    /**
     * Each newView or bindView call overwrites these with the views of that row.
     */
    private TextView mTextTitle;
    private TextView mTextFolderTitle;
    private TextView mTextFolderPath;
    
    Context mCtx = null;

    // 0: playlist, 2: folder
    private int mListType = -1;

 	public WidgetListTypeAdapter(Context context, Cursor c, int list_type) {
        // The true flag asks CursorAdapter to requery the cursor automatically when its content
        // changes.
        super(context, c, true);
        
        mCtx = context;
        mListType = list_type;
    }

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

        View v = null; 
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Cursor c = cursor;
        if( mListType == 0 ) {
        	v = vi.inflate(R.layout.widget_list_row_playlist, null);
        	mTextTitle = (TextView) v.findViewById(R.id.widget_list_playlist_title);
        	mTextTitle.setText(c.getString(c.getColumnIndex("name")));
        } else if( mListType == 2) {
        	v = vi.inflate(R.layout.widget_list_row_folder, null);
        	mTextFolderTitle = (TextView) v.findViewById(R.id.widget_list_folder_title);
        	mTextFolderTitle.setText(c.getString(c.getColumnIndex("bucket_display_name")));
        }
			
		return v;
	}

	
    @Override 
    public void bindView(View view, Context context, Cursor cursor) { 
    	View v = view;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if( mListType == 0 ) {
			if (v == null) 
				v = vi.inflate(R.layout.widget_list_row_playlist, null);
			mTextTitle = (TextView) v.findViewById(R.id.widget_list_playlist_title);
			mTextTitle.setText(cursor.getString(cursor.getColumnIndex("name")));         	

		} else if( mListType == 2) {
			if(v == null)
				v = vi.inflate(R.layout.widget_list_row_folder,null);
			 mTextFolderTitle = (TextView) v.findViewById(R.id.widget_list_folder_title);
			 mTextFolderPath = (TextView) v.findViewById(R.id.widget_list_folder_path);
			 mTextFolderTitle.setText(cursor.getString(cursor.getColumnIndex("bucket_display_name")));
			 mTextFolderPath.setText(cursor.getString(cursor.getColumnIndex("_data")));
        }
    }
    
}
