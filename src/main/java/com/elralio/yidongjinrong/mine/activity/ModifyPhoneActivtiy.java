/*
 * Edits the phone number kept in local storage under "phone". The field starts with the stored
 * value. Save writes the number back only when both AppUtils checks accept it, then closes;
 * otherwise it shows a format error and stays open. No result intent is set, so the new number is
 * shared only through storage.
 */
package com.elralio.yidongjinrong.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.common.utils.MyToast;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.net.Request;

/**
 * 修改电话的类
 *
 */
public class ModifyPhoneActivtiy extends BaseActivity implements View.OnClickListener {
	private TitleBarView titleBarView;

	private EditText ed_phone;
	private Button btn_save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_update_phone);
		initView();
		initData();
	}

	private void initView() {
		titleBarView = (TitleBarView) findViewById(R.id.titlebar);
		ed_phone = (EditText) findViewById(R.id.ed_phone);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
		titleBarView.ShowOneModle1("更改电话", R.drawable.back_icon, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		// The empty default leaves the field blank when no number has been stored.
		ed_phone.setText(LocalDbApi.getString("phone", ""));

	}

	@Override
	public void onResponsed(Request req) {

	}

	@Override
	public void onResponsedError(Request req) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_save:
				String strPhone = ed_phone.getText().toString();
				// Both checks must pass; with && the mobile-number check is skipped when the
				// length check fails.
				if(AppUtils.phoneLength(strPhone) && AppUtils.isMobileNum(strPhone)){
					// Writes under the same "phone" key that initData reads, so reopening this
					// screen shows the saved number.
					LocalDbApi.update("phone", strPhone);
					finish();
				}else{
					MyToast.showToast(this, "手机号格式不正确");
				}
				
				break;
		}

	}
}
