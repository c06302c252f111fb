/*
 * Decodes the first audio track of a file path, content Uri or file-descriptor range into raw PCM
 * bytes written to a target file, using MediaExtractor to read compressed samples and MediaCodec
 * to decode them. Every public entry point creates an extractor, then hands it to decodeExtractor,
 * which reads the track format, builds and configures a decoder, and calls runDecoding for the
 * synchronous feed-and-drain loop. Each output chunk can be trimmed to a start/end time window,
 * converted to a target byte width and then a target channel count, written to the file and passed
 * to notifyPcmData. When a target sample rate is set and differs, the finished file is resampled
 * in place at the end. The sample rate, channel count, sample width and duration fields are
 * overwritten by each decode, so one instance should run one decode at a time.
 */
package com.lordavia.videoedit.decode;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.lordavia.common.CacheDirs;
import com.lordavia.common.MyApp;
import com.lordavia.videoedit.audio.exception.AudioTrackException;
import com.lordavia.videoedit.audio.resample.SoundResampler;
import com.lordavia.videoedit.audio.decode.BaseDecoder;
import com.lordavia.videoedit.audio.decode.Decoder;
import com.lordavia.videoedit.audio.decode.DecodeListener;
import com.lordavia.videoedit.audio.pcm.PcmConstants;
import com.lordavia.videoedit.audio.pcm.PcmConverter;
import com.lordavia.videoedit.media.FileUtils;
import com.lordavia.videoformatconversion.util.FileHashUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;

/**
 * Relies on BaseDecoder for notifyFormatChanged and notifyPcmData.
 */
public class AudioDecoder extends BaseDecoder implements Decoder{

    /**
     * Source format of the last decode; replaced from the track format and again when the codec
     * reports a new output format.
     */
    private int sampleRate;
    private int channelCount;
    private long duration;
    /**
     * Width of one decoded sample in bytes, taken from the codec's "bit-width" key (16 bits gives
     * 2); stays 0 until a decode sets it.
     */
    private int bytesPerSample = 0;

    /**
     * Optional output targets. Each is applied only when greater than 0, so the initial -1 means
     * keep the source value.
     */
    private int targetSampleRate = -1;
    private int targetBytesPerSample = -1;
    private int targetChannelCount = -1;

    /**
     * Builds a decoder with no callback and decode type 0, both handed to BaseDecoder.
     */
    public AudioDecoder() {
        this(null, 0);
    }

    public AudioDecoder(Callback callback, int decodeType) {
        super(callback, decodeType);
        sampleRate = 0;
        channelCount = 0;
        duration = 0;
    }

    public void setTargetSampleRate(int targetSampleRate) {
        this.targetSampleRate = targetSampleRate;
    }

    public void setTargetBytesPerSample(int targetBytesPerSample) {
        this.targetBytesPerSample = targetBytesPerSample;
    }

    public void setTargetChannelCount(int targetChannels) {
        this.targetChannelCount = targetChannels;
    }

    /**
     * Decodes the whole track: start 0 and end -1, where any end of 0 or less means no end limit.
     */
    @Override
    public void decode(String trackPath, String targetPath) throws AudioTrackException {
        decodeRange(trackPath, targetPath, 0, -1);
    }

    /**
     * Failure before decoding begins (bad path, no audio track, codec setup) comes back from
     * decodePath as false and is turned into an exception here; failures during decoding are
     * thrown directly by runDecoding.
     */
    @Override
    public void decodeRange(String trackPath, String targetPath,
                            int startMs, int endMs) throws AudioTrackException {
        //解码方法
        if (!decodePath(trackPath, targetPath, startMs, endMs, null, null)) {
            throw new AudioTrackException("解码出错");
        }
    }

    /**
     * Unlike the path and descriptor variants, this returns false instead of throwing, because
     * decodeUriInternal catches every exception, including ones raised while decoding.
     */
    @Override
    public boolean decodeUri(Uri uri, String targetPath, int startMs, int endMs) throws AudioTrackException {
        return decodeUriInternal(uri, targetPath, startMs, endMs, null, null);
    }

    /**
     * Decodes the whole track from the byte region of the descriptor that starts at offset and
     * spans len bytes.
     */
    @Override
    public void decodeDescriptor(FileDescriptor fileDescriptor, String targetPath, long offset, long len) throws AudioTrackException {
        decodeDescriptorRange(fileDescriptor, targetPath, 0, -1, offset, len);
    }

    @Override
    public void decodeDescriptorRange(FileDescriptor fileDescriptor, String targetPath, int startMs, int endMs, long offset, long len) throws AudioTrackException {
        if (!decodeDescriptorInternal(fileDescriptor, targetPath, startMs, endMs, null, null, offset, len)) {
            throw new AudioTrackException("解码出错");
        }
    }

    /**
     * Decodes into the app cache directory under a name made from the file's content hash plus
     * ".parsed", so the same file content always maps to the same output file.
     */
    public void decodeFile(String trackPath) throws AudioTrackException, IOException, NoSuchAlgorithmException {
        String fileName = FileHashUtils.getHash(new File(trackPath));
        File cacheDir = CacheDirs.getCacheDir(MyApp.getContext());
        File parsedFile = new File(cacheDir, fileName+".parsed");
        decode(trackPath, parsedFile.getAbsolutePath());
    }

    /***
     * 解码
     * @param trackPath：解码文件地址
     * @param startMs：开始解码的时间
     * @param endMs：解码结束时间，如果是-1就不限时间
     * @param sourceHandler
     * @param callback
     * @return
     */
    private boolean decodePath(String trackPath, String targetPath, int startMs, int endMs, Handler sourceHandler,
                               final DecodeListener callback) throws AudioTrackException{
        //创建媒体分离器
        final MediaExtractor extractor = new MediaExtractor();
        // If the path cannot be opened, the extractor is released here, because decodeExtractor,
        // which would otherwise release it, is never reached. The handler and listener arguments
        // are not passed on; null is sent for both.
        try {
            extractor.setDataSource(trackPath);
        } catch (Exception e){
            Log.w("AndroidDecoder", "\u8bbe\u7f6e\u89e3\u7801\u97f3\u9891\u6587\u4ef6\u8def\u5f84\u9519\u8bef", e);
            extractor.release();
            return false;
        }
        return decodeExtractor(extractor, targetPath, startMs, endMs, null, null);
    }

    /**
     * 根据uri文件名解码音频文件
     * @param fileUri
     * @param targetPath
     * @param startMs
     * @param endMs
     * @param sourceHandler
     * @param callback
     * @return
     */
    private boolean decodeUriInternal(Uri fileUri, String targetPath, int startMs, int endMs, Handler sourceHandler,
                                      final DecodeListener callback) throws AudioTrackException {
        //创建媒体分离器
        final MediaExtractor extractor = new MediaExtractor();
        // The descriptor must stay open for the whole decode, so it is closed only in the finally
        // block, after decodeExtractor has returned or thrown.
        ParcelFileDescriptor fileDescriptor = null;
        try {
            fileDescriptor = MyApp.getContext().getContentResolver().openFileDescriptor(fileUri, "r");
            // A missing descriptor is reported through the same catch path as any other open
            // failure, giving a false return.
            if (fileDescriptor==null || fileDescriptor.getFileDescriptor()==null) {
                throw new IOException("File not found!");
            }
            extractor.setDataSource(fileDescriptor.getFileDescriptor());
            // The whole decode runs inside this try, so an AudioTrackException from runDecoding is
            // caught below and becomes false.
            return decodeExtractor(extractor, targetPath, startMs, endMs, null, null);
        } catch (Exception e){
            Log.w("AndroidDecoder", "\u8bbe\u7f6e\u89e3\u7801\u97f3\u9891\u6587\u4ef6\u8def\u5f84\u9519\u8bef", e);
            extractor.release();
            return false;
        } finally {
            if (fileDescriptor!=null){
                try {
                    fileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean decodeDescriptorInternal(FileDescriptor fileDescriptor, String targetPath, int startMs, int endMs,
                                             Handler sourceHandler, final DecodeListener callback, long offset, long len) throws AudioTrackException {
        //创建媒体分离器
        final MediaExtractor extractor = new MediaExtractor();
        try {
            // Reads only the region offset to offset plus len of the descriptor, which lets a file
            // stored inside a larger file be decoded; the descriptor itself is not closed here.
            extractor.setDataSource(fileDescriptor, offset, len);
        } catch (Exception e){
            Log.w("AndroidDecoder", "\u8bbe\u7f6e\u89e3\u7801\u97f3\u9891\u6587\u4ef6\u8def\u5f84\u9519\u8bef", e);
            extractor.release();
            return false;
        }
        return decodeExtractor(extractor, targetPath, startMs, endMs, null, null);
    }

    /***
     * 使用Extractor解码音频文件
     * @param extractor
     * @param targetPath
     * @param startMs：开始解码时间
     * @param endMs：结束解码时间
     * @param sourceHandler：谁的handler
     * @param callback
     * @return
     */
    private boolean decodeExtractor(MediaExtractor extractor, String targetPath, int startMs, int endMs,
                                    Handler sourceHandler, final DecodeListener callback) throws AudioTrackException {
        // selectAudioTrack also selects the track on the extractor; -1 means the container holds
        // no audio track.
        final int audioTrack = selectAudioTrack(extractor);
        if (audioTrack < 0) {
            extractor.release();
            return false;
        }
        final MediaFormat format = extractor.getTrackFormat(audioTrack);
        // Missing keys fall back to 44100 Hz, one channel and a duration of 0 so decoding can
        // still proceed; the codec may correct the rate and channels later through
        // INFO_OUTPUT_FORMAT_CHANGED.
        sampleRate = format.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? format.getInteger(MediaFormat.KEY_SAMPLE_RATE) : 44100;//采样率
        channelCount = format.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 1;//声道数量
        duration = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0L;//媒体文件持续时间（单位：微妙）
        String mime = format.containsKey(MediaFormat.KEY_MIME) ? format.getString(MediaFormat.KEY_MIME) : "";//媒体格式

        Log.d("AndroidDecoder", "\u6b4c\u66f2\u4fe1\u606f Track info: mime:" + mime + " \u91c7\u6837\u7387sampleRate:" + sampleRate + " channels:" + channelCount + " duration:" + duration);

        //如果是音频文件
        if (!TextUtils.isEmpty(mime) && mime.startsWith("audio/")){
            // The "audio/ffmpeg" type is rewritten to the standard MPEG audio type in both the
            // local string and the format, so the decoder lookup and configure below use the same
            // value.
            if (mime.equals("audio/ffmpeg")) {
                mime = MediaFormat.MIMETYPE_AUDIO_MPEG;//设置mp3格式
                format.setString(MediaFormat.KEY_MIME, mime);
            }
        } else {
            Log.w("AndroidDecoder", "\u89e3\u7801\u6587\u4ef6\u4e0d\u662f\u97f3\u9891\u6587\u4ef6 mime:" + mime);
            extractor.release();
            return false;
        }
        //创建音频解码器
        MediaCodec decoder = null;
        // Configured with no surface, no crypto and flag 0, which sets the codec up as a decoder
        // producing byte buffers.
        try {
            decoder = MediaCodec.createDecoderByType(mime);
            decoder.configure(format, null, null, 0);
        } catch (Exception e){
            Log.w("AndroidDecoder", "\u89e3\u7801\u5668configure\u51fa\u9519", e);
            if (decoder != null) {
                decoder.release();
            }
            extractor.release();
            return false;
        }

        //开始解码
        runDecoding(extractor, decoder, targetPath, startMs, endMs, sourceHandler, callback);
        // True only means the decoder started; errors during decoding are thrown by runDecoding,
        // never returned as false.
        return true;
    }

    /**
     * 开始解码
     * @param extractor
     * @param decoder
     * @param targetPath
     * @param startMs
     * @param endMs
     * @param sourceHandler
     * @param callback
     */
    private void runDecoding(final MediaExtractor extractor, final MediaCodec decoder, String targetPath,
                             int startMs, int endMs, Handler sourceHandler, final DecodeListener callback) throws AudioTrackException {
        long startTimeM = System.currentTimeMillis();
        long maxConsumeM = startTimeM;

        // Times are converted from milliseconds to the microseconds used by codec timestamps, e.g.
        // startMs 1500 becomes 1,500,000. An endMs of 0 or less becomes -1, which the end check
        // treats as no limit.
        final long startT = (startMs * 1000L);
        final long endT = (endMs > 0 ? endMs * 1000L : -1);

        //输出文件
        BufferedOutputStream bufferedOutputStream = FileUtils.openBufferedOutput(targetPath);
         try{
            // Reads the sample width from the configured output format before starting. If this
            // throws, bytesPerSample keeps its earlier value, 0 on a fresh instance, until a
            // format-change event sets it.
            MediaFormat outputFormat = decoder.getOutputFormat();
            //计算位深度
            int bitDepth = outputFormat.containsKey("bit-width") ? outputFormat.getInteger("bit-width") : 16;
            bytesPerSample = bitDepth / 8;
        } catch (Exception e){}
        try{
            // Uses the array form of codec buffers, so the output array must be fetched again
            // whenever INFO_OUTPUT_BUFFERS_CHANGED arrives.
            decoder.start();
            ByteBuffer[] inputBuffers = decoder.getInputBuffers();
            ByteBuffer[] outBuffers = decoder.getOutputBuffers();

            //选音频轨道
            extractor.selectTrack(selectAudioTrack(extractor));
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            byte[] chunk;
            boolean outputEnd = false;
            boolean inputEnd = false;
            //记录最近一次读取的采样时间戳
            long presentationTimeUs = 0;
            // Each pass tries to feed at most one input buffer and drain at most one output
            // buffer. The loop ends only when an output chunk carries the end-of-stream flag or
            // passes the end time.
            while (!outputEnd) {
                long nowTimeM = System.currentTimeMillis();
                //如果超过1秒，就保存最新的时间
                if (nowTimeM - maxConsumeM > 1000){
                    maxConsumeM = nowTimeM;
                }
                // The timeout is in microseconds. A negative index means no input buffer was free
                // yet, so this pass only tries to drain output.
                int inputBufferIndex = decoder.dequeueInputBuffer(100); //等待100微秒
                if (inputBufferIndex < 0 ){
                    Log.w("SoundProcessTask", "inputBufferIndex" + inputBufferIndex);
                }
                else {
                    //往解码器输入数据
                    ByteBuffer buffer = inputBuffers[inputBufferIndex];
                    int sampleSize = extractor.readSampleData(buffer, 0); //将一部分音频文件数据读取到inputBuffer中
                    //如果到文件结尾，就往媒体送空
                    if (sampleSize < 0) {
                        // At the end of the file an empty buffer is queued with the end-of-stream
                        // flag and the last sample's timestamp, so the codec can flush what it
                        // still holds.
                        inputEnd = true;
                        sampleSize = 0;
                    } else {
                        presentationTimeUs = extractor.getSampleTime(); //当前采样位置的时间
                    }
                    decoder.queueInputBuffer(inputBufferIndex, 0, sampleSize, presentationTimeUs, inputEnd ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    // The extractor is advanced only after a successful read; after end of stream
                    // there is nothing left to advance to.
                    if (!inputEnd) {
                        extractor.advance();//移动解析指针，在codec开始计数
                    }
                }


                //解码器输出数据
                int outputBufferIndex = decoder.dequeueOutputBuffer(info, 100); //等待100微秒
                switch (outputBufferIndex) {
                    // The codec can change rate, channels or width after it has seen real data, so
                    // the fields are refreshed here and the listener is told before any chunk in
                    // the new format is written.
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        final MediaFormat newFormat = decoder.getOutputFormat();
                        sampleRate = newFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? newFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE) : sampleRate;//采样率
                        channelCount = newFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? newFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : channelCount;//声道数量
                        int bitDepth = newFormat.containsKey("bit-width") ? newFormat.getInteger("bit-width") : 16;//位深度
                        bytesPerSample = bitDepth /8;
                        notifyFormatChanged(sampleRate, channelCount, bytesPerSample, duration);
                        Log.w("SoundProcessTask", "MediaCodec.INFO_OUTPUT_FORMAT_CHANGED [AudioDecoder]output format has changed to " + decoder.getOutputFormat());
                        break;
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        outBuffers = decoder.getOutputBuffers();
                        Log.w("SoundProcessTask", "MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED [AudioDecoder]output buffers have changed.");
                        break;
                    default:
                        //如果有输出数据，直接将数据放到outputBuffer中

                        if (outputBufferIndex >= 0) {
                            // The bytes are copied out of the codec buffer and the buffer is
                            // returned to the codec right away, so the codec can refill it while
                            // this chunk is converted and written.
                            ByteBuffer outputBuffer = outBuffers[outputBufferIndex];
                            chunk = new byte[info.size];
                            outputBuffer.get(chunk); // Read the buffer all at once

                            outputBuffer.clear();
                            decoder.releaseOutputBuffer(outputBufferIndex, false); //输出buffer，render: 是否已surface渲染输出
                            // The end-of-stream flag ends the loop after this pass. If that chunk
                            // falls before the start time, the continue below still exits the
                            // loop, because the while condition is checked again.
                            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                outputEnd = true;
                            }

                            if (chunk.length > 0 && bufferedOutputStream!=null) {
                                // Chunks decoded before the start time are dropped. The continue
                                // re-enters the while loop, so the end-time check below is skipped
                                // for them. Both checks use the chunk's own timestamp,
                                // info.presentationTimeUs, not the last queued input's.
                                if (info.presentationTimeUs < startT) {
                                    continue;
                                }
                                //先转换位深度
                                if (targetBytesPerSample > 0) {
                                    // Width conversion runs first, so the channel conversion must
                                    // use the new width. For example, 16-bit stereo targeted to 1
                                    // byte and mono is halved by convertBitDepth and halved again
                                    // by convertSamples, giving a quarter of the bytes.
                                    chunk = convertBitDepth(this.bytesPerSample, targetBytesPerSample, chunk);
                                }
                                if (targetChannelCount > 0){
                                    chunk = convertSamples(channelCount, targetChannelCount, targetBytesPerSample > 0 ? targetBytesPerSample : bytesPerSample, chunk);
                                }
                                bufferedOutputStream.write(chunk);//保存文件
                                notifyPcmData(chunk, false);//回调解码出来的PCM流
                            }

                            //超过结束时间，停止解码
                            if (endT > 0 && info.presentationTimeUs > endT){
                                // The chunk that first passes the end time has already been
                                // written above, so the output may run up to one chunk past endMs.
                                // The final null notification is sent only on this end-time stop,
                                // not when the file ends naturally.
                                notifyPcmData(null, true);
                                outputEnd = true;
                                break;
                            }
                        } else {
                            Log.w("SoundProcessTask", "error:[AudioDecoder] dequeueOutputBuffer returned " + outputBufferIndex);
                        }
                        break;
                }
            }
            //如果需要，就把解码后的文件转换采样率
            if (targetSampleRate > 0 && sampleRate!=targetSampleRate){
                // The resampler reads the file, so the buffered tail has to be in it first.
                bufferedOutputStream.flush();
                // Uses the sample rate as last updated by the codec, and the width and channel
                // count that the chunks were actually converted to.
                resampleFile(this.sampleRate,targetSampleRate, targetBytesPerSample > 0 ? targetBytesPerSample : bytesPerSample,
                        targetChannelCount > 0 ? targetChannelCount : channelCount, targetPath);
            }
            Log.d("SoundProcessTask", "文件解码成功");
        } catch (Exception e){
            Log.w("SoundProcessTask", "getDecodeData异常", e);
            // Any failure inside the loop, including write or resample errors, is logged and
            // rethrown as AudioTrackException.
            throw new AudioTrackException("解码出错");
        }  finally {
             Log.d("SoundProcessTask", "文件解码成功XXX");
             // The output stream, codec and extractor are all closed here whether decoding
             // succeeded or threw, so callers must not release the extractor themselves.
             if (bufferedOutputStream != null) {
                 try {
                     bufferedOutputStream.close();
                 } catch (IOException e) {
                     Log.w("SoundProcessTask", "关闭bufferedOutputStream异常", e);
                 }
             }
             if (decoder!=null) {
                 decoder.stop();
                 decoder.release();
             }
             if (extractor != null) {
                 extractor.release();
             }
         }
    }

    /**
     * 格式转换
     * @param srcChannels
     * @param dstChannels
     * @param data
     */
    static public byte[] convertSamples(int srcChannels, int dstChannels, int bytesPerSample, byte[] data){
        // Converts interleaved PCM between one and two channels for 1- or 2-byte samples; any
        // other width or channel pair returns the input array unchanged.
        if (srcChannels==dstChannels){
            return data;
        }
        switch (bytesPerSample) {
            case 1: {
                break;
            }
            case 2: {
                break;
            }
            default:
                return data;
        }

        switch (srcChannels){
            case 1:{
                if(dstChannels == 2) {
                    switch (bytesPerSample) {
                        case 1: {
                            int length = data.length;
                            // Mono to stereo at one byte per sample duplicates each byte, e.g. {5,
                            // 9} becomes {5, 5, 9, 9}.
                            byte[] converted = new byte[2 * length];
                            for (int i = 0; i < length; i++) {
                                converted[2*i] = data[i];
                                converted[2*i+1] = data[i];
                            }
                            return converted;
                        }
                        case 2: {
                            int length = data.length;
                            byte[] converted = new byte[2 * length];
                            // Mono to stereo at two bytes per sample copies each byte pair twice,
                            // so frame i of the output holds the same sample in both channels and
                            // the result is twice as long.
                            for (int i = 0; i < length; i+=2) {
                                converted[2*i] = data[i];
                                converted[2*i+1] = data[i + 1];
                                converted[2*i+2] = data[i];
                                converted[2*i+3] = data[i + 1];
                            }
                            return converted;
                        }
                    }
                }
                break;
            }
            case 2:{
                if(dstChannels == 1){
                    switch (bytesPerSample){
                        case 1: {
                            int length = data.length / 2;
                            byte[] converted = new byte[length];
                            for (int i = 0; i < length; i++){
                                // Stereo to mono at one byte per sample adds the left and right
                                // signed bytes in a short so the sum cannot overflow, then halves
                                // it, e.g. 100 and 50 give 150, and 150 shifted right by one gives
                                // 75.
                                short mixed = (short) (data[2*i] + data[2*i+1]);
                                converted[i] = (byte) (mixed >> 1);
                            }
                            return converted;
                        }
                        case 2: {
                            int length = data.length / 2;
                            byte[] converted = new byte[length];
                            // Each step reads one four-byte stereo frame, mixes it through
                            // PcmConverter treating the samples as big-endian, and writes one
                            // two-byte mono sample, halving the data length.
                            for (int i = 0; i < length; i+=2){
                                byte[] bytes = PcmConverter.mixChannels(data[2*i], data[2*i+1], data[2*i+2], data[2*i+3], PcmConstants.BIG_ENDIAN);
                                converted[i] = bytes[0];
                                converted[i + 1] = bytes[1];
                            }
                            return converted;
                        }
                    }
                }
                break;
            }
        }
        return data;
    }

    /**
     * 转换位深度
     * @param srcBytesPerSample
     * @param dstBytesPerSample
     * @param data
     */
    static public byte[] convertBitDepth(int srcBytesPerSample, int dstBytesPerSample, byte[] data){
        // Converts between 1- and 2-byte samples; equal widths or any other pair return the input
        // unchanged.
        if (srcBytesPerSample == dstBytesPerSample){
            return data;
        }
        switch (srcBytesPerSample) {
            case 1: {
                if(dstBytesPerSample == 2) {
                    int length = data.length;
                    byte[] newData = new byte[2 * length];
                    for (int i = 0; i < length; i++) {
                        // Widening multiplies the signed 8-bit value by 256 into the high byte,
                        // e.g. 3 becomes 768, and stores it as two big-endian bytes.
                        byte[] bytes  = PcmConverter.toBytes((short) (256 * data[i]), PcmConstants.BIG_ENDIAN);
                        newData[2 * i] = bytes[0];
                        newData[2 * i + 1] = bytes[1];
                    }
                    return newData;
                }
                break;
            }
            case 2: {
                if(dstBytesPerSample == 1){
                    int length = data.length / 2;
                    byte[] newData = new byte[length];
                    for (int i = 0; i < length; i++){
                        // Narrowing reads each big-endian 16-bit sample and divides by 256,
                        // keeping the high-order part, e.g. 768 becomes 3; integer division
                        // truncates toward zero.
                        newData[i] = (byte) (PcmConverter.toShort(data[2*i], data[2*i+1], PcmConstants.BIG_ENDIAN) / 256);
                    }
                    return newData;
                }
                break;
            }
        }
        return data;
    }

    /**
     * Resamples the file into a sibling file named with "new" appended, then moves it over the
     * original, so the original is replaced only after the resampler finishes without throwing.
     */
    static public void resampleFile(int sampleRate, int targetSampleRate, int targetBytesPerSample, int targetChannelCount, String file) throws IOException {
        String fileNew = file + "new";
        FileInputStream in = new FileInputStream(new File(file));
        FileOutputStream out = new FileOutputStream(new File(fileNew));
        // The resampler object is not kept. The streams are closed as soon as the constructor
        // returns or throws.
        try {
            // The source width is passed again as the target width, so only the sample rate
            // changes here; width and channel changes were applied to each chunk during decoding.
            new SoundResampler(in, out, sampleRate, targetSampleRate,targetBytesPerSample, targetBytesPerSample,targetChannelCount, Integer.MAX_VALUE, 0.0, 0, true);
        } finally {
            in.close();
            out.close();
        }
        // Reached only when the constructor returned normally; if it threw, the original file is
        // left as it was.
        FileUtils.moveFile(fileNew, file);
    }

    /**
     * Uses the same temp-file-and-move steps and the same argument layout as resampleFile, with
     * the target rate fixed at 44100, both width arguments at 2 and the channel count at 1.
     */
    static public void convertFileFormat(int sampleRate, String file) throws IOException {
        String fileNew = file + "new";
        FileInputStream in = new FileInputStream(new File(file));
        FileOutputStream out = new FileOutputStream(new File(fileNew));
        try {
            new SoundResampler(in, out, sampleRate, 44100,2, 2,1, Integer.MAX_VALUE, 0.0, 0, true);
        } finally {
            in.close();
            out.close();
        }
        FileUtils.moveFile(fileNew, file);
    }


    /**
     * 是否为音频格式
     */
    private static boolean isAudioFormat(MediaFormat format) {
        // A track counts as audio when its MIME type starts with "audio/".
        return getMimeType(format).startsWith("audio/");
    }

    /**
     * 媒体格式名称
     * @param format
     * @return
     */
    private static String getMimeType(MediaFormat format) {
        return format.getString(MediaFormat.KEY_MIME);
    }

    /**
     * 选择音频轨道
     * @param extractor
     * @return
     */
    private int selectAudioTrack(MediaExtractor extractor) {
        // Returns the index of the first audio track and selects it on the extractor as a side
        // effect; returns -1 when no track matches.
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; ++i) {
            MediaFormat format = extractor.getTrackFormat(i);
            if (isAudioFormat(format)) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }
}
