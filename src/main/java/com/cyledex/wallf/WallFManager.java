package com.cyledex.wallf;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.cyledex.wallf.download.ServiceStatus;
import com.cyledex.wallf.net.FileUtils;
import com.cyledex.wallf.service.DownloadController;
import com.cyledex.wallf.service.DownloadJob;
import com.cyledex.wallf.download2.DownloadServiceImpl;
import com.cyledex.wallf.download2.PreferencesService;
import com.cyledex.wallf.download2.ServiceLocator;
import com.cyledex.wallf.settings.LogConfig;
import com.cyledex.wallf.settings.ProxySettings;
import com.cyledex.wallf.settings.ServiceNames;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * WallF manager object.
 *
 */
public class WallFManager {
	/** Unknown status. */
	public static final int STATE_IDLE = 0;
	/** Initialize status. */
	public static final int STATE_LOADING = 1;
	/** Ready status. */
	public static final int STATE_READY = 2;
	/** Error status. */
	public static final int STATE_ERROR = -1;
	/** Log TAG */
	private static final String TAG = "WallF";

	/**
	 * Shared instance, created on the first getInstance() call and reused after that.
	 */
	private static WallFManager instance = null;

	private Application application;
	private Handler handler;
	private DownloadController downloadController;
	private ArrayList<ReadyListener> readyListeners;
	private ProxySettings settings;
	private int state = STATE_IDLE;
	private Throwable initError;

	private ExecutorService executor;
	private WeakReference<WallFListener> listenerRef;

	/**
	 * Counts every finished job, whether it completed or failed. The manager becomes ready once
	 * this reaches the controller's job count.
	 */
	private int loadedCount = 0;

	private String logFilePath;

	/**
	 * WallF Service status interface.
	 */
	public interface ReadyListener {
		public void onError(Throwable error);

		public void onReady();

		public void onStatusChanged(ServiceStatus status);
	}

	/**
	 * Attached to the controller only when initialize() finds at least one job. It detaches itself
	 * once every job has finished.
	 */
	protected class ServiceLoadCallback implements DownloadController.ControllerListener {
		@Override
		public void onComplete(DownloadJob job) {
			loadedCount++;
			// Failed jobs also count here. With 3 jobs, one error followed by two completions
			// reaches 3 on the second completion, so the state becomes STATE_READY.
			if (loadedCount >= downloadController.getJobCount()) {
				state = STATE_READY;
				synchronized (readyListeners) {
					for (int i = 0; i < readyListeners.size(); i++) {
						ReadyListener listener = readyListeners.get(i);
						if (listener != null) {
							listener.onReady();
						}
					}
					// Each waiting listener hears onReady at most once. Listeners added later are
					// answered directly by addReadyListener.
					readyListeners.clear();
					// Detach this callback so further controller events are no longer routed here.
					downloadController.setListener(null);
					getLogger().info("WallF is ready!");
				}
			}
		}

		@Override
		public void onError(DownloadJob job, Throwable error) {
			// The list is not cleared on error, so these listeners stay registered and are told
			// again if loading later completes.
			loadedCount++;
			state = STATE_ERROR;
			initError = error;

			synchronized (readyListeners) {
				for (int i = 0; i < readyListeners.size(); i++) {
					ReadyListener listener = readyListeners.get(i);
					if (listener != null) {
						listener.onError(error);
					}
				}

				getLogger().info("Load service fail:", error);
			}
		}

		@Override
		public void onSuccess(DownloadJob job, ServiceStatus status) {
			// Forwards the status change only; the state and listener list stay unchanged.
			synchronized (readyListeners) {
				for (int i = 0; i < readyListeners.size(); i++) {
					ReadyListener listener = readyListeners.get(i);
					if (listener != null) {
						listener.onStatusChanged(status);
					}
				}
				getLogger().info("Service status change:" + status.getMessage());
			}
		}
	}

	public static WallFManager getInstance() {
		if (instance == null) {
			instance = new WallFManager();
		}
		return instance;
	}

	protected WallFManager() {
		readyListeners = new ArrayList<ReadyListener>(1);
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Default setup registers the download and preference services, then continues with the
	 * locator as the controller.
	 */
	public void initialize(Application application, ProxySettings settings) {
		ServiceLocator serviceLocator = new ServiceLocator(application, settings);
		serviceLocator.registerService(ServiceNames.DOWNLOAD_SERVICE, new DownloadServiceImpl(application, settings));
		serviceLocator.registerService(ServiceNames.PREFERENCE_SERVICE, new PreferencesService(application, settings));

		initialize(application, settings, serviceLocator);
	}

	public void initialize(Application application, ProxySettings settings, DownloadController controller) {
		// Logging is configured before loading starts, so messages from the load use this
		// configuration.
		configureLogging(application, settings);

		// Resetting here means a repeated initialize() does not keep the previous result. Waiting
		// listeners stay registered.
		state = STATE_IDLE;
		initError = null;
		loadedCount = 0;

		this.application = application;
		this.settings = settings;
		this.downloadController = controller;

		// With no jobs, waiting listeners hear onReady synchronously on the calling thread, and no
		// callback is attached.
		if (controller.getJobCount() > 0) {
			controller.setListener(new ServiceLoadCallback());
			controller.start();
		} else {
			state = STATE_READY;

			synchronized (readyListeners) {
				for (int i = 0; i < readyListeners.size(); i++) {
					ReadyListener listener = readyListeners.get(i);
					if (listener != null) {
						listener.onReady();
					}
				}
				readyListeners.clear();
			}
		}
	}

	/**
	 * Cancel the service.
	 */
	public void cancel() {
		// Only valid after initialize(); before that the controller is null.
		downloadController.cancel();
	}

	/**
	 * Get download job by name
	 *
	 * @param name
	 *            Download job name
	 * @return Download job
	 */
	public DownloadJob getTask(String name) {
		// Returns null before initialize() has set a controller.
		if (downloadController != null) {
			return downloadController.getTask(name);
		}
		return null;
	}

	/**
	 * Get executor service
	 *
	 * @return Executor service
	 */
	public ExecutorService getExecutor() {
		// A pool of 4 threads, created on first use and reused. Nothing in this class shuts it
		// down.
		if (executor == null) {
			executor = Executors.newFixedThreadPool(4);
		}
		return executor;
	}

	/** getExecutor() under the name ServiceLocator calls. */
	public ExecutorService getExecutorService() {
		return getExecutor();
	}

	/**
	 * Post runnable to main thread.
	 *
	 * @param runnable
	 *            Runnable object is to post
	 */
	public void post(Runnable runnable) {
		// Runs on the main looper, whatever thread calls this.
		handler.post(runnable);
	}

	/**
	 * Post runnable to main thread
	 *
	 * @param runnable
	 *            Runnable object is to post
	 * @param delayMillis
	 *            delay milliseconds
	 */
	public void postDelayed(Runnable runnable, long delayMillis) {
		handler.postDelayed(runnable, delayMillis);
	}

	/**
	 * Add a ReadyListener to wallF.
	 *
	 * @param listener
	 *            ReadyListener object is to add
	 */
	public void addReadyListener(ReadyListener listener) {
		// A listener added after loading has finished is called immediately on the caller's
		// thread; an error takes precedence over ready. Otherwise it is queued once, and
		// duplicates are ignored.
		if (state == STATE_ERROR) {
			listener.onError(initError);
		} else if (state == STATE_READY) {
			listener.onReady();
		} else {
			synchronized (readyListeners) {
				if (!readyListeners.contains(listener)) {
					readyListeners.add(listener);
				}
			}
		}
	}

	/**
	 * Remove ready listener
	 *
	 * @param listener
	 *            Listener is to remove
	 */
	public void removeReadyListener(ReadyListener listener) {
		synchronized (readyListeners) {
			if (readyListeners.contains(listener)) {
				readyListeners.remove(listener);
			}
		}
	}

	/**
	 * The log file is set only when both the storage directory and the file can be obtained.
	 * Otherwise logFilePath keeps its earlier value, which is null if never set.
	 */
	protected void configureLogging(Application application, ProxySettings settings) {
		LogConfigurator config = new LogConfigurator();
		if (settings.isVerbose()) {
			config.setRootLevel(Level.TRACE);
			config.setMaxBackupSize(150);
		} else {
			config.setRootLevel(Level.DEBUG);
		}

		File logDir = FileUtils.getStorageDir(application, LogConfig.LOGS_DIR);
		if (logDir != null) {
			File file = FileUtils.createFile(logDir, LogConfig.LOG_FILE_NAME);
			if (file != null) {
				logFilePath = file.getAbsolutePath();
				config.setFileName(logFilePath);
			}
		}
		config.configure();
	}

	/**
	 * Get application
	 *
	 * @return Application object
	 */
	public Application getApplication() {
		return application;
	}

	/** getApplication() under the name FilterFactory calls. */
	public Application getContext() {
		return getApplication();
	}

	/**
	 * Set application object
	 *
	 * @param application
	 *            Application object
	 */
	public void setApplication(Application application) {
		this.application = application;
	}

	/**
	 * Get proxy settings
	 *
	 * @return ProxySettings object
	 */
	public ProxySettings getSettings() {
		return settings;
	}

	/** getSettings() under the name ProxyHttpClient calls. */
	public ProxySettings getProxySettings() {
		return getSettings();
	}

	/**
	 * Set proxy settings.
	 *
	 * @param settings
	 *            ProxySettings object
	 */
	public void setSettings(ProxySettings settings) {
		this.settings = settings;
	}

	/**
	 * Set WallF status listener
	 *
	 * @param listener
	 *            WallFListener object
	 */
	public void setListener(WallFListener listener) {
		// Only a weak reference is kept, so the caller must hold the listener itself or messages
		// are silently dropped.
		listenerRef = new WeakReference<WallFListener>(listener);
	}

	/**
	 * Notify information message.
	 *
	 * @param message
	 *            String message
	 */
	public void notifyInfo(final String message) {
		// The listener is looked up when the runnable runs on the main thread, not when it is
		// posted.
		post(new Runnable() {
			@Override
			public void run() {
				if (listenerRef != null) {
					WallFListener listener = listenerRef.get();
					if (listener != null) {
						listener.onInfo(message);
					}
				}
			}
		});
	}

	/**
	 * Notify warning message
	 *
	 * @param message
	 *            String message
	 */
	public void notifyWarning(final String message) {
		post(new Runnable() {
			@Override
			public void run() {
				if (listenerRef != null) {
					WallFListener listener = listenerRef.get();
					if (listener != null) {
						listener.onWarning(message);
					}
				}
			}
		});
	}

	/**
	 * Is the service be ready.
	 *
	 * @return a boolean of service status
	 */
	public boolean isReady() {
		return state == STATE_READY;
	}

	/**
	 * Get log file output path.
	 *
	 * @return the path of log output file
	 */
	public String getLogFilePath() {
		return logFilePath;
	}

	/**
	 * Get Logger for this class.
	 *
	 * @return a Logger used by this class
	 */
	private static Logger getLogger() {
		return Logger.getLogger(TAG);
	}
}
