package com.renlara.vietnam_gnoue;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "cyvonix.ddtank.global";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 776660;
  public static final String VERSION_NAME = "1.6.2";
  public static final String PRODUCT_ID = "com.ddtglb.bundle.1";
}
