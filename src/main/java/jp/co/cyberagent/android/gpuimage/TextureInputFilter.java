/*
 * Gives a GPUImage filter extra input textures. The setters store each input in a slot, onInit
 * turns every slot into a GL texture, onDrawArraysPre binds the loaded ones before each draw, and
 * onDestroy deletes them. Inputs are kept on the CPU side, so a later onInit reloads them all. An
 * input set after onInit is uploaded only at the next onInit.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.opengl.ETC1Util;
import android.opengl.GLES20;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

/**
 * A colour filter with one extra input, set by setInputImageTexture2(): an image or an ETC1
 * .pkm stream. Input n is bound as the shader's inputImageTexture(n + 2) on texture unit n + 3.
 * The filters with more inputs extend this one; a later setter for the same input replaces the
 * earlier one.
 */
public class TextureInputFilter extends GPUImageFilter {
    /**
     * One entry per slot: a Bitmap, the bytes of a .pkm stream, or null while unset. textures and
     * uniforms hold the GL texture id and sampler location for the same slot index.
     */
    private final Object[] inputs;
    private final int[] textures;
    private final int[] uniforms;

    public TextureInputFilter(String fragmentShader) {
        this(fragmentShader, 1);
    }

    protected TextureInputFilter(String fragmentShader, int inputCount) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
        inputs = new Object[inputCount];
        textures = new int[inputCount];
        uniforms = new int[inputCount];
        // Every slot starts as NO_TEXTURE, so a draw before onInit binds nothing.
        java.util.Arrays.fill(textures, OpenGlUtils.NO_TEXTURE);
    }

    public void setInputImageTexture2(Bitmap bitmap) {
        setInput(0, bitmap);
    }

    public void setInputImageTexture2(InputStream pkm) {
        setInput(0, pkm);
    }

    /**
     * Keeps a Bitmap as it is; a stream is read to its end and closed here, so the filter can
     * load it again after its GL context is recreated.
     */
    protected void setInput(int index, Object input) {
        if (input instanceof InputStream) {
            InputStream stream = (InputStream) input;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            try {
                for (int n; (n = stream.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
                // On a read error nothing is stored, so the slot keeps whatever input it had
                // before.
                return;
            }
            input = bytes.toByteArray();
        }
        inputs[index] = input;
    }

    @Override
    public void onInit() {
        super.onInit();
        for (int i = 0; i < inputs.length; i++) {
            // Slot i is looked up as inputImageTexture(i + 2), e.g. slot 0 as inputImageTexture2.
            uniforms[i] = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture" + (i + 2));
            textures[i] = loadTexture(inputs[i]);
        }
    }

    private static int loadTexture(Object input) {
        if (input instanceof Bitmap) {
            return OpenGlUtils.loadTexture((Bitmap) input, OpenGlUtils.NO_TEXTURE, false);
        }
        // An unset slot (null) stays NO_TEXTURE and is skipped at draw time.
        if (!(input instanceof byte[])) {
            return OpenGlUtils.NO_TEXTURE;
        }
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        // Filtering and clamping are set before the upload; only one level is loaded, and
        // GL_LINEAR needs no mipmaps, so the texture can be sampled as it is.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        try {
            // ETC1Util uploads the compressed data when the device supports ETC1, and otherwise
            // decodes it to the RGB 565 format and type given here.
            ETC1Util.loadTexture(GLES20.GL_TEXTURE_2D, 0, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5,
                    new ByteArrayInputStream((byte[]) input));
        } catch (IOException e) {
            // If the upload fails, the texture id is still returned, bound with no image.
            e.printStackTrace();
        }
        return texture[0];
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(textures.length, textures, 0);
        // Reset so that a draw after onDestroy binds no deleted id.
        java.util.Arrays.fill(textures, OpenGlUtils.NO_TEXTURE);
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        for (int i = 0; i < textures.length; i++) {
            if (textures[i] != OpenGlUtils.NO_TEXTURE) {
                // Slot i uses texture unit 3 + i, and the sampler is given the same number; for
                // example, slot 1 uses GL_TEXTURE4 and the value 4.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3 + i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
                GLES20.glUniform1i(uniforms[i], 3 + i);
            }
        }
    }
}
