package com.almero.app.music.library;

import android.content.Context;
import android.content.Intent;

import com.almero.app.music.list.activity.SettingActivity;
import com.almero.app.music.utils.MemoryMntrService;

/**
 * The settings screen the first-generation lists open (request code 260): the list screens'
 * settings screen, which answers 1 when the list must be queried again. It also keeps the
 * library's tab set and the developer switches the player and the application read.
 */
public class MusicLibrarySetting extends SettingActivity implements MusicLibraryCommon {

	/** Every library tab. */
	public static int TAB_ALL() {
		return TAB_SONG | TAB_ALBUM | TAB_ARTIST | TAB_GENRE | TAB_FOLDER | TAB_PLAYLIST
				| TAB_RATING | TAB_ONLINE_SEVICE | TAB_UBOX | TAB_NOWPLAYING;
	}

	/** Starts the heap overlay when the developer preference "devMemMntr" is on. */
	public static void startMemMntr(Context context) {
		if (MusicLibraryUtils.getPreference(context, "devMenuEnable", false)
				&& MusicLibraryUtils.getPreference(context, "devMemMntr", false)) {
			context.startService(new Intent(context, MemoryMntrService.class));
		}
	}

	/** The developer preference "devLPAForceOff": keep the platform's LPA decoding untouched. */
	public static boolean isLPAForceOff(Context context) {
		return MusicLibraryUtils.getPreference(context, "devLPAForceOff", false);
	}
}
