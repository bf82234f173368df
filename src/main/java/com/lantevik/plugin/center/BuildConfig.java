package com.lantevik.plugin.center;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lantevik.plugin.toolbox.terra";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "plugin";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.0.10";
  public static final String toolbox_pkgname = "com.ixtatec.assistant.toolbox.terra";
  public static final boolean buy = false;
}
