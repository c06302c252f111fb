/*
 * Replaces GPUImageFilter's shaders with a pair that reads a samplerExternalOES and applies a 4x4
 * texture matrix to the coordinates. For each frame the caller passes the SurfaceTexture's matrix
 * to setTextureMatrix and then draws. onDraw hides the texture id from the parent, and
 * onDrawArraysPre binds it as an external texture and uploads the matrix just before the parent
 * draws.
 */
package com.lordavia.videoedit.filter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

/**
 * The first filter of every group: samples the external texture a decoder or MediaPlayer draws
 * into, through that SurfaceTexture's transform, and draws it as a plain picture for the filters
 * after it.
 */
public class PassThroughFilter extends GPUImageFilter {
    private static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 textureMatrix;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}\n";

    /**
     * Stays the identity until setTextureMatrix is first called, so the coordinates pass through
     * unchanged.
     */
    private final float[] textureMatrix = new float[16];
    private int textureMatrixLocation;
    private int externalTexture = OpenGlUtils.NO_TEXTURE;

    public PassThroughFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
        Matrix.setIdentityM(textureMatrix, 0);
    }

    /** The SurfaceTexture's transform for the frame about to be drawn. */
    public void setTextureMatrix(float[] matrix) {
        // Copies 16 floats into the owned array, so the caller may reuse its own array; an array
        // shorter than 16 throws.
        System.arraycopy(matrix, 0, textureMatrix, 0, 16);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Looked up after super.onInit, which builds the program this uniform belongs to.
        textureMatrixLocation = GLES20.glGetUniformLocation(getProgram(), "textureMatrix");
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The parent binds a 2D texture; the external one is bound in onDrawArraysPre instead.
        externalTexture = textureId;
        super.onDraw(OpenGlUtils.NO_TEXTURE, cubeBuffer, textureBuffer);
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Bound to the external target, since an external texture cannot be sampled through
        // GL_TEXTURE_2D.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, externalTexture);
        GLES20.glUniform1i(getUniformTexture(), 0);
        // Passing false takes the matrix as column-major, which is the layout SurfaceTexture
        // gives.
        GLES20.glUniformMatrix4fv(textureMatrixLocation, 1, false, textureMatrix, 0);
    }
}
