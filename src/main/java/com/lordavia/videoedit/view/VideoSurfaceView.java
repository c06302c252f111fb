/*
 * Shows MediaPlayer video on a GLES 2 surface by handing the player to a PreviewRenderer that
 * draws through a filter group. The constructor sets the GL version, config chooser, filters,
 * rotation and player before it attaches the renderer. After that, setFilter and setOutputSize
 * pass straight to the renderer. A listener set before the surface appears gets onReady each time
 * the surface is created.
 */
package com.lordavia.videoedit.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.SurfaceHolder;

import com.lordavia.videoedit.filter.PassThroughFilter;
import com.lordavia.videoformatconversion.egl.EglConfigChooser;
import com.lordavia.videoformatconversion.render.PreviewRenderer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

public class VideoSurfaceView extends GLSurfaceView {
    private static final String TAG = "VideoSurfaceView";
    private static final int DELAY_MS = 1000;
    PreviewRenderer renderer;
    private MediaPlayer mediaPlayer = null;
    private Context context;
    private SurfaceCreatedListener listener;

    public VideoSurfaceView(Context context, MediaPlayer mediaPlayer, String videoRotation) {
        super(context);
        this.context = context;
        // Both GL settings must come before setRenderer, since GLSurfaceView throws
        // IllegalStateException if they are changed once a renderer is attached.
        this.setEGLContextClientVersion(2);
        this.setEGLConfigChooser(new EglConfigChooser());

        this.mediaPlayer = mediaPlayer;

        //组合
        GPUImageFilterGroup gpuImageFilterGroup = new GPUImageFilterGroup();
        //透传
        gpuImageFilterGroup.addFilter(new PassThroughFilter());
        gpuImageFilterGroup.addFilter(new GPUImageFilter());
        renderer = new PreviewRenderer(gpuImageFilterGroup);

        // Only "90" and "270" change the rotation; null, "0", "180" or any other string keeps the
        // renderer's default.
        if (videoRotation != null) {
            switch (videoRotation) {
                case "90":
                    renderer.setRotation(Rotation.ROTATION_90);
                    break;
                case "270":
                    renderer.setRotation(Rotation.ROTATION_270);
                    break;
            }
        }
        renderer.setMediaPlayer(this.mediaPlayer);
        // Attaching the renderer starts the GL thread, so this stays last, after the player and
        // rotation are in place.
        this.setRenderer(renderer);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated: ");
        // onReady runs before super.surfaceCreated hands the surface to the GL thread; a listener
        // set after creation is not told about that surface.
        if (listener != null) {
            listener.onReady();
        }
        super.surfaceCreated(holder);
    }

    public void setSurfaceCreatedListener(SurfaceCreatedListener listener) {
        this.listener = listener;
    }

    //设置滤镜
    public void setFilter(GPUImageFilter filter) {
        renderer.setFilter(filter);
    }

    //设置输出视频的宽高
    public void setOutputSize(int width, int height) {
        renderer.setOutputSize(width, height);
    }

    public interface SurfaceCreatedListener {
        void onReady();
    }
}
