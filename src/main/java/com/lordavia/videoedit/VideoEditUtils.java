/*
 * Text helper that formats a trimmed start and end, both in milliseconds, through TimeFormatter.
 */
package com.lordavia.videoedit;

import com.lordavia.common.TimeFormatter;

/**
 * Helpers for the video editor's texts.
 */
public class VideoEditUtils {

    /** The trimmed range as "start - end", e.g. 25000 and 35000 give "00:25 - 00:35". */
    public static String formatRange(int startMs, int endMs) {
        // Both values are passed through unchanged, so they must already be in milliseconds.
        return TimeFormatter.formatHms(startMs) + " - " + TimeFormatter.formatHms(endMs);
    }
}
