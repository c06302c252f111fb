/*
 * Gives the byte order shared by the decoders' output and every reader of that output.
 */
package com.lordavia.videoedit.audio.pcm;

import java.nio.ByteOrder;

/**
 * Constants of the PCM data that the decoders write.
 */
public final class PcmConstants {

    /**
     * True when 16-bit samples are stored big-endian. MediaCodec writes PCM in the platform's
     * native order, so this follows it.
     */
    public static final boolean BIG_ENDIAN = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;

    /**
     * No instances are made; only the constant is used.
     */
    private PcmConstants() {
    }
}
