/*
 * Keys for registering services with ServiceLocator; WallFManager.initialize registers only the
 * download and preference keys.
 */
package com.cyledex.wallf.settings;

public final class ServiceNames {
	public static final String DOWNLOAD_SERVICE = "DOWNLOAD_SERVICE";
	public static final String PREFERENCE_SERVICE = "PREFERENCE_SERVICE";
	public static final String DROPBOX_SERVICE = "DROPBOX_SERVICE";
	public static final String SEARCH_SERVICE = "SEARCH_SERVICE";
	public static final String PLAYLIST_SERVICE = "PLAYLIST_SERVICE";
}
