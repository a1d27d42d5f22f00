package com.lorrivia.xiaozufan;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lorrivia.xiaozufan";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "appchina";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "V1.1.1";
  public static final boolean ENABLE_LOG = false;
}
