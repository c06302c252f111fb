/*
 * Pairs a message with a numeric code; WallFManager passes it to ReadyListener.onStatusChanged and
 * logs its message.
 */
package com.cyledex.wallf.download;

/**
 * Service status information
 *
 */
public class ServiceStatus {
	private String message;
	private int code;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
