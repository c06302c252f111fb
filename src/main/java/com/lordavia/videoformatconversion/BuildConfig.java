package com.lordavia.videoformatconversion;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.shortvideoeditor.cn";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tencent";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "1.0.8";
  public static final String VERSION_SUFFIX = "";
  public static final String PRO_APPLICATION_ID = "com.example.shortvideoeditor.pro";
}
