package com.cyledex.wallf;

/**
 * WallF service status interface
 */
public interface WallFListener {
	/**
	 * Information message from the WallF service.
	 *
	 * @param message
	 *            Information message
	 */
	public void onInfo(String message);

	/**
	 * Warning message from the WallF service.
	 *
	 * @param message
	 *            Warning message
	 */
	public void onWarning(String message);
}
