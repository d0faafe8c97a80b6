package com.cytavio.treehole;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final boolean ENVIRONMENT_TYPE = true;
  public static final boolean STATISTICS_TYPE = true;
  public static final String APPLICATION_ID = "com.cytavio.treehole";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "baidu";
  public static final int VERSION_CODE = 221;
  public static final String VERSION_NAME = "2.2.1";
  public static final String CHANNEL = "defaultChanel";
}
