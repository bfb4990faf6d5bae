/*
 * Process-wide helper for the chat SDK. HXLogin calls onInit before every login; onInit starts the
 * SDK once per application context and registers a receiver that sets MyApp.isSysRedShow for
 * messages from the system account. setHXId records the logged-in id after a successful login.
 * isLogined needs both that id and a live connection, and logout clears the id before asking the
 * SDK to log out.
 */
package com.elralio.yidongjinrong.chat.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.elralio.yidongjinrong.app.MyApp;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.utils.Common;

/**
 * Holds the chat (Easemob) session of the app: started once with the application context, it
 * tells whether chat is logged in, logs out, and marks the secretary's red dot when a system
 * message arrives.
 */
public class DemoHXSDKHelper {
	private static DemoHXSDKHelper instance;
	private Context appContext;
	private String hxId;

	public static synchronized DemoHXSDKHelper getInstance() {
		if (instance == null) {
			instance = new DemoHXSDKHelper();
		}
		return instance;
	}

	/** Starts the chat SDK and listens for new messages; later calls with the same application do nothing. */
	public synchronized void onInit(Context context) {
		// Guards against a second start: HXLogin calls this on every login, and running the rest
		// again would start the SDK again and register another receiver.
		if (appContext == context.getApplicationContext()) {
			return;
		}
		appContext = context.getApplicationContext();
		EMChat.getInstance().init(appContext);
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only messages whose sender is Common.SYSTEM_MESSAGE set the flag, and nothing
				// here ever clears it.
				if (Common.SYSTEM_MESSAGE.equals(intent.getStringExtra("from"))) {
					MyApp.isSysRedShow = true;
				}
			}
		};
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		AppUtils.registerReceiver(appContext, receiver, filter);
	}

	/** Called once the chat login has succeeded. */
	public void setHXId(String hxId) {
		this.hxId = hxId;
	}

	public boolean isLogined() {
		return hxId != null && EMChatManager.getInstance().isConnected();
	}

	public void logout(EMCallBack callback) {
		// Cleared first, so isLogined is false even while the SDK logout is still in progress.
		hxId = null;
		EMChatManager.getInstance().logout(callback);
	}
}
