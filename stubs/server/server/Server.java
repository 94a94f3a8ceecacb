// Stand-in for the app's server (api.service.example / api.app.example), the AMap web API and tiles and WeChat's web API, run in-process.
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The server stand-in: HTTP and HTTPS on 127.0.0.1, answering /1.0/index.php (the app's API),
 * /files/... (stored images and uploads), /v3/... (the AMap web API hook), /appmaptile (the 2D map's tiles) and
 * /sns/..., /mmopen/... (WeChat's web API and avatars) from one {@link State}.
 */
public final class Server {

    public static final String API_PATH = "/1.0/index.php";
    public static final String FILES_PATH = "/files/";
    public static final String AMAP_PATH = "/v3/";

    private final State state;
    private final Api api;
    private final Amap amap;
    private final WeChat weChat;
    private HttpServer http;
    private HttpsServer https;

    private Server(State state, Api api, Amap amap) {
        this.state = state;
        this.api = api;
        this.amap = amap;
        this.weChat = new WeChat(state);
    }

    /**
     * Starts the server on the given ports of 127.0.0.1 (0 picks a free port; a negative HTTPS port
     * starts no HTTPS). The HTTPS keystore comes from the system properties test.tls.keystore and
     * test.tls.password.
     */
    public static Server start(int httpPort, int httpsPort) throws IOException {
        return start(httpPort, httpsPort, System.getProperty("test.tls.keystore"),
            System.getProperty("test.tls.password"));
    }

    /** An area's seed file beside this class, read into the area's seed shape. */
    static <T> T seed(String file, Class<T> shape) {
        try (InputStream in = Server.class.getResourceAsStream(file)) {
            if (in == null) {
                throw new IOException("server/" + file + " is not on the class path");
            }
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), shape);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts the server with an explicit PKCS12 keystore for HTTPS. */
    public static Server start(int httpPort, int httpsPort, String keystore, String password)
        throws IOException {
        State state;
        Auth auth;
        try (InputStream seed = Server.class.getResourceAsStream("seed.json");
             InputStream key = Server.class.getResourceAsStream("private_key.pem")) {
            if (seed == null || key == null) {
                throw new IOException("server/seed.json or server/private_key.pem is not on the class path");
            }
            state = State.load(seed);
            auth = Auth.load(key);
        }
        io.rong.imlib.RongCloud.start();
        Server server = new Server(state, new Api(state, auth), new Amap(state));
        InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        server.http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        server.http.createContext("/", server.handler("http"));
        if (httpsPort >= 0) {
            if (keystore == null || password == null) {
                throw new IOException("HTTPS needs test.tls.keystore and test.tls.password");
            }
            server.https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
            server.https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore, password)));
            server.https.createContext("/", server.handler("https"));
        }
        server.http.start();
        if (server.https != null) {
            server.https.start();
        }
        return server;
    }

    /** Stops both listeners at once. */
    public void stop() {
        http.stop(0);
        if (https != null) {
            https.stop(0);
        }
    }

    /** Stops the cleartext listener alone, so a request to an http:// address finds no server. */
    public void stopHttp() {
        http.stop(0);
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    /** The HTTPS port, or -1 when no HTTPS listener was started. */
    public int httpsPort() {
        return https == null ? -1 : https.getAddress().getPort();
    }

    /** The live state; lock it ({@code synchronized (server.state())}) while reading it from a test. */
    public State state() {
        return state;
    }

    public Api api() {
        return api;
    }

    public Amap amap() {
        return amap;
    }

    public WeChat weChat() {
        return weChat;
    }

    /** Runs the server: {@code [httpPort [httpsPort]]}, default 80 and 443 (443 only with test.tls.keystore). */
    public static void main(String[] args) throws IOException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        int httpsPort = args.length > 1 ? Integer.parseInt(args[1])
            : System.getProperty("test.tls.keystore") != null ? 443 : -1;
        Server server = start(httpPort, httpsPort);
        System.out.println("[server] listening on 127.0.0.1: http " + server.httpPort()
            + (server.httpsPort() >= 0 ? ", https " + server.httpsPort() : ""));
    }

    private static SSLContext sslContext(String keystore, String password) throws IOException {
        try (InputStream in = new FileInputStream(keystore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot load keystore " + keystore, e);
        }
    }

    private HttpHandler handler(final String scheme) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange, scheme);
            }
        };
    }

    private void serve(HttpExchange exchange, String scheme) throws IOException {
        Reply reply;
        String path = exchange.getRequestURI().getPath();
        try {
            Request request = Request.read(exchange, scheme);
            if (path.equals(API_PATH)) {
                reply = api.handle(request);
            } else if (path.startsWith(FILES_PATH)) {
                reply = file(path.substring(FILES_PATH.length()));
                System.out.println("[server] " + exchange.getRequestMethod() + " " + path + " -> " + reply.status);
            } else if (path.startsWith(AMAP_PATH)) {
                reply = amap.handle(request);
            } else if (path.equals(Amap.TILE_PATH)) {
                reply = new Reply(200, "image/png", Amap.TILE);
            } else if (path.startsWith(WeChat.SNS_PATH) || path.startsWith(WeChat.AVATAR_PATH)) {
                reply = weChat.handle(request);
            } else {
                reply = Reply.text(404, "not found: " + path);
                System.out.println("[server] " + exchange.getRequestMethod() + " " + path + " -> 404");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().add("Content-Type", reply.contentType);
        exchange.getResponseHeaders().add("Connection", "close");
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
        exchange.close();
    }

    private Reply file(String name) {
        synchronized (state) {
            for (State.Media m : state.media.values()) {
                if (name.equals(m.name) && m.data != null) {
                    return new Reply(200, m.content_type, m.data);
                }
            }
        }
        return Reply.text(404, "no file " + name);
    }

    /** One HTTP answer. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(String json) {
            return new Reply(200, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain;charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
