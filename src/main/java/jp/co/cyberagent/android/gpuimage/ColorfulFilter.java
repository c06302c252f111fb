package jp.co.cyberagent.android.gpuimage;

/**
 * A colour filter with the inputs e(), d() and b(), an image or a .pkm stream each.
 */
public class ColorfulFilter extends ThreeTextureInputFilter {
    public ColorfulFilter(String fragmentShader) {
        super(fragmentShader);
    }
}
