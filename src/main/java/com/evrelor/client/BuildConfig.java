package com.evrelor.client;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.evrelor.client";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "regular";
  public static final int VERSION_CODE = 84;
  public static final String VERSION_NAME = "5.6.0";
  public static final Boolean APP_INDEXING_CONTENT = true;
  public static final String SERVER_GAE_URL = "app-beta.example";
  public static final int LOG_LEVEL = 6;
  public static final Boolean USE_MOCK_LOCATION = false;
  public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
  public static final Boolean FLURRY_LOG_ENABLED = false;
}
