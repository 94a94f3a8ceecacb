/*
 * Chat message type whose payload is one opaque content string, carried with the base message's
 * user info and burn-after-read settings. encode and the byte-array constructor are inverses over
 * a UTF-8 JSON object with the keys content, user, isBurnAfterRead and burnDuration. writeToParcel
 * and the Parcel constructor are inverses over the same four values, written and read in one fixed
 * order.
 */
package com.mellafen.android.ui.rongim.orderschedule;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.DestructionTag;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag value identifies this type on the wire, so the sending and receiving sides must register
 * the same value.
 */
@MessageTag(value="RC:RateMsg", flag = MessageTag.ISCOUNTED |MessageTag.ISPERSISTED)
@DestructionTag
public class ScheduleMessage extends MessageContent {
    public ScheduleMessage() {
    }

    public ScheduleMessage(String content) {
        this.content = content;
    }

    public static ScheduleMessage obtain(String content) {
        return new ScheduleMessage(content);
    }

    @Override
    public byte[] encode() {
        // A failing put is only logged, so the returned bytes hold whatever keys were added before
        // the failure. On Android, putting a null value removes the key, so a null content is sent
        // with no content key.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("content", getContent());
            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", getJSONUserInfo());
            }
            jsonObj.put("isBurnAfterRead",isDestruct());
            jsonObj.put("burnDuration",getDestructTime());
        } catch (Exception e) {
            Log.e("LJL","系统消息解析数据异常：" + e.getMessage());
        }
        return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Only keys present in the JSON are applied; the others keep their defaults. A JSONException,
     * such as a non-boolean isBurnAfterRead, skips the remaining keys and is only logged, so a bad
     * payload yields a partly filled message instead of a thrown error.
     */
    public ScheduleMessage(byte[] data) {
        String jsonStr = new String(data, StandardCharsets.UTF_8);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            if (jsonObject.has("content"))
                setContent(jsonObject.optString("content"));
            if (jsonObject.has("user"))
                setUserInfo(parseJsonToUserInfo(jsonObject.getJSONObject("user")));
            if (jsonObject.has("isBurnAfterRead"))
                setDestruct(jsonObject.getBoolean("isBurnAfterRead"));
            if (jsonObject.has("burnDuration"))
                setDestructTime(jsonObject.getLong("burnDuration"));
        } catch (JSONException e) {
            RLog.e("LJL", "JSONException " + e.getMessage());
        }
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them: content, user info, burn
     * flag as 1 or 0, then burn time. Reordering either side misaligns every later field.
     */
    public ScheduleMessage(Parcel in) {
        content = in.readString();
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        setDestruct(ParcelUtils.readIntFromParcel(in) == 1);
        setDestructTime(ParcelUtils.readLongFromParcel(in));

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, isDestruct() ? 1 : 0);
        ParcelUtils.writeToParcel(dest, getDestructTime());
    }

    public static final Parcelable.Creator<ScheduleMessage> CREATOR = new Parcelable.Creator<ScheduleMessage>() {
        @Override
        public ScheduleMessage createFromParcel(Parcel source) {
            return new ScheduleMessage(source);
        }

        @Override
        public ScheduleMessage[] newArray(int size) {
            return new ScheduleMessage[size];
        }
    };




    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
