/*
 * Builds Intents for the music list, picker, settings and properties screens and starts them from
 * a caller's Activity or Context. Categories, picker modes and edit modes travel as enum ordinals
 * under "com.almero.app.music.extras.*" keys, so the receiving activities must decode them with
 * the same enum order. In several methods a CategoryType's isUBoxCategory decides whether UBox or
 * local-song categories are sent. Search refuses to open on an empty library and shows a toast
 * instead, and settings and sub-lists are started for a result with request codes 2 and 3.
 */
package com.almero.app.music.list.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lgupluse.marketCheck.ExternalLinkedCheck;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.MusicStarter;
import com.almero.app.music.R;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.activity.SubListActivity;
import com.almero.app.music.list.activity.TABPickerFolderActivity;
import com.almero.app.music.list.activity.TABSelectPickerActivity;
import com.almero.app.music.list.db.DBInterfaceCommon;
import com.almero.app.music.list.module.QuerySimilartySort;
import com.almero.app.music.properties.MusicPropertiesActivity;
import com.almero.app.music.settings.SettingsActivity;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.MLog;

public class LaunchActivity implements DefListCommon{

    /**
     * The matching library is counted first: UBox categories count CATEGORY_UBOX with an empty
     * filter, and others use getMusicCount; a zero count shows popupNoContent and starts nothing.
     */
    public static void startSearch(Activity activity,CategoryType category) {
        Intent intent = new Intent(activity, SubListActivity.class);
        if(category.isUBoxCategory()) {
            int nUBoxCount = DBInterfaceCommon.getCountList(activity, CategoryType.CATEGORY_UBOX, "", new DBInterfaceCommon.GetCountOptionParams());
            if(nUBoxCount == 0){
            	ListUtil.showToast(activity, R.string.popupNoContent);
            	return;
            }
            // The search category follows the source, so a UBox search never opens the local
            // search list and the reverse.
            intent.putExtra("com.almero.app.music.extras.category", CategoryType.CATEGORY_UBOX_SEARCH.ordinal());
            intent.putExtra("com.almero.app.music.extras.searchMode", 7);
        } else {
            if(DBInterfaceCommon.getMusicCount(activity, false, new DBInterfaceCommon.GetCountOptionParams(true, false)) == 0) {
            	ListUtil.showToast(activity, R.string.popupNoContent);
            	return;
            }
            intent.putExtra("com.almero.app.music.extras.category", CategoryType.CATEGORY_SEARCH.ordinal());
            intent.putExtra("com.almero.app.music.extras.searchMode", 7);
        }
        // Every search opens in NORMAL edit mode with an empty listID, whichever branch was taken.
        intent.putExtra("com.almero.app.music.extras.editMode", ListModeType.NORMAL.ordinal());
        intent.putExtra("com.almero.app.music.extras.listID", "");

        activity.startActivity(intent);
    }

    /**
     * Sends the same extras as a search but with the now-playing category, and runs no
     * empty-library check.
     */
    public static void startNowplaying(Activity activity){
        Intent intent = new Intent(activity, SubListActivity.class);
        intent.putExtra("com.almero.app.music.extras.category", CategoryType.CATEGORY_NOWPLAYING.ordinal());
        intent.putExtra("com.almero.app.music.extras.searchMode", 7);
        intent.putExtra("com.almero.app.music.extras.editMode", ListModeType.NORMAL.ordinal());
        intent.putExtra("com.almero.app.music.extras.listID", "");

        activity.startActivity(intent);
    }

    /**
     * Does nothing unless the ModelInfo model check passes; when no installed activity resolves
     * the action, ExternalLinkedCheck.detail is called with the fixed ID instead.
     */
    public static void startShopMusicApp(Activity activity){
        if(ModelInfo.isLGUPlus()){
            Intent intent = new Intent();
            intent.setAction("com.lgu.BellRing.Load");
            if(activity != null && activity.getPackageManager().resolveActivity(intent, 0) != null) {
                activity.startActivity(intent);
            } else {
                // shop app not installed: open its market page
                ExternalLinkedCheck mExternarlCheck = new ExternalLinkedCheck(activity, true);
                mExternarlCheck.detail("QA6010054881", 3, false);
            }
        }
    }

    /**
     * The saved cursor in QuerySimilartySort is cleared before the launch; unlike the search
     * launchers, no searchMode or listID extra is sent.
     */
    public static void startSimilaritySortList(Activity activity) {
    	QuerySimilartySort.clearSavedCursor();
        Intent intent = new Intent(activity, SubListActivity.class);
        intent.putExtra("com.almero.app.music.extras.category", CategoryType.CATEGORY_SIMILARITY.ordinal());
        intent.putExtra("com.almero.app.music.extras.editMode", ListModeType.NORMAL.ordinal());
        activity.startActivity(intent);
    }

    /**
     * Request code 2 lets the caller spot the settings result; passing false calls
     * overridePendingTransition(0,0) right after the start, which turns off that screen's
     * transition animation.
     */
    public static void startSettings(Activity activity, boolean bTransAnim) {
        Intent settinsIntent = new Intent(activity, SettingsActivity.class);
        activity.startActivityForResult(settinsIntent, 2);
        if(bTransAnim == false) {
            activity.overridePendingTransition(0,0);
        }
    }

    /**
     * Request code 3 identifies this result, and iid goes in as listID so the child list opens for
     * that item.
     */
    public static void startSubListActivity(Activity activity, CategoryType childCategoryType, String iid){
        Intent activityIntent = new Intent(activity, SubListActivity.class);
        activityIntent.putExtra("com.almero.app.music.extras.category", childCategoryType.ordinal());
        activityIntent.putExtra("com.almero.app.music.extras.editMode", ListModeType.NORMAL.ordinal());
        activityIntent.putExtra("com.almero.app.music.extras.listID", iid);
        activity.startActivityForResult(activityIntent, 3);
    }

    /**
     * Takes a plain Context and calls startActivity on it; it opens the now-playing list in
     * SELECTABLE mode with no searchMode or listID extras.
     */
    public static void startNowplayingSelectable(Context context) {
        Intent intent = new Intent(context, SubListActivity.class);
        intent.putExtra("com.almero.app.music.extras.category", CategoryType.CATEGORY_NOWPLAYING.ordinal());
        intent.putExtra("com.almero.app.music.extras.editMode",ListModeType.SELECTABLE.ordinal());
        context.startActivity(intent);
    }

    /**
     * The category comes from pageInfo.getCategoryType(): UBox pages pick from CATEGORY_UBOX into
     * CATEGORY_UBOX_PLAYLIST, and other pages pick songs into CATEGORY_PLAYLIST; the new playlist
     * name and firstStart=true go to the picker.
     */
    public static void startMakePlaylist(Activity activity, PageInfoType pageInfo, String newPlayListName) {
        Intent intent = new Intent(activity, TABSelectPickerActivity.class);
        if(pageInfo.getCategoryType().isUBoxCategory()) {
	        intent.putExtra("com.almero.app.music.extras.pickerMode", PickingSelectModeType.MAKE_AND_ADD_PLAYLIST.ordinal());
	        intent.putExtra("com.almero.app.music.extras.category", CategoryType.CATEGORY_UBOX.ordinal());
	        intent.putExtra("com.almero.app.music.extras.targetCategory", CategoryType.CATEGORY_UBOX_PLAYLIST.ordinal());
        }else {
	        intent.putExtra("com.almero.app.music.extras.pickerMode", PickingSelectModeType.MAKE_AND_ADD_PLAYLIST.ordinal());
            intent.putExtra("com.almero.app.music.extras.category", CategoryType.CATEGORY_SONG.ordinal());
	        intent.putExtra("com.almero.app.music.extras.targetCategory", CategoryType.CATEGORY_PLAYLIST.ordinal());
        }
        intent.putExtra("com.almero.app.music.extras.searchMode", 7);
        intent.putExtra("com.almero.app.music.extras.editMode", ListModeType.SELECTABLE_PICKER.ordinal());
        intent.putExtra("com.almero.app.music.extras.listID", "");
        intent.putExtra("com.almero.app.music.extras.targetPlaylistName", newPlayListName);
        intent.putExtra("firstStart", true);
        activity.startActivity(intent);
    }

    /**
     * Unlike startMakePlaylist, this uses getCategoryTypeWithCntsType(); an ID of -101 targets
     * CATEGORY_NOWPLAYING, so -101 on a local page gives source CATEGORY_SONG and target now
     * playing, while any other ID targets the playlist category.
     */
    public static void startAddPlaylist(Activity activity, PageInfoType pageInfo, long targetPlaylistID) {
        Intent intent = new Intent(activity, TABSelectPickerActivity.class);
        if(pageInfo.getCategoryTypeWithCntsType().isUBoxCategory()) {
            if(targetPlaylistID == -101L) {
                intent.putExtra("com.almero.app.music.extras.pickerMode", PickingSelectModeType.ADD_PLAYLIST.ordinal());
                intent.putExtra("com.almero.app.music.extras.category", CategoryType.CATEGORY_UBOX.ordinal());
                intent.putExtra("com.almero.app.music.extras.targetCategory", CategoryType.CATEGORY_NOWPLAYING.ordinal());
            }else {
                intent.putExtra("com.almero.app.music.extras.pickerMode", PickingSelectModeType.ADD_PLAYLIST.ordinal());
                intent.putExtra("com.almero.app.music.extras.category", CategoryType.CATEGORY_UBOX.ordinal());
                intent.putExtra("com.almero.app.music.extras.targetCategory", CategoryType.CATEGORY_UBOX_PLAYLIST.ordinal());
            }
        } else {
            if(targetPlaylistID == -101L) {
                intent.putExtra("com.almero.app.music.extras.pickerMode", PickingSelectModeType.ADD_PLAYLIST.ordinal());
                intent.putExtra("com.almero.app.music.extras.category", CategoryType.CATEGORY_SONG.ordinal());
                intent.putExtra("com.almero.app.music.extras.targetCategory", CategoryType.CATEGORY_NOWPLAYING.ordinal());
            }else {
                intent.putExtra("com.almero.app.music.extras.pickerMode", PickingSelectModeType.ADD_PLAYLIST.ordinal());
                intent.putExtra("com.almero.app.music.extras.category", CategoryType.CATEGORY_SONG.ordinal());
                intent.putExtra("com.almero.app.music.extras.targetCategory", CategoryType.CATEGORY_PLAYLIST.ordinal());
            }
        }
        intent.putExtra("com.almero.app.music.extras.searchMode", 7);
        intent.putExtra("com.almero.app.music.extras.editMode", ListModeType.SELECTABLE_PICKER.ordinal());
        intent.putExtra("com.almero.app.music.extras.listID", "");
        // The raw ID is passed in every branch, including -101, beside the chosen target category.
        intent.putExtra("com.almero.app.music.extras.targetPlaylistID", targetPlaylistID);
        intent.putExtra("firstStart", true);
        activity.startActivity(intent);
    }

    /**
     * Always picks from local songs into favorites, whatever page is open, and sends no listID.
     */
    public static void startAddFavorites(Activity activity) {
        Intent intent = new Intent(activity, TABSelectPickerActivity.class);
        intent.putExtra("com.almero.app.music.extras.pickerMode", PickingSelectModeType.ADD_TO_FAVORITES.ordinal());
        intent.putExtra("com.almero.app.music.extras.category", CategoryType.CATEGORY_SONG.ordinal());
        intent.putExtra("com.almero.app.music.extras.targetCategory",CategoryType.CATEGORY_FAVORITES.ordinal() );
        intent.putExtra("com.almero.app.music.extras.searchMode", 7);
        intent.putExtra("com.almero.app.music.extras.editMode", ListModeType.SELECTABLE_PICKER.ordinal());
        intent.putExtra("firstStart", true);
        activity.startActivity(intent);
    }

    /**
     * Opens the folder picker instead of the tab picker; the folder name uses the key
     * "com.almero.app.music.extra.foldername", so the receiver must read that exact key.
     */
    public static void startAddNewFolder(Activity activity, String folderName) {
        Intent intent = new Intent(activity, TABPickerFolderActivity.class);
        intent.putExtra("com.almero.app.music.extras.pickerMode", PickingSelectModeType.ADD_TO_NEW_FOLDER.ordinal());
        intent.putExtra("com.almero.app.music.extras.category", CategoryType.CATEGORY_SONG.ordinal());
        intent.putExtra("com.almero.app.music.extras.targetCategory", CategoryType.CATEGORY_FOLDER.ordinal());
        intent.putExtra("com.almero.app.music.extras.searchMode", 7);
        intent.putExtra("com.almero.app.music.extras.editMode", ListModeType.SELECTABLE_PICKER.ordinal());
        intent.putExtra("com.almero.app.music.extra.foldername", folderName);
        intent.putExtra("firstStart", true);
        activity.startActivity(intent);
    }

    /**
     * Only selectedMediaID reaches the properties screen, under "extras.targetMediaID", and it is
     * logged first.
     */
    public static void startProperties(Activity activity, PageInfoType pageInfo, int position, long selectedMediaID) {
    	pageInfo.clone();
    	MLog.i("startProperties:  mediaID ="+selectedMediaID);
        final Intent intent = new Intent(activity, MusicPropertiesActivity.class);
        intent.putExtra("extras.targetMediaID", selectedMediaID);
        activity.startActivity(intent);
    }

    /**
     * Callers get MusicStarter's class as the screen to re-enter the music app through.
     */
    public static Class getMusicReenterPoint() {
        return MusicStarter.class;
    }
}
