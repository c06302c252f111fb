/*
 * Holds the stored state of one download, keyed by the URL given at construction, with an id,
 * state code, result code, file location, sizes and last error. The copy constructor and copyFrom
 * copy the same twelve fields, which are all the fields the class has. The error Throwable is
 * shared between copies, not cloned.
 */
package com.cyledex.wallf.download;

import java.io.Serializable;

/**
 * Download Record Class
 *
 */
public class DownloadRecord implements Serializable {

	/**
	 * Same values as DownloadInfo's status constants, so 4 means complete and 5 means error in
	 * both classes.
	 */
	public static final int STATE_PENDING = 1;
	public static final int STATE_RUNNING = 2;
	public static final int STATE_PAUSED = 3;
	public static final int STATE_COMPLETE = 4;
	public static final int STATE_ERROR = 5;
	public static final int STATE_CANCELED = 6;
	public static final int STATE_RETRYING = 7;

	private static final long serialVersionUID = 523236920074518150L;

	private String id;

	private int state;
	private int code;
	private String directory;
	private String url;
	private String fileName;
	private int attempts;

	/** File's size */
	private long totalSize;
	/** Mime type */
	private String mimeType;
	/** File downloaded size */
	private long downloadedBytes;
	/** Time elapsed */
	private long elapsedTime;

	/**
	 * Stays with the record through serialization, because Throwable is serializable.
	 */
	private Throwable error;

	/**
	 * Sets only the url; totalSize starts at 0 here, unlike DownloadInfo, where it starts at -1,
	 * so a fresh record's size is not the UNKNOWN_SIZE marker.
	 */
	public DownloadRecord(String url) {
		this.url = url;
	}

	/**
	 * copy from another object.
	 *
	 * @param another
	 *            object for copy from.
	 */
	public DownloadRecord(DownloadRecord another) {
		// Repeats copyFrom field for field; a new field has to be added to both, or one of the two
		// ways of copying will drop it.
		this.state = another.state;
		this.code = another.code;
		this.setId(another.getId());
		this.directory = another.directory;
		this.url = another.url;
		this.fileName = another.fileName;
		this.attempts = another.attempts;
		this.totalSize = another.totalSize;
		this.mimeType = another.mimeType;
		this.downloadedBytes = another.downloadedBytes;
		this.elapsedTime = another.elapsedTime;
		this.error = another.error;
	}

	/**
	 * Copy from another object for mapping.
	 *
	 * @param another
	 *            source object for copying.
	 */
	public void copyFrom(DownloadRecord another) {
		// Overwrites every field, url and id included, so the record takes on the other record's
		// identity as well as its progress.
		this.state = another.state;
		this.code = another.code;
		this.setId(another.getId());
		this.directory = another.directory;
		this.url = another.url;
		this.fileName = another.fileName;
		this.attempts = another.attempts;
		this.totalSize = another.totalSize;
		this.mimeType = another.mimeType;
		this.downloadedBytes = another.downloadedBytes;
		this.elapsedTime = another.elapsedTime;
		this.error = another.error;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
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

	public int getAttempts() {
		return attempts;
	}

	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public long getDownloadedBytes() {
		return downloadedBytes;
	}

	public void setDownloadedBytes(long downloadedBytes) {
		this.downloadedBytes = downloadedBytes;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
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

}
