/*
 * Manages one framebuffer with an RGBA texture as its colour buffer. setSize must run with a
 * current GL context; it rebuilds both at the new size, and bind makes them the draw target until
 * another framebuffer is bound. The GL names sit in one-element arrays so the GLES20 gen and
 * delete calls can fill and read them.
 */
package com.lordavia.videoformatconversion.render;

import android.opengl.GLES20;

/**
 * A framebuffer with one RGBA texture as its colour buffer, sized to the surface.
 */
class OffscreenTarget {
    private final int[] framebuffer = new int[1];
    private final int[] texture = new int[1];
    private int width;
    private int height;

    /**
     * Drops the old framebuffer and texture, if any, and makes new ones of this size.
     */
    void setSize(int width, int height) {
        release();
        this.width = width;
        this.height = height;
        GLES20.glGenFramebuffers(1, framebuffer, 0);
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        // Null pixels allocate storage without filling it, so the contents are undefined until
        // something is drawn.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamping keeps sampling at the borders from wrapping to the opposite edge.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture[0], 0);
        // Both are unbound so later draws go to whatever the caller binds, not into this target by
        // chance.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    private void release() {
        // A zero framebuffer name means nothing was created yet; the texture is always created and
        // deleted together with the framebuffer.
        if (framebuffer[0] != 0) {
            GLES20.glDeleteFramebuffers(1, framebuffer, 0);
            GLES20.glDeleteTextures(1, texture, 0);
            framebuffer[0] = 0;
        }
    }
}
