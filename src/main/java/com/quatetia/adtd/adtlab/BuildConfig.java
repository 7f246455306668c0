package com.quatetia.adtd.adtlab;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quatetia.adtd.demo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "demo";
  public static final int VERSION_CODE = 13;
  public static final String VERSION_NAME = "3.1.0";
}
