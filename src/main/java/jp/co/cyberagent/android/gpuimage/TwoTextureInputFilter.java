package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * A colour filter with two extra inputs: e() and d().
 */
public class TwoTextureInputFilter extends TextureInputFilter {
    public TwoTextureInputFilter(String fragmentShader) {
        this(fragmentShader, 2);
    }

    protected TwoTextureInputFilter(String fragmentShader, int inputCount) {
        super(fragmentShader, inputCount);
    }

    public void d(Bitmap bitmap) {
        setInput(1, bitmap);
    }

    public void d(InputStream pkm) {
        setInput(1, pkm);
    }
}
