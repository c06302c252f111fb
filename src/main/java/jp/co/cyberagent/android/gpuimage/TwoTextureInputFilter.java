/*
 * Adds a second input slot to TextureInputFilter; the protected constructor passes a larger count
 * on to subclasses.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * A colour filter with two extra inputs: setInputImageTexture2() and setInputImageTexture3().
 */
public class TwoTextureInputFilter extends TextureInputFilter {
    public TwoTextureInputFilter(String fragmentShader) {
        this(fragmentShader, 2);
    }

    protected TwoTextureInputFilter(String fragmentShader, int inputCount) {
        super(fragmentShader, inputCount);
    }

    /**
     * Slot 1, bound as inputImageTexture3 on texture unit 4; the Bitmap and stream forms fill the
     * same slot, and the later call wins.
     */
    public void setInputImageTexture3(Bitmap bitmap) {
        setInput(1, bitmap);
    }

    public void setInputImageTexture3(InputStream pkm) {
        setInput(1, pkm);
    }
}
