/*
 * Builds and sends the intents that move between the music app's screens and out to other apps.
 * These cover sharing audio URIs, returning a playlist shortcut, and opening the properties,
 * now-playing, detail list, list select and player screens. Each method is a stateless static call
 * that takes the current Activity and fills extras under the key constants declared here. It then
 * either starts the target or sets a result and finishes.
 */
package com.almero.app.music.utils;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.almero.app.music.R;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.library.FragmentInfo;
import com.almero.app.music.library.activity.ListDetailActivity;
import com.almero.app.music.library.activity.ListSelectActivity;
import com.almero.app.music.library.activity.NowPlayingActivity;
import com.almero.app.music.library.helper.PlaylistHelper;
import com.almero.app.music.list.module.PlayInterface;
import com.almero.app.music.properties.MusicPropertiesActivity;

import java.util.ArrayList;

/**
 * IntentUtils is a helper class that processes the sending and receiving of intent.
 */
public class IntentUtils {
	private static final String TAG = "intentUtils";
    public static final String INTENT_EXTRA_PLAYLIST_ID = "playlist_id";
    /**
     * Cap on URIs in one share. A larger selection is cut to its first 500 entries and a toast
     * names the limit.
     */
    private static final int SHARE_MAX_COUNT = 500;

    // extra data name
    public static final String BUNDLE_KEY_FRAGMENT                      = "bundle.key.fragment";
    public static final String EXTRAS_KEY_SUBACTIVITY_ROTATION_GROUPID  = "com.almero.app.music.extras.subactivity.rotation.groupid";
    public static final String EXTRAS_KEY_PICKER_MODE                   = "com.almero.app.music.extras.pickerMode";
    public static final String EXTRAS_KEY_EDITMODE                      = "com.almero.app.music.extras.editMode";
    public static final String EXTRAS_KEY_TARGET_CATEGORY               = "com.almero.app.music.extras.targetCategory";
    public static final String EXTRAS_KEY_TARGET_PLAYLIST_NAME          = "com.almero.app.music.extras.targetPlaylistName";
    public static final String EXTRAS_KEY_TARGET_PLAYLIST_ID            = "com.almero.app.music.extras.targetPlaylistID";
    public static final String EXTRAS_KEY_SEARCH_MODE                   = "com.almero.app.music.extras.searchMode";
    public static final String EXTRAS_KEY_SEARCH_FROM_PLAYBACK          = "extras.searchFromPlayback";
    public static final String EXTRAS_KEY_SEARCH_CNTS_TYPE              = "extras.searchCntsType";
    public static final String EXTRAS_KEY_LIST_INFO                     = "com.almero.app.music.extras.listinfo";
    public static final String EXTRAS_KEY_LIST_ID                       = "com.almero.app.music.extras.listID";
    public static final String EXTRAS_KEY_CATEGORY                      = "com.almero.app.music.extras.category";
    public static final String EXTRAS_KEY_NOWPLAYING_LIST_VIEWSTATE     = "com.almero.app.music.extras.nowplayinglist.viewstate";
    public static final String EXTRAS_KEY_TARGET_MEDIA_ID               = "extras.targetMediaID";
    public static final String EXTRAS_KEY_ORIENTATION                   = "com.almero.app.music.extras.orientation";

    
    /**
     * Separate common method to send share of the Intent.
     * @param act
     * @param arrayUri
     */
    public static void shareContents( Activity act,  ArrayList<Uri> arrayUri){
        // An empty list shows a toast and sends nothing.
        if( arrayUri.size() == 0) {
        	MusicUtils.showToast( act, R.string.no_song_to_share);
        	return;
        }
        final String mime = "audio/*";
        Intent iShare = null;
        // Branch order matters: the over-limit test must come before the general multiple case, or
        // a list above 500 would be sent whole.
        if( arrayUri.size() == 1) {         
            // send one file 
            iShare = new Intent();
            iShare.setAction(Intent.ACTION_SEND);
            iShare.addCategory(Intent.CATEGORY_DEFAULT);    
            iShare.putExtra("exit_on_sent", true);
            // A single file uses ACTION_SEND with one stream URI rather than a list, and only this
            // branch adds CATEGORY_DEFAULT.
            iShare.putExtra(android.content.Intent.EXTRA_STREAM, arrayUri.get(0));
            iShare.setType( mime );
          } else if( arrayUri.size() > SHARE_MAX_COUNT ) {
              // sending is enabled to a limited number of
             ArrayList<Uri> data = new ArrayList<Uri>();
             // Copies the first SHARE_MAX_COUNT entries. With 750 selected, indices 0 to 499 are
             // sent and the other 250 are dropped.
             for (int i = 0; i < SHARE_MAX_COUNT; i++)
             {
                 data.add(arrayUri.get(i));
             }
             iShare = new Intent();
             iShare.setAction(Intent.ACTION_SEND_MULTIPLE);
             iShare.putExtra(android.content.Intent.EXTRA_STREAM, data);
             iShare.setType( mime );
             iShare.putExtra("exit_on_sent", true);
             // String.format puts the limit into the toast text.
             MusicUtils.showToast( act, String.format(act.getString(R.string.list_popup_share_max_over_send), SHARE_MAX_COUNT), Toast.LENGTH_LONG);
           } else if( arrayUri.size() > 1 ) {  
               //send  multiple files
               iShare = new Intent();
               iShare.setAction(Intent.ACTION_SEND_MULTIPLE);
               // Lists of 2 to 500 entries pass the caller's own list as the stream extra.
               iShare.putExtra(android.content.Intent.EXTRA_STREAM, arrayUri);
               iShare.setType( mime );
               iShare.putExtra("exit_on_sent", true);
           }
            
          // The chooser is shown only when some activity can handle the share, and otherwise the
          // call ends with no feedback.
          if( iShare != null && act.getPackageManager().resolveActivity(iShare, 0) != null){
          	act.startActivity(Intent.createChooser(iShare, act.getString(R.string.QMenuShare)));
          }           
    }

    /**
     * Returns the playlist shortcut info as the activity result and finishes the activity.
     * @param activity
     * @param id
     * @param name
     */
    public static void sendShortcutInfoIntent(Activity activity, final long id, String name) {
        MLog.debugD(TAG, "sendShortcutInfoIntent()" + name);        
        // Inner intent that runs when the shortcut is tapped. It targets the MusicStarter class in
        // this app's own package, so package a.b gives a.b.MusicStarter, and it carries the
        // playlist ID and the playlist's added time.
        Intent shortIntent = new Intent(Intent.ACTION_VIEW);
        shortIntent.putExtra("shortcut_playlist_id", id);
        shortIntent.putExtra("shortcut_playlist_time_added", PlaylistHelper.getAddedTime(activity, id));
        shortIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shortIntent.putExtra("music_starter_branch_command", 1);
        shortIntent.setComponent(new ComponentName(activity.getPackageName(), activity.getPackageName() + ".MusicStarter"));
        
        // The outer result wraps the launch intent, the label and the icon in the standard
        // shortcut extras.
        Intent resultIntent = new Intent();
        resultIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortIntent);
        resultIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        resultIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext( activity,  R.drawable.icon_shortcut));
        // The result is set before finish so that it reaches the caller that started this activity
        // for a result.
        activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.finish();
    }  
    
    /**
     * Method to start the Activity Properties
     * @param activity
     * @param audioID
     */
    public static void gotoProperty(Activity activity, long audioID) {
    	MLog.debugD(TAG, "gotoProperty()  audioID:" + audioID);

    	Intent intent = new Intent(activity, MusicPropertiesActivity.class);
    	// The properties screen receives the audio ID as a long under EXTRAS_KEY_TARGET_MEDIA_ID.
    	intent.putExtra( EXTRAS_KEY_TARGET_MEDIA_ID, audioID);
    	activity.startActivity(intent);
    }

    public static void gotoNowPlaying( Activity activity, int requestCode) {
         Bundle extras = new Bundle();
         FragmentInfo fragmentInfo = new FragmentInfo( FragmentInfo.Category.CATEGORY_NOW_PLAYING, R.string.title_nowplaying_list, -1L, -7L);
         fragmentInfo.addOptions(44);
         // The fragment description travels as a Parcelable under BUNDLE_KEY_FRAGMENT.
         extras.putParcelable(IntentUtils.BUNDLE_KEY_FRAGMENT, fragmentInfo);
         // Zero animation resources give a transition with no visible animation.
         ActivityOptions options = ActivityOptions.makeCustomAnimation(activity, 0, 0);
         Bundle data = options.toBundle();
         
         Intent intent = new Intent( activity, NowPlayingActivity.class);
         intent.putExtras(extras);
         // A positive request code starts the screen for a result without the animation options.
         // Zero or a negative code starts it normally with them.
         if(requestCode > 0)
             activity.startActivityForResult(intent, requestCode);
         else
             activity.startActivity(intent, data);
    }
	
    public static void gotoDetailList(Activity activity, FragmentInfo fragmentInfo, View anchorView) {
         // Without a fragment description there is nothing to open, so the call returns at once.
         if(fragmentInfo == null) {
             return;
         }
         Bundle extras = new Bundle();
         extras.putParcelable(IntentUtils.BUNDLE_KEY_FRAGMENT, fragmentInfo);
         Bundle data = null;
         if(anchorView != null) {
             // With an anchor view, a shared-element transition keyed by the view's transition
             // name carries it into the detail screen. Without one, the zero-resource custom
             // animation is used.
             ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, anchorView, anchorView.getTransitionName());
             data = options.toBundle();
         } else {
             ActivityOptions options = ActivityOptions.makeCustomAnimation(activity, 0, 0);
             data = options.toBundle();
         }

         Intent intent = new Intent( activity, ListDetailActivity.class);
         intent.putExtras(extras);
         activity.startActivity(intent, data);
    }

    public static void gotoSelectList(Activity activity, final long id) {
    	MLog.debugD(TAG, "gotoSelectList() id:" + id);
        Intent intent = new Intent(activity, ListSelectActivity.class);
        // The list select screen gets the playlist ID under INTENT_EXTRA_PLAYLIST_ID.
        intent.putExtra(INTENT_EXTRA_PLAYLIST_ID, id);
        activity.startActivity(intent);
    }
	
    public static void gotoPlayerFromList(Activity activity) {
        // The implicit action is resolved by whichever activity declares it. CLEAR_TOP closes the
        // activities above an existing instance of that activity in the task.
        Intent intent = new Intent("com.almero.app.music.player.PLAYBACK_VIEWER").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("fromlist", true);
        // The caller type is sent as the enum's ordinal, so reordering PlayerCallerType changes
        // the number a reader receives.
        intent.putExtra("callerType", PlayInterface.PlayerCallerType.LIST.ordinal());
        activity.startActivity(intent);    	
    }
    
    public static void gotoPlayer(Activity activity) {
        // The same player launch without the list extras, so the receiver gets neither the
        // fromlist flag nor a caller type.
        Intent intent = new Intent("com.almero.app.music.player.PLAYBACK_VIEWER").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);    	
    }
}
