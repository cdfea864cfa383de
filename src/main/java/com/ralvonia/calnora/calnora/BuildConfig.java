package com.ralvonia.calnora.calnora;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralvonia.calnora.calnora";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "3.0.2";
  // Field from build type: release
  public static final String SERVER_ADDRESS = "http://home.server.example";
  // Field from build type: release
  public static final boolean LOG_DEBUG = false;
}
