/*
 * Shows privacy and notification switches and keeps them in step with the server. On creation it
 * requests the saved settings. The reply fills pub, exchange, push and the record id, ticks the
 * check boxes, and only then registers this activity as their listener. Each later toggle updates
 * one flag and posts all three flags with the record id in one SETTING request. A successful
 * SETTING reply stores the push flag locally and broadcasts it, while the exchange flag is stored
 * locally on load and on every toggle.
 */
package com.elralio.yidongjinrong.mine.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.broad.MsgCenter;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.common.utils.MyToast;
import com.elralio.yidongjinrong.common.utils.SPUtils;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.net.ApiType;
import com.elralio.yidongjinrong.net.Request;
import com.elralio.yidongjinrong.net.RequestParams;
import com.elralio.yidongjinrong.net.bean.GetPrivacyResult;

import java.util.List;

/**
 * 设置
 *
 */
public class SettingActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	private TitleBarView titlebar;
	private Context context;
	private CheckBox info_pub, info_exchange_no_check, info_push;
	/**
	 * Flags mirrored from the server record, 1 for on and 0 for off. Every SETTING request sends
	 * all of them, so they must hold the loaded values before any toggle.
	 */
	private int pub, exchange;
	private List<GetPrivacyResult.GetPrivacyList> list;
	/**
	 * Record id taken from the first row of the GET_SETTING reply; it stays empty if that reply
	 * has no rows.
	 */
	private String id = "";
	private int type = 0;
	private int push;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.ac_setting);
		initView();
		initData();
	}

	private void initView() {
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		info_pub = (CheckBox) findViewById(R.id.info_pub);
		info_exchange_no_check = (CheckBox) findViewById(R.id.info_exchange_no_check);
		info_push = (CheckBox) findViewById(R.id.info_push);

		titlebar.ShowOneModle1(getString(R.string.set), R.drawable.back_icon,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * Shows the progress dialog that onResponsed or onResponsedError dismisses; the reply arrives
	 * in onResponsed as GET_SETTING.
	 */
	private void initData() {
		showProgressDialog();
		RequestParams params = new RequestParams();
		params.put("userId", LocalDbApi.getString("userid", ""));
		params.put("accessToken",
				LocalDbApi.getString("accessToken", ""));
		this.execApi(ApiType.GET_SETTING, params);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Listeners are attached only after loading, so this runs for user taps and not for the
		// initial setChecked calls.
		switch (buttonView.getId()) {
		case R.id.info_pub:
			type = 1;
			if (isChecked) {
				pub = 1;
				MyToast.showToast(context, "您打开了基本资料公开");
			} else {
				pub = 0;
				MyToast.showToast(context, "您关闭了基本资料公开");
			}
			setWatch();
			break;
		case R.id.info_exchange_no_check:
			type = 3;
			if (isChecked) {
				exchange = 1;
				MyToast.showToast(context, "您打开了交换电话免验证");
				SPUtils.put(SettingActivity.this,"tel_change",exchange);
			} else {
				exchange = 0;
				MyToast.showToast(context, "您关闭了交换电话免验证");

			}
			SPUtils.put(SettingActivity.this,"tel_change",exchange);

			setWatch();
			break;
		case R.id.info_push:
			type = 4;
			if (isChecked) {
				push = 1;
				MyToast.showToast(context, "您打开了推送通知");

			} else {
				push = 0;
				MyToast.showToast(context, "您关闭了推送通知");
			}
			setWatch();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the full current state rather than only the changed flag. For example, turning push
	 * off while pub is 1 and exchange is 0 posts basicInfo 1, tel 0, push 0.
	 */
	private void setWatch() {
		RequestParams params;
		params = new RequestParams();
		params.put("user.id", LocalDbApi.getString("userid", ""));
		params.put("basicInfo", pub);
		params.put("tel", exchange);
		params.put("push", push);
		params.put("id", id);
		params.put("accessToken",
				LocalDbApi.getString("accessToken", ""));
		this.execApi(ApiType.SETTING, params);
	}

	@Override
	public void onResponsed(Request req) {
		disMissDialog();
		switch (req.getApi()) {
		case SETTING:
			if (req.isSuccess()) {
				// Push is saved as a string here, while tel_change is saved as an int.
				SPUtils.put(SettingActivity.this,"push",push + "");
				MsgCenter.fireNull("push.action.CLOSE", push + "");
			}
			break;
		case GET_SETTING:
			if (req.isSuccess()) {
				final GetPrivacyResult result = (GetPrivacyResult) req.getData();
				if (result.data != null) {
					list = result.data.rows;
					if (list != null && list.size() > 0) {
						id = list.get(0).id;
						// An empty or missing field counts as 0, as on the home screen; Integer.valueOf
						// throws NumberFormatException if a field is not numeric.
						pub = TextUtils.isEmpty(list.get(0).basicInfo) ? 0 : Integer.valueOf(list.get(0).basicInfo);
						exchange = TextUtils.isEmpty(list.get(0).tel) ? 0 : Integer.valueOf(list.get(0).tel);
						push = TextUtils.isEmpty(list.get(0).push) ? 0 : Integer.valueOf(list.get(0).push);
						// A value other than 0 or 1 leaves the box as the layout set it.
						if (pub == 1) {
							info_pub.setChecked(true);
						} else if (pub == 0) {
							info_pub.setChecked(false);
						}
						if (exchange == 1) {
							info_exchange_no_check.setChecked(true);
						} else if (exchange == 0) {
							info_exchange_no_check.setChecked(false);
						}
						SPUtils.put(SettingActivity.this,"tel_change",exchange);
						if (push == 1) {
							info_push.setChecked(true);
						} else if (push == 0) {
							info_push.setChecked(false);
						}
						// Registering after setChecked keeps the loaded state from firing toasts
						// and SETTING requests. If no row came back, the boxes never get a
						// listener.
						info_pub.setOnCheckedChangeListener(this);
						info_exchange_no_check
								.setOnCheckedChangeListener(this);
						info_push.setOnCheckedChangeListener(this);
					}

				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResponsedError(Request req) {
		disMissDialog();
		// Only failed requests show the message carried in the reply data.
		if (!req.isSuccess()) {
			MyToast.showToast(context, req.getData().getMessage());
		}
	}
}
