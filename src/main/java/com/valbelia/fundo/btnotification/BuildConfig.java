package com.valbelia.fundo.btnotification;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.maxcares.aliensx";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "1.1.0";
  public static final String versionNameInternal = "1.1.0.3";
  public static final String baseExternalStorageDir = "KCT/AliensX";
  public static final String mediaExternalStorageDir = "AliensX";
  public static final String remoteCameraPicFilenamePrefix = "IMG_AliensX_";
  public static final boolean checkAppUpdateEnabled = false;
  public static final boolean useDialMarket = false;
  public static final boolean useGNSSAltitudeInWeatherIndex = false;
  public static final boolean wechatSportShow = false;
  public static final boolean smsPushUseContentObserver = false;
  public static final boolean phoneCallsNotificationSupport = true;
  public static final boolean phoneCallsAnswer = true;
  public static final boolean funcAppKeepAliveProtection = false;
  public static final boolean funcHotIssue = false;
  public static final boolean funcDialPushAtHome = false;
}
