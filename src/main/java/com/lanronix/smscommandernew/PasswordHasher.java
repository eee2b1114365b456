/*
 * Turns a password into a lowercase hex SHA-1 digest of its ISO-8859-1 bytes. hash wraps sha1,
 * which feeds the bytes to MessageDigest and passes the 20-byte result to toHex, giving a
 * 40-character string.
 */
package com.lanronix.smscommandernew;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class PasswordHasher {
    static String hash(String password) {
        // If SHA-1 is unavailable, this placeholder text is returned in place of a hash. An
        // encoding failure returns its own placeholder instead.
        String hashedPassword = "NoSuchAlgorithmException";
        try {
            hashedPassword = sha1(password);
        } catch (NoSuchAlgorithmException e) {

        } catch (UnsupportedEncodingException e) {
            hashedPassword = "UnsupportedEncodingException";
        }
        return hashedPassword;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Each byte yields two characters, high nibble first. The loop body runs twice,
            // switching to the low nibble after the first pass, so byte 0x3c becomes "3c". The &
            // 0x0f mask keeps the sign extension of negative bytes out of the result.
            int nibble = b >>> 4 & 0x0f;
            int count = 0;
            do {
                hex.append((char) (0 <= nibble && nibble <= 9 ?
                        '0' + nibble : 'a' + (nibble - 10)));
                nibble = b & 0x0f;
            }
            while (count++ < 1);
        }
        return hex.toString();
    }

    private static String sha1(String toHash) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
        messageDigest.update(toHash.getBytes("iso-8859-1"), 0, toHash.length());
        byte[] digest = messageDigest.digest();
        return toHex(digest);
    }
}
