/*
 * Shows the stored profile (avatar, sex, name, phone), lets the user edit each item in its own
 * screen, and uploads the result. initData fills the views from LocalDbApi. Row clicks start
 * sub-activities for a result, and onActivityResult copies what comes back into the text views or
 * into path. Save reads those views and path and sends a BASEINFO file request. onResponsed then
 * writes the returned profile to LocalDbApi, starts an avatar download handled by myHandler, and
 * closes the screen.
 */
package com.elralio.yidongjinrong.mine.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.common.activities.ChoicePicActivity;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.common.utils.MyToast;
import com.elralio.yidongjinrong.common.utils.StaticField;
import com.elralio.yidongjinrong.common.widgets.GeneralDialog;
import com.elralio.yidongjinrong.common.widgets.GeneralDialogUtil;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.net.ApiType;
import com.elralio.yidongjinrong.net.Request;
import com.elralio.yidongjinrong.net.RequestParams;
import com.elralio.yidongjinrong.net.bean.LoginResult;

import java.io.IOException;

public class PersonalSettingActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_sex, tv_phone, tv_name;
	private RelativeLayout linear_head_portrait, linear_sex, linrar_name,
			linear_phone;
	private Button savebtn;
	/**
	 * Display text set in initData. The save request reads tv_sex and tv_name instead, so these
	 * fields are not updated by later edits.
	 */
	private String sex = "", name = "";

	private Context context;
	private TitleBarView titlebar;
	private ImageView img_head_portrait;
	/**
	 * Passed to AppUtils.getBitmap as a size, and also used as the message code that myHandler
	 * switches on.
	 */
	private static final int AVATAR_SMALL_SIZE = 100;
	private Bitmap bitmap;
	private GeneralDialog dialog;
	/**
	 * Set either to the fixed avatar file in initData or to the picker's pic_path. Saving is
	 * refused while it is empty.
	 */
	private String path;

	/**
	 * Request codes for the sex, name and phone screens. The photo picker uses the literal 998,
	 * which must stay distinct from these.
	 */
	private static final int ACTIVITY_CODE_ONE = 1;
	private static final int ACTIVITY_CODE_TWO = 2;
	private static final int ACTIVITY_CODE_THREE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.ac_personal_setting);
		initView();
		initData();
	}

	private void initView() {
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		linear_head_portrait = (RelativeLayout) findViewById(R.id.linear_head_portrait);
		img_head_portrait = (ImageView) findViewById(R.id.img_head_portrait);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		linear_sex = (RelativeLayout) findViewById(R.id.linear_sex);
		tv_name = (TextView) findViewById(R.id.tv_name);
		linrar_name = (RelativeLayout) findViewById(R.id.linear_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		linear_phone = (RelativeLayout) findViewById(R.id.linear_phone);
		savebtn = (Button) findViewById(R.id.savebtn);

		linear_head_portrait.setOnClickListener(this);
		linear_sex.setOnClickListener(this);
		linrar_name.setOnClickListener(this);
		linear_phone.setOnClickListener(this);
		savebtn.setOnClickListener(this);
		titlebar.ShowOneModle1(getString(R.string.personal_setting),
				R.drawable.back_icon, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

	}

	private void initData() {
		// Defaults to false, so without the extra the stored avatar file is loaded.
		boolean isFirst = getIntent().getBooleanExtra("isFirst", false);
		// A stored "1" shows 男. Any other value, including the empty default, shows 女.
		if ("1".equals(LocalDbApi.getString("sex", ""))) {
			sex = "男";
		} else {
			sex = "女";
		}
		name = LocalDbApi.getString("name", "");

		tv_sex.setText(sex);
		tv_name.setText(name);
		tv_phone.setText(LocalDbApi.getString("phone", ""));
		if (!isFirst) {
			// path is assigned before the file is read, so it stays non-empty even when
			// getDiskBitmap returns null and nothing is shown.
			path = StaticField.AVATAR_PATH + "/photo.jpg";
			Bitmap bitmap = AppUtils.getDiskBitmap(path);
			if (bitmap != null) {
				Bitmap logoBitmap = AppUtils.toRoundCorner(bitmap, 350);
				// Any background drawable is cleared so that only the rounded bitmap appears.
				img_head_portrait.setBackgroundDrawable(null);
				img_head_portrait.setImageBitmap(logoBitmap);
			}
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.linear_head_portrait:

			showCameraDialog();
			break;
		case R.id.linear_sex:
			Intent intentSex = new Intent(PersonalSettingActivity.this,
					ChooseSexActivity.class);
			intentSex.putExtra("sex", tv_sex.getText().toString());
			startActivityForResult(intentSex, ACTIVITY_CODE_ONE);
			break;
		case R.id.linear_name:
			Intent intentName = new Intent(PersonalSettingActivity.this,
					ModifyNameActivtiy.class);
			intentName.putExtra("name", tv_name.getText().toString());
			startActivityForResult(intentName, ACTIVITY_CODE_TWO);
			break;
		case R.id.linear_phone:
			// Sends no extras. The new phone is read back from LocalDbApi in the
			// ACTIVITY_CODE_THREE branch rather than from the returned intent.
			startActivityForResult(new Intent(PersonalSettingActivity.this,
					ModifyPhoneActivtiy.class), ACTIVITY_CODE_THREE);
			break;
		case R.id.savebtn:

			// Checks run in order, avatar first and then name; the first failure shows a toast and
			// stops before any request is built.
			if (TextUtils.isEmpty(path)) {
				Toast.makeText(this, "头像不能为空哦", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(tv_name.getText().toString())) {
				Toast.makeText(this, "姓名不能为空哦", Toast.LENGTH_SHORT).show();
				return;
			}
			showProgressDialog();
			RequestParams params = new RequestParams();
			if (!TextUtils.isEmpty(path)) {
				params.putFile("photoPic", path);
			}

			params.put("name", tv_name.getText().toString());
			// Text 女 is sent as 0 and 男 as 1. Any other text leaves sex out of the request.
			if ("女".equals(tv_sex.getText().toString())) {
				params.put("sex", 0);
			} else if ("男".equals(tv_sex.getText().toString())) {
				params.put("sex", 1);
			}
			// Both values come from local storage and fall back to an empty string when absent.
			params.put("id", LocalDbApi.getString("userid", ""));
			params.put("accessToken", LocalDbApi.getString("accessToken", ""));
			// The FILE method is used because the params carry a file. The reply arrives in
			// onResponsed or onResponsedError.
			execApi(ApiType.BASEINFO.setMethod(ApiType.RequestMethod.FILE), params);
			break;

		default:
			break;
		}
	}

	private void showCameraDialog() {
		dialog = GeneralDialogUtil.showNotice(
				this,
				"上传头像",
				"从本地相册获取",
				"打开照相机",
				"取消",
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog is dismissed before the picker starts. The first button opens
						// the album with false, the second opens the camera with true, and the
						// third has no listener.
						dialog.dismiss();
						choicePhoto(false);
					}
				}, new android.view.View.OnClickListener() {

					@Override
					public void onClick(View view) {
						dialog.dismiss();
						choicePhoto(true);
					}
				}, null);
	}

	private void choicePhoto(boolean fromCamra) {
		Intent intent = new Intent(this, ChoicePicActivity.class);
		intent.putExtra("from_camra", fromCamra);
		intent.putExtra("need_zoom", true);
		startActivityForResult(intent, 998);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// resultCode is not checked, so any returned data is applied. Returning without data
		// leaves the text unchanged.
		case ACTIVITY_CODE_ONE:
			if (data != null) {
				Bundle bunde = data.getExtras();
				tv_sex.setText(bunde.getString("sex"));
			}
			break;

		case ACTIVITY_CODE_TWO:
			if (data != null) {
				Bundle bunde = data.getExtras();
				tv_name.setText(bunde.getString("name"));
			}

			break;
		case ACTIVITY_CODE_THREE:
			tv_phone.setText(LocalDbApi.getString("phone", ""));
			break;
		case 998:
			// Only a non-null pic_path replaces path, so a cancelled pick keeps the previous
			// avatar and path.
			if (data != null && data.getStringExtra("pic_path") != null) {
				if (data != null) {

					path = data.getStringExtra("pic_path");
				}
				Log.v("mkl", path);

				// 加载图片
				bitmap = AppUtils.getDiskBitmap(path);
				if (bitmap != null) {
					Bitmap logoBitmap = AppUtils.toRoundCorner(bitmap, 350);
					img_head_portrait.setBackgroundDrawable(null);
					img_head_portrait.setImageBitmap(logoBitmap);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Receives the bitmap loaded by AppUtils.getBitmap. It saves the bitmap to
	 * AVATAR_PATH/photo.jpg, the same file initData shows, then copies the stored "photo" value
	 * into "avatar". Messages with any other code are ignored.
	 */
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case AVATAR_SMALL_SIZE:
				Bitmap bitmap = msg.getData().getParcelable("bitmap");
				if (bitmap != null) {
					try {
						AppUtils.saveBitmapToFile(bitmap, StaticField.AVATAR_PATH
								+ "/photo" + ".jpg");
						LocalDbApi.update("avatar",
								LocalDbApi.getString("photo", ""));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};

	@Override
	public void onResponsed(Request req) {
		if (req.getApi() == ApiType.BASEINFO && req.isSuccess()) {
			LoginResult baseInfo = (LoginResult) req.getData();
			if (baseInfo != null) {
				if (!TextUtils.isEmpty(baseInfo.data.rows.get(0).photo)) {
					String url = ApiType.url
							+ baseInfo.data.rows.get(0).photo;
					url = url.replaceAll("\\\\", "/");
					try {
						AppUtils.getBitmap(this, myHandler, url,
								AVATAR_SMALL_SIZE, R.drawable.cavavtar);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// The server's returned values overwrite the local profile; the name is taken from
				// userName.
				LocalDbApi.update("name", baseInfo.data.rows.get(0).userName);
				LocalDbApi.update("sex", baseInfo.data.rows.get(0).sex);
				LocalDbApi.update("photo",
						baseInfo.data.rows.get(0).photo);
				MyToast.showToast(this, "修改个人信息完成");
				// The screen closes right after the download is started, without waiting for
				// myHandler.
				this.finish();
			}
		}
	}

	@Override
	public void onResponsedError(Request req) {
		// Shows the message from the failed response's data as a toast.
		if (!req.isSuccess()) {
			String message = req.getData().getMessage();
			MyToast.showToast(this, message);
		}
	}

}
