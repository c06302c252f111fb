/*
 * Holds two static helpers for the audio decoding's files. One opens a path for buffered writing,
 * emptying any file already there; on failure it logs and returns null. The other moves a file by
 * renaming it, deleting the target first.
 */
package com.lordavia.videoedit.media;

import com.lordavia.common.LogUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers of the audio decoding.
 */
public class FileUtils {

    /**
     * A buffered stream that writes the file anew, or null when it cannot be opened.
     */
    public static BufferedOutputStream openBufferedOutput(String path) {
        try {
            return new BufferedOutputStream(new FileOutputStream(path));
        } catch (FileNotFoundException e) {
            // Callers get null instead of an exception, so they must check the result before
            // writing.
            LogUtils.error("open " + path + " failed.", e);
            return null;
        }
    }

    /**
     * Moves from to to, replacing a file already there.
     */
    public static void moveFile(String from, String to) throws IOException {
        File target = new File(to);
        if (target.exists() && !target.delete()) {
            throw new IOException("cannot replace " + to);
        }
        // The target is already deleted by now, so a failed rename leaves neither the old target
        // nor a moved file at that path.
        if (!new File(from).renameTo(target)) {
            throw new IOException("cannot move " + from + " to " + to);
        }
    }
}
