/*
 * Robolectric tests of FilterFactory. Every FilterType must build a non-null filter from the app's
 * assets, and beauty types must build a BeautyFilterGroup. ofIndex must return BEAUTY_16 at 34 and
 * null at 35 and at -1.
 */
package jp.co.cyberagent.android.gpuimage.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.cyledex.wallf.WallFManager;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.BeautyFilterGroup;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilterFactoryTest {

    @Test
    public void buildsEveryTypeFromItsAssets() {
        WallFManager.getInstance().setApplication(RuntimeEnvironment.getApplication());
        // A missing asset is printed to System.err and skipped, so nothing printed means all were read.
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        // System.err is swapped for a buffer so that asset errors printed by the factory can be
        // caught.
        PrintStream err = System.err;
        System.setErr(new PrintStream(errors));
        try {
            for (FilterFactory.FilterType type : FilterFactory.FilterType.values()) {
                GPUImageFilter filter = FilterFactory.createFilter(type);
                assertNotNull(type.name(), filter);
                // Every beauty preset builds the beauty filter, never the normal fallback.
                assertEquals(type.name(), type.name().startsWith("BEAUTY"), filter instanceof BeautyFilterGroup);
            }
        } finally {
            // Restoring in finally keeps a failed assertion from leaving System.err redirected for
            // later tests.
            System.setErr(err);
        }
        // The buffer is checked only after System.err is restored, so a failure report prints
        // normally.
        assertEquals("", errors.toString());
    }

    @Test
    public void ofIndexGivesNullOutOfRange() {
        // Index 34 is the last valid one and maps to BEAUTY_16; 35 is the first index past the
        // end.
        assertEquals(FilterFactory.FilterType.BEAUTY_16, FilterFactory.FilterType.ofIndex(34));
        assertNull(FilterFactory.FilterType.ofIndex(35));
        assertNull(FilterFactory.FilterType.ofIndex(-1));
    }
}
