/*
 * Renders the MediaPlayer's video through a filter onto the view. setFilter and setOutputSize pass
 * their work to runOnDraw so the GL calls happen on the GL thread. onSurfaceInit makes the
 * external texture and hands its Surface to the MediaPlayer, and onViewportChanged records the
 * view size. drawScene latches the newest frame, passes its transform to every PassThroughFilter
 * in the group and draws. frameAvailable is the only state shared with the frame callback's
 * thread, and it is guarded by this object's monitor.
 */
package com.lordavia.videoformatconversion.render;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.lordavia.videoedit.filter.PassThroughFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * The preview renderer: the MediaPlayer draws into an external texture, which goes through the
 * filter (a group that starts with a PassThroughFilter) onto the view, fitted to the output size.
 */
public class PreviewRenderer extends BaseRenderer implements SurfaceTexture.OnFrameAvailableListener {
    private GPUImageFilter filter;
    private MediaPlayer mediaPlayer;
    private Rotation rotation = Rotation.NORMAL;
    private SurfaceTextureHolder textureHolder;
    private int textureId;
    /**
     * Set by onFrameAvailable and cleared by drawScene, both while holding this object's monitor.
     */
    private boolean frameAvailable;
    private final float[] textureMatrix = new float[16];
    /**
     * Filled by adjustScaling; until it runs, both buffers hold no coordinates.
     */
    private final FloatBuffer cubeBuffer = floatBuffer(GPUImageRenderer.CUBE.length);
    /**
     * Eight floats: a u,v pair for each of the quad's four corners.
     */
    private final FloatBuffer textureBuffer = floatBuffer(8);
    /**
     * The view size is what the filter draws into; the output size is the picture's, fitted inside
     * it.
     */
    private int viewWidth;
    private int viewHeight;
    private int outputWidth;
    private int outputHeight;

    public PreviewRenderer(GPUImageFilterGroup filterGroup) {
        this.filter = filterGroup;
    }

    public void setRotation(Rotation rotation) {
        this.rotation = rotation;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    /**
     * Swaps the filter on the GL thread: the old one is destroyed, the new one initialised.
     */
    public void setFilter(final GPUImageFilter newFilter) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The old filter is destroyed before the new one is initialised, all on the GL
                // thread, where its GL objects are valid.
                filter.destroy();
                filter = newFilter;
                filter.ifNeedInit();
                filter.onOutputSizeChanged(viewWidth, viewHeight);
            }
        });
    }

    /** The size of the upright video picture, which is fitted into the view. */
    public void setOutputSize(final int width, final int height) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                outputWidth = width;
                outputHeight = height;
                adjustScaling();
            }
        });
    }

    @Override
    public void onSurfaceInit(EGLConfig config) {
        // On a surface re-creation the old holder is released before a new texture and holder
        // replace it.
        if (textureHolder != null) {
            textureHolder.release();
        }
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        textureHolder = new SurfaceTextureHolder(textureId);
        textureHolder.setFrameListener(this);
        Surface surface = new Surface(textureHolder.getSurfaceTexture());
        // mediaPlayer must be set before the surface is created, or this call throws
        // NullPointerException.
        mediaPlayer.setSurface(surface);
        surface.release();
        GLES20.glClearColor(0, 0, 0, 1);
        filter.ifNeedInit();
    }

    @Override
    public void onViewportChanged(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        filter.onOutputSizeChanged(width, height);
        // A view change alters the aspect ratio, so the quad is refitted.
        adjustScaling();
    }

    @Override
    public void drawScene(OffscreenTarget scene) {
        synchronized (this) {
            // The texture is updated only when a new frame has arrived; otherwise it keeps showing
            // the last frame.
            if (frameAvailable) {
                textureHolder.updateTexImage();
                frameAvailable = false;
            }
        }
        textureHolder.readTransformMatrix(textureMatrix);
        // Only a group is searched for pass-through filters; a plain filter set through setFilter
        // gets no matrix.
        if (filter instanceof GPUImageFilterGroup) {
            for (GPUImageFilter f : ((GPUImageFilterGroup) filter).getMergedFilters()) {
                if (f instanceof PassThroughFilter) {
                    ((PassThroughFilter) f).setTextureMatrix(textureMatrix);
                }
            }
        }
        // The group's passes bind their own framebuffers and its last one draws on the window.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        filter.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Can run on another thread, so it only raises the flag; drawScene does the GL work.
        frameAvailable = true;
    }

    /**
     * Shrinks the quad on one axis so the output keeps its aspect ratio inside the view. The
     * texture coordinates are flipped into GL order, the one the SurfaceTexture transform expects.
     */
    private void adjustScaling() {
        // Worked example: output 1920 by 1080 (ratio about 1.78) in a 1080 by 1920 view (0.5625)
        // fits the width with scale 0.5625 / 1.78, about 0.32. The quad's y coordinates shrink to
        // that fraction, leaving bars above and below.
        ResizeMode mode = ResizeMode.RESIZE_NONE;
        float scale = 1f;
        if (outputWidth > 0 && outputHeight > 0 && viewWidth > 0 && viewHeight > 0) {
            float outputRatio = (float) outputWidth / outputHeight;
            float viewRatio = (float) viewWidth / viewHeight;
            // Equal ratios keep mode RESIZE_NONE and scale 1, and so does any size still 0.
            if (outputRatio > viewRatio) {
                mode = ResizeMode.RESIZE_FIT_WIDTH;
                scale = viewRatio / outputRatio;
            } else if (outputRatio < viewRatio) {
                mode = ResizeMode.RESIZE_FIT_HEIGHT;
                scale = outputRatio / viewRatio;
            }
        }
        // Cloned so the shared CUBE constant is not scaled in place.
        float[] cube = GPUImageRenderer.CUBE.clone();
        for (int i = 0; i < cube.length; i += 2) {
            if (mode == ResizeMode.RESIZE_FIT_WIDTH) {
                cube[i + 1] *= scale;
            } else if (mode == ResizeMode.RESIZE_FIT_HEIGHT) {
                cube[i] *= scale;
            }
        }
        // The buffers are reused: clear resets the position, and the same number of floats is
        // written each time.
        cubeBuffer.clear();
        cubeBuffer.put(cube).position(0);
        textureBuffer.clear();
        // The rotation is applied through the texture coordinates, with the vertical flip as in
        // the quad setup.
        textureBuffer.put(TextureRotationUtil.getRotation(rotation, false, true)).position(0);
    }

    private static FloatBuffer floatBuffer(int length) {
        // Returns an empty buffer; adjustScaling fills it and rewinds it to position 0.
        return ByteBuffer.allocateDirect(length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
}
