package io.rong.callkit.util;

import android.content.Context;
import android.util.DisplayMetrics;

import io.rong.callkit.newface.GiftEntity;
import io.rong.callkit.usergift.message.GiftMessage;
import io.rong.callkit.usergift.message.GiftNewMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen sizes and the gift IM messages of the call kit.
 *
 * <p>A gift message's content is a JSON array of elements, each with a "MsgContent" string that is
 * itself JSON (the layout the item providers and ConversationActivity parse):
 * <ol start="0">
 *   <li>{"Text": "[礼物]"}</li>
 *   <li>{"Text": gift name}</li>
 *   <li>{"Data": ..., "Desc": gift id, "Ext": unit price}; Data is "name||icon" for
 *   GiftMessage and "receivedImage||sentImage||widthToHeight" for GiftNewMessage</li>
 *   <li>GiftNewMessage only: {"Text": effect URL}, the animation the receiver plays</li>
 * </ol>
 */
public class CallKitUtils {

    /** Gifts are sent as GiftNewMessage (with animation) rather than the older GiftMessage. */
    public static boolean isGiftNew = true;

    private CallKitUtils() {
    }

    public static int dp2px(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /** A private-chat GiftNewMessage to targetId for the given gift. */
    public static Message getGiftMsg(GiftEntity gift, String targetId) {
        // The gift icon is square, so the row shows it 1:1 for both directions.
        String data = gift.getIcon_url() + "||" + gift.getIcon_url() + "||1";
        JSONArray content = giftContent(gift, data);
        content.put(element("TIMTextElem", "Text", gift.getEffect_url()));
        return Message.obtain(targetId, Conversation.ConversationType.PRIVATE,
                GiftNewMessage.obtain(content.toString()));
    }

    /** A private-chat GiftMessage (name and icon in a bubble) to targetId for the given gift. */
    public static Message getOldGiftMsg(GiftEntity gift, String targetId) {
        String data = gift.getName() + "||" + gift.getIcon_url();
        return Message.obtain(targetId, Conversation.ConversationType.PRIVATE,
                GiftMessage.obtain(giftContent(gift, data).toString()));
    }

    private static JSONArray giftContent(GiftEntity gift, String data) {
        JSONArray array = new JSONArray();
        array.put(element("TIMTextElem", "Text", "[礼物]"));
        array.put(element("TIMTextElem", "Text", gift.getName()));
        JSONObject custom = new JSONObject();
        try {
            custom.put("Data", data);
            custom.put("Desc", gift.getGift_id());
            custom.put("Ext", gift.getUnit_price());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        array.put(wrap("TIMCustomElem", custom));
        return array;
    }

    private static JSONObject element(String type, String key, String value) {
        JSONObject content = new JSONObject();
        try {
            content.put(key, value == null ? "" : value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return wrap(type, content);
    }

    private static JSONObject wrap(String type, JSONObject content) {
        JSONObject element = new JSONObject();
        try {
            element.put("MsgType", type);
            element.put("MsgContent", content.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return element;
    }
}
