/*
 * Builds a video whose audio is a mix of the source's own sound and extra music tracks. mixAudio
 * opens the source through the content resolver, picks its video track, decodes the original audio
 * and each music track with non-zero volume into PCM temp files over the startMs..endMs window,
 * and mixPcmFiles merges them into one file. encodeAndMux encodes that file to AAC; once the
 * encoder reports its output format it adds both tracks, starts the muxer and copies the video
 * track via writeTrackSamples before writing further audio. videoTrackIndex and muxerHasStarted
 * carry state between these steps.
 */
package com.lordavia.videoedit.media;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.lordavia.common.CacheDirs;
import com.lordavia.common.LogUtils;
import com.lordavia.common.MyApp;
import com.lordavia.videoedit.audio.AudioTrackManager;
import com.lordavia.videoedit.audio.MusicTrack;
import com.lordavia.videoedit.decode.AudioDecoder;
import com.lordavia.videoedit.audio.exception.AudioTrackException;
import com.lordavia.videoedit.audio.pcm.PcmConstants;
import com.lordavia.videoedit.audio.pcm.PcmConverter;
import com.lordavia.videoedit.clip.AudioClip;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 音频选择混合处理器
 * 需要处理的步骤：
 * 1、AudioDecoder解码视频音频轨道，获得 AudioClip(path,volume)
 * 2、mixPcmFiles混合音频结果
 * 3、encodeAndMux编码混合结果视频
 */
public class AudioMixer {

    private static final String TAG = "AudioMixer";
    /**
     * mime类型
     */
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC; // Advanced Audio
    /**
     * 采样率
     */
    private static final int SAMPLE_RATE = 44100;
    /**
     * 位率
     */
    private static final int BITRATE = 128 * 1024;
    /**
     * 每个帧中音频样本的字节数
     */
    private static final int BYTES_PER_SAMPLE = 2;
    /**
     * 通道的个数
     */
    private static final int CHANNEL_COUNT = 2;
    /**
     * 音频通道数
     */
    private static final int STEREO_CHANNELS = 2;
    /**
     * 进度监听器
     */
    private MixListener progressListener;
    List<MusicTrack> clips;
    boolean releaseOnFinish = true;
    /**
     * Used only to name the original audio's PCM file through StorageUtils.getOpenableInfo; the
     * other content access here goes through MyApp.getContext().
     */
    private Context context;

    /**
     * Set this before mixAudio to receive onStart; with no listener set, the call is skipped.
     */
    public void setProgressListener(MixListener listener) {
        this.progressListener = listener;
    }

    /**
     * Microsecond forms of the window, used by the extractor loops as the seek target (startUs)
     * and, as endUs - startUs, the length of output after which copying stops.
     */
    private final long startUs;
    private final long endUs;
    private final int startMs;//开始毫秒
    private final int endMs;//结束毫秒
    /**
     * Set by mixAudio's track scan and read by writeTrackSamples to select the extractor track, so
     * the scan must run before any video is copied.
     */
    private int videoTrackIndex;//原视频的视频轨道
    /**
     * Set true in encodeAndMux right after muxer.start and read in mixAudio's finally block, where
     * only a started muxer is stopped.
     */
    private boolean muxerHasStarted;//混合器已启动

    /**
     * Both times are in milliseconds: the seconds multiplied by 1000, e.g. 3 s gives 3000.
     */
    public AudioMixer(int startMs, int endMs, Context context) {
        this.startMs = startMs;
        this.endMs = endMs;
        // The 1000L literal makes the product long, so large values do not overflow int; e.g.
        // endMs 3,000,000 gives 3,000,000,000 µs, which is above the int maximum.
        startUs = startMs * 1000L;
        endUs = endMs * 1000L;
        this.context = context;
    }

    /**
     * 视频混音合并
     *
     * @param tracks    原视频声音轨道和额外的声音轨道
     * @param videoPath 原始视频地址
     * @param tempPath  临时输出地址
     */
    public String mixAudio(AudioTrackManager tracks, Uri videoPath, String tempPath) throws AudioTrackException, IOException {
        MediaMuxer muxer = null;
        MediaExtractor extractor = null;
        ParcelFileDescriptor descriptor = null;
        try {
            // The video is read through the app context's content resolver, so videoPath must be a
            // Uri it can open for reading. A null descriptor becomes an IOException before any
            // extractor or muxer exists.
            descriptor = MyApp.getContext().getContentResolver().openFileDescriptor(videoPath, "r");
            if (descriptor == null || descriptor.getFileDescriptor() == null)
                throw new IOException("File not found!");
            extractor = new MediaExtractor();
            extractor.setDataSource(descriptor.getFileDescriptor());
            // The muxer only opens the output here; its tracks are added later, in encodeAndMux,
            // once the encoder's output format is known.
            muxer = new MediaMuxer(tempPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            if (progressListener != null)
                progressListener.onStart();
            MediaFormat videoFormat = null;
            long duration = 0L;
            // If several tracks are video, the last one wins for videoFormat, videoTrackIndex and
            // duration; with none, videoFormat stays null. KEY_DURATION is in microseconds and
            // defaults to 0 when absent.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    videoFormat = format;
                    videoTrackIndex = i;
                    duration = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
                }
            }
            // With tracks null nothing is decoded or encoded, the muxer is never started, and
            // tempPath is returned without any samples written here.
            if (tracks != null) {
                List<AudioClip> clips = new ArrayList<>();
                AudioDecoder decoder = new AudioDecoder();
                //得到原始视频的音频
                decoder.setTargetChannelCount(CHANNEL_COUNT);
                decoder.setTargetBytesPerSample(BYTES_PER_SAMPLE);
                decoder.setTargetSampleRate(SAMPLE_RATE);
                // The original audio's PCM file goes in the cache dir, named after the source's
                // openable name with .temp appended.
                String pcmAudioPath = CacheDirs.getCacheDir(MyApp.getContext()) + File.separator + StorageUtils.getOpenableInfo(tracks.getUri(), context).getName() + ".temp";

                // Every decode gets the same startMs..endMs window. A failed decode aborts the mix
                // with AudioTrackException, and the finally block still closes and releases what
                // was opened.
                if (!decoder.decodeUri(tracks.getUri(), pcmAudioPath, startMs, endMs)) {
                    throw new AudioTrackException("解码出错");
                }
                // When music tracks exist, a muted original is kept at volume 0.1 instead of 0;
                // e.g. volume 0 plus one music track mixes the original at 0.1. Without music
                // tracks the volume is used unchanged, even 0.
                if (tracks.getTracks().size() > 0) {
                    clips.add(new AudioClip(pcmAudioPath, tracks.getVolume() == 0 ? 0.1f : tracks.getVolume()));
                } else {
                    clips.add(new AudioClip(pcmAudioPath, tracks.getVolume()));
                }
                LogUtils.info(TAG, "ComineMusic: " + tracks.getTracks().toString());
                // Music tracks at volume 0 are skipped entirely, so they add no PCM file and do
                // not count toward the divisor in mixSamples.
                for (MusicTrack track : tracks.getTracks()) {
                    if (track.getVolume() == 0) {
                        continue;
                    }
                    AudioDecoder decoderN = new AudioDecoder();
                    decoderN.setTargetChannelCount(CHANNEL_COUNT);
                    decoderN.setTargetBytesPerSample(BYTES_PER_SAMPLE);
                    decoderN.setTargetSampleRate(SAMPLE_RATE);
                    // Each music track's PCM file is named by the current time in milliseconds.
                    String clip = CacheDirs.getCacheDir(MyApp.getContext()) + File.separator + System.currentTimeMillis() + ".temp";
                    if (!decoderN.decodeUri(track.getUri(), clip, startMs, endMs)) {
                        throw new AudioTrackException("解码出错");
                    }
                    clips.add(new AudioClip(clip, track.getVolume()));
                }
                Log.d(TAG, "ComineMusic: pcmtostring" + clips.toString());
                // The mixed PCM is named after the output file with _cp.temp appended, e.g.
                // out.mp4 gives out.mp4_cp.temp.
                String compoundPcmAudioPath = CacheDirs.getCacheDir(MyApp.getContext()) + File.separator + (new File(tempPath)).getName() + "_cp.temp";
                mixPcmFiles(clips, compoundPcmAudioPath);
                LogUtils.info("compoundPcmAudioPath:" + compoundPcmAudioPath);
                // duration is in microseconds, so dividing by 1000 gives milliseconds, e.g.
                // 12,500,000 µs gives 12500 ms. encodeAndMux turns this into the cap on PCM bytes
                // fed to the encoder.
                encodeAndMux(muxer, extractor, videoFormat, compoundPcmAudioPath, 0, (int) (duration / 1000));
            }

            LogUtils.info("writeaudio finish" + tempPath);
        } finally {
            if (descriptor != null) {
                descriptor.close();
            }
            // With releaseOnFinish false the muxer and extractor are left for the caller; the
            // descriptor is closed either way. Only a started muxer can be stopped.
            if (releaseOnFinish) {
                if (muxer != null) {
                    if (muxerHasStarted) {
                        muxer.stop();
                    }
                    muxer.release();
                }
                if (extractor != null) {
                    extractor.release();
                }
            }
        }
        return tempPath;
    }

    /**
     * 混合多个PCM文件
     */
    private static void mixPcmFiles(List<AudioClip> audioClips, String outPath) throws IOException {

        // One read channel is opened per clip, and channels and files keep the clips' order, so
        // index i in the loop below maps back to audioClips.get(i).
        RandomAccessFile desFile = new RandomAccessFile(outPath, "rw");
        FileChannel desChannel = desFile.getChannel();
        List<FileChannel> channels = new ArrayList<FileChannel>();
        List<RandomAccessFile> files = new ArrayList<RandomAccessFile>();
        for (AudioClip audio : audioClips) {
            RandomAccessFile file = new RandomAccessFile(audio.getPath(), "r");
            channels.add(file.getChannel());
            files.add(file);
        }
        Map<AudioClip, byte[]> sources = new HashMap<>();
        List<FileChannel> finishedChannels = new ArrayList<>();//读取完毕
        // Both buffers hold 100 bytes, so each pass reads at most 50 16-bit samples per clip.
        // mixSamples writes as many bytes as the longest block, which always fits desBuff.
        ByteBuffer desBuff = ByteBuffer.allocate(100);
        ByteBuffer sourceBuff = ByteBuffer.allocate(100);
        int readSize;
        byte[] mixByte;
        // Each pass reads the next block from every unfinished channel. A channel is marked
        // finished the first time read returns 0 or -1 and is not read again. The loop ends on the
        // first pass where no channel gave data.
        while (true) {
            for (int i = 0; i < channels.size(); i++) {
                if (finishedChannels.contains(channels.get(i))) {
                    continue;
                }
                // rewind resets only the position; the limit stays at capacity, so each read can
                // fill up to 100 bytes.
                sourceBuff.rewind();

                readSize = channels.get(i).read(sourceBuff);
                if (readSize > 0) {
                    sourceBuff.rewind();
                    mixByte = new byte[readSize];
                    sourceBuff.get(mixByte);
                    // Keyed by clip, so each clip contributes at most one block per pass.
                    sources.put(audioClips.get(i), mixByte);
                } else {
                    finishedChannels.add(channels.get(i));
                }

            }
            if (sources.size() == 0) {
                break;
            }
            // The volume list comes from the keySet of the same unchanged HashMap as values(), and
            // both views iterate in the same order, so each block is paired with its own clip's
            // volume.
            mixSamples(sources.values(), desBuff, new ArrayList<>(sources.keySet()));
            // Flipping before the write sends just the block's bytes from its start; clearing
            // after lets mixSamples fill it again from 0.
            desBuff.flip();
            desChannel.write(desBuff);
            desBuff.clear();
            // Emptying the map lets the next pass's size check detect when every clip has run out.
            sources.clear();

        }

        desChannel.close();
        desFile.close();
        desBuff.clear();
        sourceBuff.clear();
        for (FileChannel channel : channels) {
            channel.close();
        }
        for (RandomAccessFile file : files) {
            file.close();
        }

    }

    /**
     * Copies the source's video track into the muxer's track with timestamps rebuilt from 0 at a
     * fixed step, the gap between two early samples, e.g. 30 fps gives 33333 µs. The format must
     * contain KEY_MAX_INPUT_SIZE or getInteger throws.
     */
    private void writeTrackSamples(MediaMuxer muxer, int track, MediaExtractor extractor, MediaFormat format) {
        final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        // The buffer is sized from the format's max input size, so a single sample fits.
        ByteBuffer inputBuffer = ByteBuffer.allocate(format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));

        // read first and second sample
        extractor.selectTrack(videoTrackIndex);
        // The first sample is read, and if its flags equal SAMPLE_FLAG_SYNC it is skipped, so the
        // step is measured between two later samples.
        extractor.readSampleData(inputBuffer, 0);
        if (extractor.getSampleFlags() == MediaExtractor.SAMPLE_FLAG_SYNC) {
            extractor.advance();
        }
        extractor.readSampleData(inputBuffer, 0);
        long firstVideoPTS = extractor.getSampleTime();
        extractor.advance();
        extractor.readSampleData(inputBuffer, 0);
        long secondVideoPTS = extractor.getSampleTime();

        // estimated time between two samples
        int videoSampleTime = (int) Math.abs(secondVideoPTS - firstVideoPTS);
        // After measuring, copying starts at the first sync sample at or after startUs, so the
        // output begins on a key frame. E.g. startMs 1000 with key frames every 2 s starts copying
        // at 2 s.
        extractor.seekTo(startUs, MediaExtractor.SEEK_TO_NEXT_SYNC);
        long startReadTime = -1;
        long currentReadTime = 0;

        while (true) {
            final int chunkSize = extractor.readSampleData(inputBuffer, 0);
            // A read of 0 or -1 writes nothing and leaves currentReadTime unchanged; the loop then
            // ends when advance returns false.
            if (chunkSize > 0) {
                bufferInfo.size = chunkSize;
                bufferInfo.presentationTimeUs = currentReadTime;
                bufferInfo.offset = 0;
                bufferInfo.flags = extractor.getSampleFlags();
                muxer.writeSampleData(track, inputBuffer, bufferInfo);
                // Timestamps are synthetic, n samples written giving n × step. With a 33333 µs
                // step, startMs 1000 and endMs 3000, the limit of 2,000,000 µs is reached after 61
                // samples (61 × 33333 = 2,033,313).
                currentReadTime += videoSampleTime;
            }
            // This limit applies only when endMs > 0; otherwise copying runs to the end of the
            // track.
            if (endMs > 0 && currentReadTime >= endUs - startUs) {
                break;
            }
            if (!extractor.advance()) {
                break;
            }
        }
        extractor.unselectTrack(videoTrackIndex);
        LogUtils.info("startReadTime:" + startReadTime + ",currentReadTime(end):" + currentReadTime);
    }

    /**
     * @param clips  待混音结果
     * @param result 混音输出结果
     * @param audioClips  各音频片段，提供对应的音量
     */
    private static void mixSamples(Collection<byte[]> clips, ByteBuffer result, List<AudioClip> audioClips) {
        // Output length follows the longest block; past the end of a shorter block, that clip adds
        // nothing.
        int maxLength = 0;
        for (byte[] clip : clips) {
            if (clip.length > maxLength) maxLength = clip.length;
        }

        // divide is the number of clips that gave data in this pass, so once one clip has ended,
        // the rest are divided by fewer.
        int divide = clips.size();

        // i moves two bytes per 16-bit sample, and each step puts two bytes into result, so result
        // grows by maxLength bytes for an even maxLength.
        for (int i = 0; i < maxLength; i += 2) {
            short mix = 0;
            int clipIndex = -1;
            for (byte[] clip : clips) {
                clipIndex++;
                if (i < clip.length) {
                    // Each sample is scaled by its clip's volume, cast to short, then divided by
                    // the clip count before summing. E.g. 1000 at volume 1.0 and 2000 at 0.5 give
                    // 500 + 500 = 1000. Samples are read and written as big-endian byte pairs.
                    mix += (short) (PcmConverter.toSample(clip[i], clip[i + 1], PcmConstants.BIG_ENDIAN)
                            * audioClips.get(clipIndex).getVolume()) / divide; // two bytes per 16-bit short
                }
            }
            result.put(PcmConverter.toBytes(mix, PcmConstants.BIG_ENDIAN));
        }

    }

    /**
     * Encodes the mixed PCM to AAC and muxes it with the video track. startTime and endTime are
     * milliseconds. bufferlength caps the PCM bytes fed to the encoder: 10000 ms is 441000 frames
     * × 2 bytes × 2 channels = 1764000 bytes.
     */
    private void encodeAndMux(MediaMuxer muxer, MediaExtractor extractor, MediaFormat format, String
            audioPath, int startTime, int endTime) throws IOException {
        // The long cast keeps (endTime - startTime) × 44100 from overflowing int, which would
        // otherwise happen past about 48,700 ms.
        int bufferlength = (int) ((endTime - startTime) * (long) SAMPLE_RATE / 1000) * BYTES_PER_SAMPLE * CHANNEL_COUNT;
        final MediaCodec codec;
        // The encoder is set up for AAC at 44100 Hz, 2 channels and 131072 bit/s (128 × 1024).
        codec = MediaCodec.createEncoderByType(MIME_TYPE);

        MediaFormat audioFormat = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, CHANNEL_COUNT);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, BITRATE);
        codec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();

        MediaCodec.BufferInfo encodeOutputInfo = new MediaCodec.BufferInfo();
        // The output buffer array is fetched again below when the codec reports
        // INFO_OUTPUT_BUFFERS_CHANGED.
        ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
        ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();
        //pts是一个将帧在时间轴上放在什么位置的项。必须按照升序传递给MediaCodec：presentationTimeUs应该是内容的时间，从输入内容的开始到当前帧，用微妙表示
        //presentationTimeUs 计算值： 前面的时间总和
        long presentationTimeUs = 0;
        boolean inputDone = false;
        boolean encoderDone = false;
        List<Integer> queue = new ArrayList<>();
        int muxerAudioTrackId = -1;
        boolean chunkRead = false;//已读取、尚未送入编码器的数据
        int videoTrackId = -1;
        MediaFormat outputFormat = null;
        FileInputStream fis = null;
        FileChannel inputChannel = null;
        ByteBuffer audioSample = null;
        try {
            fis = new FileInputStream(audioPath);
            inputChannel = fis.getChannel();
            // Reads use a 4096-byte buffer, which is 1024 stereo 16-bit frames, the same span each
            // timestamp step stands for.
            audioSample = ByteBuffer.allocate(1024 * 4);
            int cacheSize = 1024 * 4;
            byte[] chunk = new byte[cacheSize];
            int readSize = 0;
            int allReadSize = 0;
            while (!encoderDone) {
                if (!inputDone && !chunkRead) {
                    // Once bufferlength bytes have been read, EOS is queued. If no input buffer is
                    // free, the attempt repeats on the next loop. A chunk read is queued before
                    // the next one is read.
                    if (allReadSize >= bufferlength) {  //当读取的长度大于所需要的长度，输入结束
                        final int inputBufIndex = codec.dequeueInputBuffer(10000);
                        if (inputBufIndex >= 0) {
                            codec.queueInputBuffer(inputBufIndex, 0, 0, -1L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        }
                    } else {
                        audioSample.rewind();
                        readSize = inputChannel.read(audioSample);
                        //判断是否已经解码完成
                        if (readSize > 0 && allReadSize <= bufferlength) {
                            allReadSize += readSize;
                            // A read that crosses the cap is trimmed to the bytes left: with
                            // bufferlength 10000 and 8192 already read, a 4096-byte read makes
                            // allReadSize 12288 and the chunk 10000 - 8192 = 1808 bytes. The next
                            // loop then queues EOS.
                            if ((allReadSize) > bufferlength) {
                                chunk = new byte[bufferlength - (allReadSize - readSize)];
                            } else if (readSize < cacheSize) {
                                chunk = new byte[readSize];
                            }
                            audioSample.rewind();
                            audioSample.get(chunk);
                            chunkRead = true;
                        } else {
                            final int inputBufIndex = codec.dequeueInputBuffer(10000);
                            if (inputBufIndex >= 0) {
                                codec.queueInputBuffer(inputBufIndex, 0, 0, -1L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                inputDone = true;
                            }
                        }
                    }
                }

                // An input buffer is requested only while a chunk is pending, waiting up to 10000
                // µs.
                final int inputBufIndex = chunkRead ? codec.dequeueInputBuffer(10000) : -1;
                if (inputBufIndex >= 0) {
                    codecInputBuffers[inputBufIndex].clear();
                    // The chunk is queued only if it fits the codec buffer; otherwise continue
                    // goes back to the loop top with chunkRead still true.
                    if (chunk.length <= codecInputBuffers[inputBufIndex].remaining()) {
                        codecInputBuffers[inputBufIndex].put(chunk);
                        codec.queueInputBuffer(inputBufIndex, 0, chunk.length, presentationTimeUs, 0);
                        chunkRead = false;
                        // Each queued chunk moves the timestamp by a fixed 1,000,000 × 2048 / 2 /
                        // 44100 = 23219 µs (integer division), the length of 1024 stereo frames,
                        // whatever the chunk's real length.
                        presentationTimeUs += 1000000L * (4096 / BYTES_PER_SAMPLE) / CHANNEL_COUNT / SAMPLE_RATE;
                    } else continue;
                }

                // Output is polled with a 100 µs timeout on every pass, so input and output are
                // handled alternately in one loop.
                final int outputBufIndex = codec.dequeueOutputBuffer(encodeOutputInfo, 100);
                // Only non-empty buffers with non-negative timestamps are written. Copying into a
                // new heap buffer lets the codec buffer be released before the muxer write.
                if (outputBufIndex >= 0 && encodeOutputInfo.size > 0 && encodeOutputInfo.presentationTimeUs >= 0) {
                    queue.add(encodeOutputInfo.size);
                    byte[] outData = new byte[encodeOutputInfo.size];
                    codecOutputBuffers[outputBufIndex].get(outData, 0, encodeOutputInfo.size);

                    codecOutputBuffers[outputBufIndex].clear();
                    codec.releaseOutputBuffer(outputBufIndex, false);
                    ByteBuffer encodedBuffer = ByteBuffer.allocate(encodeOutputInfo.size);
                    encodedBuffer.put(outData);
                    encodedBuffer.flip();
                    // muxerAudioTrackId is set here because INFO_OUTPUT_FORMAT_CHANGED comes
                    // before the encoder's first data buffer, and the muxer is started at the end
                    // of that same pass.
                    muxer.writeSampleData(muxerAudioTrackId, encodedBuffer, encodeOutputInfo);

                } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    codecOutputBuffers = codec.getOutputBuffers();
                } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    if (muxerAudioTrackId >= 0) {
                        LogUtils.debug("audio encoder changed its output format again?");
                    }

                    //添加音轨到合并器时使用的输出格式
                    outputFormat = codec.getOutputFormat();


                }
                // The flags of the last dequeued info are checked on every pass. On EOS the codec
                // is stopped and released, and the loop ends without reaching the muxer start
                // below.
                if ((encodeOutputInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    codec.stop();
                    codec.release();
                    encoderDone = true;
                    break;
                }
                // Tracks must be added before start: the source video format first, then the
                // encoder's output format. The whole video track is then copied before any more
                // audio is written.
                if (!muxerHasStarted && outputFormat != null) {
                    videoTrackId = muxer.addTrack(format);
                    muxerAudioTrackId = muxer.addTrack(outputFormat);

                    muxer.start();
                    muxerHasStarted = true;
                    writeTrackSamples(muxer, videoTrackId, extractor, format);
                }
            }
        } finally {
            // the codec is already released once the end of stream was reached
            if (codec != null && !encoderDone) {
                codec.release();
            }
            // Both closes are attempted, and if either fails, the last failure is rethrown. By
            // Java rules, an exception thrown from finally replaces any exception already leaving
            // the try block.
            IOException e = null;
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                    e = e1;
                }
            }
            if (inputChannel != null) {
                try {
                    inputChannel.close();
                } catch (IOException e1) {
                    e = e1;
                }
            }
            if (audioSample != null) {
                audioSample.clear();
            }
            if (e != null) {
                throw e;
            }
        }
    }

    /**
     * Copies srcTrack into dstTrack with timestamps rebuilt from 0 at a fixed step measured from
     * two early samples. Starts at the sync sample closest to startUs and stops at end of track,
     * or, when endMs > 0, once elapsed time reaches endUs - startUs.
     */
    private void copyTrackSamples(MediaMuxer muxer, int dstTrack, MediaExtractor extractor, MediaFormat format, int srcTrack, ByteBuffer byteBuffer) {
        extractor.selectTrack(srcTrack);
        final MediaCodec.BufferInfo audioInfo = new MediaCodec.BufferInfo();
        audioInfo.presentationTimeUs = 0;
        extractor.readSampleData(byteBuffer, 0);
        // A sample at time 0 is skipped before the two timestamps are read, so the step is
        // measured between later samples.
        if (extractor.getSampleTime() == 0) {
            extractor.advance();
        }
        extractor.readSampleData(byteBuffer, 0);
        long firstPresentationTimeUs = extractor.getSampleTime();
        extractor.advance();

        extractor.readSampleData(byteBuffer, 0);
        long secondPresentationTimeUs = extractor.getSampleTime();
        long audioSampleTime = Math.abs(secondPresentationTimeUs - firstPresentationTimeUs);
        LogUtils.info("AudioSampleTime is " + audioSampleTime);
        long startReadTime = -1;
        // Unlike the video copy, this seeks to the closest sync sample, which can lie before
        // startUs.
        extractor.seekTo(startUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        while (true) {
            final int chunkSize = extractor.readSampleData(byteBuffer, 0);
            startReadTime = extractor.getSampleTime();
            // The limit is checked before the write, so the sample read once elapsed time reaches
            // the window is not written. E.g. a 20000 µs step and a 1,000,000 µs window write
            // exactly 50 samples. A negative chunkSize also ends the loop.
            if ((endMs > 0 && audioInfo.presentationTimeUs >= endUs - startUs) || chunkSize < 0) {
                break;
            }

            int trackIndex = extractor.getSampleTrackIndex();
            long presentationTimeUs = extractor.getSampleTime();
            LogUtils.info("trackIndex is " + trackIndex + ";presentationTimeUs is " + presentationTimeUs);
            // advance runs before the write, but byteBuffer still holds the sample read above, so
            // that sample is the one written.
            extractor.advance();

            audioInfo.offset = 0;
            audioInfo.size = chunkSize;
            muxer.writeSampleData(dstTrack, byteBuffer, audioInfo);
            audioInfo.presentationTimeUs += audioSampleTime;

        }
        extractor.unselectTrack(srcTrack);
        LogUtils.info("startReadTime:" + startReadTime + ",audioInfo.presentationTimeUs(end):" + audioInfo.presentationTimeUs);
    }

    public void appendAudio(MediaMuxer muxer, int muxerId, MediaFormat format, int trackId, List<MusicTrack> audio, String videopath, String output) throws AudioTrackException, IOException {
    }

    /**
     * 混音监听器
     */
    public interface MixListener {
        /**
         * Called by mixAudio after the extractor and muxer are open, before any decoding.
         */
        void onStart();

        void onProgress();

        void onEnd();

        void onError();
    }
}
