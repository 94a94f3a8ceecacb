// Stand-in for Meiqia's MQConversationActivity (com.meiqia.meiqiasdk.activity), written from the app's calls.
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/** Customer-service chat screen. The Meiqia service is not available here, so it says so. */
public class MQConversationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("Customer service chat is not available here.");
        setContentView(text);
    }
}
