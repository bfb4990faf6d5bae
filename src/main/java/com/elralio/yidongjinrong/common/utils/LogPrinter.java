/*
 * Sends msg to Log.d under tag only while StaticField.DEBUG is true; a null msg is logged as
 * "null".
 */
package com.elralio.yidongjinrong.common.utils;

import android.util.Log;

/**
 * Debug logging, on while StaticField.DEBUG is set.
 */
public class LogPrinter {

    public static void Print(String tag, String msg) {
        if (StaticField.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
