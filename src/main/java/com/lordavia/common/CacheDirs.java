/*
 * Hands back the context's own cache folder, where files the system may remove under storage
 * pressure belong.
 */
package com.lordavia.common;

import android.content.Context;

import java.io.File;

/**
 * The folder for the app's temporary files.
 */
public class CacheDirs {

    public static File getCacheDir(Context context) {
        return context.getCacheDir();
    }
}
