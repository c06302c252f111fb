/*
 * Exercises VideoInfoDao on a real SQLite database from VideoInfoDbHelper, covering ordering in
 * getAll and each delete path.
 */
package com.lordavia.videoformatconversion.database;

import static org.junit.Assert.assertEquals;

import com.lordavia.videoformatconversion.database2.VideoInfoDbHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoInfoDaoTest {

    @Test
    public void listsNewestFirstAndDeletes() {
        VideoInfoDao dao = new VideoInfoDao(new VideoInfoDbHelper(RuntimeEnvironment.getApplication()));
        dao.insert(new VideoInfo("/a.mp4", "2026-12-01", "10"));
        dao.insert(new VideoInfo("/b.mp4", "2026-12-02", "20"));
        // Inserting /b.mp4 twice checks that deleteByUrl removes every row with that path, not
        // just one.
        dao.insert(new VideoInfo("/b.mp4", "2026-12-03", "30"));

        List<VideoInfo> all = dao.getAll();
        assertEquals(3, all.size());
        // The expected order reverses insertion, which here is also descending format time, so the
        // test cannot tell which of the two getAll sorts by.
        assertEquals("2026-12-03", all.get(0).getFormatTime());
        assertEquals("30", all.get(0).getDuration());
        assertEquals("/a.mp4", all.get(2).getFilePath());

        dao.deleteByUrl("/b.mp4");
        // Three rows minus both /b.mp4 rows leaves one.
        assertEquals(1, dao.getAll().size());
        // The id comes from the list read before the deletes, so it must stay valid after the
        // other rows are removed.
        dao.deleteById(all.get(2).getId());
        assertEquals(0, dao.getAll().size());

        dao.insert(new VideoInfo("/c.mp4", "2026-12-04", "40"));
        dao.deleteAll();
        assertEquals(0, dao.getAll().size());
    }
}
