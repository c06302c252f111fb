/*
 * Pins the TimeFormatter formats. Milliseconds are cut to whole seconds, so 5900 gives 00:05, and
 * 3725000 (1 h 2 min 5 s) gives 01:02:05. Below one second the unit form keeps the fraction, so
 * 250 gives 0.25s.
 */
package com.lordavia.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatterTest {

    @Test
    public void formatHmsPadsEachRange() {
        assertEquals("00:05", TimeFormatter.formatHms(5900));
        assertEquals("01:01", TimeFormatter.formatHms(61500));
        assertEquals("01:02:05", TimeFormatter.formatHms(3725000));
    }

    @Test
    public void formatDurationWithUnitShowsFractionsBelowOneSecond() {
        assertEquals("0.25s", TimeFormatter.formatDurationWithUnit(250, "s"));
        assertEquals("01:05", TimeFormatter.formatDurationWithUnit(65000, "s"));
        assertEquals("1:02:05", TimeFormatter.formatDurationWithUnit(3725000, "s"));
    }
}
