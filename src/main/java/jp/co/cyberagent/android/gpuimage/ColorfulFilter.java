/*
 * Keeps the three-input filter unchanged under its own name; the shader passed in decides what the
 * inputs do.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * A colour filter with the inputs setInputImageTexture2(), setInputImageTexture3() and
 * setInputImageTexture4(), an image or a .pkm stream each.
 */
public class ColorfulFilter extends ThreeTextureInputFilter {
    public ColorfulFilter(String fragmentShader) {
        super(fragmentShader);
    }
}
