// Part of the server stand-in: the AMap web API (restapi.amap.com/v3/...) answered from the state, and the 2D map's tiles.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The AMap web API that GoToAddressActivity and AddressSearchActivity call
 * (/v3/config/district, /v3/place/text). A route per path; a path without a route answers AMap's
 * error form {"status":"0","info":...,"infocode":...}.
 */
public final class Amap {

    /** The path of the 2D map's tiles (wprd0N.is.autonavi.com/appmaptile?z=&x=&y=...): every tile is one plain tile. */
    static final String TILE_PATH = "/appmaptile";
    static final byte[] TILE = plainTile();

    /** One path: returns the whole JSON answer (AMap has no code/body envelope). */
    public interface Route {
        Object run(Request request);
    }

    private final State state;
    private final Map<String, Route> routes = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    Amap(State state) {
        this.state = state;
        new BookingOps(state).register(this); // its AMap data set is read-only seed data
        WalletOps.register(this);
    }

    /** Adds the answer for a path such as "/v3/place/text". */
    public void add(String path, Route route) {
        routes.put(path, route);
    }

    /** A 256 x 256 PNG of one light colour, like land with nothing on it. */
    private static byte[] plainTile() {
        BufferedImage tile = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = tile.createGraphics();
        g.setColor(new Color(0xF2EFE9));
        g.fillRect(0, 0, 256, 256);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(tile, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }

    Server.Reply handle(Request request) {
        Route route = routes.get(request.path);
        Object answer;
        synchronized (state) {
            answer = route == null
                ? Api.obj("status", "0", "info", "INVALID_REQUEST", "infocode", "20003")
                : route.run(request);
        }
        System.out.println("[server] amap " + request.path + (route == null ? " -> no route" : " -> ok"));
        return Server.Reply.json(gson.toJson(answer));
    }
}
