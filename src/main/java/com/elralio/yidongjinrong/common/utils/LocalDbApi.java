/*
 * Wraps one preferences file, "local_db", that is opened through MyApp.applicationContext on each
 * call. The getters return the caller's default when a key is missing. update picks the stored
 * type from the value, so a key must be read back with the getter matching how it was written.
 */
package com.elralio.yidongjinrong.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elralio.yidongjinrong.app.MyApp;

/**
 * The app's local key-value store (login state, user data, access token), kept in the
 * application's preferences.
 */
public class LocalDbApi {

    private static final String NAME = "local_db";

    /**
     * MyApp.applicationContext must be set before the first call.
     */
    private static SharedPreferences db() {
        return MyApp.applicationContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return db().getString(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return db().getBoolean(key, def);
    }

    /** Inserts or replaces the value of key: a Boolean as boolean, anything else as its text. */
    public static void update(String key, Object value) {
        SharedPreferences.Editor editor = db().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Numbers become text: update("n", 5) is read back as getString giving "5". A null
            // value removes the key, as SharedPreferences treats a null string.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        // apply updates memory at once and writes to disk later, so reads straight after see the
        // new value.
        editor.apply();
    }
}
