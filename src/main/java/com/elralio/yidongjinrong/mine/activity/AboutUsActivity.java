/*
 * Shows the app's own version and lets the user check it against the server's latest release, or
 * open or fetch a companion app. On creation a VERSION request is sent, and the first row of its
 * reply is kept in the version field. Tapping the version row compares that row's code with the
 * installed version code and opens an update dialog. Tapping the download text launches the
 * package com.elralio.bankA1 if it is installed; otherwise it sends a C_VERSION request and
 * disables the text until onResponsed or onResponsedError re-enables it. Both flows turn a
 * relative download path into a full URL by prefixing ApiType.url.
 */
package com.elralio.yidongjinrong.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.common.utils.MyToast;
import com.elralio.yidongjinrong.common.utils.VersionDownloadUtils;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.net.ApiType;
import com.elralio.yidongjinrong.net.Request;
import com.elralio.yidongjinrong.net.RequestParams;
import com.elralio.yidongjinrong.net.bean.VersionResult;

import java.util.List;

//关于我们
public class AboutUsActivity extends BaseActivity implements OnClickListener {

	private Context context;
	private TitleBarView titlebar;
	private RelativeLayout relative_version;
	private TextView tv_version_check;
	/**
	 * Latest release row from the VERSION reply; it stays null until a reply with at least one row
	 * arrives, and while null the version-row tap shows the mode 0 dialog.
	 */
	private VersionResult.Version version;
	private TextView tv_xiazai;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.ac_about_us);
		initView();
		initData();
	}

	@Override
	public void onResponsed(Request req) {
        // Both requests report through this callback, so the API type chooses the branch; replies
        // of any other type are ignored.
        if(ApiType.VERSION==req.getApi()){
        	
        	VersionResult data=(VersionResult) req.getData();
        	if(data.data!=null&&data.data.rows!=null&&data.data.rows.size()>0){
        	    // Only the first row is used; a missing or empty list leaves any earlier value in
        	    // place.
        	    version = data.data.rows.get(0);
			}
		}
        else if(ApiType.C_VERSION==req.getApi()){
        	
        	tv_xiazai.setClickable(true);////////////////////////请求返回后恢复为可点击
        	try {
        		VersionDownloadUtils vdlu=new VersionDownloadUtils();
				VersionResult data = (VersionResult) req.getData();
				if (data.data != null && data.data.rows != null) {
				   
					// This local variable shadows the field, so a download-address reply never
					// changes what the version-row check compares against.
					VersionResult.Version version = data.data.rows.get(0);

					String apkUrl = version.download;// http or /	
					if ( !TextUtils.isEmpty(apkUrl) ){
						// An absolute link is passed as is, while a path such as /x.apk becomes
						// ApiType.url + "/x.apk"; an empty link shows no dialog at all.
						if ( apkUrl.startsWith("http") ){
							vdlu.showVersionDialog(context, 2, apkUrl);
						} else {
							vdlu.showVersionDialog(context, 2,
									ApiType.url+apkUrl);
						}
							
					}
				}
				
			} catch (Exception e) {
				// An empty or unreadable reply offers no download; the user is told so.
				MyToast.showToast(context, "获取下载地址失败");
			}
        	
        }
        
	}

	@Override
	public void onResponsedError(Request req) {
		// A failed download-address request makes the button tappable again, as a reply does.
		if (ApiType.C_VERSION == req.getApi()) {
			tv_xiazai.setClickable(true);
		}
	}

	private void initView() {
		// Sends the VERSION request with type "1" and shows the progress dialog; the reply comes
		// back through onResponsed, which fills the version field.
		getVersion("1");

		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		relative_version = (RelativeLayout) findViewById(R.id.relative_version);
		tv_version_check = (TextView) findViewById(R.id.tv_version_check);
		tv_xiazai = (TextView) findViewById(R.id.tv_xiazai);
		// The label joins name and code, so name "1.2" with code 5 shows "V1.2.5".
		tv_version_check.setText("V"+getAppVersionName(context));
		relative_version.setOnClickListener(this);
		tv_xiazai.setOnClickListener(this);

	}

	private void initData() {

		titlebar.ShowOneModle1(getString(R.string.about_us),
				R.drawable.back_icon, new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_xiazai:


			// If the package is present, its launch intent is started; otherwise the server is
			// asked for its download address with type "2".
			boolean isInstall = isIntentAvailable(context, "com.elralio.bankA1");
			if (isInstall) {
				Intent intent = getPackageManager().getLaunchIntentForPackage(
						"com.elralio.bankA1");
				startActivity(intent);
			} else {
				//未安装时请求下载地址
				RequestParams params = new RequestParams();
				params.put("type", "2");
				String accessToken = LocalDbApi.getString("accessToken", "");
				params.put("accessToken", accessToken);
				execApi(ApiType.C_VERSION, params);
				
				// Blocks repeat taps while the request is outstanding; both response callbacks
				// undo this for C_VERSION.
				tv_xiazai.setClickable(false);///////////////////请求期间不可点击
			}

		
			break;
		
		
		
		case R.id.relative_version:
			VersionDownloadUtils vdu = new VersionDownloadUtils();
			if (version != null && !TextUtils.isEmpty(version.code)) {
				try {
					int appCode = getAppVersionCode(context);
					int versionCode = Integer.parseInt(version.code);
					// Codes are compared as integers. With installed 3, a server code of "5"
					// offers the update in mode 1, and "3" shows mode 0. A non-numeric code throws
					// in parseInt and falls to the catch, which also shows mode 0.
					if (appCode < versionCode) {

						if (version.download.startsWith("http")) {
							vdu.showVersionDialog(context, 1, version.download);
						} else {
							vdu.showVersionDialog(context, 1, ApiType.url
									+ version.download);
						}

					} else {
						vdu.showVersionDialog(context, 0, null);// 已经是最新版本
					}
				} catch (Exception e) {
					vdu.showVersionDialog(context, 0, null);
				}
			} else {
				vdu.showVersionDialog(context, 0, null);
			}
			break;
		}

	}

	/**
	 * 本方法用于获取APP更新的内容
	 * 
	 * @param type
	 *            为区分哪种应用程序的更新提示
	 */
	private void getVersion(String type) {
		showProgressDialog();
		RequestParams params = new RequestParams();
		params.put("type", type);
		String accessToken = LocalDbApi.getString("accessToken", "");
		params.put("accessToken", accessToken);
		execApi(ApiType.VERSION, params);
	}
	
	// 判断指定包名的应用是否已安装
	public boolean isIntentAvailable(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS); 
		boolean result = false;
		for (PackageInfo packageInfo : pinfo) {
			if (packageName.equals(packageInfo.packageName))
				result = true;
		}
	
		return result; }
	
	
	/**
	 * Returns "name.code". It returns "" when the name is null or empty, and ".1" if the package
	 * lookup throws, because the defaults are then kept.
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		int versioncode = 1;
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = context.getPackageManager();
			// getPackageName()是你当前类的包名，0代表是获取版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			versionName = packInfo.versionName;
			versioncode = packInfo.versionCode;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName+"."+versioncode;
	}
	
	/**
	 * Falls back to 1 if the lookup throws, which makes any server code above 1 count as newer.
	 */
	public static int getAppVersionCode(Context context) {
		int versioncode = 1;
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = context.getPackageManager();
			// getPackageName()是你当前类的包名，0代表是获取版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			
			versioncode = packInfo.versionCode;
			
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versioncode;
	}
	
	
	

}
