package com.lordavia.videoformatconversion.render;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Each frame, subclasses draw with an offscreen target bound. Afterwards the window framebuffer is
 * rebound; a filter group's last pass draws there, so it is not cleared after the scene.
 */
abstract class BaseRenderer implements GLSurfaceView.Renderer {
    private OffscreenTarget renderScene;
    private final Queue<Runnable> pendingTasks = new LinkedList<Runnable>();

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new target is created on every surface creation, because a recreated GL context loses
        // the old one's objects.
        renderScene = new OffscreenTarget();
        onSurfaceInit(config);
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        // GLSurfaceView always calls onSurfaceCreated first, so renderScene is already set here.
        renderScene.setSize(width , height);
        onViewportChanged(width, height);
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        // Queued tasks run on the GL thread with the context current, before any drawing. The
        // queue lock is held while they run.
        synchronized (pendingTasks) {
            while (!pendingTasks.isEmpty()) {
                Runnable task = pendingTasks.poll();
                task.run();
            }
        }
        renderScene.bind();
        {
            GLES20.glViewport(0, 0, renderScene.getWidth()  , renderScene.getHeight());
            drawScene(renderScene);
        }
        // Framebuffer 0 is the window surface.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, renderScene.getWidth(), renderScene.getHeight());
    }

    /**
     * Runs the task on the GL thread before the next frame is drawn.
     */
    protected void runOnDraw(Runnable task) {
        synchronized (pendingTasks) {
            pendingTasks.add(task);
        }
    }

    public abstract void onViewportChanged(final int width, final int height);

    /**
     * 渲染处理入口
     */
    public abstract void drawScene(final OffscreenTarget scene);

    /**
     * 初始化
     */
    public abstract void onSurfaceInit(EGLConfig config);

    @Override
    protected void finalize() throws Throwable {
    }
}
