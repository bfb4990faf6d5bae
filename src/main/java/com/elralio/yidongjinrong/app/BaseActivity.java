/*
 * Base of the app's screens: a subclass calls execApi to send a request with itself as the
 * callback. onResponse then closes any progress dialog and passes the Request to onResponsed when
 * isSuccess is true, otherwise to onResponsedError. onCreate registers the screen with AppUtils
 * and reads the shared image options. onDestroy dismisses the dialog and then unregisters the
 * screen. sendDataToServer and chatTo are helpers that any screen can call outside that callback
 * path.
 */
package com.elralio.yidongjinrong.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elralio.yidongjinrong.chat.ChatActivity;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.utils.ImageLoaderUtil;
import com.elralio.yidongjinrong.common.utils.SPUtils;
import com.elralio.yidongjinrong.net.ApiType;
import com.elralio.yidongjinrong.net.OnApiDataReceivedCallback;
import com.elralio.yidongjinrong.net.Request;
import com.elralio.yidongjinrong.net.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Map;

/**
 * Base of every screen: sends requests and hands their answers to onResponsed (success) or
 * onResponsedError (failure), owns the progress dialog and registers the screen in AppUtils.
 */
public abstract class BaseActivity extends Activity implements OnApiDataReceivedCallback {

    protected ProgressDialog progressDialog;
    /**
     * Shared image display options, copied from ImageLoaderUtil in onCreate after the loader is
     * set up; null until then.
     */
    protected DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.addActivity(this);
        // The loader is set up with the application context before its static options are read, so
        // options comes from a ready loader that holds no activity.
        ImageLoaderUtil.getInstance(getApplicationContext());
        options = ImageLoaderUtil.options;
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the screen goes away, because a dialog still showing on a
        // destroyed window would leak that window.
        disMissDialog();
        AppUtils.removeActivity(this);
        super.onDestroy();
    }

    public abstract void onResponsed(Request req);

    public abstract void onResponsedError(Request req);

    @Override
    public void onResponse(Request req) {
        // The dialog is closed on every answer, success or failure, so a screen that showed it
        // never has to close it itself.
        disMissDialog();
        if (req.isSuccess()) {
            onResponsed(req);
        } else {
            onResponsedError(req);
        }
    }

    public void execApi(ApiType api, RequestParams params) {
        Request req = new Request();
        req.setApi(api);
        req.setParams(params);
        // This activity is the callback, so the answer comes back through onResponse.
        req.executeNetworkApi(this);
    }

    public void showProgressDialog() {
        showProgressDialog("加载中...");
    }

    public void showProgressDialog(String msg) {
        // Any dialog already showing is closed first, so the field is never overwritten while its
        // dialog is still visible.
        disMissDialog();
        // Inside an activity group the parent owns the window, so the dialog is attached to the
        // parent; otherwise it is attached to this activity.
        Activity host = getParent() != null ? getParent() : this;
        progressDialog = new ProgressDialog(host);
        progressDialog.setMessage(msg);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public void disMissDialog() {
        // Does nothing when no dialog was made or it is already hidden; the field keeps the old
        // dialog either way.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public boolean isServiceRunning(String className) {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; a match needs the full class name,
        // package included.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /** Registers this device's push id for the user, as DataService.sendDataToServer does. */
    public void sendDataToServer(String userid) {
        RequestParams params = new RequestParams();
        // The stored access token, or an empty string when none is kept.
        params.put("accessToken", (String) SPUtils.get(this, "accessToken", ""));
        params.put("user.id", userid);
        params.put("pushId", MyApp.getInstance().getPushId());
        params.put("deviceType", "android");
        params.put("deviceName", MyApp.getInstance().getDeviceModel());
        params.put("meid", MyApp.getInstance().meid);
        Request req = new Request();
        req.setApi(ApiType.PushToServer);
        req.setParams(params);
        // Success and failure are both ignored here: the callback has an empty body.
        req.executeNetworkApi(new OnApiDataReceivedCallback() {
            @Override
            public void onResponse(Request requestResult) {
            }
        });
    }

    /** Opens the group chat with the map's entries (groupId, imgUrl, nickname, demandId...) as extras. */
    public void chatTo(Context context, Map<String, String> extras) {
        Intent intent = new Intent(context, ChatActivity.class);
        // Always a group chat, so ChatActivity reads the conversation id from the groupId entry
        // and the map must carry it.
        intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
        for (Map.Entry<String, String> e : extras.entrySet()) {
            // Each entry becomes a string extra; a later put with the same key replaces the
            // earlier one.
            intent.putExtra(e.getKey(), e.getValue());
        }
        context.startActivity(intent);
    }
}
