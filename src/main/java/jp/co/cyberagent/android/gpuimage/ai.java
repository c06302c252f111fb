package jp.co.cyberagent.android.gpuimage;

/**
 * A colour filter with the inputs e(), d() and b(), an image or a .pkm stream each.
 */
public class ai extends ThreeTextureInputFilter {
    public ai(String fragmentShader) {
        super(fragmentShader);
    }
}
