/*
 * Receives broadcasts that start or stop a music backup, or that ask to move one or several audio
 * files into the secret box, and forwards each request to static SecretBoxTransferService methods.
 * Backup start and stop act only when the "app" extra is "music". Transfer requests look up the
 * given file paths in the external MediaStore audio table. The matching rows become a selection
 * list through SelectManager, which is passed on, and the cursor is closed afterwards.
 */
package com.almero.app.music.secretbox;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.list.db.SelectManager;
import com.almero.app.music.utils.MLog;

import java.util.ArrayList;
import java.util.Collection;

public class SecretBackupReceiver extends BroadcastReceiver implements DefSecretboxCommon    {

    @Override
    public void onReceive(Context context, Intent intent) {
        
        // Every branch re-checks intent for null, so a null intent falls through all of them and
        // nothing happens.
        if(intent != null && INTENT_ACTION_SECRET_REQUEST_BACKUP.equals(intent.getAction())){
            
            String targetApps = intent.getStringExtra(INTENT_EXTRAS_SECRET_CATEGORY);
            if(INTENT_EXTRAS_SECRET_CATEGORY_MUSIC.equals(targetApps)){
                SecretBoxTransferService.requestBackupAll(context);
            }
            // Logged whatever the category, so a request for another app leaves a log line but
            // starts nothing.
            MLog.i(TAG, "INTENT_ACTION_SECRET_REQUEST_BACKUP tartget["+targetApps+"]");
        }else if(intent != null && INTENT_ACTION_SECRET_REQUEST_STOP.equals(intent.getAction())){
            String targetApps = intent.getStringExtra(INTENT_EXTRAS_SECRET_CATEGORY);
            if(INTENT_EXTRAS_SECRET_CATEGORY_MUSIC.equals(targetApps)){
                SecretBoxTransferService.requestCancelBackup(context);
            }
            MLog.i(TAG, "INTENT_ACTION_SECRET_REQUEST_CANCEL tartget["+targetApps+"]");
        }else if(intent != null && BROADCAST_ACTION_SECRET_REQUEST_TRANSFER.equals(intent.getAction())){
        	String path = intent.getStringExtra(MediaStore.Audio.AudioColumns.DATA);
        	MLog.e("[SECRET TRANSFER TEST] Request Transfer Where:" + path);
        	
            ContentResolver cr = context.getContentResolver();
            // A null projection returns all columns; the path is bound as a selection argument and
            // must equal DATA exactly.
            Cursor c =  cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.AudioColumns.DATA + "=?", new String[]{path} , null);
            // Only a non-empty cursor moved to its first row produces a request; if no row
            // matches, no transfer is asked for.
            if(c != null && c.getCount() > 0 && c.moveToFirst()){
                // Hands every row, from index 0 for getCount() rows, to SelectManager as the song
                // category; the new Object() argument is not shared with anything else here.
                Collection<SelectManager.SelectInfo> selectedList = SelectManager.makeSelectionList(context, DefListCommon.CategoryType.CATEGORY_SONG, c, 0, c.getCount(), new Object());
                SecretBoxTransferService.requestTransferToSecretBox(context, selectedList);
            }

            if(c != null)
                c.close();
        }else if(intent != null && BROADCAST_ACTION_SECRET_REQUEST_TRANSFER_MULTIPLE.equals(intent.getAction())){

        	String[] paths = intent.getStringArrayExtra(MediaStore.Audio.AudioColumns.DATA);
        	
            ContentResolver cr = context.getContentResolver();

            // paths are passed as selection arguments, one placeholder each
            StringBuilder query = new StringBuilder();
            ArrayList<String> args = new ArrayList<String>();
            query.append(MediaStore.Audio.AudioColumns.DATA).append(" IN (");
            // Empty or null paths are skipped, so the placeholder count always equals args.size().
            // Example: paths {"a", "", "b"} build "_data IN (?,?," with args [a, b].
            for(String item : paths) {
            	if(!TextUtils.isEmpty(item)) {
            		query.append('?');
            		query.append(',');
            		args.add(item);
            	}
            }
            // Drops the trailing comma, so "IN (?,?," becomes "IN (?,?". If no path was kept, the
            // last character is "(" and nothing is removed, which leaves "IN ()" after the next
            // append.
            if(query.lastIndexOf("(") != query.length()-1) {
            	query.deleteCharAt(query.length()-1);
            }
            query.append(')');

        	MLog.e("[SECRET TRANSFER TEST] Request Transfer Where:" + query.toString());
        	
            // The args array is sized to the list, so its length matches the placeholders one for
            // one.
            Cursor c =  cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, query.toString(), args.toArray(new String[args.size()]) , null);
            if(c != null && c.getCount() > 0 && c.moveToFirst()){
                Collection<SelectManager.SelectInfo> selectedList = SelectManager.makeSelectionList(context, DefListCommon.CategoryType.CATEGORY_SONG, c, 0, c.getCount(), new Object());
                SecretBoxTransferService.requestTransferToSecretBox(context, selectedList);
            }

            if(c != null)
                c.close();        	
        }	        

    }
}
