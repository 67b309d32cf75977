/*
 * Hashes a string with SHA-1 and returns the digest as Base64 text.
 */
package jp.cyriria.sdk.web;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SimpleSHA1 {

    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            int halfbyte = (aData >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte)
                        : (char) ('a' + (halfbyte - 10)));
                halfbyte = aData & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    public static String SHA1(String text) throws NoSuchAlgorithmException,
            UnsupportedEncodingException {

        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 gives one byte per char, so text.length() equals the byte count; chars
        // outside that set become '?' before hashing.
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        byte[] sha1hash = md.digest();
        // Base64.DEFAULT ends the 28-character encoding of the 20-byte digest with a newline, so
        // callers comparing the result must allow for it.
        String base64 = Base64.encodeToString(sha1hash, Base64.DEFAULT);

        return base64;
    }
}
