/*
 * Robolectric tests for the download manager and its start-up, run against a loopback HTTP server
 * that replies "served " plus the request path. setUp starts the server, makes a fresh downloads
 * folder and waits for WallFManager to report ready before it fetches the manager. The helpers
 * start downloads and pump the main looper, so the listener callbacks queued there arrive before
 * the assertions run. The tests cover naming and states, cancel and remove, resuming from partial
 * files, counting jobs at start-up, and copyFrom.
 */
package com.cyledex.wallf.download2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyledex.wallf.WallFManager;
import com.cyledex.wallf.download.DownloadInfo;
import com.cyledex.wallf.download.DownloadRecord;
import com.cyledex.wallf.download.ServiceStatus;
import com.cyledex.wallf.net.FileUtils;
import com.cyledex.wallf.service.DownloadController;
import com.cyledex.wallf.service.DownloadJob;
import com.cyledex.wallf.service.DownloadManager;
import com.cyledex.wallf.settings.ProxySettings;
import com.cyledex.wallf.settings.ServiceNames;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceImplTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private HttpServer server;
    private DownloadManager manager;
    private File folder;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the helpers read it back from
        // server.getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only /report carries a Content-Disposition name, so the test can tell an extension
            // taken from the header (Report.PDF, stored as .pdf) from one taken from the url.
            if (path.equals("/report")) {
                exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
                exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"Report.PDF\"");
            }
            // The body length fixes the expected sizes; for example, "/a.txt" gives "served
            // /a.txt", which is 13 bytes.
            byte[] body = ("served " + path).getBytes("UTF-8");
            // Paths under /ranged answer a Range header with the rest from its offset.
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Stripping every non-digit turns a header such as "bytes=6-" into 6; all other paths
            // ignore Range and send the whole body with 200.
            int from = path.startsWith("/ranged") && range != null ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
            body = Arrays.copyOfRange(body, from, body.length);
            // /missing answers 404 with length -1, which tells HttpServer that no body follows; a
            // nonzero offset answers 206.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : from > 0 ? 206 : 200, path.equals("/missing") ? -1 : body.length);
            exchange.getResponseBody().write(path.equals("/missing") ? new byte[0] : body);
            exchange.close();
        });
        server.start();
        folder = temp.newFolder("downloads");

        // The app's own start (MyApp.onCreate) registered and started the services through
        // ServiceLocator.
        final boolean[] ready = {false};
        WallFManager.getInstance().addReadyListener(new WallFManager.ReadyListener() {
            public void onError(Throwable error) {}
            public void onReady() { ready[0] = true; }
            public void onStatusChanged(ServiceStatus status) {}
        });
        // Polls for up to 5 s (500 × 10 ms), idling the main looper each time so that callbacks
        // queued on the main thread can run.
        for (int i = 0; i < 500 && !ready[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("onReady", ready[0]);
        manager = (DownloadManager) WallFManager.getInstance().getTask(ServiceNames.DOWNLOAD_SERVICE);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Runs one download and returns every state its listener saw. */
    private List<DownloadInfo> download(String path) {
        List<DownloadInfo> seen = new ArrayList<>();
        manager.addTask("http://127.0.0.1:" + server.getAddress().getPort() + path, folder.getPath(), seen::add, null, 0);
        // Runs the work queued on the main looper, so seen holds the states delivered by then.
        shadowOf(Looper.getMainLooper()).idle();
        return seen;
    }

    /** A download of path into the folder under a new uuid, as addTask sets it up. */
    private DownloadInfo task(String path) {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        DownloadInfo info = new DownloadInfo(url);
        info.setUrl(url);
        info.setUuid(UUID.randomUUID().toString());
        info.setDirectory(folder.getPath());
        // The file name starts as the uuid, which is the temp name the resume test writes partial
        // data under.
        info.setFileName(info.getUuid());
        info.setVisible(true);
        return info;
    }

    /** Runs info's download and returns the last state its listener saw. */
    private DownloadInfo finish(DownloadInfo info) {
        List<DownloadInfo> seen = new ArrayList<>();
        manager.startDownload(info, seen::add);
        shadowOf(Looper.getMainLooper()).idle();
        // The last state seen; this throws if the listener saw none.
        return seen.get(seen.size() - 1);
    }

    private String text(String name) throws Exception {
        return new String(Files.readAllBytes(new File(folder, name).toPath()), "UTF-8");
    }

    private static int[] states(List<DownloadInfo> seen) {
        int[] states = new int[seen.size()];
        for (int i = 0; i < states.length; i++) {
            states[i] = seen.get(i).getStatus();
        }
        return states;
    }

    @Test
    public void downloadsIntoFolderAndKeepsStates() throws Exception {
        List<DownloadInfo> report = download("/report");
        List<DownloadInfo> clip = download("/clip.mp4");

        int[] completed = {DownloadInfo.STATE_PENDING, DownloadInfo.STATE_RUNNING, DownloadInfo.STATE_COMPLETE};
        assertArrayEquals(completed, states(report));
        assertArrayEquals(completed, states(clip));
        // The name takes the extension from Content-Disposition, or from the url.
        String uuid = report.get(0).getUuid();
        // Report.PDF from the header becomes a lower-case .pdf after the uuid.
        assertEquals("served /report", new String(Files.readAllBytes(new File(folder, uuid + ".pdf").toPath()), "UTF-8"));
        String clipUuid = clip.get(0).getUuid();
        assertEquals("served /clip.mp4", new String(Files.readAllBytes(new File(folder, clipUuid + ".mp4").toPath()), "UTF-8"));
        // Nothing is left under the bare uuid once the file carries its extension.
        assertFalse(new File(folder, uuid).exists());

        DownloadInfo stored = manager.findTask(uuid);
        assertEquals(DownloadInfo.STATE_COMPLETE, stored.getStatus());
        assertEquals(uuid + ".pdf", stored.getFileName());
        assertEquals(2, manager.getTasks().size());
        // Both completed tasks stay listed but no longer count as active.
        assertEquals(0, manager.getActiveTaskCount());

        List<DownloadInfo> missing = download("/missing");
        assertArrayEquals(new int[]{DownloadInfo.STATE_PENDING, DownloadInfo.STATE_ERROR}, states(missing));
        // A failed download ends in STATE_ERROR with fail type 4, and unlike the completed ones it
        // still counts as active.
        assertEquals(4, missing.get(1).getFailType());
        assertEquals(1, manager.getActiveTaskCount());
    }

    @Test
    public void cancelAndRemoveDeleteFinishedTasks() {
        String first = download("/a.txt").get(0).getUuid();
        String second = download("/b.txt").get(0).getUuid();

        // Cancelling a finished task deletes both its file and its record.
        assertTrue(manager.cancelTask(first));
        assertFalse(new File(folder, first + ".txt").exists());
        assertNull(manager.findTask(first));
        // A listener for a task that is gone starts nothing.
        manager.addListenerForUuid(first, info -> {});
        assertNull(manager.findTask(first));

        // Removing every remaining task also deletes the remaining file.
        manager.removeTasks(manager.getTasks());
        assertFalse(new File(folder, second + ".txt").exists());
        assertTrue(manager.getTasks().isEmpty());

        // The subdirectory shows that deletePath removes a non-empty folder together with its
        // contents.
        assertTrue(new File(folder, "old").mkdir());
        FileUtils.deletePath(folder.getPath());
        assertFalse(folder.exists());
    }

    @Test
    public void resumesAndFinishesFromWhatIsOnDisk() throws Exception {
        // The temp file holds 6 bytes while the stored count still says 3.
        DownloadInfo ranged = task("/ranged.txt");
        Files.write(new File(folder, ranged.getUuid()).toPath(), "served".getBytes("UTF-8"));
        ranged.setDownloadedBytes(3);
        // The finished file must read exactly "served /ranged.txt", 18 bytes, with the partial
        // bytes neither repeated nor lost.
        assertEquals("served /ranged.txt", text(finish(ranged).getFileName()));

        // A server that ignores the range sends the whole file again.
        DownloadInfo whole = task("/clip.mp4");
        Files.write(new File(folder, whole.getUuid()).toPath(), "served".getBytes("UTF-8"));
        whole.setDownloadedBytes(6);
        // /clip.mp4 is not under /ranged, so the reply is the full 16-byte body with 200, and the
        // stale "served" on disk must not end up in front of it.
        assertEquals("served /clip.mp4", text(finish(whole).getFileName()));

        // A new download whose stored length is zero takes the server's.
        DownloadInfo fresh = task("/a.txt");
        fresh.setTotalSize(0L);
        DownloadInfo done = finish(fresh);
        assertEquals(DownloadInfo.STATE_COMPLETE, done.getStatus());
        // 13 is the length of "served /a.txt".
        assertEquals(13L, (long) done.getTotalSize());

        // A local file that already has the full length is the finished download.
        DownloadInfo kept = task("/b.txt");
        // The task is hidden and given a plain name, so the existing b.txt, already 13 bytes like
        // the server's body, is the file the task finds.
        kept.setVisible(false);
        kept.setFileName("b.txt");
        Files.write(new File(folder, "b.txt").toPath(), "served /b.txt".getBytes("UTF-8"));
        assertEquals(DownloadInfo.STATE_COMPLETE, finish(kept).getStatus());
        assertEquals("served /b.txt", text("b.txt"));
    }

    @Test
    public void aSecondStartWaitsForEveryJobAndEachJobReportsOnce() {
        // Captures the listener the manager hands to the controller, so the test can give it to
        // its own jobs.
        final DownloadController.ControllerListener[] loader = {null};
        DownloadController twoJobs = new DownloadController() {
            public DownloadJob getTask(String name) { return null; }
            public String getJobKey(DownloadJob job) { return null; }
            public void start() {}
            public void setListener(ControllerListener listener) { loader[0] = listener; }
            public void cancel() {}
            // Two jobs, so ready needs two distinct completions.
            public int getJobCount() { return 2; }
        };
        WallFManager wallF = new WallFManager() {};
        DownloadJob first = new DownloadJob(RuntimeEnvironment.getApplication(), new ProxySettings()) {};
        DownloadJob second = new DownloadJob(RuntimeEnvironment.getApplication(), new ProxySettings()) {};
        // Calls initialize twice on the same manager to show that the count starts again on each
        // start.
        for (int start = 0; start < 2; start++) {
            wallF.initialize(RuntimeEnvironment.getApplication(), new ProxySettings(), twoJobs);
            first.setListener(loader[0]);
            second.setListener(loader[0]);
            // first reports twice and counts once
            first.setCompleted(true);
            first.setCompleted(true);
            shadowOf(Looper.getMainLooper()).idle();
            // Two reports from the same job still count as one of the two.
            assertFalse(wallF.isReady());
            second.setCompleted(true);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(wallF.isReady());
        }

        // getTask right after start waits for the start, not for its own timeout.
        ServiceLocator locator = new ServiceLocator(RuntimeEnvironment.getApplication(), new ProxySettings());
        locator.registerService("job", new DownloadJob(RuntimeEnvironment.getApplication(), new ProxySettings()) {
            public void onStart() { setCompleted(true); }
        });
        locator.start();
        // This would fail if getTask returned before the job's onStart had run.
        assertTrue(locator.getTask("job").isCompleted());
    }

    @Test
    public void copyFromTakesDirectoryAndFileName() {
        DownloadRecord record = new DownloadRecord("http://host/a.mp4");
        record.setDirectory("/downloads");
        DownloadRecord mappedRecord = new DownloadRecord("http://host/b.mp4");
        // copyFrom carries the directory across even though the two records were built with
        // different urls.
        mappedRecord.copyFrom(record);
        assertEquals("/downloads", mappedRecord.getDirectory());

        DownloadInfo info = new DownloadInfo("http://host/a.mp4");
        info.setFileName("a.mp4");
        DownloadInfo mappedInfo = new DownloadInfo("http://host/b.mp4");
        mappedInfo.copyFrom(info);
        assertEquals("a.mp4", mappedInfo.getFileName());
    }
}
