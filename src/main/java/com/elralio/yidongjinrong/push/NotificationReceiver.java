/*
 * Handles show-notification broadcasts by branching on the NOTIFICATION_TYPE extra. One type
 * parses the JSON message, saves its text in preferences and requests friend-picture data for its
 * group. Another refreshes the contact list when its fragment exists, and a third forwards the
 * demand id through MsgCenter. The request passes this receiver as callback, and onResponse opens
 * ChatActivity for the group using the first returned row. onReceive saves its Context in a field
 * that onResponse reads, so a response must follow an onReceive on the same instance.
 */
package com.elralio.yidongjinrong.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.elralio.yidongjinrong.app.MyApp;
import com.elralio.yidongjinrong.broad.MsgCenter;
import com.elralio.yidongjinrong.chat.ChatActivity;
import com.elralio.yidongjinrong.chat.ContactlistFragment;
import com.elralio.yidongjinrong.common.utils.Common;
import com.elralio.yidongjinrong.common.utils.SPUtils;
import com.elralio.yidongjinrong.net.ApiType;
import com.elralio.yidongjinrong.net.OnApiDataReceivedCallback;
import com.elralio.yidongjinrong.net.Request;
import com.elralio.yidongjinrong.net.RequestParams;
import com.elralio.yidongjinrong.net.bean.FriendPicResult;

import java.util.List;
import java.util.Random;

/**
 * 类说明：This class is to receive notification's broadcasts.
 */
public final class NotificationReceiver extends BroadcastReceiver implements OnApiDataReceivedCallback {

    private static final String LOGTAG = "NotificationReceiver";

    private static final Random random = new Random(System.currentTimeMillis());

    /**
     * Set by each onReceive and read by onResponse to build and start the chat intent; a later
     * broadcast replaces it.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Log.d(LOGTAG, "NotificationReceiver.onReceive()...");
        String action = intent.getAction();
        Log.d(LOGTAG, "action=" + action);
        String notificationId = null;
        String notificationApiKey = null;
        String notificationTitle;
        String notificationMessage;
        String notificationUri;
        try {
            // The constant is compared first, so a null action just skips every branch instead of
            // throwing.
            if (NotificationService.ACTION_SHOW_NOTIFICATION.equals(action)) {
                notificationId = intent.getStringExtra("NOTIFICATION_ID");
                notificationApiKey = intent
                        .getStringExtra("NOTIFICATION_API_KEY");
                notificationTitle = intent
                        .getStringExtra("NOTIFICATION_TITLE");
                notificationMessage = intent
                        .getStringExtra("NOTIFICATION_MESSAGE");
                notificationUri = intent.getStringExtra("NOTIFICATION_URI");
                final String NOTIFICATION_MSG_TYPE = intent.getStringExtra("NOTIFICATION_TYPE");

                Log.e(LOGTAG, "notificationId=" + notificationId);
                Log.e(LOGTAG, "notificationTitle=" + notificationTitle);
                Log.e(LOGTAG, "notificationMessage=" + notificationMessage);
                Log.e(LOGTAG, "notificationUri=" + notificationUri);
                Log.e(LOGTAG, "NOTIFICATION_MSG_TYPE=" + NOTIFICATION_MSG_TYPE);

                // Types match exactly; a missing or unknown type falls through all branches and
                // nothing happens.
                if ("showDemandDetail".equals(NOTIFICATION_MSG_TYPE)) {
                    System.out.println("请求接口***********" + System.currentTimeMillis());
                    // Invalid text throws here, and text that yields no object or no content makes
                    // the next line throw; either way the catch below ends handling and no request
                    // is sent.
                    final Message message = JSON.parseObject(notificationMessage, Message.class);
                    // Stored with the application context rather than the receiver's Context.
                    SPUtils.put(MyApp.applicationContext, Common.PRIFER_MESSAGE, message.content.message);
                    final RequestParams params = new RequestParams();
                    // Login name and token default to empty strings when not stored, and the
                    // request is sent with them anyway.
                    params.put("imUserId", (String) SPUtils.get(context, "hxloginname", ""));
                    params.put("groupId", message.content.groupId);
                    params.put("accessToken", (String) SPUtils.get(context, "accessToken", ""));
                    execNet(ApiType.GET_FRIEND_PIC, params);

                } else if ("refreshContact".equals(NOTIFICATION_MSG_TYPE)) {
                    // Skips the refresh when no fragment instance exists yet.
                    if (ContactlistFragment.getInstance() != null) {
                        ContactlistFragment.getInstance().refreshContact();
                    }
                } else if ("refreshProduct".equals(NOTIFICATION_MSG_TYPE)) {
                    Message message = JSON.parseObject(notificationMessage, Message.class);
                    // Only the demand id is forwarded under this action string; groupId and the
                    // message text are not used here.
                    MsgCenter.fireNull("android.action.PIPEI", message.content.demandId);
                }

            }
        } catch (Exception e) {
            // Any failure while reading, parsing or starting the request ends the broadcast here
            // with just a stack trace.
            e.printStackTrace();
        }
    }

    /**
     * 检测程序是否在后台运行
     */
    public static boolean isBackground(Context context) {
        // True only if the process named after the package is listed with importance other than
        // IMPORTANCE_FOREGROUND, so a merely visible process counts as background; if it is not
        // listed the result is false.
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                Log.i(context.getPackageName(), "此appimportace ="
                        + appProcess.importance
                        + ",context.getClass().getName()="
                        + context.getClass().getName());
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.i(context.getPackageName(), "处于后台"
                            + appProcess.processName);
                    return true;
                } else {
                    Log.i(context.getPackageName(), "处于前台"
                            + appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 执行网络请求操作
     */
    public void execNet(ApiType api, RequestParams params) {
        Request req = new Request();
        // 使用的API
        req.setApi(api);
        // 请求参数
        req.setParams(params);

        // Passing this receiver as callback routes the result to onResponse below.
        req.executeNetworkApi(this);
    }

    /**
     * 获取数据的回调
     *
     * @param req 请求对象
     */
    @Override
    public void onResponse(Request req) {
        if (ApiType.GET_FRIEND_PIC == req.getApi()) {
            // Assumes the response data is a FriendPicResult whose data object is present.
            FriendPicResult friendPicResult = (FriendPicResult) req.getData();
            List<FriendPicResult.FriendPicRows> items = friendPicResult.data.rows;
            String demandProId = "";
            String pathUrl = "";
            String name = "";
            String groudId = "";
            // Only the first row is read; with no rows or a null first row all four values stay
            // empty and ChatActivity still opens, with an empty group id.
            if (items != null && !items.isEmpty() && items.get(0) != null) {
                demandProId = items.get(0).demandProId;
                name = items.get(0).demandName;
                pathUrl = items.get(0).photo;
                groudId = items.get(0).groupId;
            }


            System.out.println("接口返回***********" + System.currentTimeMillis());
            Intent intent = new Intent(context, ChatActivity.class);
            // Needed because the context comes from a broadcast receiver, not an Activity, and
            // starting an activity from it requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
            intent.putExtra("groupId", groudId);
            intent.putExtra("imgUrl", pathUrl);
            intent.putExtra("demandId", demandProId);
            intent.putExtra("demandName", name);
            intent.putExtra("send_default_message", "send_default_message");
            context.startActivity(intent);

        }
    }

}
