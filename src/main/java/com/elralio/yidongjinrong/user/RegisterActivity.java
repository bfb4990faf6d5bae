/*
 * Runs one screen for both phone sign-up and password reset, with the mode picked by the "from"
 * intent extra. The user first taps the code link, which checks the phone number and requests an
 * SMS code. The user then submits phone, code and password, which are checked locally before a
 * REGISTER or FORGETPWD call. Replies arrive in onResponsed or onResponsedError, keyed by ApiType.
 * A successful code reply starts a MyCount timer, which locks the code link until it finishes, and
 * onDestroy cancels that timer.
 */
package com.elralio.yidongjinrong.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.app.MyApp;
import com.elralio.yidongjinrong.broad.MsgCenter;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.common.utils.MD5Util;
import com.elralio.yidongjinrong.common.utils.MyToast;
import com.elralio.yidongjinrong.common.utils.SPUtils;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.net.ApiType;
import com.elralio.yidongjinrong.net.Request;
import com.elralio.yidongjinrong.net.RequestParams;
import com.elralio.yidongjinrong.net.bean.GetValidateCodeResult;

public class RegisterActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private TitleBarView titleView;
	private EditText et_registNumber, et_regist_verificationCode,
			et_regist_pass;
	private TextView get_verificationCode;
	private LinearLayout verificationCode, regist_pass;
	private CheckBox checkBox_login_pwd;
	/**
	 * status holds "regist" or "forgetPwd" and drives the button text, the bizcode and which
	 * submit call is made; any other value sends no submit request. login_regist decides where a
	 * finished sign-up goes.
	 */
	private String status, login_regist;
	private Button registbtn;
	private String title;
	private String registNumber, registPass;
	private Context context;
	/**
	 * Replaced on every successful code request and kept here only so onDestroy can cancel the
	 * latest timer.
	 */
	private MyCount countDown;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_regist);
		context = this;
		title = getIntent().getStringExtra("title");
		status = getIntent().getStringExtra("from");
		login_regist = getIntent().getStringExtra("login_regist");

		initView();
	}

	private void initView() {
		titleView = (TitleBarView) findViewById(R.id.titlebar);
		et_registNumber = (EditText) findViewById(R.id.ed_registNumber);
		get_verificationCode = (TextView) findViewById(R.id.tv_get_verificationCode);
		verificationCode = (LinearLayout) findViewById(R.id.liner_get_verificationCode);
		et_regist_verificationCode = (EditText) findViewById(R.id.et_regist_verificationCode);
		regist_pass = (LinearLayout) findViewById(R.id.liner_regist_pass);
		et_regist_pass = (EditText) findViewById(R.id.et_regist_pass);
		checkBox_login_pwd = (CheckBox) findViewById(R.id.checkBox_login_pwd);
		registbtn = (Button) findViewById(R.id.registbtn);

		if ("regist".equals(status)) {
			registbtn.setText(getString(R.string.regist_btn));
		} else if ("forgetPwd".equals(status)) {
			registbtn.setText(getString(R.string.forget_password_btn));
		}

		registbtn.setOnClickListener(this);
		get_verificationCode.setOnClickListener(this);
		checkBox_login_pwd.setOnCheckedChangeListener(this);

		titleView.ShowOneModle1(title, R.drawable.back_icon,
				new View.OnClickListener() {

					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// All three fields are read before the switch, so both buttons see the same phone number,
		// and the REGISTER handler can reuse the stored values.
		registNumber = et_registNumber.getText().toString();
		String verificationCode = et_regist_verificationCode.getText()
				.toString();
		registPass = et_regist_pass.getText().toString();

		switch (v.getId()) {
		case R.id.registbtn:
			if (TextUtils.isEmpty(registNumber)) {
				MyToast.showToast(context, "手机号不能为空");
				return;
			}
			if (!AppUtils.isMobileNum(registNumber)) {
				MyToast.showToast(context, "手机号格式不正确");
				return;
			}
			if (TextUtils.isEmpty(verificationCode)) {
				MyToast.showToast(context, "验证码不能为空");
				return;
			}
			if (TextUtils.isEmpty(registPass)) {
				MyToast.showToast(context, "密码不能为空");
				return;
			}

			// The bounds are inclusive: a 5-character password is rejected here, 16 characters
			// pass and 17 are rejected below.
			if (registPass.length() < 6) {
				MyToast.showToast(context, "密码不能少于6位");
				return;
			}

			if (registPass.length() > 16) {
				MyToast.showToast(context, "密码不能多于16位");
				return;
			}
			showProgressDialog();
			RequestParams params = new RequestParams();
			params.put("phone", registNumber);
			params.put("code", verificationCode);
			// Only the MD5 hash of the password is sent. The same hash is later saved for
			// auto-login after sign-up.
			params.put("password", MD5Util.getMD5Str(registPass));
			params.put("accessToken", LocalDbApi
					.getString("accessToken", ""));

			if ("regist".equals(status)) {
				params.put("pushId", MyApp.getInstance().getPushId());
				params.put("deviceType", "android");
				params.put("meid", AppUtils.getDeviceUuid(context));
				execApi(ApiType.REGISTER, params);
				// Only the sign-up path disables the button, to block a second submit. The
				// REGISTER reply and the non-code error path turn it back on.
				registbtn.setClickable(false);
			} else if ("forgetPwd".equals(status)) {
				execApi(ApiType.FORGETPWD, params);
			}

			break;

		case R.id.tv_get_verificationCode:
			if (TextUtils.isEmpty(registNumber)) {
				MyToast.showToast(context, "手机号不能为空");
				return;
			}
			if (!AppUtils.isMobileNum(registNumber)) {
				MyToast.showToast(context, "请输入正确的手机号");
				return;
			}
			showProgressDialog();
			RequestParams codeParams = new RequestParams();
			codeParams.put("tel", registNumber);
			// bizcode tells the server which flow the code is for, mirroring status. With any
			// other status the key is left out.
			if ("regist".equals(status)) {
				codeParams.put("bizcode", "register");
			} else if ("forgetPwd".equals(status)) {
				codeParams.put("bizcode", "resetpwd");
			}
			codeParams.put("accessToken", LocalDbApi.getString(
					"accessToken", ""));
			codeParams.put("type", "L");
			execApi(ApiType.GET_VALIDATE_CODE, codeParams);
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.checkBox_login_pwd:
			if (isChecked) {
				// 如果选中，显示密码
				et_regist_pass.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			} else {
				// 否则隐藏密码
				et_regist_pass
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			}
			// Swapping the transformation method re-renders the text, so the cursor is moved to
			// the end and typing continues after the last character.
			CharSequence charSequence = et_regist_pass.getText();
			if (charSequence instanceof Spannable) {
				Spannable spanText = (Spannable) charSequence;
				Selection.setSelection(spanText, charSequence.length());
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onResponsed(Request req) {
		disMissDialog();
		switch (req.getApi()) {
		case GET_VALIDATE_CODE:
			if (req.isSuccess()) {
				GetValidateCodeResult data = (GetValidateCodeResult) req.getData();
				// Counts 60000 ms in 1000 ms ticks. Each tick keeps the code link disabled until
				// onFinish restores it.
				countDown = new MyCount(60000, 1000);
				countDown.start();
				MyToast.showToast(context, "验证码发送成功");
			}
			break;
		case FORGETPWD:
			if (req.isSuccess()) {
				finish();
				MyToast.showToast(context, "密码重置成功");
			}
			break;
		case REGISTER:
			registbtn.setClickable(true);
			// The value "login_regist" means the screen simply closes back to its caller.
			// Otherwise LoginActivity opens with the new credentials.
			if (!TextUtils.isEmpty(login_regist)
					&& "login_regist".equals(login_regist)) {
				finish();
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				// The phone number is saved under two keys, and the password is saved only as its
				// MD5 hash for auto-login. The plain password travels only in the intent extra.
				SPUtils.put(context, "loginUserName", et_registNumber.getText()
						.toString());
				intent.putExtra("loginUserPwd", et_regist_pass.getText()
						.toString());
				SPUtils.put(context, "zidongdenglu_name", et_registNumber
						.getText().toString());
				SPUtils.put(context, "zidongdenglu_pwd", MD5Util.getMD5Str(et_regist_pass
						.getText().toString()));
				startActivity(intent);
				MyToast.showToast(context, "注册成功");
				// These broadcasts hand the trimmed number and password to any listeners on those
				// actions, so other screens can fill in the new account.
				MsgCenter.fireNull("action.msg.regsterNum.refresh",
						et_registNumber.getText().toString().trim());

				MsgCenter.fireNull("action.msg.regsterPwd.refresh",
						et_regist_pass.getText().toString().trim());
				finish();
			}

			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The countdown updates this screen's views, so it ends with the screen.
		if (countDown != null) {
			countDown.cancel();
		}
		super.onDestroy();
	}

	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Returns the link to its clickable red state once the full 60 seconds have run.
			get_verificationCode.setText("发送验证码");
			get_verificationCode
					.setBackgroundResource(R.drawable.button_red_selector);
			get_verificationCode.setClickable(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {
			get_verificationCode.setClickable(false);
			get_verificationCode
					.setBackgroundResource(R.drawable.backgroud_darkgrey_corners);
			// Integer division drops the fraction: with 45500 ms left the label reads "再次发送(45s)".
			get_verificationCode.setText("再次发送(" + millisUntilFinished / 1000
					+ "s)");
		}
	}

	@Override
	public void onResponsedError(Request req) {
		// A failed code request only shows the server's message, because the code link was never
		// locked. Any other failed API also re-enables the submit button.
		if (req.getApi() == ApiType.GET_VALIDATE_CODE) {
			if (!req.isSuccess()) {
				String message = req.getData().getMessage();
				MyToast.showToast(context, message);
			}
		}else{
			registbtn.setClickable(true);
			String message = req.getData().getMessage();
			MyToast.showToast(context, message);
		}
	}
}
