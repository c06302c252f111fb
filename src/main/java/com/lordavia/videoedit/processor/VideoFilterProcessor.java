/*
 * Transcodes one video through a colour filter into an MP4 file. process opens the source with a
 * MediaExtractor and passes the first video and audio tracks to transcode. transcode builds the
 * encoder, an EGL window surface on the encoder's input, a decoder drawing onto a SurfaceTexture
 * and the filter group, then pumps samples through decoder, GL and encoder in one loop. The EGL
 * handles and the frame flag are instance fields shared by setUpEgl, awaitFrame and releaseEgl, so
 * an instance runs one process at a time. Audio samples are copied into the muxer only after the
 * whole video track is written.
 */
package com.lordavia.videoedit.processor;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import com.lordavia.videoedit.filter.PassThroughFilter;
import com.lordavia.videoedit.listener.StartListener;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.b.FilterFactory;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Writes a copy of a video through a colour filter: the video track is decoded onto an external
 * texture, drawn through a PassThroughFilter and the filter into an H.264 encoder's input surface;
 * the audio track is copied as it is. Call process off the main thread: the decoder's frames are
 * announced on the main looper.
 */
public class VideoFilterProcessor {
    private static final String TAG = "VideoFilterProcessor";
    private static final String OUTPUT_MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * Each dequeue waits at most 10 ms, so one round of the loop never blocks long on either
     * codec.
     */
    private static final long TIMEOUT_US = 10000;
    /**
     * How long awaitFrame waits for a released frame to reach the SurfaceTexture before the whole
     * transcode fails.
     */
    private static final long FRAME_TIMEOUT_MS = 2500;
    /**
     * Used only when the track format gives no frame rate; it shapes the encoder format, while
     * each frame's time still comes from the decoder.
     */
    private static final int DEFAULT_FRAME_RATE = 30;

    private final Context context;
    private String source;
    private FilterFactory.FilterType filterType = FilterFactory.FilterType.NORMAL;

    /**
     * Set by setUpEgl and put back to these empty values by releaseEgl; the draw step needs the
     * display and surface to stamp and swap each frame.
     */
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    /**
     * frameAvailable is written by the SurfaceTexture callback on another thread and cleared by
     * awaitFrame, so both touch it only while holding frameLock.
     */
    private final Object frameLock = new Object();
    private boolean frameAvailable;

    public VideoFilterProcessor(Context context) {
        this.context = context;
    }

    /** A file path or a content Uri. */
    public void setSource(String source) {
        this.source = source;
    }

    public void setFilterType(FilterFactory.FilterType filterType) {
        this.filterType = filterType;
    }

    /**
     * @param rotation the source's rotation in degrees as text, written as the output's orientation
     * @param listener told when encoding starts; may be null
     * @return true when the filtered video was written to outputPath; on failure nothing is left there
     */
    public boolean process(String outputPath, String rotation, StartListener listener) {
        // The extractor is released in the finally whatever happens, so transcode only borrows it.
        MediaExtractor extractor = new MediaExtractor();
        boolean written = false;
        try {
            extractor.setDataSource(context, Uri.parse(source), null);
            int videoTrack = findTrack(extractor, "video/");
            // With no video track the result is false and the listener is never told.
            if (videoTrack >= 0) {
                if (listener != null) {
                    listener.onStart();
                }
                // An audio track index of -1 makes transcode skip the audio track entirely.
                written = transcode(extractor, videoTrack, findTrack(extractor, "audio/"), outputPath,
                        parseDegrees(rotation));
            }
        } catch (Exception e) {
            // Every failure, including the IllegalStateException from EGL setup or awaitFrame, is
            // logged and turned into a false result.
            Log.e(TAG, "process: " + source, e);
        } finally {
            extractor.release();
        }
        return written;
    }

    /**
     * Returns true only after the muxer stops cleanly. Every exception propagates to process after
     * the finally has released all resources and deleted the partial output.
     */
    private boolean transcode(MediaExtractor extractor, int videoTrack, int audioTrack, String outputPath,
                              int degrees) throws Exception {
        MediaFormat inputFormat = extractor.getTrackFormat(videoTrack);
        int width = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
        int height = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
        int frameRate = inputFormat.containsKey(MediaFormat.KEY_FRAME_RATE)
                ? inputFormat.getInteger(MediaFormat.KEY_FRAME_RATE) : DEFAULT_FRAME_RATE;
        MediaFormat outputFormat = MediaFormat.createVideoFormat(OUTPUT_MIME, width, height);
        outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // Four bits per pixel per second: for example, 1280 by 720 gives 3,686,400 bits per
        // second.
        outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
        outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // One key frame every second of output.
        outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        // The decoder draws frames as stored; the rotation goes into the output's orientation hint.
        inputFormat.setInteger(MediaFormat.KEY_ROTATION, 0);

        // Declared outside the try so the finally can release whatever was created before a
        // failure; each null check covers a step not reached.
        MediaCodec encoder = null;
        MediaCodec decoder = null;
        MediaMuxer muxer = null;
        Surface encoderSurface = null;
        SurfaceTexture surfaceTexture = null;
        Surface decoderSurface = null;
        GPUImageFilterGroup group = null;
        // Set only after muxer.stop succeeds; while it is false the finally deletes the output
        // file.
        boolean done = false;
        try {
            encoder = MediaCodec.createEncoderByType(OUTPUT_MIME);
            encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The input surface must be created between configure and start. setUpEgl builds the
            // EGL window surface on it and makes the context current on this thread, which every
            // GL call below relies on.
            encoderSurface = encoder.createInputSurface();
            setUpEgl(encoderSurface);
            encoder.start();

            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // The decoder renders into this texture through the Surface made from it; the texture
            // must be an external OES one for decoder frames.
            surfaceTexture = new SurfaceTexture(textures[0]);
            surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    synchronized (frameLock) {
                        frameAvailable = true;
                        frameLock.notifyAll();
                    }
                }
            });
            decoderSurface = new Surface(surfaceTexture);
            decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
            // Configured with a surface, so the output buffers carry no pixel data to read; frames
            // reach GL only through releaseOutputBuffer.
            decoder.configure(inputFormat, decoderSurface, null, 0);
            decoder.start();

            // The pass-through filter is first in the group and receives the SurfaceTexture
            // transform each frame; the chosen filter then draws its output into the encoder's
            // surface.
            PassThroughFilter passThrough = new PassThroughFilter();
            group = new GPUImageFilterGroup();
            group.addFilter(passThrough);
            group.addFilter(FilterFactory.createFilter(filterType));
            // Must run while the EGL context is current; onOutputSizeChanged sizes the group's
            // passes to the video's dimensions.
            group.ifNeedInit();
            group.onOutputSizeChanged(width, height);
            FloatBuffer cube = floatBuffer(GPUImageRenderer.CUBE);
            // The texture coordinates are flipped vertically to match the orientation in which the
            // SurfaceTexture transform is applied.
            FloatBuffer texture = floatBuffer(TextureRotationUtil.getRotation(Rotation.NORMAL, false, true));
            float[] textureMatrix = new float[16];

            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The pixels stay as stored; players rotate by this hint, taken from the rotation
            // argument.
            muxer.setOrientationHint(degrees);
            // The audio track is added before the muxer starts, since tracks cannot be added after
            // start, and start happens only once the encoder reports its format.
            int muxerAudio = audioTrack >= 0 ? muxer.addTrack(extractor.getTrackFormat(audioTrack)) : -1;
            int muxerVideo = -1;

            // Only the video track is selected, so readSampleData returns video samples until the
            // track ends.
            extractor.selectTrack(videoTrack);
            ByteBuffer[] decoderInputs = decoder.getInputBuffers();
            ByteBuffer[] encoderOutputs = encoder.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean decoderDone = false;
            boolean encoderDone = false;
            // Each round feeds at most one sample, takes at most one decoded frame and draws it,
            // then drains all ready encoder output. The loop ends only when the encoder emits its
            // end-of-stream buffer.
            while (!encoderDone) {
                if (!inputDone) {
                    int index = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        int size = extractor.readSampleData(decoderInputs[index], 0);
                        // A negative size means the track is exhausted; the empty end-of-stream
                        // buffer lets the decoder flush its last frames.
                        if (size < 0) {
                            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                if (!decoderDone) {
                    int index = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                    // Negative indices (try again, format or buffer changes) are skipped, since
                    // the frames go to the surface and the decoder's output format is not needed.
                    if (index >= 0) {
                        // Releasing with render true sends the frame to the SurfaceTexture; an
                        // empty buffer, such as the end-of-stream one, is released without
                        // drawing.
                        boolean render = info.size > 0;
                        decoder.releaseOutputBuffer(index, render);
                        if (render) {
                            // Without this wait, updateTexImage could latch nothing new and the
                            // previous frame would be encoded again.
                            awaitFrame();
                            surfaceTexture.updateTexImage();
                            // The transform can change between frames, so it is read after every
                            // update and passed to the pass-through filter.
                            surfaceTexture.getTransformMatrix(textureMatrix);
                            passThrough.setTextureMatrix(textureMatrix);
                            GLES20.glViewport(0, 0, width, height);
                            group.onDraw(textures[0], cube, texture);
                            // Converts microseconds to nanoseconds for the encoder's timestamp:
                            // for example, 33,333 us becomes 33,333,000 ns.
                            EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, info.presentationTimeUs * 1000);
                            // The swap hands the drawn frame to the encoder through its input
                            // surface.
                            EGL14.eglSwapBuffers(eglDisplay, eglSurface);
                        }
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            // The encoder's input is a surface, not buffers, so the end of the
                            // stream has to be signalled this way.
                            encoder.signalEndOfInputStream();
                            decoderDone = true;
                        }
                    }
                }
                // The encoder is drained each round, so the next frame's swap never waits on it.
                while (!encoderDone) {
                    int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                    // Nothing ready now: return to feeding the decoder instead of waiting.
                    if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        break;
                    } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        encoderOutputs = encoder.getOutputBuffers();
                    } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // This arrives once, before the first encoded sample. Starting the muxer
                        // here is why no sample is written while muxerVideo is still -1.
                        muxerVideo = muxer.addTrack(encoder.getOutputFormat());
                        muxer.start();
                    } else if (index >= 0) {
                        // The codec config travels in the output format, not as a sample.
                        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                            ByteBuffer data = encoderOutputs[index];
                            // The output buffer's view is narrowed to the sample's bytes before it
                            // goes to the muxer.
                            data.position(info.offset);
                            data.limit(info.offset + info.size);
                            muxer.writeSampleData(muxerVideo, data, info);
                        }
                        encoder.releaseOutputBuffer(index, false);
                        // This flag ends both the inner and the outer loop.
                        encoderDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    }
                }
            }
            if (muxerAudio >= 0) {
                // Reuses the extractor, now at the end of the video track; copyAudio reselects and
                // rewinds it.
                copyAudio(extractor, videoTrack, audioTrack, muxer, muxerAudio);
            }
            muxer.stop();
            done = true;
            return true;
        } finally {
            // Codecs are released before the muxer, and the EGL surface is destroyed before the
            // encoder's input surface it was built on is released.
            if (group != null) {
                group.destroy();
            }
            release(decoder);
            release(encoder);
            if (muxer != null) {
                muxer.release();
                // A failed transcode leaves no partial file at outputPath.
                if (!done) {
                    new File(outputPath).delete();
                }
            }
            if (decoderSurface != null) {
                decoderSurface.release();
            }
            if (surfaceTexture != null) {
                surfaceTexture.release();
            }
            releaseEgl();
            if (encoderSurface != null) {
                encoderSurface.release();
            }
        }
    }

    /**
     * Switches the extractor from video to audio, rewinds to the start and writes each sample
     * unchanged into the muxer with its time and sync flag.
     */
    private static void copyAudio(MediaExtractor extractor, int videoTrack, int audioTrack, MediaMuxer muxer,
                                  int muxerAudio) {
        extractor.unselectTrack(videoTrack);
        extractor.selectTrack(audioTrack);
        extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        MediaFormat format = extractor.getTrackFormat(audioTrack);
        // Without a maximum input size in the format, the buffer falls back to 256 KiB (262,144
        // bytes).
        int capacity = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 256 * 1024;
        ByteBuffer buffer = ByteBuffer.allocate(capacity);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // readSampleData returns -1 at the end of the track, which ends the loop; the size it
        // returns goes straight into info for writeSampleData.
        while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
            info.offset = 0;
            info.presentationTimeUs = extractor.getSampleTime();
            // The extractor's sync flag is mapped to the muxer's key-frame flag; any other sample
            // flags are dropped.
            info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            muxer.writeSampleData(muxerAudio, buffer, info);
            extractor.advance();
        }
    }

    /**
     * Waits up to 2.5 s in total, recomputing the time left after each wake because wait can
     * return early. It clears the flag on success, so the next call waits for the next frame.
     */
    private void awaitFrame() throws InterruptedException {
        synchronized (frameLock) {
            long end = System.currentTimeMillis() + FRAME_TIMEOUT_MS;
            while (!frameAvailable) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new IllegalStateException("no frame from the decoder");
                }
                frameLock.wait(left);
            }
            frameAvailable = false;
        }
    }

    private void setUpEgl(Surface surface) {
        // Connects EGL to the default display; eglInitialize writes the major and minor version
        // into version[0] and version[1].
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            throw new IllegalStateException("eglInitialize failed");
        }
        // Asks for an RGB888, OpenGL ES 2 config that is recordable, meaning the video encoder can
        // take its buffers.
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Fails when the driver offers no such config; only the first match is used.
        if (!EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new IllegalStateException("no recordable EGL config");
        }
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], surface, new int[]{EGL14.EGL_NONE}, 0);
        // The context is current on the calling thread from here on, so all later GL and swap
        // calls must run on that same thread.
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw new IllegalStateException("eglMakeCurrent failed");
        }
    }

    /**
     * Unbinds, destroys the surface and context, then terminates the display. The handles are
     * reset to their empty values so a second call skips the teardown.
     */
    private void releaseEgl() {
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(eglDisplay);
        }
        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglSurface = EGL14.EGL_NO_SURFACE;
    }

    /**
     * stop throws IllegalStateException when the codec was never started, for example when
     * configure failed; that is logged and release still runs.
     */
    private static void release(MediaCodec codec) {
        if (codec != null) {
            try {
                codec.stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, "codec was not started", e);
            }
            codec.release();
        }
    }

    /**
     * Returns the first track whose MIME starts with the prefix, such as video/avc for video/, or
     * -1 when none does.
     */
    private static int findTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * For example, "90" or " 90 " gives 90; null or non-numeric text gives 0.
     */
    private static int parseDegrees(String rotation) {
        try {
            return rotation == null ? 0 : Integer.parseInt(rotation.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * GL reads the buffer from position 0, so it is rewound after filling; it is direct, in native
     * order, with 4 bytes per float.
     */
    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
