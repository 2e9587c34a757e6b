/*
 * Works out which colours and theme a music widget should draw with, and returns them bundled in a
 * WidgetColor. When the intent is flagged as a preview, getWidgetValues takes the values straight
 * from its extras. Otherwise it queries the widget content provider for the single row whose _id
 * equals the widget id. A null cursor, a row count other than one, or any exception leaves the
 * result null, and it is then replaced by the fixed defaults from getDefaultColorByType. The
 * column and extra key constants must match what the provider and the senders of the intent use.
 */
package com.almero.app.music.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;

import com.almero.app.music.common.ModelInfo;

public class MusicWidgetThemeManager {
	
	private static String TAG = "MusicWidget_Theme";
	
	/**
	 * Provider column names read by getWidgetValues through getColumnIndexOrThrow, so a column
	 * missing from the provider throws and sends the lookup to the defaults.
	 */
	public static final String THEME = "theme";
	public static final String BG1_COLOR = "bg1_color";
	public static final String TEXT1_COLOR = "text1_color";
	public static final String TEXT2_COLOR = "text2_color";
	public static final String OUTLINE1_COLOR = "outline1_color";
	public static final String OUTLINE_WIDTH = "outline_width";
	
	public static final String WHITE_THEME = "white";
	public static final String BLACK_THEME = "black";
	public static final String DEFAULT_THEME = WHITE_THEME;
	
	public static final String ID = "_id";

    public static final Uri CONTENT_URI = Uri.parse("content://com.almero.app.provider.mywidget/mywidget");
	
	/**
	 * Intent extra keys read only in preview mode; any int extra that is absent comes back as -1.
	 */
	public static final String extra_id = "widget_id";
	public static final String extra_ispreview = "is_preview";
	public static final String extra_theme = "theme";
	public static final String extra_bg1 = "bg1";
	public static final String extra_text1 = "text1";
	public static final String extra_text2 = "text2";
	public static final String extra_outline_color = "outline_color";
	public static final String extra_outline_width = "outline_width";
	
	public static final String extra_update_target = "update_target";
	public static final String extra_applyall = "applyall";
	
	public static final int CHANGE_BG = 0;
	public static final int CHANGE_TEXT = 1;
	public static final int CHANGE_OUTLINE = 2;
	public static final int CHANGE_ALL = 3;
	
	public static final int DEFAULT_OUTLINE_WIDTH = 1;
	/**
	 * ARGB hex strings: alpha B3 is 179 of 255, about 70% opaque, so this is a translucent black.
	 */
	public static final int DEFAULT_BG1_COLOR = Color.parseColor("#B3000000");
	public static final int DEFAULT_TEXT1_COLOR = Color.parseColor("#FFFFFFFF");//Color.WHITE
	public static final int DEFAULT_TEXT2_COLOR = Color.parseColor("#FF9F9F9F");
	public static final int DEFAULT_OUTLINE1_COLOR = Color.parseColor("#B3FFFFFF");
	
	/**
	 * Alpha 00, so list rows get a fully transparent background.
	 */
	public static final int DEFAULT_LIST_ROW_BG1_COLOR = Color.parseColor("#00000000");
	public static final int DEFAULT_LIST_ROW_TEXT1_COLOR = Color.parseColor("#FFFFFFFF");
	public static final int DEFAULT_LIST_ROW_TEXT2_COLOR = DEFAULT_TEXT2_COLOR;
	public static final int DEFAULT_LIST_ROW_LINE1_COLOR = Color.parseColor("#33FFFFFF");
	public static final int THEME_TYPE_EXLIST_CONTROLER = 1;
	public static final int THEME_TYPE_EXLIST_SUBLIST = 2;
	public static final int THEME_TYPE_SIMPLE = 3;
    public static String ACTION_MYWIDGET_UPDATE = "com.almero.launcher3.action.UPDATE_WIDGET_THEME";
    public static String ACTION_MYWIDGET_START = "com.almero.launcher3.action.START_WIDGET_THEME";

	/**
	 * columnType only reaches getDefaultColorByType, whose result does not depend on it. The
	 * returned object is never null.
	 */
	public static WidgetColor getWidgetValues(Context context,int appWidgetId,Intent i,int columnType) {
		int bg1 = -1;
		int text1 = -1;
		int text2 = -1;
		int outline1 = -1;
		int outline_width = -1;
		String theme = null;
		boolean isGetCursorFromDB = false;
		
		boolean isPreview = false;
		// A null intent counts as non-preview, so the colours are looked up in the provider.
		if(i != null)
			isPreview = i.getBooleanExtra(extra_ispreview, false);
		
		WidgetColor widget_color = null;
		
		if(isPreview){
			// Absent extras stay -1, which as an ARGB int is 0xFFFFFFFF, opaque white. theme may
			// be null when its extra is missing.
			bg1 = i.getIntExtra(extra_bg1,-1);
			text1 = i.getIntExtra(extra_text1,-1);
			text2 = i.getIntExtra(extra_text2,-1);
			outline1 = i.getIntExtra(extra_outline_color,-1);
			outline_width = i.getIntExtra(extra_outline_width,-1);
			theme = i.getStringExtra(extra_theme);
			
			widget_color = new WidgetColor();
			widget_color.setColors(bg1, text1, text2, outline1, outline_width, theme);
		}
		else{
			
	        ContentResolver res = context.getContentResolver();
	        Cursor cursor = null;
	        
	        try{
	            // The selection is built by string concatenation, for example widget 5 gives "_id
	            // = 5", with no selection arguments.
	            cursor = res.query(CONTENT_URI, null,
	                        ID + " = " + appWidgetId, null, null);
	            
	            if(cursor == null){
	            	Log.w(TAG, "cursor is null. ContentResolver.query() is null.");
	            }
	            else if(cursor.getCount() != 1){
	            	Log.w(TAG, "getWidgetColor error. cursor count not 1 :"+appWidgetId);
	            }
	            else{
	            	// The cursor starts before the first row, so it must be moved before any value
	            	// is read.
	            	cursor.moveToFirst();
	            	
	            	int column_bg1 = cursor.getColumnIndexOrThrow(BG1_COLOR);
	            	int column_text1 = cursor.getColumnIndexOrThrow(TEXT1_COLOR);
	            	int column_text2 = cursor.getColumnIndexOrThrow(TEXT2_COLOR);
	            	int column_outline1 = cursor.getColumnIndexOrThrow(OUTLINE1_COLOR);
	            	int column_outline_width = cursor.getColumnIndexOrThrow(OUTLINE_WIDTH);
	            	int column_THEME = cursor.getColumnIndexOrThrow(THEME);
	            	
	            	bg1 = cursor.getInt(column_bg1);
	            	text1 = cursor.getInt(column_text1);
	            	text2 = cursor.getInt(column_text2);
	            	outline1 = cursor.getInt(column_outline1);
	            	outline_width = cursor.getInt(column_outline_width);
	            	theme = cursor.getString(column_THEME);
	            	
	            	// The object is created only after every column read has succeeded, so a throw
	            	// partway through leaves widget_color null.
	            	widget_color = new WidgetColor();
	            	widget_color.setColors(bg1, text1, text2, outline1, outline_width, theme);
	            	// Used only by the debug log below.
	            	isGetCursorFromDB = true;
	            }
	        }
	        catch(Exception e){
	        	isGetCursorFromDB = false;
	        	Log.w(TAG, "getWidgetColor error. :"+appWidgetId+" , "+e);
	        }
	        finally {
	            // Runs on every path, including exceptions, so the cursor is closed exactly once.
	            if (cursor != null) {
	                cursor.close();
	            }
	        }
		}
        
        // Reached after a null cursor, a wrong row count or a caught exception.
        if(widget_color == null){
        	isGetCursorFromDB = false;
        	Log.d(TAG, "widget_color is null.set default color.");
        	widget_color = getDefaultColorByType(context, columnType);
        }
        
        // Logs only when ModelInfo.isReleaseModel() returns false.
        if(!ModelInfo.isReleaseModel())
        	Log.d(TAG,"appWidgetId:"+appWidgetId+" isPreview:"+isPreview+"  isGetCursorFromDB:"+isGetCursorFromDB);
        
		return widget_color;
	}
	
	
	/**
	 * Builds a new instance on each call, so callers can change it without affecting others.
	 */
	private static WidgetColor getDefaultColorByType(Context context,int columnType){
		WidgetColor wc = new WidgetColor();
			wc.setColors(DEFAULT_BG1_COLOR,
						DEFAULT_TEXT1_COLOR,
						DEFAULT_TEXT2_COLOR,
						DEFAULT_OUTLINE1_COLOR,
						DEFAULT_OUTLINE_WIDTH,
						DEFAULT_THEME);
		
		return wc;
	}

	
	/**
	 * Plain holder of widget colours. getWidgetValues uses the six-argument setColors, so text3
	 * keeps the -1 set by the no-argument constructor.
	 */
	public static class WidgetColor{
		
		private int bg1;
		private int text1;
		private int text2;
		private int text3;
		private int outline1;
		private int outline_width;
		private String theme;

		public WidgetColor(int bg1,int text1,int text2,int text3,int outline1,int outline_width,String theme){
			this.bg1 = bg1;
			this.text1 = text1;
			this.text2 = text2;
			this.text3 = text3;
			this.outline1 = outline1;
			this.outline_width = outline_width;
			this.theme = theme;
		}
		
		/**
		 * Colour fields start at -1, which is opaque white as an ARGB int.
		 */
		public WidgetColor(){
			this.bg1 = -1;
			this.text1 = -1;
			this.text2 = -1;
			this.text3 = -1;
			this.outline1 = -1;
			this.outline_width = DEFAULT_OUTLINE_WIDTH;
			this.theme = DEFAULT_THEME;
		}
		
		/**
		 * Leaves text3 unchanged.
		 */
		public void setColors(int bg1,int text1,int text2,int outline1,int outline_width,String theme){
			this.bg1 = bg1;
			this.text1 = text1;
			this.text2 = text2;
			this.outline1 = outline1;
			this.outline_width = outline_width;
			this.theme = theme;
		}
		
		public void setColors(int bg1,int text1,int text2,int text3,int outline1,int outline_width,String theme){
			this.bg1 = bg1;
			this.text1 = text1;
			this.text2 = text2;
			this.text3 = text3;
			this.outline1 = outline1;
			this.outline_width = outline_width;
			this.theme = theme;
		}
		
		public int getBg1(){
			return this.bg1;
		}
		
		public int getText1(){
			return this.text1;
		}
		
		public int getText2(){
			return this.text2;
		}
		
		public int getText3(){
			return this.text3;
		}
		
		public int getOutline1(){
			return this.outline1;
		}
		
		public int getOutlineWidth(){
			return this.outline_width;
		}
		
		public String getTheme(){
			return this.theme;
		}
		
	}
}
