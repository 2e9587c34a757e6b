package com.skt.tcloud.lib;

import com.skt.tcloud.lib.account.TcloudManageAccount;
import com.skt.tcloud.lib.media.music.TCloudMusicAPI;
import com.skt.tcloud.lib.media.photo.TCloudPhotoAPI;
import com.skt.tcloud.lib.media.video.TCloudVideoAPI;
import com.skt.tcloud.lib.message.TcloudMessage;
import com.skt.tcloud.lib.setting.TcloudLibSetting;

/**
 * Static entry point. Callers receive interface types only, so the concrete classes stay behind
 * these methods.
 */
public class TcloudAPIFactory {
    /**
     * Create Music API
     *
     * @return TcloudAPI
     */
    public static TcloudAPI createMusicAPI() {
        return TCloudMusicAPI.newInstance();
    }

    /**
     * Create Photo API
     *
     * @return TcloudAPI
     */
    public static TcloudAPI createPhotoAPI() {
        return TCloudPhotoAPI.newInstance();
    }

    /**
     * Create Video API
     *
     * @return TcloudAPI
     */
    public static TcloudAPI createVideoAPI() {
        return TCloudVideoAPI.newInstance();
    }

    /**
     * Create Account API
     *
     * @return TcloudAccountAPI
     */
    public static TcloudAccountAPI createManageAccount() {
        // TcloudManageAccount.newInstance builds a new object on every call. State loaded by its
        // request methods lives in that object, so keep and reuse it. Only the member number is
        // shared across instances.
        return TcloudManageAccount.newInstance();
    }

    /**
     * Create Setting API
     *
     * @return TcloudLibSettingAPI
     */
    public static TcloudLibSettingAPI createSettingAPI() {
        // Returns TcloudLibSettingAPI, not TcloudSettingAPI.
        return TcloudLibSetting.newInstance();
    }

    /**
     * Create Message API
     *
     * @return TcloudMessageAPI
     */

    public static TcloudMessageAPI createMessageAPI() {
        return TcloudMessage.newInstance();
    }
}
