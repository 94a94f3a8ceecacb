/*
 * Defines a chat message type registered under the tag "RC:WtouMsg" and flagged as both counted
 * and persisted. It carries a content string plus the sender's user info and burn-after-read
 * settings inherited from MessageContent. encode writes these as a UTF-8 JSON object, and the
 * byte[] constructor reads the same keys back, setting only the keys that are present. For
 * in-process passing, writeToParcel and the Parcel constructor use one fixed field order, and
 * CREATOR routes unparcelling to that constructor.
 */
package com.mellafen.android.ui.rongim.wtou;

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

@MessageTag(value = "RC:WtouMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
@DestructionTag
public class WtouMessage extends MessageContent {
    private String content;

    /**
     * Android's Parcelable machinery needs this static CREATOR to rebuild instances, and it
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<WtouMessage> CREATOR = new Parcelable.Creator<WtouMessage>() {

        @Override
        public WtouMessage createFromParcel(Parcel parcel) {
            return new WtouMessage(parcel);
        }

        @Override
        public WtouMessage[] newArray(int size) {
            return new WtouMessage[size];
        }
    };

    public WtouMessage() {
    }

    public WtouMessage(String content) {
        this.content = content;
    }

    public static WtouMessage obtain(String content) {
        return new WtouMessage(content);
    }

    /**
     * encode
     * 将消息内容转换为json 放在消息体中
     */

    @Override
    public byte[] encode() {
        // Any failure is logged and swallowed, so keys written before the failure are still
        // encoded. With a null content, put drops the "content" key, and decoding then leaves
        // content null.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("content", getContent());
            // The "user" key is omitted entirely when there is no user info.
            if (getJSONUserInfo() != null)
                jsonObj.putOpt("user", getJSONUserInfo());
            // Both burn fields are always written, even when destruction is off.
            jsonObj.put("isBurnAfterRead", isDestruct());
            jsonObj.put("burnDuration", getDestructTime());
        } catch (Exception e) {
            Log.e("LJL", "系统消息解析数据异常：" + e.getMessage());
        }
        return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * 平台收到消息后 会将消息在本地解析为消息类实例并存储
     */

    public WtouMessage(byte[] data) {
        String jsonStr = new String(data, StandardCharsets.UTF_8);
        try {
            JSONObject wtouMsg = new JSONObject(jsonStr);
            // Each key is guarded by has(), so absent keys keep their defaults. A type error
            // partway through stops decoding but keeps earlier fields. For example, a non-numeric
            // burnDuration leaves content, user and the destruct flag already set.
            if (wtouMsg.has("content")) {
                setContent(wtouMsg.optString("content"));
            }
            if (wtouMsg.has("user")) {
                setUserInfo(parseJsonToUserInfo(wtouMsg.getJSONObject("user")));
            }
            if (wtouMsg.has("isBurnAfterRead")) {
                setDestruct(wtouMsg.getBoolean("isBurnAfterRead"));
            }
            if (wtouMsg.has("burnDuration")) {
                setDestructTime(wtouMsg.getLong("burnDuration"));
            }
        } catch (JSONException e) {
            RLog.e("LJL", "JSONException " + e.getMessage());
        }
    }

    public WtouMessage(Parcel in) {
        // Reads must follow writeToParcel's order exactly: string, user info, int flag, long
        // duration.
        content = in.readString();
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        // Only the value 1 maps to true; any other int means destruction is off.
        setDestruct(ParcelUtils.readIntFromParcel(in) == 1);
        setDestructTime(ParcelUtils.readLongFromParcel(in));
    }

    /**
     * 描述了包含在 Parcelable 对象排列信息中的特殊对象的类型。
     *
     * @return 一个标志位，表明Parcelable对象特殊对象类型集合的排列。
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 将类的数据写入外部提供的 Parcel 中。
     *
     * @param dest  对象被写入的 Parcel。
     * @param flags 对象如何被写入的附加标志。
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        ParcelUtils.writeToParcel(dest, getUserInfo());
        // The boolean is stored as 1 or 0 because the Parcel constructor compares the int against
        // 1.
        ParcelUtils.writeToParcel(dest, (isDestruct() ? 1 : 0));
        ParcelUtils.writeToParcel(dest, getDestructTime());
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
