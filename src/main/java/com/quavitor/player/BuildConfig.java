package com.quavitor.player;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quavitor.player";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "QuaviTor";
  public static final int VERSION_CODE = 1073;
  public static final String VERSION_NAME = "2.0.5";

  public static final String ENDPOINT = System.getProperty("quavitor.server", "https://app.courtdata.example/").replaceAll("/+$", "");
  public static final boolean FAKE_SENSORS = false;

  public static final boolean DISABLE_CRASHLYTICS = false;

  public static final String WEB_SERVICE_PATH = ENDPOINT + "/v2/";
  public static final String WEB_SERVICE_ROOT = ENDPOINT + "/";
  public static final String WEB_SERVICE_API_VERSION = "2.2";
}
