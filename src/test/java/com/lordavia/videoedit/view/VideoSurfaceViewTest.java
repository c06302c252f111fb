/*
 * Runs VideoSurfaceView's renderer by hand, calling its GL callbacks directly with null arguments,
 * to check when a newly set filter group gets set up. One frame is drawn before the group is set.
 * The FILTER_1 filter inside the group stays uninitialized until the next onDrawFrame, which shows
 * that setFilter leaves the setup to the draw step instead of doing it at once.
 */
package com.lordavia.videoedit.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import com.cyledex.wallf.WallFManager;
import com.lordavia.videoedit.filter.PassThroughFilter;

import jp.co.cyberagent.android.gpuimage.b.FilterFactory;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoSurfaceViewTest {

    @Test
    public void takesAFilterGroupOnTheNextFrame() {
        WallFManager.getInstance().setApplication(RuntimeEnvironment.getApplication());
        VideoSurfaceView view = new VideoSurfaceView(RuntimeEnvironment.getApplication(), new MediaPlayer(), "90");
        // The surface is created, sized to 640 × 360 and given one drawn frame, in the order a GL
        // thread would call them.
        view.renderer.onSurfaceCreated(null, null);
        view.renderer.onSurfaceChanged(null, 640, 360);
        view.renderer.onDrawFrame(null);

        GPUImageFilterGroup group = new GPUImageFilterGroup();
        group.addFilter(new PassThroughFilter());
        GPUImageFilter filter = FilterFactory.createFilter(FilterFactory.FilterType.FILTER_1);
        group.addFilter(filter);
        view.setFilter(group);
        view.setOutputSize(1080, 1920);
        assertFalse(filter.isInitialized());
        view.renderer.onDrawFrame(null);
        assertTrue(filter.isInitialized());
    }
}
