/*
 * Shows the signed-in user's profile page and drives its menu, the avatar, a companion-app launch
 * or download, and logout. onResume reloads name, phone and avatar from LocalDbApi, and fetches
 * the avatar over the network when the cached copy is stale; myHandler receives the download. All
 * network calls go through execApi, and replies arrive in onResponsed or onResponsedError,
 * switched on the ApiType. A successful logout starts a chain of calls: LOGOUT, then
 * CHECKLOGINNAME, then REGISTER if needed, then LOGIN with the device UUID. The last step ends on
 * LoginActivity. The logoutState field blocks back navigation while the logout request is pending.
 */
package com.elralio.yidongjinrong.mine.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.app.MyApp;
import com.elralio.yidongjinrong.chat.util.HXLogin;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.common.utils.MD5Util;
import com.elralio.yidongjinrong.common.utils.MyToast;
import com.elralio.yidongjinrong.common.utils.SPUtils;
import com.elralio.yidongjinrong.common.utils.StaticField;
import com.elralio.yidongjinrong.common.utils.VersionDownloadUtils;
import com.elralio.yidongjinrong.common.widgets.GeneralDialog;
import com.elralio.yidongjinrong.common.widgets.GeneralDialogUtil;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.net.ApiType;
import com.elralio.yidongjinrong.net.Request;
import com.elralio.yidongjinrong.net.RequestParams;
import com.elralio.yidongjinrong.net.bean.CheckLoginNameResult;
import com.elralio.yidongjinrong.net.bean.LoginResult;
import com.elralio.yidongjinrong.net.bean.VersionResult;
import com.elralio.yidongjinrong.push.ServiceManager;
import com.elralio.yidongjinrong.user.LoginActivity;

import java.io.IOException;
import java.util.List;

public class MineActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	private TitleBarView titlebar;
	private FrameLayout frame_HeadPortrait;// 头像
	private ImageView img_HeadPortrait;
	private TextView my_Name;
	private TextView my_phone;
	private LinearLayout linear_personal_info;
	private LinearLayout liner_bank_loan_demand;
	private LinearLayout download_xindaijingli;
	private LinearLayout liner_collect;
	private LinearLayout liner_about_us;
	private LinearLayout liner_system_settings;
	private Button log_outBtn;
	private GeneralDialog dialog;
	/**
	 * MD5 hash of a fixed string, used as the password for the device-UUID register and login and
	 * for the HXLogin credentials saved in SPUtils.
	 */
	private String pass = MD5Util.getMD5Str("888888");
	/**
	 * Set to 1 when the logout request is sent and back to 0 only on a successful LOGOUT reply;
	 * while it is 1, both the title-bar back arrow and the back key do nothing.
	 */
	private int logoutState = 0;

	private ServiceManager serviceManager;
	/**
	 * Used both as the requested avatar size and as the msg.what value that myHandler matches, so
	 * the two must stay equal.
	 */
	private static final int AVATAR_SMALL_SIZE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.left_in, R.anim.no_anim);

		context = this;
		AppUtils.addActivity3(this);
		setContentView(R.layout.ac_mine);

		initView();
	}

	// onResume是在前端活动到最前端的时候再执行这个函数，在上个函数执行之后执行。
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only on create, so edits made in PersonalSettingActivity
		// appear when the user returns.
		initData();
	}

	private void initView() {
		// 标题
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		frame_HeadPortrait = (FrameLayout) findViewById(R.id.frame_HeadPortrait);
		img_HeadPortrait = (ImageView) findViewById(R.id.img_HeadPortrait);
		linear_personal_info = (LinearLayout) findViewById(R.id.linear_personal_info);
		my_Name = (TextView) findViewById(R.id.my_Name);
		my_phone = (TextView) findViewById(R.id.my_phone);
		liner_bank_loan_demand = (LinearLayout) findViewById(R.id.liner_bank_loan_demand);
		download_xindaijingli = (LinearLayout) findViewById(R.id.download_xindaijingli);
		liner_collect = (LinearLayout) findViewById(R.id.liner_collect);
		liner_about_us = (LinearLayout) findViewById(R.id.liner_about_us);
		liner_system_settings = (LinearLayout) findViewById(R.id.liner_system_settings);
		log_outBtn = (Button) findViewById(R.id.log_outBtn);

		linear_personal_info.setOnClickListener(this);
		liner_bank_loan_demand.setOnClickListener(this);
		download_xindaijingli.setOnClickListener(this);
		liner_collect.setOnClickListener(this);
		liner_about_us.setOnClickListener(this);
		liner_system_settings.setOnClickListener(this);
		log_outBtn.setOnClickListener(this);

		// Same guard and exit animation as onKeyDown, so both ways back behave alike.
		titlebar.ShowOneModle1(getString(R.string.rb_mine), R.drawable.back_icon, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (logoutState != 1) {
					finish();
					overridePendingTransition(R.anim.no_anim, R.anim.left_out);
				}
			}
		});

	}

	private void initData() {
		my_Name.setText(LocalDbApi.getString("name", ""));
		my_phone.setText(LocalDbApi.getString("phone", ""));

		// "avatar" records which "photo" value was last saved to disk; when the two match, the
		// local file is used and no download is made.
		if (LocalDbApi.getString("avatar", "").equals(LocalDbApi.getString("photo", ""))) {
			Bitmap bitmap;
			// An empty avatar reaching this branch means photo is empty too, so the bundled
			// default picture is shown.
			if (TextUtils.isEmpty(LocalDbApi.getString("avatar", ""))) {
				bitmap = AppUtils.getDiskBitmap(StaticField.AVATAR_PATH + "/defaultPic.jpg");

			} else {
				bitmap = AppUtils.getDiskBitmap(StaticField.AVATAR_PATH + "/photo.jpg");
			}
			// The corner radius of 350 is larger than the 100-pixel avatar, which gives a round
			// image.
			Bitmap logoBitmap = AppUtils.toRoundCorner(bitmap, 350);
			img_HeadPortrait.setBackgroundDrawable(null);
			img_HeadPortrait.setImageBitmap(logoBitmap);
		} else if (!TextUtils.isEmpty(LocalDbApi.getString("photo", ""))) {
			// Example: photo "/jeesite/userfiles/a.jpg" becomes "/userfiles/a.jpg", and is
			// appended to ApiType.url; any backslashes then become forward slashes.
			String photoPath = LocalDbApi.getString("photo", "").replaceAll("/jeesite", "");
			String url = (ApiType.url + photoPath).replaceAll("\\\\", "/");
			try {
				AppUtils.getBitmap(this, myHandler, url, AVATAR_SMALL_SIZE, R.drawable.cavavtar);
			} catch (IOException e) {
				img_HeadPortrait.setBackgroundDrawable(getResources().getDrawable(R.drawable.cavavtar));
				e.printStackTrace();
			}
		}

	}

	// 接收下载完成的头像，保存并显示
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Matches the message code passed as AVATAR_SMALL_SIZE to AppUtils.getBitmap in
			// initData.
			case AVATAR_SMALL_SIZE:
				Bitmap bitmap = msg.getData().getParcelable("bitmap");
				if (null != bitmap) {
					try {
						AppUtils.saveBitmapToFile(bitmap, StaticField.AVATAR_PATH + "/" + "photo.jpg");
						Bitmap logoBitmap = AppUtils.toRoundCorner(bitmap, 350);
						img_HeadPortrait.setBackgroundDrawable(null);
						img_HeadPortrait.setImageBitmap(logoBitmap);
						// Marks the saved file as current for this photo, so the next initData
						// loads photo.jpg from disk instead of downloading again.
						LocalDbApi.update("avatar", LocalDbApi.getString("photo", ""));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_personal_info:
			Intent intent = new Intent(context, PersonalSettingActivity.class);
			intent.putExtra("name", my_Name.getText().toString());
			intent.putExtra("phone", my_phone.getText().toString());
			startActivity(intent);
			break;

		case R.id.liner_bank_loan_demand:
			startActivity(new Intent(context, MyLoanDemandActivity.class));
			break;

		case R.id.liner_collect:
			startActivity(new Intent(context, CollectActivity.class));
			break;

		case R.id.liner_about_us:
			startActivity(new Intent(context, AboutUsActivity.class));
			break;
		case R.id.liner_system_settings:
			startActivity(new Intent(context, SettingActivity.class));
			break;
		case R.id.download_xindaijingli:
			// If the companion package is installed it is launched; otherwise its download URL is
			// requested through C_VERSION with type "2".
			if (isIntentAvailable(context,"com.elralio.bankA1")) {
				Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.elralio.bankA1");
				startActivity(launchIntent);
			}else {
				RequestParams params = new RequestParams();
				params.put("type", "2");
				params.put("accessToken", LocalDbApi.getString("accessToken", ""));
				execApi(ApiType.C_VERSION, params);

				// Stays disabled until a C_VERSION reply or error re-enables it, so repeated taps
				// cannot send duplicate requests.
				download_xindaijingli.setClickable(false);
			}
			break;

		case R.id.log_outBtn:
			dialog = GeneralDialogUtil.showNoticeTwoButton(context, "确定要退出登录吗？", "取消", "退出", true,
					new View.OnClickListener() {// 取消
						@Override
						public void onClick(View v) {
							dialog.dismiss();

						}
					}, new View.OnClickListener() {// 退出
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							RequestParams params = new RequestParams();
							params.put("accessToken", LocalDbApi.getString("accessToken", ""));
							params.put("userId", LocalDbApi.getString("userid", ""));
							params.put("pushId", MyApp.getInstance().getPushId());
							execApi(ApiType.LOGOUT, params);
							// The button is locked and logoutState set only after the request is
							// sent; the button is unlocked again when any response or error
							// arrives.
							log_outBtn.setClickable(false);
							logoutState = 1;
						}
					});

			break;
		}
	}

	@Override
	public void onResponsed(Request req) {
		// Runs for every API reply, so the logout button is unlocked even after LOGIN, REGISTER or
		// version replies.
		log_outBtn.setClickable(true);

		switch (req.getApi()) {
		case LOGIN:
			if (req.isSuccess()) {
				LoginResult login = (LoginResult) req.getData();
				// 成功
				if (login.data.rows != null) {
					// Assumes rows holds at least one entry; only the first row's userId is used
					// for the stored id, the HX credentials and sendDataToServer.
					LocalDbApi.update("anonymous_userId", login.data.rows.get(0).userId);
					// 保存用户名
					SPUtils.put(context, "hxloginname", login.data.rows.get(0).userId);
					SPUtils.put(context, "hxloginpwd", pass);

					HXLogin.getInstance().login(login.data.rows.get(0).userId, pass);

					SPUtils.put(context, "hxloginname", login.data.rows.get(0).userId);
					SPUtils.put(context, "hxloginpwd", pass);

					// 发送个人信息
					sendDataToServer(login.data.rows.get(0).userId);
					MyToast.showToast(this, "退出登录");

					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}
			break;
		case LOGOUT:
			if (req.isSuccess()) {
				// 退出登录成功
				MyApp.getInstance().logout(null);

				// The push NotificationService is started again after logout if it is not running,
				// so notifications keep arriving for the anonymous session.
				if (!isServiceRunning("com.elralio.yidongjinrong.push.NotificationService")) {
					if (serviceManager == null) {
						serviceManager = new ServiceManager(MineActivity.this);
					}
					serviceManager.startService();
				}

				AppUtils.logout(this);

				// Removing the stored auto-login name and password stops the next launch from
				// signing the old user back in.
				SPUtils.remove(MineActivity.this, "zidongdenglu_name");
				SPUtils.remove(MineActivity.this, "zidongdenglu_pwd");

				// Only when no login remains does it check whether the device UUID already exists
				// as a login name, which leads to anonymous login or registration.
				if (LocalDbApi.getBoolean("isLogin", false) == false) {

					RequestParams params = new RequestParams();
					params.put("accessToken", LocalDbApi.getString("accessToken", ""));
					params.put("loginName", AppUtils.getDeviceUuid(context));

					execApi(ApiType.CHECKLOGINNAME, params);

				}
				logoutState = 0;
			}
			break;
		case REGISTER:
			// 注册
			if (req.isSuccess()) {
				// Registration creates the device-UUID account with pass, and the same pair then
				// logs in, ending at the LOGIN case.
				Login(AppUtils.getDeviceUuid(context), pass);

			}
			break;
		case C_VERSION:
			download_xindaijingli.setClickable(true);
			try {
				VersionDownloadUtils vdlu = new VersionDownloadUtils();
				VersionResult data = (VersionResult) req.getData();
				VersionResult.Data versionData = data.data;
				if (null != versionData) {
					List<VersionResult.Version> versions = versionData.rows;
					if (null != versions) {
						// Only the first version row is used; an empty download field shows no
						// dialog.
						VersionResult.Version version = versions.get(0);
                        String downloadUrl = version.download;

                        if (!TextUtils.isEmpty(downloadUrl)) {
                            // Relative paths get the API base; for example "/apk/x.apk" becomes
                            // ApiType.url + "/apk/x.apk".
                            if(downloadUrl.startsWith("http")){
                                vdlu.showVersionDialog(context,2,downloadUrl);
                            }else{
                                vdlu.showVersionDialog(context,2,ApiType.url+downloadUrl);
                            }
                        }
					}
				}
			} catch (Exception e) {
				// An empty or unreadable reply offers no download; the user is told so.
				MyToast.showToast(context, "获取下载地址失败");
			}

			break;

		case CHECKLOGINNAME:
			// Only reply codes "1006" and "1011" continue; any other code ends the logout chain
			// here with no further request.
			if (!"1006".equals(req.getData().getCode()) && !"1011".equals(req.getData().getCode())) {
				break;
			}
			CheckLoginNameResult checkLoginName = (CheckLoginNameResult) req.getData();

			if (null != checkLoginName.data) {
				// The first flag chooses the path: true logs in directly with the device UUID,
				// false registers it first.
				boolean isPhone = checkLoginName.data.rows[0];
				if (isPhone) {
					Login(AppUtils.getDeviceUuid(context), pass);
				} else {
					register();
				}
			}

			break;
		}
	}

	@Override
	public void onResponsedError(Request req) {
		// Re-enables the download row only for a failed version request, which matches the
		// disabling done in onClick.
		log_outBtn.setClickable(true);
		if (req.getApi() == ApiType.C_VERSION) {
			download_xindaijingli.setClickable(true);
		}

		// The server message is shown only when the request is marked unsuccessful; logoutState is
		// not reset here.
		if (!req.isSuccess()) {
			MyToast.showToast(context, req.getData().getMessage());
		}

	}

	private void register() {
		RequestParams params = new RequestParams();
		// The device UUID serves as phone, meid and, later, login name, tying the anonymous
		// account to this device.
		params.put("phone", AppUtils.getDeviceUuid(context));
		params.put("isAnonymity", "true");
		params.put("password", pass);
		params.put("accessToken", LocalDbApi.getString("accessToken", ""));
		params.put("meid", AppUtils.getDeviceUuid(context));

		execApi(ApiType.REGISTER, params);

	}

	/**
	 * The only caller passes the device UUID and pass; the reply is handled in the LOGIN case of
	 * onResponsed.
	 */
	private void Login(String userId, String pwd) {
		RequestParams params = new RequestParams();

		params.put("phone", userId);
		params.put("password", pwd);
		params.put("isAppLogin", "true");
		params.put("meid", AppUtils.getDeviceUuid(context));
		params.put("accessToken", LocalDbApi.getString("accessToken", ""));

		execApi(ApiType.LOGIN, params);

	}


	/*
	 * 判断手机是否安装了自己app
	 */
	public boolean isIntentAvailable(Context context,String packageName){
        boolean installed = false;
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
        // Scans the whole installed-package list without stopping early; the result is true if any
        // package name matches exactly.
        for (PackageInfo packageInfo : packages) {
            if(packageName.equals(packageInfo.packageName)){
                installed =  true;
            }
        }
        return installed;
}

	//返回键的操作
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (logoutState != 1) {
				finish();
				overridePendingTransition(R.anim.no_anim, R.anim.left_out);
			}
			// The back key never reaches super, so leaving the screen happens only through the
			// finish call above, and is blocked while logoutState is 1.
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

}
