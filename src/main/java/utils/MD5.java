/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as text.
 */
package utils;

import java.security.MessageDigest;

/**
 * MD5摘要
 */
public class MD5 {

    /**
     * 返回字符串UTF-8字节的MD5值（32位小写十六进制）
     */
    public static String MD5Encode(String origin) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(origin.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a signed byte into 0 to 255, so -1 prints as "ff", and
                // %02x pads 0x0a to "0a", keeping 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Failures, including the NullPointerException from a null origin, are rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }
}
