// Stand-in for Rong IMLib 2.x's DestructionCmdMessage (io.rong.message), written from the app's calls.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Command telling the other side which burn-after-reading messages were read; never stored. */
@MessageTag(value = "RC:BurnCmd", flag = 0)
public class DestructionCmdMessage extends MessageContent {
    private final List<String> burnMessageUIds = new ArrayList<>();

    /**
     * The stub has only this empty constructor. Rong's DestructionCmdMessage also has a byte[]
     * constructor that decodes the JSON written by encode(), so here the encoded bytes cannot be
     * turned back into a message.
     */
    public DestructionCmdMessage() {
    }

    public void addBurnMessageUId(String uId) {
        burnMessageUIds.add(uId);
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("burnMessageUIds", new JSONArray(burnMessageUIds));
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
        dest.writeStringList(burnMessageUIds);
    }

    public static final Creator<DestructionCmdMessage> CREATOR = new Creator<DestructionCmdMessage>() {
        @Override
        public DestructionCmdMessage createFromParcel(Parcel in) {
            DestructionCmdMessage message = new DestructionCmdMessage();
            in.readStringList(message.burnMessageUIds);
            return message;
        }

        @Override
        public DestructionCmdMessage[] newArray(int size) {
            return new DestructionCmdMessage[size];
        }
    };
}
