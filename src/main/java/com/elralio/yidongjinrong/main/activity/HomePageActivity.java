/*
 * Runs the home screen: a map centred on the device's location that shows nearby credit managers
 * as custom markers and lets the user start or switch a loan demand. On start it may offer an
 * update. When no user is logged in it logs in anonymously with the device id, first checking the
 * name and then registering or logging in, with up to three retries. It then fetches managers for
 * the current province, city and district. Location fixes, map drags and manual addresses all end
 * in map-centre geocoder lookups whose area is kept in AppUtils statics, and a change of area
 * reloads the managers.
 */
package com.elralio.yidongjinrong.main.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.InfoWindow.OnInfoWindowClickListener;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.app.MyApp;
import com.elralio.yidongjinrong.broad.MsgCenter;
import com.elralio.yidongjinrong.broad.MsgListener;
import com.elralio.yidongjinrong.chat.ChatMainActivity;
import com.elralio.yidongjinrong.chat.util.HXLogin;
import com.elralio.yidongjinrong.common.activities.DataService;
import com.elralio.yidongjinrong.common.activities.WebViewActivity;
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
import com.elralio.yidongjinrong.mine.activity.MineActivity;
import com.elralio.yidongjinrong.mine.activity.SettingActivity;
import com.elralio.yidongjinrong.net.ApiType;
import com.elralio.yidongjinrong.net.Request;
import com.elralio.yidongjinrong.net.RequestParams;
import com.elralio.yidongjinrong.net.bean.CheckLoginNameResult;
import com.elralio.yidongjinrong.net.bean.CreditManagerResult;
import com.elralio.yidongjinrong.net.bean.CreditManagerResult.ManagerList;
import com.elralio.yidongjinrong.net.bean.CurrentLoanDemandResult;
import com.elralio.yidongjinrong.net.bean.CurrentLoanDemandResult.LoanDemandInfo;
import com.elralio.yidongjinrong.net.bean.EnumValueResult;
import com.elralio.yidongjinrong.net.bean.EnumValueResult.EnumValueInfo;
import com.elralio.yidongjinrong.net.bean.GetDictionaryDataUtils;
import com.elralio.yidongjinrong.net.bean.GetPrivacyResult;
import com.elralio.yidongjinrong.net.bean.GetPrivacyResult.GetPrivacyList;
import com.elralio.yidongjinrong.net.bean.LoginResult;
import com.elralio.yidongjinrong.push.ServiceManager;
import com.elralio.yidongjinrong.user.LoginActivity;
import com.elralio.yidongjinrong.user.RegisterActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class HomePageActivity extends BaseActivity implements OnClickListener,OnGetGeoCoderResultListener{
	
	private LatLng  dragLoc;
	private double serLatitude;
	private double serLongitude;
	private LatLng serLatLng;
	/**
	 * Becomes true only after an anonymous LOGIN reply carries rows; onResume needs it, together
	 * with a stored anonymous_userId, before it fetches loan demands for a user who is not logged
	 * in.
	 */
	private boolean isAnonymousLogin = false;
	private static String anomousUserId = UUID.randomUUID().toString();
	/**
	 * Gate for the reverse lookup of the map centre. onMapStatusChangeFinish clears it when a
	 * lookup starts. A successful reverse lookup, or a clear of the markers, sets it again. While
	 * it is false, finished map moves only update dragLoc and the AppUtils coordinates.
	 */
	Boolean getAdd = true ;
	private Context context;
	LocationClient mLocationClient = null;
	MyBDLocationListner mListner = null;
	BitmapDescriptor  mCurrentMarker=null;
	/**
	 * Holds the same positions as bankList, so index i is manager i's marker position, or null
	 * while it is unknown. serQiPao and the marker "pos" extra both rely on that alignment.
	 */
	private List<LatLng> latLngList;
	private List<ManagerList> bankList;
	private TextView my_postion;
	private List<LoanDemandInfo> currentLoanDemandInfo;
	private TitleBarView titlebar;
	boolean isFirstLoc=true;
	
	RelativeLayout bottom_titl;
	/**
	 * Measured once after the first layout by a one-shot listener in initView; it stays 0 until
	 * then, which makes the visible-area calculation use the full screen bottom.
	 */
	private int bottomheight;
	private int titleheight; 
	
	Point mCenterPoint = null;
	GeoCoder mGeoCoder = null;
	private String addressDetail ="";
	private String	sd_addressDetail="";
	private String	sd_city="";
	private String officeName;
	private String officeAddress;


	private MapView mMapView;
	private BDLocation location;
	double mLantitude;
	double mLongtitude;
	private LatLng currentLatLng;
	/**
	 * The first location fix, kept so the recentre button can show the position bubble there even
	 * after later fixes move currentLatLng.
	 */
	private LatLng firstLoc;
	private BitmapDescriptor BitmapDescriptor;
	private MapStatusUpdate mapStatusUpdate;
	private BaiduMap mBaiduMap;
	private Button btn_loan;
	private Button btn_help_me;
	private GeneralDialog dialog;
	/**
	 * Seeded from AppUtils in onCreate. Together with lastCity and lastDistrict it is compared in
	 * onGetReverseGeoCodeResult to decide whether the area changed and managers must be reloaded.
	 */
	private String lastProvince = "";
	private String lastCity = "";
	private String lastDistrict = "";
	GeoCoder mSearch = null;
	/**
	 * Set when the user wants to create a demand but the dictionary lists are empty. The ENUMVAIUE
	 * reply then opens CreateDemandActivity itself once the lists have been filled.
	 */
	private boolean isJump = false;
	/**
	 * Shared by CHECKLOGINNAME, LOGIN and REGISTER failures, and only incremented when the failing
	 * API matches. The post-increment lets values 0, 1 and 2 retry; on the fourth failure 3 < 3 is
	 * false and the error message is toasted.
	 */
	private int resendCount = 0;// 匿名的查名、注册、登录出错后共重发几次，最多3次，之后提示出错
	/**
	 * Fixed hashed password sent with every anonymous register and login, also stored as the chat
	 * password.
	 */
	private String pass = MD5Util.getMD5Str("888888");
	LatLng mLoactionLatLng;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.ac_new_main2);
		lastProvince = AppUtils.province;
		lastCity = AppUtils.city;
		lastDistrict = AppUtils.district;
		// Compares the installed versionCode with the server's code string. Example: installed 5
		// and server "7" shows the update dialog; a non-numeric code throws from parseInt and the
		// catch shows mode 0 with no URL.
		if (DataService.version != null && !TextUtils.isEmpty(DataService.version.code)) {
			VersionDownloadUtils vdu = new VersionDownloadUtils();
			try {
				if (getAppVersionCode(context)<Integer.parseInt(DataService.version.code)) {
					// A download path that already starts with "http" is used as is; any other
					// path is taken as relative and prefixed with ApiType.url.
					if (DataService.version.download.startsWith("http")) {
						vdu.showVersionDialog(context,1,DataService.version.download, DataService.version.updateInstall);
					}else{
						vdu.showVersionDialog(context,1,ApiType.url + DataService.version.download, DataService.version.updateInstall);
					}
				}
			} catch (Exception e) {
				vdu.showVersionDialog(context,0,null);
			}
		}
		// initView must run first because setCountTitle needs titlebar and the "sdLoc" listener
		// must exist. initLocation then creates the map and sends the first manager request.
		// getDataFromNet starts the anonymous login chain.
		initView();
		initLocation();
		getDataFromNet();
		// Registered on each creation of this activity, so losing the chat connection with the
		// conflict code sends the user back to login from here.
		EMChatManager.getInstance().addConnectionListener(new MyConnectionListener());
	}
	
	
	/**
	 * 连接监听listener
	 * 
	 */
	private class MyConnectionListener implements EMConnectionListener {

		@Override
		public void onConnected() {
			runOnUiThread(new Runnable() {
				public void run() {
					
				}
			});
		}

		/**
		 * The callback hops to the UI thread before showing anything, because showConflictDialog
		 * finishes activities and starts LoginActivity.
		 */
		@Override
		public void onDisconnected(final int error) {
			final String serverUnreachable = getResources().getString(
					R.string.Less_than_chat_server_connection);
			final String networkUnavailable = getResources().getString(
					R.string.the_current_network);
			runOnUiThread(new Runnable() {
				public void run() {
					// Only the error code -1014 leads to the logout and login screen; -1023 and
					// all other codes are ignored here.
					if (error != -1023) {
						// 帐号冲突时退出并返回登录页
						 if (error == -1014) {
								showConflictDialog();
							}
					}
				}

			});
		}
	}
	
	/**
	 * 显示帐号在别处登录dialog
	 */
	private void showConflictDialog() {
		// Tears the session down in order. It logs out the app, restarts the push service only if
		// it was already running, and clears the saved auto-login name and password. Then it
		// finishes activities, sends LOGOUT with the stored token, user id and push id, and opens
		// LoginActivity marked "conflict" so that screen shows the dialog.
		MyApp.getInstance().logout(null);
		if (isServiceRunning("com.elralio.yidongjinrong.push.NotificationService")) {
			// The ServiceManager is created lazily and shared with later calls.
			if (serviceManager == null) {
				serviceManager = new ServiceManager(this);
			}
			serviceManager.startService();
		}
		AppUtils.logout(this);
		SPUtils.remove(this,"zidongdenglu_name");
		SPUtils.remove(this,"zidongdenglu_pwd");
		AppUtils.finishActivity();
		RequestParams params = new RequestParams();
		params.put("accessToken", LocalDbApi.getString("accessToken", ""));
		params.put("userId", LocalDbApi.getString("userid", ""));
		params.put("pushId", MyApp.getInstance().getPushId());
		execApi(ApiType.LOGOUT, params);
		// 显示帐号在别处登录的dialog
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("from", "conflict");
		intent.putExtra("isShowDialog", true);
		startActivity(intent);
	}
	
	/**
	 * "-1" means no push setting is cached yet, so GET_SETTING is requested, and only for a
	 * logged-in user. "0" shows the reminder dialog directly. Any other cached value does nothing.
	 * The GET_SETTING reply caches the value, so later resumes skip the request.
	 */
	private void push(){
		String push = (String) SPUtils.get(this, "push","-1");
		if ("-1".equals(push)) {
			if (LocalDbApi.getBoolean("isLogin", false)){
				RequestParams params = new RequestParams();
				params.put("userId", LocalDbApi.getString("userid",""));
				params.put("accessToken", LocalDbApi.getString("accessToken",""));
				execApi(ApiType.GET_SETTING, params);
			}
		}else if ("0".equals(push)) {
			showSettingDialog();
		}
	}
	
	private GeneralDialog pushDialog;
	private ServiceManager serviceManager;
	/**
	 * Shown on every resume while the cached push setting is "0". Cancel only dismisses the
	 * dialog; the second button opens SettingActivity before dismissing.
	 */
	private void showSettingDialog(){
		pushDialog = GeneralDialogUtil.showNoticeTwoButton1(this, getString(R.string.push_title),
				getString(R.string.push_message), "取消", "设置",false, new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						pushDialog.dismiss();
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View arg0) {
					
						startActivity(new Intent(context, SettingActivity.class));
						pushDialog.dismiss();
					}
				},null);
	}
	
	@Override
	protected void onResume() {
		// The map view is resumed before super.onResume, mirroring onPause, which pauses it after
		// super.
		mMapView.onResume();
		super.onResume();
		// The push-setting check needs both the login flag and a stored user id.
		if (LocalDbApi.getBoolean("isLogin", false) && !TextUtils.isEmpty(LocalDbApi.getString("userid",""))) {
			push();
		}
		// Loan demands are refreshed on every resume, either for a real user id or for an
		// anonymous session that has stored its anonymous id.
		if (!TextUtils.isEmpty(LocalDbApi.getString("userid",""))||(isAnonymousLogin && !TextUtils.isEmpty(LocalDbApi.getString("anonymous_userId","")))) {
			requestLoanData();
		}
	}

	private void initView() {
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		btn_loan = (Button) findViewById(R.id.btn_loan);
		btn_help_me = (Button) findViewById(R.id.btn_help_me);
		bottom_titl = (RelativeLayout) findViewById(R.id.bottom_titl);
		
		// An empty count string is passed to the title bar at start.
		setCountTitle("");
		
		//得到titleBarView的大小
		titlebar.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							titleheight = titlebar.getHeight();
						titlebar.getViewTreeObserver().removeGlobalOnLayoutListener(
										this);
						}
				});
		
		//得到按钮和文字模式的底边栏（发起借款需求）的大小
		bottom_titl.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							bottomheight = bottom_titl.getHeight();
						bottom_titl.getViewTreeObserver().removeGlobalOnLayoutListener(
										this);
						}
				});
		
		btn_loan.setOnClickListener(this);
		btn_help_me.setOnClickListener(this);
		
		//接收定位的消息
		MsgCenter.addListener(new MsgListener() {
			@Override
			public void onMsg(Object sender, String name, Object... data) {
				sd_addressDetail = AppUtils.sd_addressDetail;
				sd_city = AppUtils.sd_city;
				if (!TextUtils.isEmpty(sd_addressDetail) && !TextUtils.isEmpty(sd_city)) {
					showProgressDialog("正在定位地址...");
					mSearch = GeoCoder.newInstance();
					mSearch.setOnGetGeoCodeResultListener(HomePageActivity.this);
					mSearch.geocode(new GeoCodeOption().city(sd_city)
							.address(sd_addressDetail));
				}

			}
		}, "sdLoc");
	}
	/**
	 * Without a login it starts the anonymous chain with the device uuid as login name:
	 * CHECKLOGINNAME, then LOGIN or REGISTER, and REGISTER is followed by LOGIN. A logged-in user
	 * skips straight to sendDataToServer with the stored id.
	 */
	private void getDataFromNet() {
		if (!LocalDbApi.getBoolean("isLogin", false)) {
			RequestParams params = new RequestParams();
			params.put("accessToken", (String)SPUtils.get(this,"accessToken", ""));
			params.put("loginName", AppUtils.getDeviceUuid(context));
			execApi(ApiType.CHECKLOGINNAME, params);
		}else{
			sendDataToServer(LocalDbApi.getString("userid", ""));
		}
	}
	/**
	 * Requests the dictionary values with an empty type; the ENUMVAIUE branch of onResponsed
	 * stores them.
	 */
	private void getZiDidanData(){
		RequestParams params = new RequestParams();
		params.put("accessToken", (String)SPUtils.get(this,"accessToken", ""));
		params.put("type", "");
		execApi(ApiType.ENUMVAIUE, params);
	}
	
	/**
	 * Single dispatcher for every API reply of this screen; each case handles only successful
	 * replies except CHECKLOGINNAME, which checks its reply codes itself.
	 */
	@Override
	public void onResponsed(Request req) {
		switch (req.getApi()) {
		case LOGIN:
			if (req.isSuccess()) {
				LoginResult login = (LoginResult)req.getData();
				if (login.data.rows!=null) {
					// The anonymous id is stored so requestLoanData and onResume can use it when
					// no real user id exists.
					LocalDbApi.update("anonymous_userId",login.data.rows.get(0).userId);
					isAnonymousLogin = true;
				}
				// The same user id and fixed password log into the chat service and are saved in
				// SPUtils under the hx keys.
				loginHuanXin(login.data.rows.get(0).userId, pass);
				SPUtils.put(context, "hxloginname", login.data.rows.get(0).userId);
				SPUtils.put(context, "hxloginpwd", pass);
				sendDataToServer(login.data.rows.get(0).userId); 
				
				if (!TextUtils.isEmpty(LocalDbApi.getString("anonymous_userId", ""))) {
					requestLoanData();
				}
			}
			break;
		case REGISTER:
			if (req.isSuccess()) {
				// A successful register always continues with an anonymous login using the device
				// uuid.
				Login(AppUtils.getDeviceUuid(context),pass);
			}
			break;
		case ENUMVAIUE:
			if (req.isSuccess()) {
				EnumValueResult enumValue  = (EnumValueResult) req.getData();
				if (enumValue.data!=null) {
					List<EnumValueInfo> enumlist = enumValue.data.rows;
					if (enumlist!=null && enumlist.size()>0) {
						// Each row's lists overwrite the singleton's lists, so with several rows
						// the last row's values remain.
						for (int i = 0; i < enumlist.size(); i++) {
							GetDictionaryDataUtils.getinstance().setPurposeList(enumlist.get(i).biz_loan_demand_purpose);
							GetDictionaryDataUtils.getinstance().setGuaranteeConditionList(enumlist.get(i).biz_loan_demand_guaranteeCondition);
							GetDictionaryDataUtils.getinstance().setLoanLimitList(enumlist.get(i).biz_loan_demand_loanLimit);
							GetDictionaryDataUtils.getinstance().setIncomeOfYearList(enumlist.get(i).biz_loan_demand_incomeOfYear);
							GetDictionaryDataUtils.getinstance().setIndustryList(enumlist.get(i).biz_loan_demand_industry);
							GetDictionaryDataUtils.getinstance().setUnitPropertyList(enumlist.get(i).biz_loan_demand_unitProperty);
							GetDictionaryDataUtils.getinstance().setEducationList(enumlist.get(i).biz_loan_demand_education);
							GetDictionaryDataUtils.getinstance().setJobTermList(enumlist.get(i).biz_loan_demand_jobTerm);
							GetDictionaryDataUtils.getinstance().setDutyList(enumlist.get(i).biz_loan_demand_duty);
							GetDictionaryDataUtils.getinstance().setAgeList(enumlist.get(i).biz_loan_demand_age);
							GetDictionaryDataUtils.getinstance().setIdentityList(enumlist.get(i).biz_loan_demand_identity);
						}
						// The demand screen opens only when a jump was requested and an access
						// token is stored.
						if (isJump) {
							if (!TextUtils.isEmpty(LocalDbApi.getString("accessToken", ""))) {  
								Intent intent = new Intent(this,CreateDemandActivity.class);
								startActivity(intent);
							}
						}
					}
				}
			}
			break;
		case LOANDEMAND:
			if (req.isSuccess()) {
				CurrentLoanDemandResult currentLoanDemand = (CurrentLoanDemandResult) req.getData();
				if (currentLoanDemand.data!=null) {
					if (currentLoanDemandInfo == null) {
						currentLoanDemandInfo = new ArrayList<LoanDemandInfo>();
					}
					currentLoanDemandInfo = currentLoanDemand.data.rows;
					// The demand whose currentDemand is "1" becomes AppUtils.currentLoanDemandId;
					// if several match, the last wins. If none match, the id keeps its previous
					// value. An empty or null list clears the id.
					if (currentLoanDemandInfo!=null && currentLoanDemandInfo.size()>0) {
						for (int i = 0; i < currentLoanDemandInfo.size(); i++) {
							if ("1".equals(currentLoanDemandInfo.get(i).currentDemand)) {
								AppUtils.currentLoanDemandId = currentLoanDemandInfo.get(i).demandId;
							}
						}
					}else{
						 AppUtils.currentLoanDemandId = "";
					}
				}
			}
			break;
		case GET_SETTING:
			if (req.isSuccess()) {
				GetPrivacyResult result = (GetPrivacyResult) req.getData();
				if (result.data != null) {
					List<GetPrivacyList> rows = result.data.rows;
					if (rows != null && rows.size() > 0) {
						String push = "";
						// An empty push value is treated as "0". An empty tel becomes 0, otherwise
						// it is parsed as an int. Example: push "" and tel "1" give "0" and 1, and
						// the reminder dialog is shown. Both values are cached, and the push value
						// is broadcast on "push.action.CLOSE".
						if (TextUtils.isEmpty(rows.get(0).push)) {
							push = "0";
						}else{
							push = rows.get(0).push;
						}
						int exchange = TextUtils.isEmpty(rows.get(0).tel) ? 0 : Integer.parseInt(rows.get(0).tel);
						if ("0".equals(push)) {
							showSettingDialog();
						}
						SPUtils.put(this, "push",push);
						SPUtils.put(this,"tel_change", exchange);
						MsgCenter.fireNull("push.action.CLOSE", push);
					}
				}
			}
			break;
		case CREDITMANAGER:
			if (req.isSuccess()) {
				CreditManagerResult creditManagerResult = (CreditManagerResult)req.getData();
				if (creditManagerResult.data.rows!=null && creditManagerResult.data.rows.size()>0) {
					bankList = creditManagerResult.data.rows;
					
					// A fresh list replaces the old one, so geocoder callbacks still holding the
					// old list see a different reference and drop their results.
					latLngList = new ArrayList<LatLng>();
					if (latLngList != null && latLngList.size() > 0) {
						if (mBaiduMap == null) {
							mBaiduMap = mMapView.getMap();
						}
						mBaiduMap.clear();
						getAdd = true;
						latLngList.clear();
					}
					// Pre-fetches every avatar and office logo that is not yet on disk, so
					// serQiPao can later build markers from the disk cache.
					for (int i = 0; i < bankList.size(); i++) {
						if (!TextUtils.isEmpty(bankList.get(i).photo)) {
							try {
								// Derivation example: a photo path "/jeesite/up\x.png" loses
								// "/jeesite" and becomes ApiType.url + "/up\x.png". The single
								// backslash (the four-backslash regex literal) turns into "/", and
								// the file name "x.png" is looked up under AVATAR_PATH.
								String photoPath = bankList.get(i).photo.replaceAll("/jeesite", "");
								String setUrl = ApiType.url + photoPath;
								String url = setUrl.replaceAll("\\\\", "/");
								int start = url.lastIndexOf("/");
								String fileName = url.substring(start + 1);
								Bitmap  cachedBitmap=AppUtils.getDiskBitmap(StaticField.AVATAR_PATH + "/" + fileName);
								if (cachedBitmap == null) {
									// Avatars pass 0 and logos pass 1; serQiPao reads them back
									// from AVATAR_PATH and from the imageCache folder
									// respectively.
									AppUtils.saveBitmap(this, url,R.drawable.img,0);
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (!TextUtils.isEmpty(bankList.get(i).officeLogo)) {
							try {
								String logoStr = bankList.get(i).officeLogo.replaceAll("/jeesite", "");
								String setLogoUrl = ApiType.url + logoStr;
								String logoUrl = setLogoUrl.replaceAll("\\\\", "/");
								int logoStart = logoUrl.lastIndexOf("/");
								String logoFileName = logoUrl.substring(logoStart + 1);
								Bitmap  logoGetBitmap=AppUtils.getDiskBitmap(StaticField.SDCARD_PATH_CAN_CLEAR + "/imageCache" + "/" + logoFileName);
								if (logoGetBitmap == null) {
									AppUtils.saveBitmap(this, logoUrl,R.drawable.bank_logo,1);
								} 
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					
					// Positions are resolved one second later on this thread's looper, so only
					// images already on disk by then can appear in the markers.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// Each manager's point sits at his index (null while unknown); the markers
							// are set once every geocode has answered, for this list only.
							final List<LatLng> points = latLngList;
							// A one-element array so the anonymous geocoder callbacks can change
							// the count of lookups still outstanding.
							final int[] pending = {0};
							for (int i = 0; i < bankList.size(); i++) {
								final int pos = i;
								// A null placeholder is added for every manager so each index
								// matches bankList even while lookups are pending.
								points.add(null);
								// Missing or blank coordinates fall back to a lookup of
								// officeAddress in AppUtils.city. A manager with no address keeps
								// a null slot, which serQiPao skips.
								if (bankList.get(i).latitude==null || bankList.get(i).longitude==null ||
										TextUtils.isEmpty(bankList.get(i).latitude.trim()) ||
										TextUtils.isEmpty(bankList.get(i).longitude.trim())
										) {
									officeName = bankList.get(i).officeName;
									officeAddress = bankList.get(i).officeAddress;
									
									if (!TextUtils.isEmpty(officeAddress)) {
										pending[0]++;
										GeoCoder mSearch = GeoCoder.newInstance();
										mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
													
													@Override
													public void onGetReverseGeoCodeResult(
															ReverseGeoCodeResult arg0) {
														
													}
													
													@Override
													public void onGetGeoCodeResult(GeoCodeResult result) {
														// Drops the reply when the list has since been
														// replaced by a newer manager response, or cleared
														// by an area change or an error reply.
														if (points != latLngList || points.isEmpty()) {
															return;
														}
														if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
															serLatitude = result.getLocation().latitude;
															serLongitude = result.getLocation().longitude;
															serLatLng = new LatLng(serLatitude, serLongitude);
															points.set(pos, serLatLng);
														}
														// A failed lookup still counts down, so drawing
														// never waits on it. Example: three managers, one
														// with coordinates and two to look up, give pending
														// 2. The loop draws nothing, the first reply leaves
														// 1, and the second reaches 0 and calls serQiPao
														// once.
														if (--pending[0] == 0) {
															serQiPao(latLngList,bankList);
														}
													}
												});
										mSearch.geocode(new GeoCodeOption().city(
												AppUtils.city).address(officeAddress));
									}
									
								}else{
									// The coordinate strings must parse as decimal numbers;
									// Double.parseDouble throws on anything else.
									LatLng latLng = new LatLng(Double.parseDouble(bankList.get(i).latitude), Double.parseDouble(bankList.get(i).longitude));
									points.set(i, latLng);
								}
							}
							// When no lookup was started, every position is already known and the
							// markers are drawn at once.
							if (pending[0] == 0) {
								serQiPao(latLngList,bankList);
							}
						}
					}, 1000);
				}else{
					// An empty manager list clears the old markers and reopens the reverse-lookup
					// gate. If markers were shown, it also redraws the position bubble at the last
					// map centre.
					if (latLngList != null && latLngList.size() > 0) {
						if (mBaiduMap == null) {
							mBaiduMap = mMapView.getMap();
						}
						mBaiduMap.clear();
						getAdd = true;
						latLngList.clear();
						if (dragLoc!=null) {
							qipao(dragLoc);
						}
					}
				}
			}
			break;
			case CHECKLOGINNAME:
				// Only these two reply codes are acted on. rows[0] true means the device name is
				// already known, so it logs in; false means it registers first.
				if ("1006".equals(req.getData().getCode()) || ("1011".equals(req.getData().getCode()))) {
					CheckLoginNameResult checkLoginName = (CheckLoginNameResult) req.getData();
					if (checkLoginName.data!=null) {
						boolean isPhone = checkLoginName.data.rows[0];
						if (isPhone) {
							Login(AppUtils.getDeviceUuid(context),pass);
						}else{
							register();
						}
					}
				}
				break;
		}
	}
	
	/**
	 * Anonymous login: the device uuid is sent as both phone and meid, with isAnonymity "true",
	 * the device model and type "android".
	 */
	private void Login(String userId,String pwd){
		RequestParams params = new RequestParams();
		params.put("phone", userId);
		params.put("password",pwd);
		params.put("isAnonymity", "true");
		params.put("meid", AppUtils.getDeviceUuid(context));
		params.put("accessToken", (String)SPUtils.get(this, "accessToken", ""));
		params.put("deviceType", "android");
		params.put("deviceName", AppUtils.getDeviceModel());
		execApi(ApiType.LOGIN, params);
	}

	/**
	 * Any failure of the chat login is swallowed, so the rest of the LOGIN handling still runs.
	 */
	private void loginHuanXin(final String hxuid, final String hxpwd) {
		// 调用sdk登陆方法登陆聊天服务器
		try {
			HXLogin.getInstance().login(hxuid, hxpwd);
		} catch (Exception e) {

		}
	}
	
	/**
	 * Anonymous register with the same device uuid and fixed password that Login uses afterwards.
	 */
	private void register(){
		RequestParams params = new RequestParams();
		params.put("phone", AppUtils.getDeviceUuid(context));
		params.put("isAnonymity", "true");
		params.put("password", pass);
		params.put("accessToken", (String)SPUtils.get(this, "accessToken", ""));
		params.put("meid", AppUtils.getDeviceUuid(context));
		execApi(ApiType.REGISTER, params);
	}

	private void requestLoanData() {
		showProgressDialog();
		// Returning true for the back key consumes it, so the progress dialog cannot be cancelled
		// while the demand request is in flight.
		progressDialog.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
			}
		});
		RequestParams params = new RequestParams();
		params.put("accessToken", LocalDbApi.getString("accessToken", ""));
		// A logged-in user id has priority over the anonymous id; with neither, the request
		// carries no userId. Only the first page of two rows is requested.
		if (LocalDbApi.getBoolean("isLogin", false) && !TextUtils.isEmpty(LocalDbApi.getString("userid",""))) {
			params.put("userId", LocalDbApi.getString("userid","")); 
		}else if(!TextUtils.isEmpty(LocalDbApi.getString("anonymous_userId",""))){
			params.put("userId", LocalDbApi.getString("anonymous_userId","")); 
		}
		params.put("pageSize", 2);
		params.put("pageNo", 1);
		execApi(ApiType.LOANDEMAND, params);
	}

	@Override
	public void onResponsedError(Request req) {
		// Each retry branch matches its API before incrementing, so unrelated failures never use
		// up the shared count.
		if (req.getApi() == ApiType.CHECKLOGINNAME && resendCount++ < 3) {
			getDataFromNet();
		} else if (req.getApi() == ApiType.CREDITMANAGER) {
			// 汇贷人员的定位列表数据
			if ("1002".equals(req.getData().getCode())) {
				if (latLngList != null && latLngList.size() > 0) {
					if (mBaiduMap == null) {
						mBaiduMap = mMapView.getMap();
					}
					mBaiduMap.clear();
					getAdd = true;
					latLngList.clear();
				}
				if (bankList != null && bankList.size() > 0) {
					bankList.clear();
				}
			}

		} else if (req.getApi() == ApiType.LOGIN && resendCount++ < 3) {
			Login(AppUtils.getDeviceUuid(context),pass);
		}else if (req.getApi() == ApiType.REGISTER && resendCount++ < 3) {
			register();
		} else {
			MyToast.showToast(context, req.getData().getMessage());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_loan:
			// currentLatLng is set only after a location fix. Without one, the progress dialog
			// shows the failure text and the user picks a place in LocationActivity.
			if (currentLatLng != null) {
				CurrentLoanDemand(currentLoanDemandInfo);
			} else {
				showProgressDialog("定位失败，请手动选择您的位置");
				Intent intent = new Intent(this, LocationActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.btn_help_me:
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("type", 0);
			startActivity(intent);
			break;
		}
	}

	/**
	 *  根据当前需求和登录状态跳转界面
	 * @param currentLoanDemandInfo
	 */
	private void CurrentLoanDemand(
			List<LoanDemandInfo> currentLoanDemandInfo) {
		// An existing demand opens the switching screen. Otherwise a guest is offered anonymous
		// publishing or login, and a logged-in user goes on to create a demand.
		if (currentLoanDemandInfo != null && currentLoanDemandInfo.size() > 0) {
				Intent intent = new Intent(this, SwitchingRequirementsActivity.class);
				intent.putExtra("from", "requirements");
				intent.putExtra("title", getString(R.string.release_demand));
				startActivity(intent);
		} else {
			if (!LocalDbApi.getBoolean("isLogin", false)) {
				dialog = GeneralDialogUtil.showNoticeTwoButton1(context, null, "您还未登录", "匿名发布", "登录", true, new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The create screen needs the purpose, guarantee-condition and identity
						// lists. If any of them is empty, the dictionary is fetched and the
						// ENUMVAIUE reply opens the screen.
						if (GetDictionaryDataUtils.getinstance().getPurposeList().size()==0
								|| GetDictionaryDataUtils.getinstance().getGuaranteeConditionList().size()==0
								|| GetDictionaryDataUtils.getinstance().getIdentityList().size()==0){
							isJump = true;
							getZiDidanData();
						}else {
							Intent intent = new Intent(HomePageActivity.this, CreateDemandActivity.class);
							startActivity(intent);
						}
						dialog.dismiss();
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(context, LoginActivity.class));
						dialog.dismiss();
					}
				},null);
				return;
			}
			if (currentLoanDemandInfo != null && currentLoanDemandInfo.size() > 0) {
				Intent intent = new Intent(this, SwitchingRequirementsActivity.class);
				intent.putExtra("from", "requirements");
				intent.putExtra("title", getString(R.string.release_demand));
				startActivity(intent);
			} else {
				if (GetDictionaryDataUtils.getinstance().getPurposeList().size()==0
						|| GetDictionaryDataUtils.getinstance().getGuaranteeConditionList().size()==0
						|| GetDictionaryDataUtils.getinstance().getIdentityList().size()==0){
					isJump = true;
					getZiDidanData();
				}else {
					Intent intent = new Intent(this, CreateDemandActivity.class);
					startActivity(intent);
				}
			}
		}
	}
	
	/**
	 *  初始化Location
	 */
	private void initLocation(){
		//获取地图控件引用  
		mMapView=(MapView) findViewById(R.id.bmapView);  
		mMapView.showZoomControls(false);
		// Removes the map view's child at index 1, which depends on the order in which the map SDK
		// adds its child views.
		mMapView.removeViewAt(1);                                                                      
		//获取百度地图对象
		mBaiduMap=mMapView.getMap();
		// Zoom 13 is the level this screen always returns to on recentring.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(13.0f);
		mBaiduMap.setMapStatus(msu);
		
		
		mCenterPoint = mBaiduMap.getMapStatus().targetScreen;
		mLoactionLatLng = mBaiduMap.getMapStatus().target;
		mBaiduMap.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
			}

			// Finds the centre of the part of the map not covered by the status bar, the title bar
			// and the bottom bar. Example: a 1080x1920 screen with a 72 px status bar, a 144 px
			// title and a 240 px bottom bar spans y 216 to 1680, so the centre is projected from y
			// 948 instead of 960.
			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				
				//左上角
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int screenWidth = dm.widthPixels;
				int screenHeigh = dm.heightPixels;
				
				Point point1 = new Point();
				point1.x = 0;
				point1.y =  getStatusBarHeight() + titleheight;//状态栏的高度 从Y坐标的0点开始算起
				//左下角
				Point point2 = new Point();
				point2.x = 0;
				point2.y = screenHeigh - bottomheight ;
				//右上角
				Point point3 = new Point();
				point3.x = screenWidth ;
				point3.y = getStatusBarHeight() + titleheight ;
				//右下角
				Point point4 = new Point();
				point4.x = screenWidth ;
				point4.y = screenHeigh - bottomheight ;
				
			
				LatLng latlng1 = mBaiduMap.getProjection().fromScreenLocation(
						point1);
				
				LatLng latlng2 = mBaiduMap.getProjection().fromScreenLocation(
						point2);
				
				LatLng latlng3 = mBaiduMap.getProjection().fromScreenLocation(
						point3);
				
				LatLng latlng4 = mBaiduMap.getProjection().fromScreenLocation(
						point4);
				
				
				// The corners are projected to coordinates and wrapped in bounds; the bounds'
				// centre is the visible map centre.
				LatLngBounds.Builder b = new LatLngBounds.Builder();
				b.include(latlng1);
				b.include(latlng2);
				b.include(latlng3);
				b.include(latlng4);
				LatLng mapCenter = b.build().getCenter();
				
				
				// Kept so an empty manager reply can put the position bubble back at the last
				// centre.
				dragLoc = mapCenter;
				
				mSearch = GeoCoder.newInstance();
				mSearch.setOnGetGeoCodeResultListener(HomePageActivity.this);
				// The centre is published through AppUtils for other screens.
				AppUtils.latitude = (float) mapCenter.latitude;
				AppUtils.longitude = (float) mapCenter.longitude;
				if (getAdd) {
					getAdd = false;
					showProgressDialog("正在定位地址...");
					mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mapCenter));
				} 
			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {
				
			}
		});
		// 开启定位图层  
		mBaiduMap.setMyLocationEnabled(true);
		mLocationClient = new LocationClient(this);  
		mListner = new MyBDLocationListner();
		mLocationClient.registerLocationListener(mListner);
		LocationClientOption option = new LocationClientOption();
		// GPS is enabled, coordinates come in the bd09ll system, and fixes repeat every 1000 ms;
		// the listener recentres only on the first fix.
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); // 设置返回百度经纬度坐标系格式
		option.setScanSpan(1000);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		
		// The first manager request uses whatever area AppUtils already holds, before any lookup
		// of this session.
		serNearby();
	
		//地理编码 
		mGeoCoder = GeoCoder.newInstance();
		mGeoCoder.setOnGetGeoCodeResultListener(GeoListener);
		
		Button request = (Button) findViewById(R.id.request);
		request.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Recentres on the latest fix but shows the bubble at the first fix.
				MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(13.0f);
				mBaiduMap.setMapStatus(msu);
				mapStatusUpdate = MapStatusUpdateFactory.newLatLng(currentLatLng);
				mBaiduMap.animateMapStatus(mapStatusUpdate);
				qipao(firstLoc);
			}
		});
		
		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				// The "pos" extra is the manager's index in bankList, written by serQiPao.
				// serNearby empties bankList before reloading, so taps during a reload are
				// ignored. Returning false leaves the marker's default click handling to the map.
				if (bankList != null && bankList.size() > 0) {
					Bundle bundle = marker.getExtraInfo();
					int pos = bundle.getInt("pos");
					if (pos != -1) {
						Intent intent = new Intent(HomePageActivity.this, CreditManagerDetailActivity.class);
						intent.putExtra("userId", bankList.get(pos).userId);
						intent.putExtra("photo", bankList.get(pos).photo);
						System.out.println("*******************pos*******************"+ pos);
						startActivity(intent);
					}
				}
				return false;
			}
		});
	}
	
	/**
	 * Reads the platform's status_bar_height dimension; 0 when the resource is not found.
	 */
	public int getStatusBarHeight(){
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height","dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/** 
	 * 显示当前位置气泡，地址为空时弹出对话框
	 * @param latLng   经纬度
	 */
	private void qipao(LatLng latLng){
		// The bubble text is AppUtils.addressDetailTostreet, which onGetReverseGeoCodeResult sets
		// before calling here. With no address and no manual address, a dialog sends the user to
		// LocationActivity instead.
		addressDetail = AppUtils.addressDetailTostreet;
		if ("".equals(addressDetail)
				&& TextUtils.isEmpty(addressDetail)
				&& "".equals(sd_addressDetail)) {
			dialog = GeneralDialogUtil.showNoticeTwoButton2(context, R.drawable.palce,"定位失败，请手动选择您的位置", "去设置", "取消", true, new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(context, LocationActivity.class));
					dialog.dismiss();
				}
			}, null);
		} else {
				 View v = LayoutInflater.from(context).inflate(R.layout.map_item, null);
				 my_postion = (TextView) v.findViewById(R.id.my_postion);
				 my_postion.setVisibility(View.VISIBLE);
				 my_postion.setText("我在：" + AppUtils.addressDetailTostreet);
				 my_postion.setTextColor(getResources().getColor(R.color.white));
				 BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(v);
				 // The window sits 60 pixels above the point. Tapping it runs listener, and its
				 // descriptor is recycled right after showInfoWindow.
				 InfoWindow  infoWindow = new InfoWindow(descriptor, latLng, -60, listener);
					//显示InfoWindow  
				 mBaiduMap.showInfoWindow(infoWindow);
				//对图片进行回收
				if (descriptor!=null) {
					descriptor.recycle();
				}
		}
	}
	
	OnGetGeoCoderResultListener GeoListener = new OnGetGeoCoderResultListener() {
		// 地理编码查询结果回调函数
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result != null
					&& result.error != SearchResult.ERRORNO.NO_ERROR) {

			}
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {

			}
		}

		// 反地理编码查询结果回调函数
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result != null
					&& result.error != SearchResult.ERRORNO.NO_ERROR) {

			}
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {

			}
		}
	};

	

	OnInfoWindowClickListener listener = new OnInfoWindowClickListener() {
		/**
		 * 当点击InfoWindow窗口事件
		 */
		@Override
		public void onInfoWindowClick() {
			// Clears the manual address so the location screen starts without a previous choice.
			AppUtils.sd_addressDetail = "";
			AppUtils.sd_city="";
			
			startActivity(new Intent(context, LocationActivity.class));
		}
	};

	/**
	 * 
	 * @param latLngList 气泡位置地址
	 * @param bankList   气泡内头像、银行图片的地址
	 */
	@SuppressLint("NewApi")
	private void serQiPao(List<LatLng> latLngList,final List<ManagerList> bankList){
		try {
			// Index i must match in both lists: a null position is skipped, and i becomes the
			// marker's "pos" extra and z-index, so later managers are drawn above earlier ones.
			for (int i = 0; i < latLngList.size(); i++) {
				if (latLngList.get(i) == null) {
					continue;
				}
				View myView = getLayoutInflater().inflate(
						R.layout.map_item, null);
				FrameLayout map_item_root = (FrameLayout) myView.findViewById(R.id.map_item_root);
				LinearLayout main_content = (LinearLayout) myView.findViewById(R.id.main_content);
				main_content.setVisibility(View.VISIBLE);
				ImageView img_head_portrait = (ImageView) myView.findViewById(R.id.img_head_portrait);
				ImageView img_isStar = (ImageView) myView.findViewById(R.id.img_isStar);
				TextView tv_name = (TextView) myView.findViewById(R.id.tv_name);
				TextView tv_bank = (TextView) myView.findViewById(R.id.tv_bank);
				ImageView img_bank = (ImageView) myView.findViewById(R.id.img_bank);
				if (!TextUtils.isEmpty(bankList.get(i).headOfficeName)) {
					tv_bank.setText(bankList.get(i).headOfficeName);
				}
				if (!TextUtils.isEmpty(bankList.get(i).userName)) {
					tv_name.setText(bankList.get(i).userName);
				}
				
				// Star managers get the crown image; others have their background removed.
				if (bankList.get(i).isStar) {
					img_isStar.setImageDrawable(getResources().getDrawable(R.drawable.huangguan));
				} else {
					img_isStar.setBackgroundDrawable(null);
				}
				
				if (TextUtils.isEmpty(bankList.get(i).officeLogo)) {
					img_bank.setBackgroundDrawable(null);
					img_bank.setImageDrawable(getResources().getDrawable(R.drawable.no_picture));
				}else if(!TextUtils.isEmpty(bankList.get(i).officeLogo)){
					String logoStr = bankList.get(i).officeLogo.replaceAll("/jeesite", "");
					String setLogoUrl = ApiType.url + logoStr;
					String logoUrl = setLogoUrl.replaceAll("\\\\", "/");
					int logoStart = logoUrl.lastIndexOf("/");
					String fileName = logoUrl.substring(logoStart + 1);
					// The logo and the avatar are read back from the disk cache that the
					// CREDITMANAGER handling filled, and are rounded with radius 350.
					Bitmap  cachedBitmap=AppUtils.getDiskBitmap(StaticField.SDCARD_PATH_CAN_CLEAR + "/imageCache" + "/" +fileName);
					Bitmap logoBitmap = AppUtils.toRoundCorner(cachedBitmap,350);
					img_bank.setBackgroundDrawable(null);
					img_bank.setImageBitmap(logoBitmap);
				}
				
				if (TextUtils.isEmpty(bankList.get(i).photo)) {
					img_head_portrait.setBackgroundDrawable(null);
					img_head_portrait.setImageDrawable(getResources().getDrawable(R.drawable.no_picture));
				}else if(!TextUtils.isEmpty(bankList.get(i).photo)){
					String photoPath = bankList.get(i).photo.replaceAll("/jeesite", "");
					String setUrl = ApiType.url + photoPath;
					String url = setUrl.replaceAll("\\\\", "/");
					int start = url.lastIndexOf("/");
					String fileName = url.substring(start + 1);
					Bitmap  cachedBitmap=AppUtils.getDiskBitmap(StaticField.AVATAR_PATH + "/" + fileName);
					Bitmap photoBitmap = AppUtils.toRoundCorner(cachedBitmap,350);
					img_head_portrait.setBackgroundDrawable(null);
					img_head_portrait.setImageBitmap(photoBitmap);
				}
				try {
					// The root needs wrap-content layout params before it is turned into a bitmap
					// for the marker icon.
					map_item_root.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(map_item_root);
					MarkerOptions op = new MarkerOptions().position(latLngList.get(i))
							.icon(bitmap);
					Bundle bundle = new Bundle();
					bundle.putInt("pos", i);
					op.extraInfo(bundle);
					mBaiduMap.addOverlay(op).setZIndex(i);
					if (bitmap!=null) {
						// The icon bitmap is recycled right after the overlay is added; any
						// exception skips only this manager.
						bitmap.recycle();
					}
					System.out.println(latLngList.get(i).latitude + "....." +  latLngList.get(i).longitude);
					
				} catch (Exception e) {
					
				}
			}
		} catch (Exception e) {
			
		}
	}

	private class MyBDLocationListner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Every fix updates the location dot and currentLatLng. Only the first fix recentres
			// the map, shows the bubble and sends a reverse lookup through mGeoCoder.
			if (location == null || mMapView == null) {
				return;
			}
			HomePageActivity.this.location = location;
			MyLocationData data = new MyLocationData.Builder()
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(data);
			// A new icon descriptor and configuration are built on each fix.
			BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.dingwei);
			MyLocationConfiguration config = new MyLocationConfiguration(
					MyLocationConfiguration.LocationMode.NORMAL, true, bitmapDescriptor);
			mBaiduMap.setMyLocationConfigeration(config);
			mLantitude = location.getLatitude();
			mLongtitude = location.getLongitude();
			currentLatLng = new LatLng(mLantitude, mLongtitude);
			mLoactionLatLng = new LatLng(mLantitude, mLongtitude);
			if (isFirstLoc) {
				firstLoc = currentLatLng;
				isFirstLoc = false;
				mapStatusUpdate = MapStatusUpdateFactory.newLatLng(currentLatLng);
				mBaiduMap.animateMapStatus(mapStatusUpdate);
				qipao(currentLatLng);
				mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption()
						.location(currentLatLng));
			}

		}

	}
	
	/**
	 * Reply to the manual-address lookup from the "sdLoc" listener. It moves the location dot to
	 * that point, resets zoom 13, animates there and shows the bubble. The map move then ends in
	 * onMapStatusChangeFinish, which reverse-looks-up the new centre.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(13.0f);
			mBaiduMap.setMapStatus(msu);
			MyLocationData data = new MyLocationData.Builder()
					.latitude(result.getLocation().latitude)
					.longitude(result.getLocation().longitude)
					.build();
			mBaiduMap.setMyLocationData(data);
			mapStatusUpdate = MapStatusUpdateFactory
					.newLatLng(result.getLocation());
			mBaiduMap.animateMapStatus(mapStatusUpdate);
			qipao(result.getLocation());
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(
			ReverseGeoCodeResult result) {
		if (result != null 
				&& result.error == SearchResult.ERRORNO.NO_ERROR) {
			// "市" is stripped from the province. Example: "北京市" becomes "北京". The tab-joined
			// province, city and district form AppUtils.addressDetail.
			String province = result.getAddressDetail().province.replaceAll("市", "");
			String city = result.getAddressDetail().city;
			String district = result.getAddressDetail().district;
			AppUtils.district = district;
			AppUtils.city = city;
			AppUtils.province = province;
			String addressDetail = province + "\t" + city + "\t"
					+ district;
			AppUtils.addressDetail = addressDetail;
			// Without a street and a street number, the bubble shows the area followed by "附近".
			if (TextUtils
					.isEmpty(result.getAddressDetail().street)
					&& TextUtils
							.isEmpty(result.getAddressDetail().streetNumber)) {
				AppUtils.addressDetailTostreet = addressDetail + "附近";
			} else {
				AppUtils.addressDetailTostreet = result
						.getAddressDetail().street
						+ result.getAddressDetail().streetNumber;
			}
			// A change of province, city or district takes the same path: the remembered area is
			// updated, the markers and positions are cleared, and the managers are reloaded.
			// Example: a drag into another district of the same city reaches the district branch.
			if (!lastProvince.equals(province)) {
				lastProvince = province;
				lastCity = city;
				lastDistrict = district;
				if (latLngList != null && latLngList.size() > 0) {
					if (mBaiduMap==null) {
						mBaiduMap = mMapView.getMap();
					}
					mBaiduMap.clear();
					latLngList.clear();
				}
				serNearby();
			} else if (!lastCity.equals(city)) {
				lastProvince = province;
				lastCity = city;
				lastDistrict = district;
				if (latLngList != null && latLngList.size() > 0) {
					if (mBaiduMap==null) {
						mBaiduMap = mMapView.getMap();
					}
					mBaiduMap.clear();
					latLngList.clear();
				}
				serNearby();
			} else if (!lastDistrict.equals(district)) {
				lastProvince = province;
				lastCity = city;
				lastDistrict = district;
				if (latLngList != null && latLngList.size() > 0) {
					if (mBaiduMap==null) {
						mBaiduMap = mMapView.getMap();
					}
					mBaiduMap.clear();
					latLngList.clear();
				}
				serNearby();
			} else {
				lastProvince = province;
				lastCity = city;
				lastDistrict = district;
			}
			// Reopens the gate for the next map move, then redraws the bubble and dismisses the
			// progress dialog opened by the lookup.
			getAdd = true;
			qipao(result.getLocation());
			disMissDialog();
		}

	}
	private void serNearby(){
		// The old list is emptied before the request so marker taps are ignored until the new
		// reply arrives.
		if (bankList!=null && bankList.size()>0) {
			bankList.clear();
		}
		RequestParams params = new RequestParams();
		// Sends the area in AppUtils, which the last successful reverse lookup has just written.
		params.put("provinceName", AppUtils.province);
		params.put("cityName", AppUtils.city);
		params.put("countyName", AppUtils.district);
		params.put("accessToken",LocalDbApi.getString("accessToken", ""));
		execApi(ApiType.CREDITMANAGER, params);
	}
	
	public void setCountTitle(String countStr) {
		// The people icon opens MineActivity for a logged-in user and otherwise a
		// register-or-login dialog. The message icon opens the chat screen. countStr goes straight
		// to the title bar.
		titlebar.ShowOneModle3(R.drawable.people,new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!LocalDbApi.getBoolean("isLogin", false)) {
					dialog = GeneralDialogUtil.showNoticeTwoButton1(context, null, "您还未登录", "注册", "登录", true, new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Intent intent = new Intent(context,RegisterActivity.class);
							intent.putExtra("from", "regist");
							intent.putExtra("title", getString(R.string.regist_btn));
							startActivity(intent);
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							startActivity(new Intent(context,
									LoginActivity.class));
						}
					},null);
				}else{
					startActivity(new Intent(context, MineActivity.class));
				}
			}
		}, R.drawable.sys_message,new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, ChatMainActivity.class));
			}
		}, "", countStr, R.drawable.shouye_icon);
	}
	
	
	
	/**
	 * 版本检测
	 * 
	 * @return 当前应用的版本号
	 */
	public static int getAppVersionCode(Context context) {
		// Falls back to 1 when the package lookup fails, so a readable server code above 1 still
		// offers the update.
		int versioncode = 1;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versioncode = pi.versionCode;
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versioncode;
	}
	
	
	
	/* 按返回键时回到桌面，不退出应用 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back skips super.onKeyDown, so the activity is not finished; it goes to the launcher
		// instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitApp();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private long mExitTime = 0l;
	private boolean isExitAnimStart = false;
	
    public void ExitApp() {
		// 模拟home键
    	Intent intent = new Intent(Intent.ACTION_MAIN);
		// 注意：请不要漏了这一句。
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The map view is paused after super.onPause.
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// 关闭定位图层  
		mBaiduMap.setMyLocationEnabled(false);  
		mLocationClient.stop();
		mMapView.onDestroy();  
		super.onDestroy();
	}
	
}
