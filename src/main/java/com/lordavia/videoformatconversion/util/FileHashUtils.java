/*
 * Computes a file's MD5 by streaming the file through a digest in 8 KB chunks, then turns the
 * 16-byte result into a hex string, so equal contents give equal names.
 */
package com.lordavia.videoformatconversion.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names files by their contents.
 */
public class FileHashUtils {

    /**
     * The MD5 of the file's bytes as 32 lower-case hex digits.
     */
    public static String getHash(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            // Only the n bytes the last read filled are digested; after a short read the buffer
            // still holds older bytes past n, and those must not count.
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                digest.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // %02x keeps a leading zero and prints a negative byte as unsigned, e.g. 0x0a gives
            // "0a" and -1 gives "ff", so the result is always 32 digits.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
