/*
 * Background service that, each time it is started, replays a saved automatic login and asks the
 * server for the newest app version. A successful login is written to LocalDbApi and SPUtils, then
 * used to sign in to chat and register the push id, while a failed one logs the user out. Version
 * replies reach onResponse, which keeps the first returned row in the static version field for
 * other code to read.
 */
package com.elralio.yidongjinrong.common.activities;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.elralio.yidongjinrong.app.MyApp;
import com.elralio.yidongjinrong.chat.util.HXLogin;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.common.utils.SPUtils;
import com.elralio.yidongjinrong.net.ApiType;
import com.elralio.yidongjinrong.net.OnApiDataReceivedCallback;
import com.elralio.yidongjinrong.net.Request;
import com.elralio.yidongjinrong.net.RequestParams;
import com.elralio.yidongjinrong.net.bean.HomeVersionResult;
import com.elralio.yidongjinrong.net.bean.LoginResult;

import java.util.List;

public class DataService extends Service implements OnApiDataReceivedCallback {

	/**
	 * Stays null until a NEW_VERSION reply with at least one row arrives, and is shared across the
	 * process.
	 */
	public static HomeVersionResult.Version version;
	private String username = "";
	private String password = "";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		checkLogin();
		getNewVersionFromNet();
		// If the service is killed, the system restarts it with the last intent, which repeats the
		// login and version check.
		return START_REDELIVER_INTENT;
	}

	private void getNewVersionFromNet() {
		RequestParams params = new RequestParams();
		params.put("type", "1");
		params.put("version", this.getAppVersionName(this));
		params.put("accessToken", LocalDbApi.getString("accessToken", ""));
		// Uses the shared Request instance, while the login and push calls each create their own.
		Request request = Request.getInstance();
		request.setApi(ApiType.NEW_VERSION);
		request.setParams(params);
		request.executeNetworkApi(this);
	}

	@Override
	public synchronized void onResponse(Request req) {
		// Only version replies are handled here, so the push registration reply that execNet
		// routes to this method is ignored.
		if (req.getApi() == ApiType.NEW_VERSION) {
			try {
				HomeVersionResult result = (HomeVersionResult) req.getData();
				if (result != null) {
					HomeVersionResult.Data data = result.data;
					if (data != null) {
						List<HomeVersionResult.Version> rows = data.rows;
						if (rows != null && rows.size() > 0) {
							// Only the first row is kept. An empty or missing list leaves any
							// earlier value in place, and parse errors are swallowed.
							version = rows.get(0);
						}
					}
				}
			} catch (Exception e) {
			}

		}
	}

	private void checkLogin() {

		username = (String) SPUtils.get(this, "zidongdenglu_name", "");
		password = (String) SPUtils.get(this, "zidongdenglu_pwd", "");

		// Both saved values must be non-empty, otherwise no login request is sent and nothing is
		// logged out.
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			RequestParams params = new RequestParams();
			params.put("phone", username);// 手机号
			params.put("password", password);// 密码（登录时存下的MD5）
			params.put("isAnonymity", "false");
			// 设备类型
			params.put("deviceType", "android");
			params.put("deviceName", AppUtils.getDeviceModel());// 设备名称
			params.put("meid", AppUtils.getDeviceUuid(this));// 设备的唯一标识码
			params.put("accessToken", LocalDbApi.getString("accessToken", ""));
			Request request = new Request();
			request.setApi(ApiType.LOGIN);
			request.setParams(params);
			request.executeNetworkApi(new OnApiDataReceivedCallback() {

				@Override
				public void onResponse(Request req) {
					if (req.isSuccess()) {
						if (ApiType.LOGIN == req.getApi()) {
							LoginResult result = (LoginResult) req.getData();

							// Only the first row is used. A null row list skips every local
							// update, the chat login and the push registration.
							if (result.data.rows != null) {
								LocalDbApi.update("isLogin", true);
								LocalDbApi.update("userid",
										result.data.rows.get(0).userId);
								LocalDbApi.update("name",
										result.data.rows.get(0).userName);
								LocalDbApi.update("sex",
										result.data.rows.get(0).sex);
								LocalDbApi.update("phone",
										result.data.rows.get(0).phone);
								LocalDbApi.update("cookie",
										result.data.rows.get(0).cookie);
								LocalDbApi.update("photo",
										result.data.rows.get(0).photo);

								// The chat account uses the user id as its name together with the
								// saved login password, and both are also stored under the hx
								// keys.
								HXLogin.getInstance().login(
										result.data.rows.get(0).userId,
										password);
								SPUtils.put(getApplicationContext(),
										"hxloginname",
										result.data.rows.get(0).userId);
								SPUtils.put(getApplicationContext(),
										"hxloginpwd",
										password);

								// Push registration runs only after a successful login, because it
								// needs the returned user id.
								sendDataToServer(result.data.rows.get(0).userId);

							}
						}
					} else {
						AppUtils.logout(getApplicationContext());
					}

				}
			});

		}

	}

	public void execNet(ApiType api, RequestParams params) {
		Request req = new Request();
		req.setApi(api);
		req.setParams(params);
		req.executeNetworkApi(this);
	}

	protected void sendDataToServer(String userid) {
		RequestParams params = new RequestParams();
		params.put("accessToken",
				(String) SPUtils.get(this, "accessToken", ""));// 当前最新的有效的accessToken
		params.put("user.id", userid);// 用户id
		params.put("pushId", MyApp.getInstance().getPushId());// 推送id
		params.put("deviceType", "android");// 当前设备软件类型
		params.put("deviceName", MyApp.getInstance().getDeviceModel());// 设备名称
		params.put("meid", MyApp.getInstance().meid);// 设备的唯一标识码
		this.execNet(ApiType.PushToServer, params);

		System.out.println("注册到服务器的 PushId为: "
				+ MyApp.getInstance().getPushId());
	}

	public String getAppVersionName(Context context) {
		String versionName = "";
		// The empty name and code 1 defaults remain only if the package lookup throws, which makes
		// the result ".1".
		int versioncode = 1;
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			versioncode = pi.versionCode;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		// For example, versionName "2.3" and versionCode 7 give "2.3.7", while a null or empty
		// name returns "" earlier.
		return versionName + "." + versioncode;
	}

}
