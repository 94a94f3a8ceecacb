// Stand-in for Xiaomi MiPush's MiPushMessage (com.xiaomi.mipush.sdk), written from the app's calls.
package com.xiaomi.mipush.sdk;

import java.util.HashMap;
import java.util.Map;

/** One Xiaomi push message: its content and extra fields. */
public class MiPushMessage {
    private String content;
    private final Map<String, String> extra = new HashMap<>();

    public String getContent() {
        return content;
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
