/*
 * Checks that FormatMapper lookups are case-sensitive, and that an unknown name gives "mp4" from
 * both toExtension and toResolution.
 */
package com.lordavia.videoformatconversion.format;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormatMapperTest {

    @Test
    public void mapsKnownNamesAndFallsBackToMp4() {
        assertEquals("mkv", FormatMapper.toExtension("MKV"));
        assertEquals("mp4", FormatMapper.toExtension("mkv"));
        assertEquals("1280*720", FormatMapper.toResolution("720P"));
        assertEquals("mp4", FormatMapper.toResolution("4K"));
    }
}
