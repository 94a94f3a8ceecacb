package com.mellafen.android;

import host.Device;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.Server;

/** A job's test: the server stand-in up, the device ready, the app as the manifest starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestCase {

    protected Server server;
    protected Device device;

    @Before
    public void startServer() throws IOException {
        server = Server.start(80, 443);
        device = new Device();
    }

    @After
    public void stopServer() {
        try {
            device.closeAll();
        } finally {
            server.stop();
        }
    }
}
