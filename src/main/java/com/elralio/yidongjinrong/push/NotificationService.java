/*
 * Keeps one socket open to the push server on a background thread, sends REGISTER with the push
 * id, then reads one JSON notification per line. Each line is posted to the main thread, where
 * showNotification broadcasts it within the package and shows it in the status bar. running is the
 * shared stop flag: onDestroy clears it and closes the socket, which ends both the read loop and
 * the reconnect loop. A static MsgCenter listener, added once per process, stops or starts the
 * service from the push setting.
 */
package com.elralio.yidongjinrong.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elralio.yidongjinrong.app.MyApp;
import com.elralio.yidongjinrong.broad.MsgCenter;
import com.elralio.yidongjinrong.broad.MsgListener;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.utils.SPUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * 推送服务：用本机的推送 id 连接推送服务器（地址取系统属性 push.server），
 * 把收到的每条通知显示在通知栏，并以 org.androidpn.client.SHOW_NOTIFICATION 广播给 NotificationReceiver。
 */
public class NotificationService extends Service {

	private static final String LOGTAG = "NotificationService";
	public static final String ACTION_SHOW_NOTIFICATION = "org.androidpn.client.SHOW_NOTIFICATION";
	public static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";
	private static final String CHANNEL_ID = "push";

	/**
	 * Static, so a recreated service doesn't register the setting listener a second time.
	 */
	private static boolean closeListenerAdded;

	private final NotificationReceiver receiver = new NotificationReceiver();
	private Handler handler;
	/**
	 * Written on the main thread and read by the push thread, hence volatile.
	 */
	private volatile boolean running;
	/**
	 * The socket of the current attempt, kept so that onDestroy can close it and unblock readLine.
	 */
	private volatile Socket socket;
	private int notifyId;

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler(Looper.getMainLooper());
		IntentFilter filter = new IntentFilter(ACTION_SHOW_NOTIFICATION);
		AppUtils.registerReceiver(this, receiver, filter);
		addCloseListener();
		running = true;
		// Read once before the push thread starts; a push id that changes later is not picked up
		// until the service is recreated.
		final String pushId = MyApp.getInstance().getPushId();
		new Thread(new Runnable() {
			@Override
			public void run() {
				connect(pushId);
			}
		}, "push").start();
	}

	/** 设置里关闭推送时停止服务，打开时重新启动 */
	private static synchronized void addCloseListener() {
		if (closeListenerAdded) {
			return;
		}
		closeListenerAdded = true;
		MsgCenter.addListener(new MsgListener() {
			@Override
			public void onMsg(Object sender, String msg, Object... values) {
				Context context = MyApp.applicationContext;
				// "0" stops the service and any other value starts it again; values must hold at
				// least one element.
				if ("0".equals(values[0])) {
					context.stopService(new Intent(context, NotificationService.class));
				} else {
					new ServiceManager(context).startService();
				}
			}
		}, "push.action.CLOSE");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Sticky: the system recreates the service after killing it, and onCreate reconnects.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		running = false;
		try {
			if (socket != null) {
				// Closing makes the blocked readLine throw, so the push thread leaves its loop
				// after the 3 s sleep, once it sees running is false.
				socket.close();
			}
		} catch (Exception e) {
			Log.d(LOGTAG, "close: " + e);
		}
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/** 保持连接，断开后 3 秒重连 */
	private void connect(String pushId) {
		while (running) {
			Socket s = new Socket();
			socket = s;
			try {
				String[] address = System.getProperty("push.server", "127.0.0.1:5222").split(":");
				s.connect(new InetSocketAddress(address[0], Integer.parseInt(address[1])), 5000);
				Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
				out.write("REGISTER " + pushId + "\n");
				out.flush();
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(),
						StandardCharsets.UTF_8));
				String line;
				// readLine returns null when the server closes the stream, which also leads to a
				// reconnect.
				while ((line = in.readLine()) != null) {
					// A line that is not a JSON object throws, which drops the whole connection,
					// not just that line.
					final JSONObject notification = JSON.parseObject(line);
					handler.post(new Runnable() {
						@Override
						public void run() {
							showNotification(notification);
						}
					});
				}
			} catch (Exception e) {
				Log.d(LOGTAG, "push server: " + e);
			}
			try {
				s.close();
			} catch (Exception e) {
				Log.d(LOGTAG, "close: " + e);
			}
			try {
				// An interrupt during this wait ends the loop for good.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void showNotification(JSONObject n) {
		// Notifications posted before onDestroy can still run after it; they are dropped here.
		if (!running) {
			return;
		}
		String title = n.getString("title");
		String message = n.getString("message");
		Intent intent = new Intent(ACTION_SHOW_NOTIFICATION);
		intent.setPackage(getPackageName());
		intent.putExtra("NOTIFICATION_ID", n.getString("id"));
		intent.putExtra("NOTIFICATION_API_KEY", n.getString("apiKey"));
		intent.putExtra("NOTIFICATION_TITLE", title);
		intent.putExtra("NOTIFICATION_MESSAGE", message);
		intent.putExtra("NOTIFICATION_URI", n.getString("uri"));
		intent.putExtra("NOTIFICATION_TYPE", n.getString("type"));
		sendBroadcast(intent);

		String text = message;
		try {
			// message may itself be JSON; its content.message is shown when present, otherwise the
			// raw message. A parse failure keeps the raw text.
			Message m = JSON.parseObject(message, Message.class);
			if (m.content != null && m.content.message != null) {
				text = m.content.message;
			}
		} catch (Exception e) {
			Log.d(LOGTAG, "message: " + e);
		}
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// Needed from API 26 on; creating a channel that already exists does no harm.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送通知",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		// The icon saved by ServiceManager.setNotificationIcon, with the platform chat icon passed
		// as the default.
		builder.setSmallIcon((Integer) SPUtils.get(this, NOTIFICATION_ICON,
				android.R.drawable.stat_notify_chat))
				.setContentTitle(title)
				.setContentText(text)
				.setAutoCancel(true);
		// Each notification gets a new id, so it stays in the bar instead of replacing the last
		// one.
		manager.notify(++notifyId, builder.build());
	}
}
