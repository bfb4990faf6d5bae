/*
 * App-wide constants: share and third-party login type codes, the server base address, and storage
 * folders built under one root on external storage.
 */
package com.elralio.yidongjinrong.common.utils;

import android.os.Environment;

public class StaticField {
    public static final String REFERER = "";

    public static final String DATA = "data";
    public static final String DATAEXTRA = "dataextra";//扩展数据 除去data之外的集合
    public static final String DESC = "desc";
    public static final String PUSH_TYPE_UPDATE = "10000";

    public static final int SHARE_TYPE_QZONE = 1;
    public static final int SHARE_TYPE_SINAWEIBO = 2;
    public static final int SHARE_TYPE_WEICHATFRIEND = 3;
    public static final int SHARE_TYPE_WEICHAT = 4;
    public static String THIRD_PARTY_LOGIN_TTYPE_QQ = "1";
    public static String THIRD_PARTY_LOGIN_TTYPE_SINAWEIBO = "2";

    public static final String SITE = "http://app.test.example";
    /**
     * Resolved once when the class loads, and every folder below extends it; for example, a root
     * of /storage/emulated/0 gives .../ksfc/yidongjinrong/cache for SDCARD_PATH_CAN_CLEAR.
     */
    private static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getPath()
            + "/ksfc/yidongjinrong";
    public static final String SDCARD_PATH_CAN_CLEAR = SDCARD_PATH
            + "/cache";
    public static final String SDCARD_PATH_CANNOT_CLEAR = SDCARD_PATH
            + "/data";
    public static final String SDCARD_PATH_LARGE = SDCARD_PATH
            + "/data/download";
    /**
     * SITE_CUSTOMS and the two login type strings are not final, so they can be reassigned at
     * runtime.
     */
    public static String SITE_CUSTOMS = SITE + "/app/";
    public static final String AVATAR_PATH = SDCARD_PATH_CANNOT_CLEAR
            + "/avatar";
    public static final String ADV_PATH = SDCARD_PATH_CANNOT_CLEAR + "/adv";
    public static final boolean DEBUG = true;
    public static final String APKNAME = "yidongjinrong.apk";
}
