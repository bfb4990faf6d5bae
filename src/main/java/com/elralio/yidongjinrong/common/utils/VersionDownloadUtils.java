/*
 * Shows the up-to-date notice or an offer to download. For type 1 the download goes under
 * StaticField.APKNAME; for type 2 it keeps the address's last segment as its name. The download
 * runs on a new thread and reports back on the main thread, which starts Android's package
 * installer or shows a failure toast. The dialog field is shared by all button listeners, so they
 * always act on the dialog shown last.
 */
package com.elralio.yidongjinrong.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.elralio.yidongjinrong.common.widgets.GeneralDialog;
import com.elralio.yidongjinrong.common.widgets.GeneralDialogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新: the update dialogs and the download of the package they offer.
 * type 0: this app is up to date; 1: a newer version of this app; 2: the companion app.
 */
public class VersionDownloadUtils {

	/**
	 * Replaced on each showVersionDialog call; listeners read it when clicked, not when made.
	 */
	private GeneralDialog dialog;

	public void showVersionDialog(Context context, int type, String url) {
		showVersionDialog(context, type, url, null);
	}

	/**
	 * updateInstall "1" makes the update compulsory: the dialog can't be cancelled and
	 * its other button leaves the app.
	 */
	public void showVersionDialog(final Context context, final int type, final String url, String updateInstall) {
		// Both buttons only close the notice.
		if (type == 0) {
			dialog = GeneralDialogUtil.showNoticeTwoButton(context, "当前已是最新版本", "取消", "确定", true,
					dismiss(), dismiss());
			return;
		}
		final boolean forced = "1".equals(updateInstall);
		String message = type == 1 ? "发现新版本，是否立即下载更新？" : "是否下载安装该应用？";
		// The dialog can be cancelled unless the update is forced.
		dialog = GeneralDialogUtil.showNoticeTwoButton(context, message, forced ? "退出" : "取消", "下载", !forced,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (forced) {
							// Closes every screen registered in AppUtils.
							AppUtils.finishActivity();
						}
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// ".../b.apk" gives "b.apk" for the companion app; a newer version of this
						// app always uses APKNAME.
						String name = type == 1 ? StaticField.APKNAME : url.substring(url.lastIndexOf('/') + 1);
						// The application context is passed so the toast and installer can start
						// after the dialog's screen has gone.
						download(context.getApplicationContext(), url, new File(StaticField.SDCARD_PATH_LARGE, name));
					}
				});
	}

	private View.OnClickListener dismiss() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
	}

	/** Fetches url into target off the main thread, then asks Android to install it. */
	private void download(final Context context, final String url, final File target) {
		MyToast.showToast(context, "正在下载…");
		// Bound to the main looper, so the result handling below runs on the UI thread.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					// Creates SDCARD_PATH_LARGE if it is missing before the file is opened.
					target.getParentFile().mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(30000);
					// Only HTTP 200 counts; any other reply leaves ok false and ends in the
					// failure toast.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						OutputStream out = new FileOutputStream(target);
						byte[] buffer = new byte[8192];
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
						}
						out.close();
						in.close();
						ok = true;
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A final copy is needed for the posted Runnable to read the result.
				final boolean done = ok;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (!done) {
							MyToast.showToast(context, "下载失败，请稍后再试");
							return;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// This MIME type makes Android open the package installer.
						intent.setDataAndType(Uri.fromFile(target), "application/vnd.android.package-archive");
						// Needed because the context is the application's, not an activity's.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
			}
		}).start();
	}
}
