/*
 * Holds the state and settings of one download as a serializable bean, with a name set at
 * construction and everything else set through setters. The copy constructor and copyFrom copy the
 * fields one by one, so strings and primitives are carried over while the error object is shared
 * between copy and source. refreshDownloadedBytes is the only method that touches the file system:
 * it sets downloadedBytes from the length of the file at directory/fileName.
 */
package com.cyledex.wallf.download;

import java.io.File;
import java.io.Serializable;

/**
 * Downloading file information
 *
 */
public class DownloadInfo implements Serializable {
	/**
	 * Matches the initial value of totalSize, so a new object reports an unknown size until
	 * setTotalSize is called.
	 */
	public static final long UNKNOWN_SIZE = -1;

	/**
	 * Status codes for setStatus; a new object starts at 0, which is none of these, until a status
	 * is set.
	 */
	public static final int STATE_PENDING = 1;
	public static final int STATE_RUNNING = 2;
	public static final int STATE_PAUSED = 3;
	public static final int STATE_COMPLETE = 4;
	public static final int STATE_ERROR = 5;
	public static final int STATE_CANCELED = 6;
	public static final int STATE_RETRYING = 7;

	private static final long serialVersionUID = 4004124147282838418L;

	/** Download state */
	private int status;
	/** Download attempt times */
	private int attempts;
	/** Local Directory */
	private String directory;
	/** Download URL */
	private String url;
	/** Download file name */
	private String fileName;
	/** Download file short name */
	private String name;
	/** description */
	private String description;
	/** Maximum number of retry attempts */
	private int attemptLimit;
	/** Checksum of the file */
	private String checksum;
	/** File's size */
	private Long totalSize = -1L;
	/** File downloaded size */
	private long downloadedBytes;

	/** Whether support the HTTP Ranges header */
	private boolean resumable;
	/** Wifi only */
	private boolean wifiOnly;
	/** Priority */
	private int priority;
	/** Mime type */
	private String mimeType;
	/** Time elapsed */
	private long elapsedTime;

	/**
	 * Last failure of this download; copyFrom copies the reference, so a copy and its source hold
	 * the same Throwable.
	 */
	private Throwable error;

	/** Task key; also the name of the partly downloaded file */
	private String uuid;
	private boolean visible;
	private boolean autoDecompress;
	/** Sent as the POST body, or appended to a GET url */
	private String requestBody;
	/** 1 is GET, 2 is POST */
	private int requestMethod = 1;
	private String displayName;
	private int progress;
	/** Bytes per second */
	private long speed;
	/** Time of the last state change */
	private long timestamp;
	private boolean verifyRequired;
	private int failType;

	/**
	 * Sets only the name; every other field keeps its default, such as a totalSize of -1 and a
	 * requestMethod of 1.
	 */
	public DownloadInfo(String name) {
		this.name = name;
	}

	/**
	 * copy from another object.
	 *
	 * @param another
	 *            object for copy from.
	 */
	public DownloadInfo(DownloadInfo another) {
		// Field initializers run before copyFrom overwrites them, so copying an object whose
		// totalSize was set to 500 gives 500, not -1.
		copyFrom(another);
	}

	/**
	 * Copy from another object for mapping.
	 *
	 * @param another
	 *            source object for copying.
	 */
	public void copyFrom(DownloadInfo another) {
		// Copies all 28 fields, including timestamp, progress, speed and displayName, which have
		// setters but no getters here; a field added to the class has to be added here too, or
		// copies lose it.
		this.status = another.status;
		this.attempts = another.attempts;
		this.directory = another.directory;
		this.url = another.url;
		this.fileName = another.fileName;
		this.name = another.name;
		this.description = another.description;
		this.attemptLimit = another.attemptLimit;
		this.checksum = another.checksum;
		this.totalSize = another.totalSize;
		this.downloadedBytes = another.downloadedBytes;
		this.resumable = another.resumable;
		this.wifiOnly = another.wifiOnly;
		this.priority = another.priority;
		this.mimeType = another.mimeType;
		this.elapsedTime = another.elapsedTime;
		this.setError(another.getError());
		this.uuid = another.uuid;
		this.visible = another.visible;
		this.autoDecompress = another.autoDecompress;
		this.requestBody = another.requestBody;
		this.requestMethod = another.requestMethod;
		this.displayName = another.displayName;
		this.progress = another.progress;
		this.speed = another.speed;
		this.timestamp = another.timestamp;
		this.verifyRequired = another.verifyRequired;
		this.failType = another.failType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getAttempts() {
		return attempts;
	}

	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	/**
	 * Can return null if setTotalSize was given null, since the field is a boxed Long; unboxing
	 * that value to a long would throw.
	 */
	public Long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(Long totalSize) {
		this.totalSize = totalSize;
	}

	public long getDownloadedBytes() {
		return downloadedBytes;
	}

	public void setDownloadedBytes(long downloadedBytes) {
		this.downloadedBytes = downloadedBytes;
	}

	public void refreshDownloadedBytes() {
		// Builds the path from directory, a separator and fileName; for a 2048-byte partial file
		// this sets downloadedBytes to 2048, and a missing file resets it to 0.
		File file = new File(getDirectory() + File.separator + getFileName());
		if (file.exists()) {
			setDownloadedBytes(file.length());
		} else {
			setDownloadedBytes(0);
		}
	}

	public int getAttemptLimit() {
		return attemptLimit;
	}

	public void setAttemptLimit(int attemptLimit) {
		this.attemptLimit = attemptLimit;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	/**
	 * 获取优先级
	 *
	 * @return 优先级
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * 设置优先级
	 *
	 * @param priority
	 *            优先级
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * 获取WIFI标记
	 *
	 * @return
	 */
	public boolean isWifiOnly() {
		return wifiOnly;
	}

	/**
	 * 设置WIFI标记
	 *
	 * @param wifiOnly
	 */
	public void setWifiOnly(boolean wifiOnly) {
		this.wifiOnly = wifiOnly;
	}

	/**
	 * 获取解析标记
	 *
	 * @return
	 */
	public boolean isResumable() {
		return resumable;
	}

	/**
	 * 设置解析标记
	 *
	 * @param resumable
	 */
	public void setResumable(boolean resumable) {
		this.resumable = resumable;
	}

	public long getElapsedTime() {
		return elapsedTime;
	}

	public void setElapsedTime(long elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public Throwable getError() {
		return error;
	}

	public void setError(Throwable error) {
		this.error = error;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setAutoDecompress(boolean autoDecompress) {
		this.autoDecompress = autoDecompress;
	}

	/**
	 * Has no setter, so requestBody and requestMethod change only through copyFrom or
	 * deserialization.
	 */
	public String getRequestBody() {
		return requestBody;
	}

	/**
	 * Returns 1 for GET or 2 for POST, per the field's comment; a new object holds 1.
	 */
	public int getRequestMethod() {
		return requestMethod;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setSpeed(long speed) {
		this.speed = speed;
	}

	/**
	 * Stores wall-clock milliseconds; with no getter, the value is only carried along by copyFrom
	 * and serialization.
	 */
	public void updateTimestamp() {
		this.timestamp = System.currentTimeMillis();
	}

	public boolean isVerifyRequired() {
		return verifyRequired;
	}

	public int getFailType() {
		return failType;
	}

	public void setFailType(int failType) {
		this.failType = failType;
	}

}
