package com.mellafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.amap.api.services.core.PoiItem;
import com.mellafen.android.ui.personalcenter.UpdateLocationActivity;

import io.rong.callkit.newface.utils.AppSPUtils;

import java.time.Duration;

import org.junit.Test;

/** Setting my location on the map: the GPS fix, the places around it, one picked and sent. */
public class LocationTest extends WalletTestCase {

    @Test
    public void pickedPlaceBecomesMyLocation() {
        logIn("10003");
        // the settings row that opens this screen is hidden for every account: the screen is started as that row does
        UpdateLocationActivity map = device.launch(UpdateLocationActivity.class);
        assertTrue("AMap took the fix", device.gpsFix(HomeTestCase.LATITUDE, HomeTestCase.LONGITUDE)); // Tiananmen
        ListView places = map.findViewById(R.id.lv);
        assertTrue("places around the fix", device.until(() -> places.getCount() == 5
            && places.getVisibility() == View.VISIBLE, Duration.ofSeconds(15)));
        device.pass(Duration.ofSeconds(1)); // the camera settles

        int palace = -1;
        for (int i = 0; i < places.getCount(); i++) {
            if ("故宫博物院".equals(((PoiItem) places.getAdapter().getItem(i)).getTitle())) {
                palace = i;
            }
        }
        places.performItemClick(places.getAdapter().getView(palace, null, places), palace, palace);
        device.pass(Duration.ofMillis(500));
        tap(map, R.id.title_name); // 发送
        draw(map);

        assertEquals("修改成功", toast());
        synchronized (server.state()) {
            assertEquals("116.397026||39.918058", server.state().users.get("10003").gps);
        }
        assertEquals("116.397026||39.918058", AppSPUtils.get(map, "VIRTUAL_LOCATION", ""));
    }

    /** The phone draws the next frame of the screen (the map takes its screenshot while drawing). */
    void draw(UpdateLocationActivity map) {
        View root = map.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        device.pass(Duration.ofMillis(300));
    }
}
