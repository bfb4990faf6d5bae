/*
 * Reports whether external storage is in the mounted state.
 */
package com.elralio.yidongjinrong.common.utils;

import android.os.Environment;

public class FileUtil {

    public static boolean sdCardIsAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
