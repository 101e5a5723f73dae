package com.mivitra.charge;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "cn.com.selnovo.chgapp";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "base";
    public static final String BASE_NAME = "示例应用";
    public static final String BASE_URL = "https://app.example/";
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String H5_VERSION = "25.06.13.01";
    public static final int VERSION_CODE = 103;
    public static final String VERSION_NAME = "1.0.3";
}
