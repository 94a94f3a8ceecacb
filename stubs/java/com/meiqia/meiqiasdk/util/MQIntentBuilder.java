// Stand-in for Meiqia's MQIntentBuilder (com.meiqia.meiqiasdk.util), written from the app's calls.
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.content.Intent;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;

/** Builds the Intent that opens the customer-service chat screen. */
public class MQIntentBuilder {
    /** Extra holding the agent id given to setScheduledAgent. */
    private static final String EXTRA_SCHEDULED_AGENT = "scheduled_agent";

    private final Context context;
    private String agentId;

    public MQIntentBuilder(Context context) {
        this.context = context;
    }

    public MQIntentBuilder setScheduledAgent(String agentId) {
        this.agentId = agentId;
        return this;
    }

    public Intent build() {
        Intent intent = new Intent(context, MQConversationActivity.class);
        intent.putExtra(EXTRA_SCHEDULED_AGENT, agentId);
        return intent;
    }
}
