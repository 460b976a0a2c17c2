package com.galmevan.pas;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.galmevan.pas";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "arab2";
  public static final int VERSION_CODE = 21373;
  public static final String VERSION_NAME = "0.0.9";
}
