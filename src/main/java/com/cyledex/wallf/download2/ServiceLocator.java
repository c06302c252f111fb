/*
 * Holds named DownloadJobs in registration order, starts and finishes them all on the shared
 * executor, and relays their completion, error and success events to one outer listener. start
 * sets an initializing flag and queues a task that, under the locator's monitor, attaches the
 * internal callback to each job and calls onStart in insertion order, then clears the flag and
 * wakes any waiter. While that flag is set, getTask blocks for up to one second, so lookups made
 * right after start usually see started jobs. Jobs are meant to be registered before start, since
 * registerService and the start task share one monitor.
 */
package com.cyledex.wallf.download2;

import android.app.Application;

import com.cyledex.wallf.WallFManager;
import com.cyledex.wallf.download.ServiceStatus;
import com.cyledex.wallf.service.DownloadController;
import com.cyledex.wallf.service.DownloadJob;
import com.cyledex.wallf.settings.ProxySettings;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.apache.log4j.Logger;

public class ServiceLocator implements DownloadController {
    private static final String TAG = "DefaultServiceLocator";
    /**
     * LinkedHashMap keeps insertion order, so jobs start and finish in the order they were
     * registered, and getJobKey returns the first name bound to a given instance.
     */
    private LinkedHashMap<String, DownloadJob> services = new LinkedHashMap<String, DownloadJob>();
    private ServiceCallback callback = new ServiceCallback();
    private ControllerListener listener;
    /**
     * This one-element array is both the monitor for the getTask wait and the flag that marks a
     * caller as waiting, so the start task notifies only when someone is blocked.
     */
    private boolean[] waitFlag = {false};
    private boolean initializing = false;


    public ServiceLocator(Application application,
                          ProxySettings proxySettings) {

    }

    @Override
    public DownloadJob getTask(String name) {
        // Waits without the locator's lock, which the start job needs to run.
        synchronized (waitFlag) {
            if (initializing) {
                waitFlag[0] = true;
                try {
                    // The wait is bounded at 1000 ms; if the start task has not finished by then,
                    // the lookup goes ahead and may return a job whose onStart has not run yet.
                    waitFlag.wait(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the interrupt status so code higher up the stack can still see the
                    // interruption.
                    Thread.currentThread().interrupt();
                }
            }
        }

        return services.get(name);
    }

    public synchronized void registerService(String name, DownloadJob service) {
        services.put(name, service);

    }


    @Override
    public void start() {
        // The flag is set before the task is queued, so a getTask call racing with start already
        // waits.
        initializing = true;

        ExecutorService service = WallFManager.getInstance().getExecutorService();

        if (service != null) {
            service.execute(new Runnable() {
                @Override
                public void run() {
                    // Holding the locator's monitor stops registerService and cancel's task from
                    // touching the map while jobs are being started.
                    synchronized (ServiceLocator.this) {
                        for (Map.Entry<String, DownloadJob> entry : services
                                .entrySet()) {
                            DownloadJob job = entry.getValue();
                            // The callback is attached before onStart, so any event a job raises
                            // during onStart already goes through this locator.
                            job.setListener(callback);
                            job.onStart();
                            String key = entry.getKey();
                            logger().info("Create Service " + key);
                        }

                        initializing = false;

                        // The waitFlag lock is taken only after the map work, nested inside the
                        // locator lock, while getTask takes waitFlag alone, so the two locks are
                        // never taken in opposite order.
                        synchronized (waitFlag) {
                            if (waitFlag[0]) {
                                waitFlag[0] = false;
                                waitFlag.notifyAll();
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public synchronized void cancel() {
        ExecutorService service = WallFManager.getInstance().getExecutorService();

        if (service != null) {
            service.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (ServiceLocator.this) {
                        for (Map.Entry<String, DownloadJob> entry : services
                                .entrySet()) {
                            DownloadJob job = entry.getValue();
                            job.onFinish();
                            String key = entry.getKey();
                            logger().info("Destroy Service " + key);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void setListener(ControllerListener listener) {
        this.listener = listener;
    }

    /**
     * Each job event is forwarded to the outer listener if one is set; events that arrive before
     * setListener is called are dropped.
     */
    protected class ServiceCallback implements ControllerListener {

        @Override
        public void onComplete(DownloadJob job) {
            if (listener != null) {
                if (job != null) {
                    // getJobKey scans by identity, so this costs one pass over the registered jobs
                    // per completion and gives null for a job not registered here.
                    String name = getJobKey(job);
                    logger().info(name + " is ready!");
                }
                listener.onComplete(job);
            }
        }

        @Override
        public void onError(DownloadJob task, Throwable ex) {
            if (listener != null) {
                listener.onError(task, ex);
            }
        }

        @Override
        public void onSuccess(DownloadJob task, ServiceStatus result) {
            if (listener != null) {
                listener.onSuccess(task, result);
            }
        }
    }

    @Override
    public int getJobCount() {
        return services.size();
    }

    @Override
    public String getJobKey(DownloadJob job) {
        for (Map.Entry<String, DownloadJob> entry : services.entrySet()) {
            if (entry.getValue() == job) {
                return entry.getKey();
            }
        }
        return null;
    }

    private static Logger logger() {
        return Logger.getLogger(TAG);
    }

}
