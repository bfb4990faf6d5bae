/*
 * Handles the chat SDK's incoming-call broadcast. It does nothing until the chat helper reports a
 * login, then looks up the stored message named by the intent's "msgid" extra and stops further
 * delivery of the broadcast.
 */
package com.elralio.yidongjinrong.chat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.EMLog;
import com.elralio.yidongjinrong.chat.util.DemoHXSDKHelper;

/**
 * 电话监听广播
 * 
 */
public class CallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Returning before abortBroadcast lets other receivers still get the broadcast when no
        // user is logged in.
        if (!DemoHXSDKHelper.getInstance().isLogined()) {
            return;
        }
        
        String msgid = intent.getStringExtra("msgid");
        //获取消息 
        EMMessage message = EMChatManager.getInstance().getMessage(msgid);
        String call_type = message.getStringAttribute("attribute1",null);
        
        abortBroadcast();//阻断广播不让其他应用获得广播数据
        
        String from = intent.getStringExtra("from");
        String type = intent.getStringExtra("type");
        EMLog.d("CallReceiver", "app received a incoming call");
    }
}
