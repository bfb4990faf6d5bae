/*
 * Splash screen that asks the server for the loan enum dictionary, starts repeating location
 * fixes, calls execApi for an access token when none is stored, then schedules a jump to the home
 * or guide screen. Network replies come back through onResponsed, which copies each enum row's
 * lists into the GetDictionaryDataUtils singleton or saves area rows through AppUtils. Each
 * location fix is stored in AppUtils static fields and starts a reverse geocode. Its result fills
 * AppUtils' province, city, district and street fields. onDestroy stops the location client and
 * releases the geocoder.
 */
package com.elralio.yidongjinrong.common.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.common.utils.MyToast;
import com.elralio.yidongjinrong.main.activity.HomePageActivity;
import com.elralio.yidongjinrong.net.ApiType;
import com.elralio.yidongjinrong.net.Request;
import com.elralio.yidongjinrong.net.RequestParams;
import com.elralio.yidongjinrong.net.bean.EnumValueResult;
import com.elralio.yidongjinrong.net.bean.FindAreaNameResult;
import com.elralio.yidongjinrong.net.bean.GetDictionaryDataUtils;

import java.util.List;

/**
 * 启动Activity
 *
 */
public class FlashActivity extends BaseActivity implements OnGetGeoCoderResultListener {

	/**
	 * Delay before the GO_HOME or GO_GUIDE message is handled. Both routes in init use it.
	 */
	private static final long SPLASH_DELAY_MILLIS = 1000;
	private Context context;
	/**
	 * Read from LocalDbApi in init, with true as the default.
	 */
	private boolean isFirstIn = false;

	/**
	 * Codes posted to mHandler; handleMessage switches on them to choose the next screen.
	 */
	private static final int GO_HOME = 1000;
	private static final int GO_GUIDE = 1001;
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	boolean isFirstLoc = true;// 是否首次定位
	/**
	 * Created in initLocation after the location client starts. The listener uses it for every
	 * fix, and onDestroy destroys it.
	 */
	GeoCoder mSearch = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.ac_flash);
		// Any exception while building or sending the enum request is swallowed, so location setup
		// and navigation still run.
		try {
			// 调用枚举值接口
			RequestParams params = new RequestParams();
			params.put("accessToken", LocalDbApi.getString("accessToken", ""));
			params.put("type", "");
			Request req = Request.getInstance();
			req.setApi(ApiType.ENUMVAIUE);
			req.setParams(params);
			// The reply is handled by the ENUMVAIUE case of onResponsed.
			req.executeNetworkApi(this);
		} catch (Exception e) {

		}

		initLocation();

		// Only when no token is stored, that is, when the read returns its default.
		if (LocalDbApi.getString("accessToken", "").equals("")) {
			RequestParams params = new RequestParams();
			params.put("type", "L");
			params.put("meid", AppUtils.getDeviceUuid(context));
			execApi(ApiType.ACCESS_TOKEN, params);
			// 用户获取到accessToken应该等待一会
			try {
				// This blocks the main thread. Because init runs afterwards, the one-second
				// navigation delay starts after the pause, so a launch with no stored token shows
				// the splash for about 1.5 s.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		init();
		// 开启服务
		Intent intent = new Intent(FlashActivity.this, DataService.class);
		startService(intent);
	}

	@Override
	public void onResponsed(Request req) {
		// Routes each finished request by its API type. Types not listed are ignored.
		switch (req.getApi()) {
		case FINDAREANAME:
			if (req.isSuccess()) {
				FindAreaNameResult provinces = (FindAreaNameResult) req
						.getData();
				// Area rows are saved only when the list is non-null and non-empty.
				if (provinces.data.rows != null && provinces.data.rows.size() > 0) {
						AppUtils.saveAreaData(context, provinces.data.rows);
				}
			}
			break;
		case ENUMVAIUE:
			if (req.isSuccess()) {
				// A failure part way through is swallowed, and the lists already set stay in
				// place.
				try {
					EnumValueResult enumValue = (EnumValueResult) req.getData();
					if (enumValue.data != null) {
						List<EnumValueResult.EnumValueInfo> enumlist = enumValue.data.rows;
						if (enumlist != null && enumlist.size() > 0) {
							// Each row overwrites the same singleton lists. With two rows, only
							// the lists from row index 1 remain.
							for (int i = 0; i < enumlist.size(); i++) {
								GetDictionaryDataUtils
										.getinstance()
										.setPurposeList(
												enumlist.get(i).biz_loan_demand_purpose);
								GetDictionaryDataUtils
										.getinstance()
										.setGuaranteeConditionList(
												enumlist.get(i).biz_loan_demand_guaranteeCondition);
								GetDictionaryDataUtils
										.getinstance()
										.setLoanLimitList(
												enumlist.get(i).biz_loan_demand_loanLimit);
								GetDictionaryDataUtils
										.getinstance()
										.setIncomeOfYearList(
												enumlist.get(i).biz_loan_demand_incomeOfYear);
								GetDictionaryDataUtils
										.getinstance()
										.setIndustryList(
												enumlist.get(i).biz_loan_demand_industry);
								GetDictionaryDataUtils
										.getinstance()
										.setUnitPropertyList(
												enumlist.get(i).biz_loan_demand_unitProperty);
								GetDictionaryDataUtils
										.getinstance()
										.setEducationList(
												enumlist.get(i).biz_loan_demand_education);
								GetDictionaryDataUtils
										.getinstance()
										.setJobTermList(
												enumlist.get(i).biz_loan_demand_jobTerm);
								GetDictionaryDataUtils
										.getinstance()
										.setDutyList(
												enumlist.get(i).biz_loan_demand_duty);
								GetDictionaryDataUtils
										.getinstance()
										.setAgeList(
												enumlist.get(i).biz_loan_demand_age);
								GetDictionaryDataUtils
										.getinstance()
										.setIdentityList(
												enumlist.get(i).biz_loan_demand_identity);
							}
						}
					}
				} catch (Exception e) {

				}

			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResponsedError(Request req) {
		// Shows the server's error message to the user.
		MyToast.showToast(context, req.getData().getMessage());
	}

	private void init() {
		// First launch reads the default true and goes to the guide. The flag is written false at
		// once, so every later launch goes home, even if the guide was left early.
		isFirstIn = LocalDbApi.getBoolean("isFirstIn", true);
		if (!isFirstIn) {
			mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);

		} else {
			LocalDbApi.update("isFirstIn", false);
			mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			what = msg.what;
			switch (msg.what) {

			case GO_HOME:
				goHome();
				break;
			case GO_GUIDE:
				goGuide();
				break;
			}
			super.handleMessage(msg);
		}
	};
	private int what;

	private void goHome() {
		Intent intent = new Intent(FlashActivity.this, HomePageActivity.class);
		startActivity(intent);
		// Finishing the splash keeps back navigation from returning to it.
		finish();
	}

	private void goGuide() {
		Intent intent = new Intent(FlashActivity.this, GuideActivity.class);
		startActivity(intent);
		finish();
	}

	private void initLocation() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Coordinates come in bd09ll. Since the scan span is 1000 ms, fixes repeat about once a
		// second, and each one starts a reverse geocode until onDestroy stops the client.
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		/**
		 * 反地理编码查询
		 */
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// Shows the coordinates only when forward geocoding succeeded.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			// 地理编码：根据地址-》坐标
			String strInfo = String.format("纬度：%f 经度：%f", result.getLocation().latitude, result.getLocation().longitude);
			MyToast.showToast(context, strInfo);

		}

	}

	/**
	 * 定位事件回调函数
	 *
	 */
	public class MyLocationListenner implements BDLocationListener {

		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			// 根据经纬度查询地址详细信息

			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			// Narrowed to float for the shared AppUtils fields, which drops some precision.
			AppUtils.latitude = (float) latitude;
			AppUtils.longitude = (float) longitude;

			LatLng ptCenter = new LatLng(latitude, longitude);
			// The answer arrives asynchronously in onGetReverseGeoCodeResult.
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));

		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// 获取地址编码详细信息
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			// 详细地址：
			String province = result.getAddressDetail().province.replaceAll("市", "");
			String city = result.getAddressDetail().city;
			String district = result.getAddressDetail().district;
			AppUtils.district = district;
			AppUtils.city = city;
			AppUtils.province = province;
			// Tab-separated as province, city, district. A null street becomes "null" in the
			// street strings below.
			String addressDetail = province + "\t" + city + "\t" + district;
			AppUtils.addressDetail = addressDetail;
			AppUtils.addressDetailTostreet = result.getAddressDetail().street + result.getAddressDetail().streetNumber;
			AppUtils.locationAddressDetail = addressDetail;
			AppUtils.locationaddressDetailTostreet = result.getAddressDetail().street + result.getAddressDetail().streetNumber;

			RequestParams params = new RequestParams();
			params.put("provinceName", province);
			params.put("cityName", city);
			params.put("countyName", district);
			params.put("accessToken", LocalDbApi.getString("accessToken", ""));

		}
	}

	// 防止重复点击
	private long mExitTime = 0;
	private boolean isExitAnimStart = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitApp();
			// Back is routed to ExitApp instead of the default handling in super.onKeyDown.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void ExitApp() {

		// A first press, or a press more than 2000 ms after the last hint, shows the hint and
		// restarts the window. A second press within the window exits once, guarded by
		// isExitAnimStart. For example, presses at 0 and 1500 ms exit, while presses at 0 and 2500
		// ms show the hint twice.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
			isExitAnimStart = false;
		} else if (!isExitAnimStart) {

			isExitAnimStart = true;
			// Drops pending GO_HOME and GO_GUIDE messages so navigation cannot start after the
			// exit.
			mHandler.removeCallbacksAndMessages(null);
			AppUtils.finishActivity();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the repeating location updates started in initLocation() and releases the geocoder.
		mLocClient.stop();
		mSearch.destroy();
	}

}
