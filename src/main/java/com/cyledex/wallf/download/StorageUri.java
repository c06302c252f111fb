/*
 * Wraps an Android Uri whose scheme is oss or s3, and reads the first path segment as a bucket and
 * the rest as an object key.
 */
package com.cyledex.wallf.download;

import android.net.Uri;

import java.util.List;

/**
 * Storage service URI information.
 *
 */
public class StorageUri {
	public static final String SCHEME_OSS = "oss";
	public static final String SCHEME_S3 = "s3";

	private Uri uri;

	public static StorageUri parse(String uriString) {
		Uri uri = Uri.parse(uriString);
		if (SCHEME_OSS.equalsIgnoreCase(uri.getScheme())) {
			StorageUri storageUri = new StorageUri();
			storageUri.uri = uri;
			return storageUri;
		} else if (SCHEME_S3.equalsIgnoreCase(uri.getScheme())) {
			StorageUri storageUri = new StorageUri();
			storageUri.uri = uri;
			return storageUri;
		}
		return null;
	}

	public String getScheme() {
		return uri.getScheme();
	}

	public String getHost() {
		return uri.getHost();
	}

	public String getBucket() {
		List<String> segs = uri.getPathSegments();
		if (segs.size() > 0) {
			return segs.get(0);
		}
		return "";
	}

	/**
	 * Joins the segments after the first with slashes; with fewer than two segments the key is
	 * empty.
	 */
	public String getKey() {
		List<String> segs = uri.getPathSegments();
		if (segs.size() > 1) {
			StringBuilder builder = new StringBuilder();
			for (int i = 1; i < segs.size(); ++i) {
				if (i != 1) {
					builder.append("/");
				}
				builder.append(segs.get(i));
			}
			return builder.toString();
		}
		return "";
	}
}
