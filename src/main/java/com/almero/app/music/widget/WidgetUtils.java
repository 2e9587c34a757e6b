/*
 * Static helpers for the music widgets. They build the intent that opens the library, pass
 * storage, call-state and toast calls through to other app classes, and convert dp to pixels. They
 * also map a stored theme index to backgrounds and text colours. The theme path reads the index
 * from shared preferences, uses it as an index into four parallel tables, and setWidgetPlayerTheme
 * applies the results to RemoteViews.
 */
package com.almero.app.music.widget;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.almero.app.music.R;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.service.MusicPlaybackService;
import com.almero.app.music.utils.TelephonyUtils;

public class WidgetUtils {

	/** Preference key (in "musicLibraryPreference") of the widget theme type, 0 to 5. */
	public static final String WIDGET_THEMETYPE = "widgetThemeType";

	/** Per theme type 0 to 5: player background, bottom bar background, title and artist colours. */
	private static final int[] PLAYER_BG = { R.color.widget_theme0_bg, R.color.widget_theme1_bg,
			R.color.widget_theme2_bg, R.color.widget_theme3_bg, R.color.widget_theme4_bg, R.color.widget_theme5_bg };
	/**
	 * Must stay the same length and order as PLAYER_BG, because the same theme index selects from
	 * all four tables.
	 */
	private static final int[] PLAYER_BOTTOM_BG = { R.color.widget_theme0_bottom_bg, R.color.widget_theme1_bottom_bg,
			R.color.widget_theme2_bottom_bg, R.color.widget_theme3_bottom_bg, R.color.widget_theme4_bottom_bg,
			R.color.widget_theme5_bottom_bg };
	private static final int[] TITLE_COLOR = { R.color.widget_theme0_title, R.color.widget_theme1_title,
			R.color.widget_theme2_title, R.color.widget_theme3_title, R.color.widget_theme4_title, R.color.widget_theme5_title };
	private static final int[] ARTIST_COLOR = { R.color.widget_theme0_artist, R.color.widget_theme1_artist,
			R.color.widget_theme2_artist, R.color.widget_theme3_artist, R.color.widget_theme4_artist,
			R.color.widget_theme5_artist };

	public static Intent getLaunchLibraryIntent(Context context){
		// The package must have a launcher activity; otherwise this returns null and the setFlags
		// call below fails.
		Intent launchIntent = context.getPackageManager()
									 .getLaunchIntentForPackage("com.almero.app.music");
		// NEW_TASK is needed to start an activity from a non-activity context such as a widget;
		// CLEAR_TASK replaces any existing task, so the library opens fresh.
		launchIntent
		.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		
		return launchIntent;
	}
	
	/**
	 * Used when there is nothing to play, so the user can pick songs in the library.
	 */
	public static void startBaselist(Context context){
		Intent intent = getLaunchLibraryIntent(context);
		context.startActivity(intent);
	}

	public static boolean hasStorage() { return MusicPlaybackService.hasStorage(); }

	public static int mountStorage(boolean check) { return MusicPlaybackService.mountStorage(check); }

	public static boolean getTelephonyState(Context context) { return TelephonyUtils.isCallState(context); }

	public static void showMsgOnToast(Context context, String msg) { MusicUtils.showToast(context, msg); }

	/** dp to pixels on this screen. */
	public static int getPixel(Context context, int dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel; for example, 5 dp at density
		// 1.5 gives 7.5 + 0.5 = 8.0, which becomes 8.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Nothing in the queue: says so and opens the library to pick songs from. */
	public static void actionNoContentToPlay(Context context) {
		showMsgOnToast(context, context.getString(R.string.no_music_to_play));
		startBaselist(context);
	}

	/** The theme type the playback service stored, 0 to 5. */
	private static int getThemeType(Context context) {
		// Defaults to theme 0 when nothing is stored. A stored value outside 0 to 5 makes the
		// array lookups in the getters throw ArrayIndexOutOfBoundsException.
		return context.getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE).getInt(WIDGET_THEMETYPE, 0);
	}

	/**
	 * Returns a colour resource id, not a colour value, because it is applied with
	 * setBackgroundResource.
	 */
	public static int getPlayerBGTheme(Context context) { return PLAYER_BG[getThemeType(context)]; }

	public static int getPlayerBottomBGTheme(Context context) { return PLAYER_BOTTOM_BG[getThemeType(context)]; }

	/** Text colours are returned as colour values, ready for setTextColor. */
	public static int getTitleColorTheme(Context context) {
		// getColor resolves the resource to an ARGB value. Each getter reads the preference again,
		// so a theme change takes effect on the next call.
		return context.getResources().getColor(TITLE_COLOR[getThemeType(context)]);
	}

	public static int getArtistColorTheme(Context context) {
		return context.getResources().getColor(ARTIST_COLOR[getThemeType(context)]);
	}

	// The button art is shared by every theme; the themes differ in backgrounds and text colours.
	public static int getThemeBTNTheme(Context context) { return R.drawable.widgetplayer_btn_theme; }

	public static int getToappBTNTheme(Context context) { return R.drawable.widgetplayer_btn_toapp; }

	public static int getPlayBTNTheme(Context context) { return R.drawable.widgetsimpleplayer_btn_play; }

	public static int getPauseBTNTheme(Context context) { return R.drawable.widgetsimpleplayer_btn_pause; }

	public static int getRepeatAllBTNTheme(Context context) { return R.drawable.widgetplayer_btn_repeatall; }

	public static int getRepeatOneBTNTheme(Context context) { return R.drawable.widgetplayer_btn_repeatone; }

	public static int getRepeatOffBTNTheme(Context context) { return R.drawable.widgetplayer_btn_repeatoff; }

	/** Applies the current theme to the list widget's views, as WidgetListActivity does to its own. */
	public static RemoteViews setWidgetPlayerTheme(Context context, RemoteViews views) {
		// The host invokes View.setBackgroundResource with the colour resource id, which lets a
		// colour resource serve as the background.
		views.setInt(R.id.widget_player_list_bg, "setBackgroundResource", getPlayerBGTheme(context));
		views.setInt(R.id.widget_exlist_header_layout, "setBackgroundResource", getPlayerBottomBGTheme(context));
		views.setTextColor(R.id.widget_player_title, getTitleColorTheme(context));
		views.setTextColor(R.id.widget_player_artist, getArtistColorTheme(context));
		views.setImageViewResource(R.id.widget_bt_theme, getThemeBTNTheme(context));
		views.setImageViewResource(R.id.widget_exlist_btn_toApp, getToappBTNTheme(context));
		views.setImageViewResource(R.id.widget_bt_play, getPlayBTNTheme(context));
		views.setImageViewResource(R.id.widget_bt_pause, getPauseBTNTheme(context));
		// Returns the same RemoteViews object it was given, so calls can be chained.
		return views;
	}
}
