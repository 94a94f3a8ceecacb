// Stand-in for Tencent IM (old API) TIMVideoElem (com.tencent), written from the app's calls.
package com.tencent;

/** A video part of a message: the local path of the video and its length in seconds. */
public class TIMVideoElem extends TIMElem {
    private String videoPath = "";
    private long duration;

    public TIMVideoElem() {
        super(TIMElemType.Video);
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
