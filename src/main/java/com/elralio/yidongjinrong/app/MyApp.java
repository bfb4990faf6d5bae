/*
 * Application object that exists before any screen. onCreate publishes itself through the static
 * applicationContext and instance and computes meid once, so other classes can use these only
 * after the application has started. getPushId makes a push id and stores it on first use, and
 * logout forwards to the chat helper.
 */
package com.elralio.yidongjinrong.app;

import android.app.Application;
import android.content.Context;

import com.easemob.EMCallBack;
import com.elralio.yidongjinrong.chat.util.DemoHXSDKHelper;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.utils.SPUtils;

/**
 * The application: holds the application context and the device's id for every screen.
 */
public class MyApp extends Application {

    public static Context applicationContext;
    /** Whether a system message (10banks_sys) is unread: the secretary's red dot. */
    public static boolean isSysRedShow;
    private static MyApp instance;

    /** The device id sent as meid, the same as AppUtils.getDeviceUuid. */
    public String meid;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code that runs later can reach a context without having one of its own.
        applicationContext = this;
        instance = this;
        meid = AppUtils.getDeviceUuid(this);
    }

    /** The push registration id, kept under "pnname"; made on first use, the push service registers it. */
    public String getPushId() {
        String pushId = (String) SPUtils.get(this, "pnname", "");
        // An empty value means no id is stored yet. A random UUID with its dashes removed (32 hex
        // characters) is then stored, so every later call returns that same id.
        if (pushId.isEmpty()) {
            pushId = java.util.UUID.randomUUID().toString().replace("-", "");
            SPUtils.put(this, "pnname", pushId);
        }
        return pushId;
    }

    public String getDeviceModel() {
        return AppUtils.getDeviceModel();
    }

    /** Logs out of chat (Easemob); the callback, if any, hears the outcome. */
    public void logout(EMCallBack callback) {
        DemoHXSDKHelper.getInstance().logout(callback);
    }
}
