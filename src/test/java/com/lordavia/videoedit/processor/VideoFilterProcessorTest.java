/*
 * Checks that VideoFilterProcessor fails softly when the source is not media. A file holding plain
 * text is set as the source together with a filter type. process must then return false and leave
 * no output file behind.
 */
package com.lordavia.videoedit.processor;

import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.b.FilterFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoFilterProcessorTest {

    @Test
    public void unreadableSourceGivesFalseAndNoFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File source = new File(context.getCacheDir(), "not_a_video.mp4");
        FileOutputStream out = new FileOutputStream(source);
        // The file holds only these text bytes, so nothing in it can be read as a video.
        out.write("not a video".getBytes("UTF-8"));
        out.close();
        File output = new File(context.getCacheDir(), "filtered.mp4");

        VideoFilterProcessor processor = new VideoFilterProcessor(context);
        processor.setSource(source.getPath());
        processor.setFilterType(FilterFactory.FilterType.FILTER_1);
        assertFalse(processor.process(output.getPath(), "90", null));
        assertFalse(output.exists());
    }
}
