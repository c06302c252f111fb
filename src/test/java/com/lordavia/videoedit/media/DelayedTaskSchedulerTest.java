/*
 * Posts three tasks 100 ms ahead under different keys and cancels one key. It then steps the main
 * looper's clock to show that cancel drops only that key's task and leaves the others on their
 * schedule.
 */
package com.lordavia.videoedit.media;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DelayedTaskSchedulerTest {

    @Test
    public void cancelDropsOnlyTheTasksOfItsKey() {
        List<String> ran = new ArrayList<>();
        DelayedTaskScheduler.postDelayed("seek", () -> ran.add("seek"), 100);
        DelayedTaskScheduler.postDelayed("play", () -> ran.add("play"), 100);
        DelayedTaskScheduler.postDelayed("", () -> ran.add("free"), 100);

        DelayedTaskScheduler.cancel("seek");
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        assertEquals(0, ran.size());
        // 50 + 60 = 110 ms passes the 100 ms delay, so both tasks still queued run now.
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.MILLISECONDS);

        assertEquals(2, ran.size());
        assertEquals(true, ran.contains("play") && ran.contains("free"));
    }
}
