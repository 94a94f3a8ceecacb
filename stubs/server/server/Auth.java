// Part of the server stand-in: checks the app's RSA Authorization header.
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.BufferedReader;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Decrypts the Authorization header with the private key whose public half is the app's
 * assets/android_newface_public_key.pem. The plain header is
 * {@code package:time:md5(k=v&k=v):token:2:version}, as HttpCommon/BaseActivity.getHenderFile build it.
 */
final class Auth {

    static final String APP_PACKAGE = "com.mellafen.android";
    static final String APP_OS_ANDROID = "2";

    /** The checked header. */
    static final class Header {
        String packageName;
        long time;
        String bodyMd5;
        String token;
        String os;
        String version;
    }

    private final PrivateKey key;

    private Auth(PrivateKey key) {
        this.key = key;
    }

    /** Loads a PKCS#8 PEM private key ("BEGIN PRIVATE KEY"). */
    static Auth load(InputStream pem) throws IOException {
        StringBuilder b64 = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(pem, StandardCharsets.US_ASCII));
        String line;
        while ((line = reader.readLine()) != null) {
            if (!line.startsWith("-----")) {
                b64.append(line.trim());
            }
        }
        try {
            byte[] der = Base64.getDecoder().decode(b64.toString());
            return new Auth(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der)));
        } catch (Exception e) {
            throw new IOException("bad private key", e);
        }
    }

    /**
     * Checks the header against the request; throws the code the app shows for a refused request:
     * 10 header missing, 11 not decryptable or malformed, 13 foreign package, 16 unknown OS,
     * 12 the fields do not match the signed digest.
     */
    Header check(Request request) throws ApiException {
        if (request.authorization == null || request.authorization.trim().isEmpty()) {
            throw new ApiException(10);
        }
        String plain;
        try {
            plain = new String(decrypt(Base64.getMimeDecoder().decode(request.authorization)),
                StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new ApiException(11);
        }
        String[] parts = plain.split(":", -1);
        if (parts.length != 6) {
            throw new ApiException(11);
        }
        Header h = new Header();
        h.packageName = parts[0];
        h.bodyMd5 = parts[2];
        h.token = parts[3];
        h.os = parts[4];
        h.version = parts[5];
        try {
            h.time = Long.parseLong(parts[1]);
        } catch (NumberFormatException e) {
            throw new ApiException(11);
        }
        if (!APP_PACKAGE.equals(h.packageName)) {
            throw new ApiException(13);
        }
        if (!APP_OS_ANDROID.equals(h.os)) {
            throw new ApiException(16);
        }
        if (!md5(request.signedText()).equals(h.bodyMd5)) {
            throw new ApiException(12);
        }
        return h;
    }

    private byte[] decrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        int block = 256; // 2048-bit key
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < data.length; off += block) {
            cipher.init(Cipher.DECRYPT_MODE, key);
            out.write(cipher.doFinal(data, off, Math.min(block, data.length - off)));
        }
        return out.toByteArray();
    }

    /** Lower-case hex MD5 of the UTF-8 bytes, as the app's Util.md5 ("" for ""). */
    static String md5(String s) {
        if (s == null || s.isEmpty()) {
            return "";
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
