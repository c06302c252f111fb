/*
 * Robolectric creates the application before the test, so the test checks that the created app is
 * the one WallFManager's shared instance holds, and that neither the pro flag nor the ad-free flag
 * is set in this build.
 */
package com.lordavia.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.cyledex.wallf.WallFManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

    @Test
    public void startStartsWallFAndTheBuildIsNotPro() {
        assertSame(RuntimeEnvironment.getApplication(), WallFManager.getInstance().getApplication());
        assertFalse(MyApp.isPro() || MyApp.isAdFree());
    }
}
