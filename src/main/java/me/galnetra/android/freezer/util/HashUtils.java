/*
 * Hashes text with SHA-256 and returns the digest as a hex string.
 */
package me.galnetra.android.freezer.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    /**
     * SHA-256 of the text's UTF-8 bytes, as lowercase hex.
     */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two hex digits, and negative bytes print as their unsigned
                // value. So -1 gives ff and 10 gives 0a, and the 32-byte digest yields 64
                // characters.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this path is not expected. The
            // exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
