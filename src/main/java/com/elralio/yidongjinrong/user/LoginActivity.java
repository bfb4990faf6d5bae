/*
 * Collects a phone number and password, checks them locally and sends a LOGIN request, whose
 * result comes back through onResponsed or onResponsedError. onCreate pre-fills the fields from
 * saved preferences and an intent extra, may start the push service and may warn about a login
 * from another device, then wires the views. On success the first returned row is written to
 * LocalDbApi and SPUtils, and the chat login is started. The screen then opens HomePageActivity
 * when launched with from "conflict", or finishes otherwise. Register and forgot-password both
 * open RegisterActivity with different "from" extras, and MsgCenter messages can refill the fields
 * afterwards.
 */
package com.elralio.yidongjinrong.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.app.MyApp;
import com.elralio.yidongjinrong.broad.MsgCenter;
import com.elralio.yidongjinrong.broad.MsgListener;
import com.elralio.yidongjinrong.chat.util.HXLogin;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.common.utils.MD5Util;
import com.elralio.yidongjinrong.common.utils.MyToast;
import com.elralio.yidongjinrong.common.utils.SPUtils;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.main.activity.HomePageActivity;
import com.elralio.yidongjinrong.mine.activity.PersonalSettingActivity;
import com.elralio.yidongjinrong.net.ApiType;
import com.elralio.yidongjinrong.net.Request;
import com.elralio.yidongjinrong.net.RequestParams;
import com.elralio.yidongjinrong.net.bean.LoginResult;
import com.elralio.yidongjinrong.push.ServiceManager;

import java.io.IOException;

/**
 * 登录,注册界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private EditText et_loginNumber, et_loginPass;// 账号,密码
	private TextView forget_password;// 忘记密码
	private Button loginbtn, regist_btn;
	private Context context;
	private TitleBarView titleView;// 标题
	/**
	 * Captured when the login button is clicked and read again in onResponsed, so the saved name
	 * and hashed password are the values that were sent, not whatever the fields hold when the
	 * reply arrives.
	 */
	private String loginNumber, loginPass;// 手机号,密码
	private CheckBox checkBox_login_pwd;// 显示隐藏
	/**
	 * Compared with "conflict" in onResponsed to choose between opening the home page and
	 * finishing.
	 */
	private String from;

	/**
	 * Created only when push is enabled and the notification service is not already running, so it
	 * stays null otherwise.
	 */
	private ServiceManager serviceManager;// 推送服务

	private boolean isShowDialog;// 是否显示异地登录提示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = LoginActivity.this;
		setContentView(R.layout.ac_login);
		// initView reads username and password to pre-fill the fields, so these assignments must
		// come before initView.
		username = (String) SPUtils.get(this, "loginUserName", "");
		// May be null when the extra is absent; initView guards with TextUtils.isEmpty, which
		// accepts null.
		password = getIntent().getStringExtra("loginUserPwd");
		isShowDialog = getIntent().getBooleanExtra("isShowDialog", false);
		// 初始化推送
		String push = (String) SPUtils.get(this, "push", "1");
		if ("1".equals(push)) {
			// Skips startup when the service is already running, so reopening this screen does not
			// start it twice.
			if (!isServiceRunning("com.elralio.yidongjinrong.push.NotificationService")) {
				if (serviceManager == null) {
					serviceManager = new ServiceManager(this);
				}
				serviceManager.setNotificationIcon(R.drawable.loan_c);
				serviceManager.startService();
			}
		}
		if (isShowDialog) {
			showDialog();
		}
		from = getIntent().getStringExtra("from");
		initView();
		initData();
	}

	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("示例应用提示");
		builder.setMessage("您的账号在其他设备登录,如非本人操作，则可能密码已泄露,建议您前往修改密码");
		// The null listener makes the button only dismiss the dialog.
		builder.setPositiveButton("确定", null).show();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		titleView = (TitleBarView) findViewById(R.id.titlebar);
		et_loginNumber = (EditText) findViewById(R.id.ed_loginNumber);
		et_loginPass = (EditText) findViewById(R.id.et_loginPass);

		forget_password = (TextView) findViewById(R.id.tv_forget_password);
		checkBox_login_pwd = (CheckBox) findViewById(R.id.checkBox_login_pwd);
		loginbtn = (Button) findViewById(R.id.loginbtn);
		regist_btn = (Button) findViewById(R.id.regist_btn);
		if (!TextUtils.isEmpty(username)) {
			et_loginNumber.setText(username);
		}
		if (!TextUtils.isEmpty(password)) {
			et_loginPass.setText(password);
		}
		loginbtn.setOnClickListener(this);
		regist_btn.setOnClickListener(this);
		forget_password.setOnClickListener(this);
		checkBox_login_pwd.setOnCheckedChangeListener(this);
		// The title bar back icon just closes this screen.
		titleView.ShowOneModle1(getString(R.string.login_btn),
				R.drawable.back_icon, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// Registers new MsgCenter listeners every time onCreate runs.
		addListener();
	}

	private void initData() {
	}

	/**
	 * 该方法主要用来监听手机号输入框与密码输入框是否都有值，如果都有值，则登录按钮就可以点击，否则不可以点击
	 */
	TextWatcher watcher = new TextWatcher() {
		// Enables the login button only when both fields are non-empty; for example, number "138"
		// with an empty password leaves it unclickable.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String loginNumber = et_loginNumber.getText().toString();
			String loginPass = et_loginPass.getText().toString();
			int loginNumberLength = loginNumber.length();
			int loginPassLength = loginPass.length();
			if (loginNumberLength > 0 && loginPassLength > 0) {
				loginbtn.setClickable(true);
			} else {
				loginbtn.setClickable(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_forget_password:// 忘记密码
			Intent forgetPwdIntent = new Intent(this, RegisterActivity.class);
			forgetPwdIntent.putExtra("from", "forgetPwd");
			forgetPwdIntent.putExtra("title", getString(R.string.forget_password));
			startActivity(forgetPwdIntent);
			break;
		case R.id.loginbtn:// 登录按钮
			// Stored in fields because onResponsed needs these same values later.
			loginNumber = et_loginNumber.getText().toString();
			loginPass = et_loginPass.getText().toString();
			// 判断手机号是否为空
			if (TextUtils.isEmpty(loginNumber)) {
				MyToast.showToast(this, "手机号不能为空");
				return;
			}
			// 判断该手机号是否合理
			if (!AppUtils.isMobileNum(loginNumber)) {
				MyToast.showToast(this, "手机号格式不正确");
				return;
			}
			// 判断密码是否为空
			if (TextUtils.isEmpty(loginPass)) {
				MyToast.showToast(this, "密码不能为空");
				return;
			}
			// 判断密码是否不小于6位
			if (loginPass.length() < 6) {
				MyToast.showToast(this, "密码不能少于6位");
				return;
			}
			// 判断密码是否大于16位
			if (loginPass.length() > 16) {
				MyToast.showToast(this, "密码不能多于16位");
				return;
			}
			// Dismissed at the start of onResponsed.
			showProgressDialog();
			// Ends any current session before the new login request is sent.
			MyApp.getInstance().logout(null);
			RequestParams params = new RequestParams();
			params.put("phone", loginNumber);
			// Only the MD5 hash of the password is sent; the same hash is what onResponsed saves
			// and uses for the chat login.
			params.put("password", MD5Util.getMD5Str(loginPass));
			params.put("isAnonymity", "false");
			params.put("deviceType", "android");
			params.put("deviceName", AppUtils.getDeviceModel());
			params.put("meid", AppUtils.getDeviceUuid(context));
			// Sends an empty string when no token has been stored.
			params.put("accessToken", LocalDbApi.getString("accessToken", ""));
			execApi(ApiType.LOGIN, params);
			break;
		case R.id.regist_btn:// 注册
			Intent registIntent = new Intent(this, RegisterActivity.class);
			registIntent.putExtra("from", "regist");
			registIntent.putExtra("title", getString(R.string.regist_btn));
			// Extra extra that marks the register screen as opened from this login screen.
			registIntent.putExtra("login_regist", "login_regist");
			startActivity(registIntent);
			break;

		default:
			break;
		}

	}

	// 注册成功之后的广播，重新刷新用户名和密码
	private void addListener() {
		MsgCenter.addListener(new MsgListener() {

			@Override
			public void onMsg(Object sender, String msg, Object... values) {
				// Expects values[0] to be a String; any other type makes the cast throw.
				String num = (String) values[0];
				et_loginNumber.setText(num);
			}
		}, "action.msg.regsterNum.refresh");
		MsgCenter.addListener(new MsgListener() {

			@Override
			public void onMsg(Object sender, String msg, Object... values) {
				String pwd = (String) values[0];
				et_loginPass.setText(pwd);
			}
		}, "action.msg.regsterPwd.refresh");
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.checkBox_login_pwd:// 显示隐藏密码
			if (isChecked) {
				// 如果被选中，显示真实密码
				et_loginPass
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			} else {
				// 不被选中，隐藏真实密码
				et_loginPass
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			}
			// After the transformation method changes, this moves the cursor back to the end of
			// the password text.
			CharSequence charSequence = et_loginPass.getText();
			if (charSequence instanceof Spannable) {
				Spannable spanText = (Spannable) charSequence;
				Selection.setSelection(spanText, charSequence.length());
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 登陆环信
	 */
	private void loginHuanXin(String userId, String pwd) {
		HXLogin.getInstance().login(userId, pwd);
	}

	// 登陆
	@Override
	public void onResponsed(Request request) {
		disMissDialog();
		// Replies for other API types, and failed replies, are ignored apart from closing the
		// dialog.
		if (request.getApi() == ApiType.LOGIN && request.isSuccess()) {
			LoginResult res = (LoginResult) request.getData();
			// Every value below is taken from the first row only.
			if (res.data.rows != null) {
				// 登入成功
				LocalDbApi.update("isLogin", true);
				LocalDbApi.update("userid", res.data.rows.get(0).userId);
				LocalDbApi.update("name", res.data.rows.get(0).userName);
				LocalDbApi.update("sex", res.data.rows.get(0).sex);
				LocalDbApi.update("phone", res.data.rows.get(0).phone);
				LocalDbApi.update("cookie", res.data.rows.get(0).cookie);
				LocalDbApi.update("photo", res.data.rows.get(0).photo);
				// If saving the avatar fails, the exception is only printed and the login
				// continues.
				try {
					AppUtils.saveBitmap(this, res.data.rows.get(0).photo,
							R.drawable.cavavtar, 0);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// onCreate reads loginUserName on the next launch to pre-fill the number field.
				SPUtils.put(context, "loginUserName", loginNumber);
				SPUtils.put(context, "zidongdenglu_name", loginNumber);
				SPUtils.put(context, "zidongdenglu_pwd", MD5Util.getMD5Str(loginPass));

				loginHuanXin(res.data.rows.get(0).userId,
						MD5Util.getMD5Str(loginPass));

				SPUtils.put(context, "hxloginname",
						res.data.rows.get(0).userId);
				SPUtils.put(context, "hxloginpwd",
						MD5Util.getMD5Str(loginPass));
				// Passes the same user id that was just used for the chat login.
				sendDataToServer(res.data.rows.get(0).userId);

				MyToast.showToast(context, "登录成功");
				// 如果返回的用户名为空，则直接进入设置用户名界面
				if (TextUtils.isEmpty(res.data.rows.get(0).userName)) {
					Intent intent = new Intent(context,
							PersonalSettingActivity.class);
					intent.putExtra("isFirst", true);
					this.startActivity(intent);
				}

				// 如果是从账号在异地登录那里的返回，回到主界面
				if ("conflict".equals(from)) {
					this.startActivity(new Intent(this,
							HomePageActivity.class));
				} else {
					this.finish();
				}

			}
		}

	}

	/**
	 * Set in onCreate from preferences and the intent, and used only to pre-fill the fields.
	 */
	private String username, password;

	@Override
	public void onResponsedError(Request request) {
		// Shows the message carried by the failed request as a toast.
		String desc = request.getData().getMessage();
		MyToast.showToast(context, desc);
	}

}
