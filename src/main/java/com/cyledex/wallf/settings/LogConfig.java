/*
 * Names for the log file and its directory; WallFManager.configureLogging uses both.
 */
package com.cyledex.wallf.settings;

/**
 * Log file configuration
 *
 */
public class LogConfig {
	public static final String LOG_FILE_NAME = "wallF.log";
	public static final String LOGS_DIR = "logs";
}
