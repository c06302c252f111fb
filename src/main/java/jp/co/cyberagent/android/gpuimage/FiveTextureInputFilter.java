/*
 * Extends the three-input filter to five inputs by asking the base for five slots.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * A colour filter with five extra inputs: setInputImageTexture2(), setInputImageTexture3(),
 * setInputImageTexture4(), setInputImageTexture5() and setInputImageTexture6().
 */
public class FiveTextureInputFilter extends ThreeTextureInputFilter {
    public FiveTextureInputFilter(String fragmentShader) {
        super(fragmentShader, 5);
    }

    /**
     * Slot 3, bound as inputImageTexture5 on texture unit 6; setInputImageTexture6 uses slot 4,
     * bound as inputImageTexture6 on unit 7.
     */
    public void setInputImageTexture5(Bitmap bitmap) {
        setInput(3, bitmap);
    }

    public void setInputImageTexture6(Bitmap bitmap) {
        setInput(4, bitmap);
    }
}
