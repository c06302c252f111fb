/*
 * Maps display labels to output settings: a container format name to a lowercase file extension,
 * and a resolution label to a width*height string.
 */
package com.lordavia.videoformatconversion.format;

public class FormatMapper {
	
	enum EncodeSpeed {
		faster;
	}


	private String format;
	private String resolution;
	private int width;
	private int height;


	public static String toExtension(String originFormat) {
		// A null label throws NullPointerException, since switching on a null String does so.
		switch (originFormat) {
		case "AVI":
			return "avi";
		case "MKV":
			return "mkv";
		case "MOV":
			return "mov";
		case "MP4":
			return "mp4";
		// An unlisted format falls back to the mp4 extension.
		default:
			return "mp4";
		}
	}

	public static String toResolution(String resolution){
		switch(resolution){
		case "1080P":
			// Results take the form width*height; for example, "720P" gives "1280*720".
			return "1920*1080";
		case "720P":
			return "1280*720";
		case "480P":
			return "720*480";
		case "320P":
			return "480*320";

		default:
			return "mp4";
		}
	}
	
}
