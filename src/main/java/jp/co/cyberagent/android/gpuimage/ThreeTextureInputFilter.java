/*
 * Adds a third input slot to the two-input filter and passes a larger count through for subclasses
 * that need more slots.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * A colour filter with three extra inputs: setInputImageTexture2(), setInputImageTexture3() and
 * setInputImageTexture4().
 */
public class ThreeTextureInputFilter extends TwoTextureInputFilter {
    public ThreeTextureInputFilter(String fragmentShader) {
        this(fragmentShader, 3);
    }

    /**
     * Lets subclasses size the slot arrays; FiveTextureInputFilter passes 5.
     */
    protected ThreeTextureInputFilter(String fragmentShader, int inputCount) {
        super(fragmentShader, inputCount);
    }

    /**
     * Slot 2, bound as inputImageTexture4 on texture unit 5.
     */
    public void setInputImageTexture4(Bitmap bitmap) {
        setInput(2, bitmap);
    }

    public void setInputImageTexture4(InputStream pkm) {
        setInput(2, pkm);
    }
}
