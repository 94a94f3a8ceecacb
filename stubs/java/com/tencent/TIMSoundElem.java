// Stand-in for Tencent IM (old API) TIMSoundElem (com.tencent), written from the app's calls.
package com.tencent;

/** A voice part of a message: the local path of the recording and its length in seconds. */
public class TIMSoundElem extends TIMElem {
    private String path = "";
    private long duration;

    public TIMSoundElem() {
        super(TIMElemType.Sound);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
