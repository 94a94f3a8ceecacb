package com.mellafen.android.util;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption of the request header with the server's public key
 * (assets/android_newface_public_key.pem).
 */
public class RSAUtils {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /** PKCS#1 v1.5 padding takes 11 bytes of every block. */
    private static final int PADDING_LENGTH = 11;

    private RSAUtils() {
    }

    /**
     * Reads a PEM public key ("-----BEGIN PUBLIC KEY-----", X.509 SubjectPublicKeyInfo) and
     * closes the stream.
     */
    public static PublicKey loadPublicKey(InputStream in) throws Exception {
        StringBuilder base64 = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("-----")) {
                    continue;
                }
                base64.append(line);
            }
        }
        byte[] der = Base64.decode(base64.toString(), Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
    }

    /**
     * Encrypts data with RSA/ECB/PKCS1Padding. Data longer than one block (key size - 11 bytes)
     * is encrypted block by block and the cipher blocks are joined.
     */
    public static byte[] encryptData(byte[] data, PublicKey publicKey) throws Exception {
        int keyBytes = (((RSAPublicKey) publicKey).getModulus().bitLength() + 7) / 8;
        int block = keyBytes - PADDING_LENGTH;
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offset = 0;
        do {
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
            offset += block;
        } while (offset < data.length);
        return out.toByteArray();
    }
}
