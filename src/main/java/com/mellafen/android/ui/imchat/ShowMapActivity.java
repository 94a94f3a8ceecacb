/*
 * Builds a plain vertical layout in code: an address line and a Send button that starts disabled.
 * MapLocationManager is asked for a fix; success stores it in location, shows the place name and
 * address, and enables Send, while failure only changes the text and leaves Send disabled. Send
 * copies the stored fix into the result intent and finishes, and onDestroy stops location.
 */
package com.mellafen.android.ui.imchat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.mellafen.android.util.MapLocationManager;

/**
 * Picks the location to send in a chat: the current position. Send returns result code 370 with
 * "latitude", "longitude", "title" (the place) and "content" (the address).
 */
public class ShowMapActivity extends Activity {

    /** The result code ChatActivity waits for. */
    private static final int RESULT_LOCATION = 370;

    /**
     * Set only by locationSuccess, so a later fix replaces the one Send returns.
     */
    private AMapLocation location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final TextView address = new TextView(this);
        address.setText("正在定位…");
        root.addView(address);
        final Button send = new Button(this);
        send.setText("发送");
        // Stays disabled until the first fix, so the Send handler always has a location to read.
        send.setEnabled(false);
        root.addView(send);
        setContentView(root);

        MapLocationManager.getInstance().startLocation(this, new MapLocationManager.MapLocationListener() {
            @Override
            public void locationSuccess(AMapLocation fix) {
                location = fix;
                address.setText(fix.getPoiName() + "\n" + fix.getAddress());
                send.setEnabled(true);
            }

            @Override
            public void locationError() {
                address.setText("定位失败");
            }
        });
        send.setOnClickListener(v -> {
            Intent result = new Intent();
            result.putExtra("latitude", location.getLatitude());
            result.putExtra("longitude", location.getLongitude());
            result.putExtra("title", location.getPoiName());
            result.putExtra("content", location.getAddress());
            setResult(RESULT_LOCATION, result);
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        MapLocationManager.getInstance().stopLocation();
        super.onDestroy();
    }
}
