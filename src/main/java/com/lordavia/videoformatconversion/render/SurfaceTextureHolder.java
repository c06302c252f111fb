/*
 * Wraps a SurfaceTexture created on the given GL texture id. It receives that texture's
 * frame-available callbacks itself and passes them to an optional listener, which can be set or
 * replaced at any time. updateTexImage, readTransformMatrix and release go straight through to the
 * wrapped SurfaceTexture.
 */
package com.lordavia.videoformatconversion.render;

import android.graphics.SurfaceTexture;

class SurfaceTextureHolder implements SurfaceTexture.OnFrameAvailableListener {
    private SurfaceTexture surfaceTexture;
    private SurfaceTexture.OnFrameAvailableListener frameListener;

    SurfaceTextureHolder(int textureId) {
        surfaceTexture = new SurfaceTexture(textureId);
        // The holder registers itself as listener, so swapping frameListener later needs no
        // re-registration on the SurfaceTexture.
        surfaceTexture.setOnFrameAvailableListener(this);
    }

    void setFrameListener(SurfaceTexture.OnFrameAvailableListener listener) {
        this.frameListener = listener;
    }

    void updateTexImage() {
        surfaceTexture.updateTexImage();
    }

    void readTransformMatrix(float[] matrix) {
        surfaceTexture.getTransformMatrix(matrix);
    }

    SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Frames that arrive before a listener is set produce no notification.
        if(frameListener != null){
            frameListener.onFrameAvailable(this.surfaceTexture);
        }
    }

    public void release() {
        surfaceTexture.release();
    }
}
