package com.garravex.pad;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.garravex.pad";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yingyongbaoMarket";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "3.2";
}
