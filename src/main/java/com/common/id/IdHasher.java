package com.common.id;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Makes the device's identity from its device id and android id, either of which may be null.
 */
public class IdHasher {
    /**
     * Returns the MD5 hex digest of the two ids, a null id read as empty text, so the same inputs
     * always give the same identity.
     */
    public static String hash(String deviceId, String androidId) {
        // Plain concatenation: ("ab", null) and ("a", "b") give the same text and so the same
        // hash.
        String text = (deviceId == null ? "" : deviceId) + (androidId == null ? "" : androidId);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0..255 keeps negative bytes at two hex digits. The 16 digest bytes
                // give 32 characters.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
