package com.lordavia.videoedit.audio.decode;

/**
 * A listener that AudioDecoder's decode paths accept beside a Handler. The decoder reports
 * through {@link BaseDecoder.Callback}; no caller hands one of these in.
 */
public interface DecodeListener {
}
