/*
 * Single entry point for chat login. It makes sure the chat helper has started, then logs in with
 * the user id and the password's MD5. On success it records the id so that
 * DemoHXSDKHelper.isLogined can become true; on failure it only writes a log line.
 */
package com.elralio.yidongjinrong.chat.util;

import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.elralio.yidongjinrong.app.MyApp;

/**
 * Logs the user into chat (Easemob) with the app's user id and the MD5 of the password.
 */
public class HXLogin {
	private static HXLogin instance;

	public static synchronized HXLogin getInstance() {
		if (instance == null) {
			instance = new HXLogin();
		}
		return instance;
	}

	public void login(final String userId, String md5Password) {
		// The helper must be started before the login call; after the first call, onInit returns
		// at once.
		DemoHXSDKHelper.getInstance().onInit(MyApp.applicationContext);
		EMChatManager.getInstance().login(userId, md5Password, new EMCallBack() {
			@Override
			public void onSuccess() {
				DemoHXSDKHelper.getInstance().setHXId(userId);
			}

			@Override
			public void onError(int code, String message) {
				Log.d("HXLogin", "chat login of " + userId + " failed: " + code + " " + message);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}
}
