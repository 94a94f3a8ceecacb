// Part of the server stand-in: one parsed request (query, url-encoded or multipart form).
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A request as the handlers see it: the text fields in the order they were sent (query string
 * first, then the form body), the uploaded files, and what the API layer learnt from the headers.
 */
public final class Request {

    /** An uploaded file part. */
    public static final class Upload {
        public final String field;
        public final String filename;
        public final String contentType;
        public final byte[] data;

        Upload(String field, String filename, String contentType, byte[] data) {
            this.field = field;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    public final String scheme;
    public final String method;
    public final String host;
    public final String path;
    public final String authorization;
    /** Text fields as {name, value} pairs in the order received. */
    public final List<String[]> fields = new ArrayList<>();
    public final Map<String, Upload> uploads = new LinkedHashMap<>();

    /** Set by {@link Api}: the token of the Authorization header ("" when none). */
    public String token = "";
    /** Set by {@link Api}: the logged-in user, or null. */
    public State.User user;

    private Request(String scheme, String method, String host, String path, String authorization) {
        this.scheme = scheme;
        this.method = method;
        this.host = host;
        this.path = path;
        this.authorization = authorization;
    }

    static Request read(HttpExchange exchange, String scheme) throws IOException {
        Request r = new Request(scheme, exchange.getRequestMethod(),
            exchange.getRequestHeaders().getFirst("Host"), exchange.getRequestURI().getPath(),
            exchange.getRequestHeaders().getFirst("Authorization"));
        r.parseUrlEncoded(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0) {
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                r.parseMultipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()));
            } else {
                r.parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
            }
        }
        return r;
    }

    /** The first value of a text field, or null. */
    public String get(String name) {
        for (String[] f : fields) {
            if (f[0].equals(name)) {
                return f[1];
            }
        }
        return null;
    }

    /** The first value of a text field, or "" when absent. */
    public String text(String name) {
        String v = get(name);
        return v == null ? "" : v;
    }

    /** The fields joined as the app's Util.encryptionString joins its map: k=v&k=v, not encoded. */
    public String signedText() {
        StringBuilder sb = new StringBuilder();
        for (String[] f : fields) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(f[0]).append('=').append(f[1]);
        }
        return sb.toString();
    }

    /** scheme://host of this request, the prefix for the URLs of stored files. */
    public String baseUrl() {
        return scheme + "://" + host;
    }

    private void parseUrlEncoded(String text) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.add(new String[] {URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8")});
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // The body starts with "--boundary" without the leading CRLF.
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (pos >= 0) {
            int partStart = pos + delimiter.length - 2;
            if (partStart + 2 <= body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            partStart += 2; // CRLF after the boundary line
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next);
            String name = headerParam(headers, "name");
            String filename = headerParam(headers, "filename");
            if (filename != null) {
                String contentType = "application/octet-stream";
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) {
                        contentType = line.substring("content-type:".length()).trim();
                    }
                }
                uploads.put(name, new Upload(name, filename, contentType, content));
            } else if (name != null) {
                fields.add(new String[] {name, new String(content, StandardCharsets.UTF_8)});
            }
            pos = next + 2;
        }
    }

    private static String headerParam(String headers, String param) {
        String key = "; " + param + "=\"";
        int i = headers.indexOf(key);
        if (i < 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int j = i + key.length(); j < headers.length(); j++) {
            char c = headers.charAt(j);
            if (c == '\\' && j + 1 < headers.length()) {
                sb.append(headers.charAt(++j));
            } else if (c == '"') {
                break;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
