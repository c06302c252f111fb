/*
 * Extends DownloadInfo with an in-memory byte array; the copy constructor shares the source's
 * array rather than copying its bytes.
 */
package com.cyledex.wallf.download;

/**
 * Binary downloading information.
 *
 */
public class BinaryDownloadInfo extends DownloadInfo {
	private byte[] data;

	public BinaryDownloadInfo(String name) {
		super(name);
	}

	public BinaryDownloadInfo(BinaryDownloadInfo another) {
		super(another);
		data = another.getData();
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
