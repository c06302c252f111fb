/*
 * Downloads files over HTTP into per-download directories, resumes partial transfers, and keeps a
 * stored record of each download next to a map of running tasks. The public entry points build a
 * DownloadInfo, make sure its directory exists and hand it to a DownloadTask keyed by uuid. The
 * task sends the request, streams bytes into a temp file named after the uuid, and on success
 * renames it with an extension. Each task owns a DownloadNotifier that writes every state change
 * to the DAO and passes a new DownloadInfo to listeners. Terminal callbacks drop the task from the
 * map, so a later call for the same uuid builds a fresh task. onStart must run before any other
 * call, because it creates the HTTP client and the DAO that every path uses.
 */
package com.cyledex.wallf.download2;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cyledex.wallf.download.BinaryDownloadInfo;
import com.cyledex.wallf.download.DownloadInfo;
import com.cyledex.wallf.net.FileUtils;
import com.cyledex.wallf.net.HttpClientFactory;
import com.cyledex.wallf.net.ProxyHttpClient;
import com.cyledex.wallf.service.DownloadJob;
import com.cyledex.wallf.service.DownloadManager;
import com.cyledex.wallf.service.dao.DownloadDao;
import com.cyledex.wallf.service.dao.sqlite.DownloadDatabaseHelper;
import com.cyledex.wallf.service.dao.sqlite.SQLiteDownloadDao;
import com.cyledex.wallf.settings.ProxySettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.UnsupportedCharsetException;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.log4j.Logger;

/**
 * Wraps the DownloadManager operations in the DownloadJob lifecycle of onStart and onFinish. The
 * task map and the DAO are the state shared between the outer class and its inner task and
 * notifier classes.
 */
public class DownloadServiceImpl extends DownloadJob implements DownloadManager {
    private static final String TAG = "DownloadServiceImpl";

    private ProxyHttpClient httpExecutor;
    /**
     * Running tasks keyed by uuid. An entry lives from getOrCreateTask until the notifier reaches
     * a terminal state and calls forgetTask. The cancel, remove and listener methods use its
     * presence to tell a running download from a stored one.
     */
    private ConcurrentHashMap<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    private DownloadDao downloadDao;
    /**
     * Bound to the main looper. notifyListeners posts the callbacks of non-direct listeners
     * through it, so those listeners always run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Number of bytes the copy loop in download reads and writes per iteration.
     */
    private static final int BUFFER_SIZE = 10240;
    /**
     * Applied to each request as the connection timeout and the socket read timeout, in
     * milliseconds. A read that stalls longer than 12 seconds surfaces as an IOException during
     * the transfer.
     */
    private static final int CONNECT_TIMEOUT_MS = 3000;
    private static final int READ_TIMEOUT_MS = 12000;

    public DownloadServiceImpl(Application application, ProxySettings proxySettings) {
        super(application, proxySettings);
    }

    @Override
    public void onStart() {
        super.onStart();
        httpExecutor = HttpClientFactory.create(getApplication());
        // The DAO wraps a SQLite helper bound to the application context, and every record read
        // and write below goes through it.
        downloadDao = new SQLiteDownloadDao(new DownloadDatabaseHelper(getApplication()));
        setCompleted(true);
    }

    @Override
    public void onFinish() {
        // The cancel flags are set before the client is closed. A transfer whose read then fails
        // because of the close still ends in onCancelled, because the final branch of download
        // checks the cancelled flag before success or failure.
        for (DownloadTask task : tasks.values()) {
            task.cancel();
        }
        httpExecutor.close();
        super.onFinish();
    }

    /**
     * The get-then-put reuses any existing task for the uuid. A reused task keeps its paused and
     * cancelled flags, which are never cleared, while download() resets its byte counts and its
     * notifier.
     */
    protected DownloadTask getOrCreateTask(String url, String uuid) {
        DownloadTask task = tasks.get(uuid);
        if (task == null) {
            task = new DownloadTask(url);
            tasks.put(uuid, task);
        }
        return task;
    }

    /**
     * Called by the notifier on every terminal state. Removing the entry lets the next start for
     * the same uuid build a new task with cleared flags.
     */
    protected void forgetTask(String uuid) {
        DownloadTask task = tasks.get(uuid);
        if (task != null) {
            tasks.remove(uuid);
        }
    }

    /**
     * @param url      下载链接
     * @param folder   保存目录
     * @param listener 下载进度回调
     * @param mimeType 文件类别
     * @param priority 优先级
     */
    @Override
    public void addTask(String url, String folder, TaskListener listener,
                        String mimeType, int priority) {
        // A fresh random uuid serves both as the key and as the saved file name, so the temp file
        // and the initial target name are the same string. Only the extension added on completion
        // tells them apart.
        String uuid = UUID.randomUUID().toString();
        addTaskWithOptions(uuid, url, folder, listener, uuid, false,
                mimeType, true, priority);
    }

    @Override
    public void addTaskToFolder(String uuid, String url, String toFolder,
                                TaskListener listener, String mimetype, int priority) {
        addTaskWithOptions(uuid, url, toFolder, listener,
                uuid, false, mimetype, true, priority);
    }

    @Override
    public void addTaskWithOptions(String uuid, String url, String folder,
                                   TaskListener listener, String fileName, boolean autoDecompress,
                                   String mimeType, boolean visible, int priority) {
        // Fields are copied one by one onto a new record. Status and total size are not set here,
        // and the status decides whether download() calls onPrepared.
        DownloadInfo download = new DownloadInfo(url);
        download.setUrl(url);
        download.setUuid(uuid);
        download.setVisible(visible);
        download.setAutoDecompress(autoDecompress);
        download.setMimeType(mimeType);
        download.setPriority(priority);
        download.setDirectory(folder);
        download.setFileName(fileName);
        startDownload(download, listener);
    }

    @Override
    public void startDownload(DownloadInfo download, TaskListener listener) {
        // The directory must exist before the task opens its temp file inside it, and mkdirs also
        // creates any missing parent directories.
        File targetFolder = new File(download.getDirectory());
        if (!targetFolder.exists()) {
            targetFolder.mkdirs();
        }
        // download() blocks: the request, the copy loop and the final notifier callback all run on
        // this calling thread before startDownload returns. Passing false puts the listener in the
        // notifier's main-thread list.
        getOrCreateTask(download.getUrl(), download.getUuid()).download(download, listener, false);
    }

    @Override
    public void updateTask(String url, String folder, TaskListener listener,
                           String mimeType, int priority) {
        String uuid = UUID.randomUUID().toString();
        updateTaskWithOptions(uuid, url, folder, listener, uuid, false,
                mimeType, true, priority);
    }

    @Override
    public void updateTaskInFolder(String uuid, String url, String toFolder,
                                   TaskListener listener, String mimetype, int priority) {
        updateTaskWithOptions(uuid, url, toFolder, listener,
                uuid, false, mimetype, true, priority);
    }

    @Override
    public void updateTaskWithOptions(String uuid, String url, String folder,
                                      TaskListener listener, String fileName, boolean autoDecompress,
                                      String mimeType, boolean visible, int priority) {
        DownloadInfo download = new DownloadInfo(url);
        download.setUrl(url);
        download.setUuid(uuid);
        download.setVisible(visible);
        download.setAutoDecompress(autoDecompress);
        download.setMimeType(mimeType);
        download.setPriority(priority);
        download.setDirectory(folder);
        download.setFileName(fileName);
        restartDownload(download, listener);
    }

    @Override
    public void restartDownload(DownloadInfo download, TaskListener listener) {
        File targetFolder = new File(download.getDirectory());
        if (!targetFolder.exists()) {
            targetFolder.mkdirs();
        }
        // Works like startDownload except that true registers the listener for direct calls on the
        // downloading thread instead of posts to the main looper.
        getOrCreateTask(download.getUrl(), download.getUuid()).download(download, listener, true);
    }

    @Override
    public void saveTaskWithOptions(String uuid, String url, String folder,
                                    TaskListener listener, String fileName, boolean autoDecompress,
                                    String mimeType, boolean visible, int priority) {
        // Passes every option through unchanged, so saving behaves exactly like a restart with
        // direct listener notification.
        updateTaskWithOptions(uuid, url, folder, listener, fileName, autoDecompress, mimeType, visible, priority);
    }

    @Override
    public void startDownloadFor(BinaryDownloadInfo info, TaskListener listener) {
        // The BinaryDownloadInfo is passed to startDownload as a DownloadInfo and takes the same
        // path.
        startDownload(info, listener);
    }

    @Override
    public void removeTask(String uuid) {
        // Only sets the cancel flag of a running task. Its copy loop stops at the next check and
        // download() ends in onCancelled, which keeps the record and the file. With no running
        // task nothing happens.
        DownloadTask task = tasks.get(uuid);
        if (task != null) {
            task.cancel();
        }
    }

    @Override
    public void addListenerForUuid(String uuid, TaskListener listener) {
        DownloadTask task = tasks.get(uuid);
        DownloadInfo info = downloadDao.findByKey(uuid);
        if (task != null) {
            // already downloading: only listen to it
            task.addListener(listener, false);
        } else if (info != null) {
            // With no running task but a stored record, the transfer starts again through
            // pauseDownload and resumes from its temp file, so the listener follows the resumed
            // download. With neither a task nor a record, the listener is not registered anywhere.
            pauseDownload(info, listener);
        }
    }

    @Override
    public void pauseDownload(DownloadInfo info, TaskListener listener) {
        // Calls startDownload, which resumes the transfer from the temp file and blocks until it
        // ends.
        startDownload(info, listener);
    }

    @Override
    public List<DownloadInfo> getTasks() {
        return downloadDao.findAll();
    }

    @Override
    public DownloadInfo findTask(String uuid) {
        return downloadDao.findByKey(uuid);
    }

    @Override
    public void removeTasks(List<DownloadInfo> downloadInfos) {
        // Running tasks are only flagged as paused; their download() then takes the onDeleted
        // path, which deletes the file and the record itself. Idle items are removed here
        // directly.
        for (DownloadInfo item : downloadInfos) {
            DownloadTask task = tasks.get(item.getUuid());
            if (task != null) {
                task.pause();
            } else {
                deleteTaskFile(item);
                downloadDao.delete(item);
            }
        }
    }

    /**
     * 正在运行的任务会被停止，否则删除其文件及数据库记录
     */
    @Override
    public boolean containsTask(DownloadInfo info) {
        // Returns false only when deleting the file of an idle item fails, and in that case the
        // record is kept. For a running task the flag is set and true is returned before its
        // cleanup happens.
        DownloadTask task = tasks.get(info.getUuid());
        if (task != null) {
            task.pause();
        } else {
            if (!deleteTaskFile(info)) {
                return false;
            } else {
                downloadDao.deleteByUuid(info.getUuid());
            }
        }
        return true;
    }

    /**
     * 根据uuid取消此次下载
     */
    @Override
    public boolean cancelTask(String uuid) {
        DownloadTask task = tasks.get(uuid);
        if (task != null) {
            task.pause();
        } else {
            // An unknown uuid with no record also returns true. Pausing a running task leads to
            // onDeleted, which removes its file and record, the same result as the idle branch.
            DownloadInfo item = downloadDao.findByKey(uuid);

            if (item != null) {
                if (!deleteTaskFile(item)) {
                    return false;
                } else {
                    downloadDao.deleteByUuid(uuid);
                }
            }
        }
        return true;
    }

    @Override
    public int getActiveTaskCount() {
        // Counts stored records, not the in-memory task map, so records left unfinished by an
        // earlier run are included.
        return downloadDao.countUnfinished();
    }

    /**
     * The logger is looked up by TAG on every call.
     */
    private static Logger logger() {
        return Logger.getLogger(TAG);
    }

    @Override
    public void addListener(TaskListener listener, String uuid) {
        DownloadTask task = tasks.get(uuid);
        if (task != null) {
            // Listeners added here go to the main-thread list, and a listener already in that list
            // is skipped.
            task.addListener(listener, false);
        }
    }

    @Override
    public void removeListener(TaskListener listener, String uuid) {
        DownloadTask task = tasks.get(uuid);
        if (task != null) {
            // Removes the listener from both the direct list and the main-thread list.
            task.removeListener(listener);
        }
    }

    @Override
    public void replaceListener(TaskListener listener, String uuid) {
        DownloadTask task = tasks.get(uuid);
        if (task != null) {
            // Adds the listener to the direct list without removing any existing listener, and
            // skips it if it is already there.
            task.addListener(listener, true);
        }
    }

    @Override
    public boolean isTaskRunning(DownloadInfo item) {
        if (item != null) {
            // A record counts as running only when its status is at most 3, the same literal that
            // onProgress writes, and its uuid still has a task in the map. In that case the record
            // is rewritten with STATE_ERROR and a refreshed timestamp before true is returned.
            if (item.getStatus() <= 3 && tasks.containsKey(item.getUuid())) {
                item.setStatus(DownloadInfo.STATE_ERROR);
                item.updateTimestamp();
                // Progress is recomputed from the stored counts: 4500 of 9000 bytes gives 50. A
                // total of zero or less gives 0 instead of dividing by zero.
                item.setProgress(item.getTotalSize() > 0
                        ? (int) (item.getDownloadedBytes() * 100 / item.getTotalSize()) : 0);
                downloadDao.update(item);
                return true;
            }
        }
        return false;
    }

    private boolean deleteTaskFile(DownloadInfo item) {
        String pathname = null;
        // Completed downloads are under their final file name, while unfinished ones are still the
        // temp file named by uuid. These are the same paths that download() builds.
        if (item.getStatus() == DownloadInfo.STATE_COMPLETE) {
            pathname = item.getDirectory()
                    + File.separator + item.getFileName();
        } else {
            pathname = item.getDirectory()
                    + File.separator + item.getUuid();
        }
        // The boolean from FileUtils.deleteFile is returned unchanged, and containsTask and
        // cancelTask use it to decide whether to delete the record.
        return FileUtils.deleteFile(pathname);
    }

    /**
     * One HTTP transfer for one uuid. Its fields hold per-run state that download() writes on the
     * downloading thread. pause and cancel only flip atomic flags, which the copy loop reads
     * between reads.
     */
    class DownloadTask {
        /**
         * Kept in a field so the finally block can abort it, and set to null when download()
         * returns.
         */
        private HttpRequestBase request;
        private String url;
        private AtomicBoolean paused = new AtomicBoolean(false);
        private AtomicBoolean cancelled = new AtomicBoolean(false);
        /**
         * -1 means unknown. Only a value at or below zero is replaced from the Content-Length
         * header.
         */
        private long contentLength = -1L;
        private long downloadedBytes = 0;
        private String mimeType = "";
        private String fileName = "";
        /**
         * Bytes counted since the last progress notification. The speed field below is a running
         * average in bytes per second and persists across download() calls on the same task
         * object.
         */
        private long bytesSinceSpeedCheck = 0;
        private long speed = 0;
        private DownloadNotifier notifier;

        public DownloadTask(String url) {
            this.url = url;
        }

        /**
         * Synchronized on the task, the same monitor as the request-building block, so setting the
         * flag waits until any request being assembled is finished.
         */
        public synchronized void pause() {
            this.paused.set(true);
        }

        public synchronized void cancel() {
            this.cancelled.set(true);
        }

        public void download(DownloadInfo download, TaskListener listener,
                             boolean notifyDirectly) {
            String uuid = download.getUuid();
            boolean visible = download.isVisible();
            String requestBody = download.getRequestBody();
            int requestMethod = download.getRequestMethod();
            // Both paths are in the download directory. The temp name is the uuid, and filePath is
            // used only to detect a complete local copy when the download is not visible.
            String tempFilePath = download.getDirectory() + File.separator + download.getUuid();
            String filePath = download.getDirectory() + File.separator + download.getFileName();
            int errorCode = 0;
            // resume from what the temp file holds; the stored count lags the writes
            this.downloadedBytes = new File(tempFilePath).length();
            // A stored total above zero wins over the response header, so a resumed download keeps
            // its original length.
            this.contentLength = download.getTotalSize();
            this.notifier = new DownloadNotifier(download, uuid, listener, notifyDirectly);
            // Only a record whose status is below STATE_PENDING gets onPrepared, which inserts it
            // into the DAO. Records that are already stored skip the insert and are updated later.
            if (download.getStatus() < DownloadInfo.STATE_PENDING) {
                notifier.onPrepared();
            }
            boolean downloadSucceed = false;
            // A task whose flag was set earlier skips the network entirely and falls through to
            // the onDeleted or onCancelled branch below.
            if (!paused.get() && !cancelled.get()) {
                long contentLenLocal = 0;
                File localFile = null;
                // The local-copy check runs only for downloads that are not visible. Otherwise
                // contentLenLocal stays 0, which rules out the shortcut later.
                if (!visible) {
                    localFile = new File(filePath);
                    if (localFile.exists() && localFile.isFile()) {
                        contentLenLocal = localFile.length();
                    }
                }

                boolean retry = false;
                synchronized (this) {
                    // Value 2 builds a POST with the body as a UTF-8 entity, and value 1 builds a
                    // GET with the body URL-encoded after "?". A charset failure sets retry with
                    // error code 6, so the request is not executed.
                    if (requestMethod == 2) {
                        // POST
                        HttpPost post = new HttpPost(url);
                        // 设置数据
                        StringEntity entity = null;
                        if (!TextUtils.isEmpty(requestBody)) {
                            try {
                                entity = new StringEntity(requestBody,
                                        "utf-8");
                                post.setEntity(entity);
                                this.request = post;
                            } catch (UnsupportedCharsetException e) {
                                retry = true;
                                errorCode = 6;
                            }
                        } else {
                            this.request = post;
                        }

                    } else if (requestMethod == 1) {
                        // GET
                        String getURL = url;
                        if (!TextUtils.isEmpty(requestBody)) {
                            try {
                                // The whole body is encoded as one value: "a=1" becomes "?a%3D1",
                                // so any separators in it are escaped too.
                                getURL += "?"
                                        + URLEncoder.encode(requestBody,
                                        "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                retry = true;
                                errorCode = 6;
                            }
                        }
                        this.request = new HttpGet(getURL);
                    }
                    // Asks for bytes from the resume point onward: a 5000-byte temp file sends
                    // "bytes=5000-", and an empty temp file sends "bytes=0-", which requests the
                    // whole resource.
                    request.setHeader("Range", "bytes="
                            + this.downloadedBytes + "-");
                    final HttpParams params = request.getParams();
                    HttpConnectionParams.setConnectionTimeout(params,
                            CONNECT_TIMEOUT_MS);
                    HttpConnectionParams.setSoTimeout(params,
                            READ_TIMEOUT_MS);
                }

                HttpResponse response = null;
                if (!retry) {
                    try {
                        // Runs the request on this thread. An IOException is classified by the
                        // flags, so a failure while paused or cancelled gets code 5 or 7 instead
                        // of being logged with code 3.
                        response = httpExecutor.execute(request);
                    } catch (IOException e) {
                        retry = true;
                        if (paused.get()) {
                            errorCode = 5;
                        } else if (cancelled.get()) {
                            errorCode = 7;
                        } else {
                            logger().error("Download fail.", e);
                            errorCode = 3;
                        }
                    }
                }

                if (!retry) {
                    FileOutputStream fout = null;
                    try {
                        final StatusLine statusLine = response.getStatusLine();
                        final int statusCode = statusLine.getStatusCode();
                        // Only 200 and 206 are accepted. Any other status skips reading and fails
                        // with code 4.
                        if (HttpStatus.SC_OK == statusCode
                                || HttpStatus.SC_PARTIAL_CONTENT == statusCode) {
                            if (HttpStatus.SC_OK == statusCode) {
                                // the server ignored the range and sends the whole file
                                this.downloadedBytes = 0;
                            }
                            final InputStream content = response.getEntity()
                                    .getContent();
                            final Header[] headers = response.getAllHeaders();
                            for (Header header : headers) {
                                if (header.getName().equalsIgnoreCase(
                                        "content-length")) {
                                    // With a 206, Content-Length counts only the remaining bytes,
                                    // so the total adds the resume offset: 5000 bytes already on
                                    // disk plus a header of 3000 gives 8000. After a 200 the
                                    // offset was reset to 0, so the header alone is the total.
                                    if (contentLength <= 0) {
                                        contentLength = this.downloadedBytes + Long
                                                .parseLong(header.getValue());
                                        download.setTotalSize(contentLength);
                                    }
                                } else if (header.getName().equalsIgnoreCase(
                                        "content-type")) {
                                    final String contentType = header.getValue();
                                    // Parameters are dropped: "text/html; charset=utf-8" gives
                                    // "text/html", which is the value that isTypeAllowed and the
                                    // extension lookup see.
                                    mimeType = contentType.split(";")[0];
                                    logger().info(contentType);
                                } else if (header.getName().equalsIgnoreCase(
                                        "content-disposition")) {
                                    // The value is lower-cased before splitting, so the extracted
                                    // file name is lower case too. Two forms are accepted,
                                    // "attachment; filename=..." and a bare "filename=..."; other
                                    // forms leave fileName unchanged.
                                    String[] dispositionParts = header.getValue()
                                            .toLowerCase(Locale.ENGLISH)
                                            .split(";");
                                    for (int i = 0; i < dispositionParts.length; i++) {
                                        dispositionParts[i] = dispositionParts[i].trim();
                                    }
                                    if (dispositionParts.length > 1
                                            && dispositionParts[0].equals("attachment")
                                            && dispositionParts[1].startsWith("filename=")) {
                                        fileName = fileNameFromHeader(dispositionParts[1]);
                                    }
                                    if (dispositionParts.length == 1
                                            && dispositionParts[0].startsWith("filename=")) {
                                        fileName = fileNameFromHeader(dispositionParts[0]);
                                    }
                                }
                            }
                            // fileNameFromUrl may return null, so fileName can be null from here
                            // on, and the later checks test for both null and empty.
                            if (fileName == null || fileName.equals("")) {
                                fileName = fileNameFromUrl(download.getUrl());
                            }
                            // The display name is set before onConnected, so the record that
                            // onConnected stores with STATE_RUNNING carries it.
                            download.setDisplayName(fileName);
                            //更新文件名
                            notifier.onConnected();
                            // the local file already has the full length
                            boolean localFileComplete = false;
                            if (!visible) {
                                // The shortcut needs a known total and a non-empty local file of
                                // exactly that size, for example both 8000 bytes. Any mismatch
                                // downloads normally.
                                if (localFile != null && contentLength > 0
                                        && contentLenLocal > 0) {
                                    if (contentLenLocal == contentLength) {
                                        localFileComplete = true;
                                    }
                                }
                            }
                            if (!localFileComplete) {
                                if (isTypeAllowed(mimeType)) {
                                    // The file is opened in append mode only for a 206, so resumed
                                    // bytes follow those already on disk. A 200 truncates the temp
                                    // file, which matches resetting downloadedBytes to 0.
                                    fout = new FileOutputStream(tempFilePath,
                                            HttpStatus.SC_PARTIAL_CONTENT == statusCode);
                                } else {
                                    // A rejected type is read fully into memory and logged as
                                    // text. The thrown Exception is caught by the generic handler
                                    // below, which deletes the temp file and records the error,
                                    // and the task then fails with code 8.
                                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                                    byte[] buffer = new byte[4096];

                                    int len;
                                    while ((len = content.read(buffer)) != -1) {
                                        output.write(buffer, 0, len);
                                    }
                                    output.flush();
                                    final String html = output.toString("UTF-8");
                                    logger().warn(html);
                                    errorCode = 8;
                                    throw new Exception(html);
                                }
                                long startTime = System.currentTimeMillis();
                                final byte[] buffer = new byte[BUFFER_SIZE];
                                // The flags are checked before every read, so a pause or cancel
                                // takes effect within one buffer. End of stream (-1) ends the
                                // loop.
                                for (int n; !paused.get() && !cancelled.get()
                                        && ((n = content.read(buffer)) > 0); ) {
                                    this.downloadedBytes += n;
                                    fout.write(buffer, 0, n);
                                    // Percent is truncated to an integer: 4999 of 10000 bytes
                                    // gives 49. With an unknown total it stays 0.
                                    int percent = contentLength > 0
                                            ? (int) (downloadedBytes * 100 / contentLength) : 0;
                                    this.bytesSinceSpeedCheck += n;
                                    long duration = System.currentTimeMillis()
                                            - startTime;
                                    // Progress is reported at most about once a second, with speed
                                    // in bytes per second averaged with the previous value. For
                                    // example, 300000 bytes over 1500 ms gives 200000, then 250000
                                    // bytes over 1000 ms gives 250000, and the average is 225000.
                                    if (duration >= 1000) {
                                        if (speed == 0) {
                                            speed = bytesSinceSpeedCheck * 1000
                                                    / duration;
                                        } else {
                                            long currentSpeed = bytesSinceSpeedCheck * 1000
                                                    / duration;
                                            speed = (speed + currentSpeed) / 2;
                                        }
                                        bytesSinceSpeedCheck = 0;
                                        notifier.onProgress(percent,
                                                this.downloadedBytes,
                                                contentLength, mimeType, speed);
                                        startTime = System.currentTimeMillis();
                                    }
                                }
                                logger().debug(
                                        download.getUuid() + ":mDownloadLen"
                                                + this.downloadedBytes
                                                + " mContentLen:"
                                                + contentLength);
                                fout.flush();
                                // If a flag ends the loop, the partial temp file stays in place
                                // and the download counts as not succeeded. Only a natural end of
                                // stream succeeds.
                                downloadSucceed = !paused.get() && !cancelled.get();
                            } else {
                                // the local file is complete and stands in for the temp file
                                tempFilePath = filePath;
                                downloadSucceed = true;
                            }
                        } else {
                            errorCode = 4;
                            logger().error(
                                    "Download fail and http status code is "
                                            + Integer.toString(response
                                            .getStatusLine().getStatusCode()));
                        }
                    } catch (IOException e) {
                        // An IOException keeps the temp file, so a later start resumes from it.
                        // Other exceptions, such as a malformed Content-Length, delete the file
                        // and reset progress, and errorCode keeps whatever value was set so far (0
                        // if none).
                        downloadSucceed = false;
                        logger().error("Download fail.", e);
                        errorCode = 3;
                    } catch (Exception e) {
                        downloadSucceed = false;
                        new File(tempFilePath).delete();
                        download.setProgress(0);
                        download.setError(e);
                        logger().error("unknow exception:" + e);
                    } finally {
                        // Errors while closing are ignored; in the success path the data was
                        // already flushed.
                        if (fout != null) {
                            try {
                                fout.close();
                            } catch (IOException e) {
                            }
                        }
                        // releases the connection of a response not read to its end
                        request.abort();
                    }
                }
            }

            // Order matters: paused is tested before cancelled, so if both flags are set the
            // download is treated as deleted and its file and record are removed.
            if (paused.get()) {
                this.notifier.onDeleted();
            } else if (cancelled.get()) {
                this.notifier.onCancelled();
            } else if (downloadSucceed) {
                logger().debug(
                        "success  download.getUuid():"
                                + download.getUuid());
                // This is either the temp file or, when the local copy was complete, the
                // already-named local file.
                final File file = new File(tempFilePath);

                String extension = null;
                // The extension comes first from the MIME type through FileUtils. If that gives
                // nothing, it falls back to the text after the last dot of the server or URL name:
                // "pack.tar.gz" gives "gz". A leading-dot name like ".cfg" gives none, because
                // dotIndex must be above 0.
                if (mimeType != null && mimeType.length() > 0) {
                    extension = FileUtils
                            .getExtensionForMimeType(mimeType);
                    if (extension == null) {
                        if (fileName != null && fileName.length() > 0) {
                            int dotIndex = fileName.lastIndexOf('.');
                            if (dotIndex > 0) {
                                extension = fileName
                                        .substring(dotIndex + 1);
                            }
                        }
                    }
                } else {
                    if (fileName != null && fileName.length() > 0) {
                        int dotIndex = fileName.lastIndexOf('.');
                        if (dotIndex > 0) {
                            extension = fileName.substring(dotIndex + 1);
                        }
                        download.setDisplayName(fileName);
                    }
                }
                if (extension != null && extension.length() > 0) {
                    final String savedName = download.getFileName();
                    // if the file name already has a suffix, don't append one.
                    final String targetPath = download.getDirectory() + File.separator +
                            (savedName.indexOf(".") > 0 ? savedName
                                    : (savedName + "." + extension));
                    final File targetFile = new File(targetPath);
                    if (fileName == null || fileName.length() < 1) {
                        download.setDisplayName(targetFile.getName());
                    }
                    // A failed rename deletes the downloaded file, so the bytes are lost and the
                    // task fails with code 2.
                    boolean result = file.renameTo(targetFile);
                    if (result) {
                        download.setFileName(targetFile.getName());
                        this.notifier.onCompleted();
                    } else {
                        file.delete();
                        this.notifier.onFailed(2);
                    }
                } else {
                    // When no extension is found, no rename happens and completion is reported
                    // directly.
                    download.setDisplayName(download.getFileName());
                    this.notifier.onCompleted();
                }

            } else {
                this.notifier.onFailed(errorCode);
            }
            // Set to null so the task no longer holds the finished request.
            request = null;
        }

        private String fileNameFromUrl(String url) {
            final int lastSlash = url.lastIndexOf("/");
            if (lastSlash == -1) {
                return null;
            } else {
                final String result = url.substring(lastSlash + 1,
                        url.length());
                if (result.contains("=") || result.contains("?")) {
                    return null;
                }
                return result;
            }
        }

        private String fileNameFromHeader(String header) {
            // Strips the 9-character "filename=" prefix and one quote at each end:
            // filename="a.zip" becomes a.zip.
            final StringBuilder builder = new StringBuilder(header);
            builder.delete(0, "filename=".length());
            if (builder.charAt(0) == '"') {
                builder.deleteCharAt(0);
            }
            if (builder.charAt(builder.length() - 1) == '"') {
                builder.deleteCharAt(builder.length() - 1);
            }
            return builder.toString();
        }

        public void addListener(TaskListener listener, boolean notifyDirectly) {
            // Requires download() to have run at least once, since the notifier is created there.
            notifier.addListener(listener, notifyDirectly);
        }

        public void removeListener(TaskListener listener) {
            notifier.removeListener(listener);
        }
    }

    /**
     * Stores each state change and passes it on to listeners. Every callback changes the shared
     * item, stores a new DownloadInfo built from it and sends that same new object to the
     * listeners.
     */
    private class DownloadNotifier {
        /**
         * Vector synchronizes each add, remove and contains on its own, because listeners are
         * changed from other threads.
         */
        private Vector<TaskListener> listeners;

        // listeners notified directly on the downloading thread
        private Vector<TaskListener> directListeners;
        protected DownloadInfo item;

        public DownloadNotifier(DownloadInfo item, String uuid,
                                TaskListener listener, boolean notifyDirectly) {
            listeners = new Vector<>();
            directListeners = new Vector<>();
            this.item = item;
            // Exactly one list gets the first listener, chosen by notifyDirectly.
            if (notifyDirectly) {
                directListeners.add(listener);
            } else {
                listeners.add(listener);
            }
        }

        public void onPrepared() {
            // Only onPrepared inserts; every later callback updates the record it created.
            item.setStatus(DownloadInfo.STATE_PENDING);
            DownloadInfo copy = new DownloadInfo(item);
            downloadDao.insert(copy);
            notifyListeners(copy);
        }

        public void onConnected() {
            item.setStatus(DownloadInfo.STATE_RUNNING);
            DownloadInfo copy = new DownloadInfo(item);
            downloadDao.update(copy);
            notifyListeners(copy);
        }

        /**
         * Called while downloading
         */
        public void onProgress(int percent, long downloadedBytes,
                               long contentLength, String mimeType, long speed) {
            item.setProgress(percent);
            item.setMimeType(mimeType);
            // Writes status 3 and, unlike the other callbacks, does not touch the DAO. Progress
            // therefore stays only in memory and in listener objects until a later state change
            // stores it.
            item.setStatus(3);
            item.setSpeed(speed);
            item.setDownloadedBytes(downloadedBytes);
            notifyListeners(new DownloadInfo(item));
        }

        /**
         * Called while Deleting
         */
        public void onDeleted() {
            // The task is forgotten first, so new calls for this uuid build a fresh task. The file
            // and the record are then deleted, and listeners get a STATE_CANCELED object that is
            // no longer stored.
            forgetTask(item.getUuid());
            item.setStatus(DownloadInfo.STATE_CANCELED);
            DownloadInfo copy = new DownloadInfo(item);
            deleteTaskFile(copy);
            downloadDao.deleteByUuid(copy.getUuid());
            notifyListeners(copy);
        }

        /**
         * Called when download finished
         */
        public void onCompleted() {
            forgetTask(item.getUuid());
            // Verification runs on the final path through isUrlAllowed. A rejection keeps the
            // record with STATE_ERROR and fail type 1 instead of marking it complete.
            if (item.isVerifyRequired()
                    && !isUrlAllowed(item.getDirectory() + File.separator + item.getFileName())) {
                item.setStatus(DownloadInfo.STATE_ERROR);
                item.setFailType(1);
                DownloadInfo copy = new DownloadInfo(item);
                downloadDao.update(copy);
                notifyListeners(copy);
            } else {
                item.setStatus(DownloadInfo.STATE_COMPLETE);
                item.setProgress(100);
                DownloadInfo copy = new DownloadInfo(item);
                downloadDao.update(copy);
                notifyListeners(copy);
            }
        }

        /**
         * Called while Failed
         */
        public void onFailed(int errorCode) {
            forgetTask(item.getUuid());
            item.setStatus(DownloadInfo.STATE_ERROR);
            item.setFailType(errorCode);
            item.updateTimestamp();
            DownloadInfo copy = new DownloadInfo(item);
            downloadDao.update(copy);
            notifyListeners(copy);
        }

        public void onCancelled() {
            forgetTask(item.getUuid());
            // Writes status 7; unlike onDeleted, the record and its file stay in place.
            item.setStatus(7);
            item.updateTimestamp();
            DownloadInfo copy = new DownloadInfo(item);
            downloadDao.update(copy);
            notifyListeners(copy);
        }

        private void notifyListeners(final DownloadInfo item) {
            // Direct listeners run synchronously on the downloading thread before the rest are
            // posted. Main-thread listeners therefore receive each update later, in posting order.
            for (final TaskListener listener : directListeners) {
                listener.onChanged(item);
            }
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // The list is read when the Runnable runs, so a listener added after the post
                    // but before the run still gets this update.
                    for (TaskListener listener : listeners) {
                        listener.onChanged(item);
                    }
                }

            });
        }

        public void addListener(TaskListener listener, boolean notifyDirectly) {
            if (notifyDirectly) {
                // Duplicates are skipped with contains, which relies on the listener's equals.
                if (!directListeners.contains(listener)) {
                    directListeners.add(listener);
                }
            } else {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }

        public void removeListener(TaskListener listener) {
            // Both lists are checked, so a listener registered in either one is removed.
            if (directListeners.contains(listener))
                directListeners.remove(listener);
            if (listeners.contains(listener))
                listeners.remove(listener);
        }
    }

    /**
     * Always true here. It is protected so a subclass can add the check that onCompleted applies
     * to records that require verification.
     */
    protected boolean isUrlAllowed(String url) {
        return true;
    }

    /**
     * Always true here, so every content type is written to disk. If it returns false, download()
     * reads the body as text and fails with code 8.
     */
    protected boolean isTypeAllowed(String type) {
		return true;
    }
}
