package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * A colour filter with five extra inputs: e(), d(), b(), a() and c().
 */
public class FiveTextureInputFilter extends ThreeTextureInputFilter {
    public FiveTextureInputFilter(String fragmentShader) {
        super(fragmentShader, 5);
    }

    public void a(Bitmap bitmap) {
        setInput(3, bitmap);
    }

    public void c(Bitmap bitmap) {
        setInput(4, bitmap);
    }
}
