/*
 * Starts NotificationService and saves the icon id its notifications show, under the same
 * preference key that showNotification reads.
 */
package com.elralio.yidongjinrong.push;

import android.content.Context;
import android.content.Intent;

import com.elralio.yidongjinrong.common.utils.SPUtils;

/**
 * 推送服务管理：保存通知图标，启动 NotificationService
 */
public class ServiceManager {

	private final Context context;

	public ServiceManager(Context context) {
		this.context = context;
	}

	/** 通知栏显示的图标 */
	public void setNotificationIcon(int iconId) {
		SPUtils.put(context, NotificationService.NOTIFICATION_ICON, iconId);
	}

	public void startService() {
		// Starting a service that is already running only sends another start command, and
		// onStartCommand does nothing more.
		context.startService(new Intent(context, NotificationService.class));
	}
}
