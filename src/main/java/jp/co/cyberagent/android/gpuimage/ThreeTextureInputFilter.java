package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * A colour filter with three extra inputs: e(), d() and b().
 */
public class ThreeTextureInputFilter extends TwoTextureInputFilter {
    public ThreeTextureInputFilter(String fragmentShader) {
        this(fragmentShader, 3);
    }

    protected ThreeTextureInputFilter(String fragmentShader, int inputCount) {
        super(fragmentShader, inputCount);
    }

    public void b(Bitmap bitmap) {
        setInput(2, bitmap);
    }

    public void b(InputStream pkm) {
        setInput(2, pkm);
    }
}
