/*
 * Holds video details, filled by the server loader or from a local VideoMedia.
 */
package com.skt.tcloud.lib.metadata;

import com.pelridor.core.mediacursor.VideoMedia;
import com.skt.tcloud.lib.util.Util;

public class VideoSpec {
    public String videoCodec = "";
    public String subtitles = "";
    public String location = "";
    public String resolution = "";
    public String gradeCode = "";
    public String thumbnailYn = "";
    public String deletedYn = "";
    public String bitRate = "";
    public String channelType = "";
    public String ciewCount = "";
    public String sharedCount = "";
    public String playTime = "";
    public String playDate = "";
    public String duration = "";
    public String title = "";
    public String dataTaken = "";
    public long duationInt = 0;
    public boolean isSmi = false;

    /**
     * A null media leaves every field unchanged. Otherwise the duration is kept both as formatted
     * text and as the raw number in duationInt, and dateTaken is stored as its decimal text.
     */
    public void fromMedia(VideoMedia media) {
        if (media != null) {
            this.title = media.title;
            this.resolution = media.resolution;
            this.dataTaken = Long.toString(media.dateTaken);
            this.duration = Util.getDuration(media.duration);
            this.duationInt = media.duration;
        }
    }

}
