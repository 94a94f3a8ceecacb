// Stand-in for the app's server: the IM (chat) operations.
package server;

import com.google.gson.Gson;

import io.rong.imlib.RongCloud;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Operations of the chat service: the sign-in credential of the IM connection; and the order notice the
 * server sends through the IM service (Rong Cloud) when an order between two users changes state.
 */
final class ImOps {

    void register(Api api) {
        api.add("ronggentalksig", true, this::talkSig);
    }

    /** The IM sign-in credential: the user's IM id (the app's Util.userToIM form) and a signature part. */
    private Object talkSig(Request r) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("talk_sig", imId(r.user.id) + "@" + Integer.toHexString(r.token.hashCode()));
        return body;
    }

    /** The IM id of a user: "u" and zeros up to 12 characters, as the app builds it. */
    static String imId(String userId) {
        return "u00000000000".substring(0, 12 - userId.length()) + userId;
    }

    /**
     * The order notice (RC:OrderMsg, which the chat refreshes its order bar on) in the private chat of the
     * order's two users, sent from each to the other.
     */
    static void orderNotice(String userId, String otherId, String text) {
        String json = new Gson().toJson(Api.obj("content", text));
        RongCloud.publish(imId(userId), imId(otherId), "RC:OrderMsg", json);
        RongCloud.publish(imId(otherId), imId(userId), "RC:OrderMsg", json);
    }
}
