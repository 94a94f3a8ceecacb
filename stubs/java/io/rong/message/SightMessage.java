// Stand-in for Rong IMLib 2.x's SightMessage (io.rong.message), written from the app's calls.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/** A short video message: the local file once it is there, the remote media URL and a duration. */
@MessageTag(value = "RC:SightMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class SightMessage extends MessageContent {
    private Uri localPath;
    private Uri thumbUri;
    private String mediaUrl;
    private String name;
    private int duration;

    private SightMessage() {
    }

    /** Reads what {@link #encode()} writes; the video is fetched from its media URL. */
    public SightMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            mediaUrl = json.optString("sightUrl", null);
            name = json.optString("name", null);
            duration = json.optInt("duration");
            setDestruct(json.optBoolean("isBurnAfterRead"));
            setDestructTime(json.optLong("burnDuration"));
        } catch (JSONException e) {
            // nothing readable: an empty sight
        }
    }

    /** A sight of the given local video file and duration in seconds. */
    public static SightMessage obtain(Uri localPath, int duration) {
        SightMessage message = new SightMessage();
        message.localPath = localPath;
        message.duration = duration;
        message.name = localPath == null ? null : localPath.getLastPathSegment();
        return message;
    }

    public Uri getLocalPath() {
        return localPath;
    }

    public void setLocalPath(Uri localPath) {
        this.localPath = localPath;
    }

    /**
     * Only createFromParcel fills this here, so a sight from obtain or from decoded bytes returns
     * null, whereas Rong's SightMessage rebuilds the thumbnail from the Base64 "content" in its
     * JSON.
     */
    public Uri getThumbUri() {
        return thumbUri;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getName() {
        return name;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // Rong's SightMessage also writes the thumbnail under "content", the file size and an
            // extra field, none of which this stub encodes.
            json.putOpt("sightUrl", mediaUrl);
            json.putOpt("name", name);
            json.put("duration", duration);
            json.put("isBurnAfterRead", isDestruct());
            json.put("burnDuration", getDestructTime());
        } catch (JSONException e) {
            // only a null key throws
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(localPath, flags);
        dest.writeParcelable(thumbUri, flags);
        dest.writeString(mediaUrl);
        dest.writeString(name);
        dest.writeInt(duration);
        dest.writeInt(isDestruct() ? 1 : 0);
        dest.writeLong(getDestructTime());
    }

    public static final Creator<SightMessage> CREATOR = new Creator<SightMessage>() {
        @Override
        public SightMessage createFromParcel(Parcel in) {
            SightMessage message = new SightMessage();
            message.localPath = in.readParcelable(Uri.class.getClassLoader());
            message.thumbUri = in.readParcelable(Uri.class.getClassLoader());
            message.mediaUrl = in.readString();
            message.name = in.readString();
            message.duration = in.readInt();
            message.setDestruct(in.readInt() == 1);
            message.setDestructTime(in.readLong());
            return message;
        }

        @Override
        public SightMessage[] newArray(int size) {
            return new SightMessage[size];
        }
    };
}
