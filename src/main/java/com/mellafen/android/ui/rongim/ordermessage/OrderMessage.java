/*
 * Defines the order-notice message content that the IM library sends, stores and passes around.
 * encode writes the text, the sender's user info and the burn-after-read flag and duration as
 * UTF-8 JSON, and the byte[] constructor reads them back. writeToParcel and the Parcel constructor
 * carry the same four values through an Android Parcel. CREATOR builds instances from that Parcel
 * form.
 */
package com.mellafen.android.ui.rongim.ordermessage;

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
 * Order notice in a private chat ("RC:OrderMsg", a status message: neither stored nor counted). Its
 * content is the notice text; ConversationActivity refreshes the chat's order bar when one arrives.
 */
@MessageTag(value = "RC:OrderMsg", flag = MessageTag.STATUS)
@DestructionTag
public class OrderMessage extends MessageContent {
    private String content;

    /**
     * Rebuilds a message through the Parcel constructor, so that constructor's read order is the
     * format.
     */
    public static final Parcelable.Creator<OrderMessage> CREATOR = new Parcelable.Creator<OrderMessage>() {
        @Override
        public OrderMessage createFromParcel(Parcel source) {
            return new OrderMessage(source);
        }

        @Override
        public OrderMessage[] newArray(int size) {
            return new OrderMessage[size];
        }
    };

    /**
     * Leaves every field at its default; content stays null until set.
     */
    public OrderMessage() {
    }

    public OrderMessage(String content) {
        this.content = content;
    }

    public static OrderMessage obtain(String content) {
        return new OrderMessage(content);
    }

    /** Writes the same JSON keys that the byte[] constructor reads. */
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("content", getContent());
            // The user key is written only when user info is present; the decoder reads it only if
            // the key exists.
            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", getJSONUserInfo());
            }
            jsonObj.put("isBurnAfterRead", isDestruct());
            jsonObj.put("burnDuration", getDestructTime());
        } catch (JSONException e) {
            Log.e("OrderMessage", "encode: " + e.getMessage());
        }
        return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Every key is optional; a missing one leaves its field at the default. */
    public OrderMessage(byte[] data) {
        // If the text is not valid JSON, the exception is logged and every field keeps its
        // default.
        String jsonStr = new String(data, StandardCharsets.UTF_8);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("content")) {
                setContent(jsonObject.optString("content"));
            }
            if (jsonObject.has("user")) {
                // parseJsonToUserInfo comes from MessageContent and turns the nested object back
                // into a UserInfo.
                setUserInfo(parseJsonToUserInfo(jsonObject.getJSONObject("user")));
            }
            if (jsonObject.has("isBurnAfterRead")) {
                setDestruct(jsonObject.getBoolean("isBurnAfterRead"));
            }
            if (jsonObject.has("burnDuration")) {
                setDestructTime(jsonObject.getLong("burnDuration"));
            }
        } catch (JSONException e) {
            RLog.e("OrderMessage", "JSONException " + e.getMessage());
        }
    }

    /** Reads the fields in the order writeToParcel writes them. */
    public OrderMessage(Parcel in) {
        content = in.readString();
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        // The flag travels as an int, 1 for true and anything else for false.
        setDestruct(ParcelUtils.readIntFromParcel(in) == 1);
        setDestructTime(ParcelUtils.readLongFromParcel(in));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        ParcelUtils.writeToParcel(dest, getUserInfo());
        // Written as 1 or 0 because the Parcel constructor reads an int here.
        ParcelUtils.writeToParcel(dest, isDestruct() ? 1 : 0);
        ParcelUtils.writeToParcel(dest, getDestructTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
