/*
 * Builds a filter group whose first pass is one fragment shader that smooths, restores detail and
 * slims, optionally followed by one colour filter from FilterFactory. The three strengths are
 * fixed at construction and kept in BeautyFilter. They are pushed to the shader's uniforms before
 * every draw, together with the size of one output pixel.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.b.FilterFactory;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * The beauty filter: smooths the picture by intensity, gives detail back by sharpenRate and
 * narrows the middle of the picture by faceSlimRate, all 0..1. Built with a colour filter type,
 * it runs that colour filter after the beauty pass at the default strengths.
 */
public class BeautyFilterGroup extends GPUImageFilterGroup {
    /**
     * The slim step scales each sample's distance from the centre by a factor that is 1 at the
     * centre and at the edges and largest in between. With faceSlimRate 0.3 and x = 0.75, dx =
     * 0.25 gives 1 + 0.1·0.3·0.5 = 1.015, so the pixel reads from x = 0.75375 and the picture is
     * drawn narrower. The blur is the mean of the four neighbours one texel away; mixing by
     * intensity smooths, then (color − blur)·sharpenRate adds back the edges the blur removed.
     */
    private static final String BEAUTY_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform vec2 texelSize;\n"
            + "uniform float intensity;\n"
            + "uniform float sharpenRate;\n"
            + "uniform float faceSlimRate;\n"
            + "void main() {\n"
            + "    vec2 c = textureCoordinate;\n"
            + "    float dx = c.x - 0.5;\n"
            + "    c.x = 0.5 + dx * (1.0 + 0.1 * faceSlimRate * (1.0 - 2.0 * abs(dx)));\n"
            + "    vec4 color = texture2D(inputImageTexture, c);\n"
            + "    vec3 blur = (texture2D(inputImageTexture, c + vec2(texelSize.x, 0.0)).rgb\n"
            + "            + texture2D(inputImageTexture, c - vec2(texelSize.x, 0.0)).rgb\n"
            + "            + texture2D(inputImageTexture, c + vec2(0.0, texelSize.y)).rgb\n"
            + "            + texture2D(inputImageTexture, c - vec2(0.0, texelSize.y)).rgb) * 0.25;\n"
            + "    vec3 smoothed = mix(color.rgb, blur, intensity);\n"
            + "    gl_FragColor = vec4(smoothed + (color.rgb - blur) * sharpenRate, color.a);\n"
            + "}\n";

    public BeautyFilterGroup() {
        this(0.5f, 0.5f, 0.3f);
    }

    public BeautyFilterGroup(float intensity, float sharpenRate, float faceSlimRate) {
        addFilter(new BeautyFilter(intensity, sharpenRate, faceSlimRate));
    }

    /**
     * this() runs first, so the beauty pass is added before the colour filter and the group draws
     * them in that order.
     */
    public BeautyFilterGroup(FilterFactory.FilterType colorType) {
        this();
        addFilter(FilterFactory.createFilter(colorType));
    }

    private static class BeautyFilter extends GPUImageFilter {
        /**
         * The order matters: the first three names line up with strengths[0..2] in
         * onDrawArraysPre, and texelSize must stay at index 3.
         */
        private static final String[] UNIFORMS = {"intensity", "sharpenRate", "faceSlimRate", "texelSize"};
        private final float[] strengths;
        private final int[] locations = new int[UNIFORMS.length];

        BeautyFilter(float intensity, float sharpenRate, float faceSlimRate) {
            super(NO_FILTER_VERTEX_SHADER, BEAUTY_SHADER);
            strengths = new float[]{intensity, sharpenRate, faceSlimRate};
        }

        @Override
        public void onInit() {
            // super.onInit() builds the program, so the uniform locations can only be looked up
            // after it.
            super.onInit();
            for (int i = 0; i < UNIFORMS.length; i++) {
                locations[i] = GLES20.glGetUniformLocation(getProgram(), UNIFORMS[i]);
            }
        }

        @Override
        protected void onDrawArraysPre() {
            super.onDrawArraysPre();
            for (int i = 0; i < strengths.length; i++) {
                GLES20.glUniform1f(locations[i], strengths[i]);
            }
            // One texel in texture coordinates; for example, a 720-pixel-wide output gives 1/720 ≈
            // 0.00139, so the blur samples the immediate neighbours.
            GLES20.glUniform2f(locations[3], 1.0f / getOutputWidth(), 1.0f / getOutputHeight());
        }
    }
}
