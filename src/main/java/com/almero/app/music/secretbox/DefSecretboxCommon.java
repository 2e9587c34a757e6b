/*
 * Gathers the constants shared by the secret box music code: broadcast and intent actions, intent
 * extra keys, transfer event codes, size and count limits, and a settings content URI with its
 * column name. The interface has no methods or state. SecretBackupReceiver implements it so it can
 * use the action, category and TAG constants without qualifying them.
 */
package com.almero.app.music.secretbox;

import android.net.Uri;

public interface DefSecretboxCommon {
	//test
    final static String ACTION_BUMPER_ON = "com.almero.app.fingerscan.bumper.test.on";
    final static String ACTION_BUMPER_OFF = "com.almero.app.fingerscan.bumper.test.off";
    
	final static String TAG = "VMusicSecretBox";
    /**
     * Settings content URI; SecretSettingColumn below names a column under it.
     */
    final static Uri SecretSettingUri = Uri.parse("content://com.almero.app.safebox/settings");

    final static String SecretSettingColumn = "setting_secret_is_transfer";
            
	/**
	 * 20*1024*1024 is 20,971,520 bytes, well inside int range.
	 */
	final static int SAFEBOX_LIMIT_FREESPACE = 20*1024*1024; //20M
	final static int SAFEBOX_TRANSFER_MIN_TIME = 500;
	final static int SAFEBOX_TRANSFER_MAX_COUNT = 1000;
	
	final static String SAFEBOX_NOTIFICATION_CANCEL = "com.almero.app.music.safebox.notification_cancel";
    final static String SECRETBOX_TRANSFER_START_ACTION = "com.almero.app.music.safebox.transfer_start";
    final static String SECRETBOX_TRANSFER_TRANSFERING = "com.almero.app.music.safebox.transfering";
    final static String SECRETBOX_TRANSFER_FINISH_ACTION = "com.almero.app.music.safebox.transfer_finish";

    final static String BROADCAST_ACTION_SECRET_REQUEST_TRANSFER = "com.almero.app.music.secretbox.send";
    final static String BROADCAST_ACTION_SECRET_REQUEST_TRANSFER_MULTIPLE = "com.almero.app.music.secretbox.send.multiple";	

    /**
     * Keys for intent extras mix camelCase, PascalCase and snake_case, so sender and reader must
     * use each string exactly as written.
     */
    final static String EXTRAS_COMMAND = "command";
    final static String EXTRAS_ERROR = "error_code";
    final static String EXTRAS_TOTAL_COUNT = "TotalCount";
    final static String EXTRAS_PARTIAL_COUNT = "partialPos";
    final static String EXTRAS_SELECTED_LIST = "selectedList";
    final static String EXTRAS_STARTID = "startID";
    final static String EXTRAS_TOTAL_SIZE = "total_size";
    final static String EXTRAS_TRANSFER_SIZE = "transfer_size";

    /**
     * Event codes are distinct ints; 0x64, 0xC8 and 0x12C are 100, 200 and 300 in decimal.
     */
    final static int EVENT_TRANSFER_CONTENTS_TO_SAFEBOX = 0x01; // 음악임의 SafeBox 로의 이동을 시작한다.
    final static int EVENT_TRANSFER_CONTENTS_FROM_SAFEBOX = 0x02; // 음악Tab의 SafeBox 에있는 음악들을 SafeBox에서 꺼낸다.
    final static int EVENT_TRANSFER_BACKUP_ALL = 0x03;
    final static int EVENT_SAFEBOX_SCAN = 0x64; // 안전상자 음악들의 스캔
    final static int EVENT_SAFEBOX_CANCEL = 0xC8;
    final static int EVENT_SAFEBOX_BACKUP_CANCEL = 0x12C; // 안전상자 백업 cancel

    /**
     * SecretBackupReceiver acts on these two actions only when the "app" extra equals "music".
     */
    final static String INTENT_ACTION_SECRET_REQUEST_BACKUP = "com.almero.app.safebox.backup.start";
    final static String INTENT_ACTION_SECRET_REQUEST_STOP = "com.almero.app.safebox.backup.stop";

    final static String INTENT_ACTION_SECRET_RESPONSE_OK = "com.almero.app.safebox.backup.ok";
    final static String INTENT_ACTION_SECRET_RESPONSE_FAIL = "com.almero.app.safebox.backup.fail";
    final static String INTENT_ACTION_SECRET_RESPONSE_CANCEL = "com.almero.app.safebox.backup.cancel";


    final static String INTENT_EXTRAS_SECRET_CATEGORY = "app";
    final static String INTENT_EXTRAS_SECRET_CATEGORY_MUSIC = "music";

    

}
