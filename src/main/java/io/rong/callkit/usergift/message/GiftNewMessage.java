/*
 * A counted, persisted IM message type tagged "RC:GiftNewMsg", rendered by
 * GiftNewMessageItemProvider. It carries one content string plus the sender's user info and
 * burn-after-read settings. encode and the byte[] constructor convert it to and from a UTF-8 JSON
 * object. writeToParcel and the Parcel constructor move it between processes, and each pair must
 * keep the same fields in the same order. The content stays unparsed here; the item provider
 * parses it when rendering.
 */
package io.rong.callkit.usergift.message;

import android.os.Parcel;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.DestructionTag;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼物新消息
 */
@MessageTag(value = "RC:GiftNewMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
@DestructionTag
public class GiftNewMessage extends MessageContent {
    /**
     * Leaves content null.
     */
    public GiftNewMessage() {
    }

    public GiftNewMessage(String content) {
        this.content = content;
    }

    private String content;

    public static GiftNewMessage obtain(String content){
        return new GiftNewMessage(content);
    }

    @Override
    public byte[] encode() {
        // The keys are content, user (only when user info is set), isBurnAfterRead and
        // burnDuration, matching what the byte[] constructor reads. If a put fails, the error is
        // logged and the partial object is still encoded.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("content", this.getContent());
            if (this.getJSONUserInfo()!=null){
                jsonObj.putOpt("user",this.getJSONUserInfo());
            }
            jsonObj.put("isBurnAfterRead", this.isDestruct());
            jsonObj.put("burnDuration", this.getDestructTime());
        } catch (Exception e) {
            Log.e("LJL", "礼物解析数据异常："+e.getMessage());
        }
        try {
            // Must be UTF-8 to match the byte[] constructor. null is returned only if that
            // encoding is unsupported.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public GiftNewMessage(byte[] data){
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Each key is applied only when present, so missing fields keep their defaults. A
        // JSONException stops at the failing key, but fields set before it are kept.
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if(jsonObj.has("content")){
                setContent(jsonObj.optString("content"));
            }
            if (jsonObj.has("user")){
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
            if (jsonObj.has("isBurnAfterRead")){
                setDestruct(jsonObj.getBoolean("isBurnAfterRead"));
            }
            if (jsonObj.has("burnDuration")){
                setDestructTime(jsonObj.getLong("burnDuration"));
            }
        } catch (JSONException e) {
            RLog.e("LJL", "JSONException " + e.getMessage());
        }
    }

    /**
     * Reads in the order writeToParcel writes: content, user info, the destruct flag as an int,
     * then the destruct time.
     */
    public GiftNewMessage(Parcel in){
        this.content = in.readString();
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        // Any int other than 1 reads as not burn-after-read.
        setDestruct(ParcelUtils.readIntFromParcel(in)==1);
        setDestructTime(ParcelUtils.readLongFromParcel(in));
    }

    /**
     * Parcelable requires CREATOR; it rebuilds instances through the Parcel constructor.
     */
    public static final Creator<GiftNewMessage> CREATOR = new Creator<GiftNewMessage>() {
        @Override
        public GiftNewMessage createFromParcel(Parcel source) {
            return new GiftNewMessage(source);
        }

        @Override
        public GiftNewMessage[] newArray(int size) {
            return new GiftNewMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order must match the Parcel constructor. The boolean is written as 1 or 0.
        parcel.writeString(this.content);
        ParcelUtils.writeToParcel(parcel, getUserInfo());
        ParcelUtils.writeToParcel(parcel, isDestruct()?1:0);
        ParcelUtils.writeToParcel(parcel, getDestructTime());
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }



}
