/*
 * Shows a web page inside the app, picking the page and title from the launching intent's "type"
 * extra, and adds share and collect buttons on detail pages. The WebChromeClient watches each page
 * title: it rewrites the title bar, records the detail page's URL in shareUrl and asks the server
 * whether that item is collected. Later clicks on the collect button read shareUrl, link or
 * collectId to build the request. onResponsed applies each server reply to the collect icon and to
 * the cached article that the share dialog reads.
 */
package com.elralio.yidongjinrong.common.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.common.utils.MyToast;
import com.elralio.yidongjinrong.common.widgets.GeneralDialog;
import com.elralio.yidongjinrong.common.widgets.GeneralDialogUtil;
import com.elralio.yidongjinrong.common.widgets.ShareDialog;
import com.elralio.yidongjinrong.net.ApiType;
import com.elralio.yidongjinrong.net.Request;
import com.elralio.yidongjinrong.net.RequestParams;
import com.elralio.yidongjinrong.net.bean.CollectonResult;
import com.elralio.yidongjinrong.net.bean.ShareBean;
import com.elralio.yidongjinrong.user.LoginActivity;
import com.elralio.yidongjinrong.user.RegisterActivity;

import java.util.List;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout bangbw_title_left;
	private LinearLayout bangbw_title_share;
	private LinearLayout bangbw_title_collection;
	private WebView mWebView;
	private RelativeLayout bangbw_title;
	private TextView bangbw_title_name;
	private String title;
	/**
	 * Selects the starting page: 0 loads the help path, 1 a fixed Q&A page, 2 the "url" extra, and
	 * 3 the "link" extra with share and collect shown.
	 */
	private int type;
	private String link;
	/**
	 * Set only in onReceivedTitle, to the URL of the last page recognised as a detail page; null
	 * until then.
	 */
	private String shareUrl;
	private ShareDialog pop;
	private boolean isDetail = false;
	private boolean isBangBangwo = false;// 帮帮我页面
	private ImageView img_collection;
	private String id;
	/**
	 * The "id" extra, filled when the screen is opened with an item id; when non-empty it takes
	 * priority over any id parsed from a URL.
	 */
	private String collectId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		// The extras must be read before initView, because initView branches on type and shows
		// link.
		type = getIntent().getIntExtra("type", 0);
		title = getIntent().getStringExtra("title");
		link = getIntent().getStringExtra("link");
		collectId=this.getIntent().getStringExtra("id");
		initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		mWebView = (WebView) this.findViewById(R.id.web_view);
		bangbw_title_left = (LinearLayout) this
				.findViewById(R.id.bangbw_title_left);
		bangbw_title = (RelativeLayout) this.findViewById(R.id.bangbw_title);
		bangbw_title_name = (TextView) this
				.findViewById(R.id.bangbw_title_name);
		bangbw_title_share = (LinearLayout) this
				.findViewById(R.id.bangbw_title_share);
		bangbw_title_collection = (LinearLayout) this
				.findViewById(R.id.bangbw_title_collection);
		img_collection = (ImageView) this.findViewById(R.id.img_collection);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setGeolocationEnabled(true);
		mWebView.setWebChromeClient(wvcc);
		// Without this client, links clicked in the page could leave this WebView, and the title
		// and collect logic would not follow them.
		mWebView.setWebViewClient(new CustomWebViewClient());
		if (type == 0) {
			mWebView.loadUrl(ApiType.url + "/f/help");
			bangbw_title_name.setText("帮帮我");
		} else if (type == 1) {
			mWebView.loadUrl(ApiType.url
					+ "/f/view-da93dd67c45a4236b81edbf0d8ce96b8-ee8f1ebecc8b486fb10557907d90a75f.html");
			bangbw_title_name.setText("常见问答");
		} else if (type == 2) {
			String url = this.getIntent().getStringExtra("url");
			mWebView.loadUrl(url);
			// Falls back to a fixed title when no "title" extra was passed.
			bangbw_title_name.setText(TextUtils.isEmpty(title) ? "利息计算" : title);
		} else if (type == 3) {
			// 收藏跳转页
			if (!TextUtils.isEmpty(link)) {
				mWebView.loadUrl(link);
			}
			// 攻略详情
			bangbw_title_share.setVisibility(View.VISIBLE);
			bangbw_title_collection.setVisibility(View.VISIBLE);
			// The collected icon is shown before any server check, so it assumes an item opened
			// this way is already collected.
			img_collection.setBackgroundResource(R.drawable.img_collection_success);
		}

		bangbw_title_left.setOnClickListener(this);
		bangbw_title_share.setOnClickListener(this);
		bangbw_title_collection.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bangbw_title_left:
			// The left title button and the back key both step back through page history first,
			// and only close the screen when there is none.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				return;
			}
			finish();
			break;
		case R.id.bangbw_title_collection:
			// Logged-out users get a register/login dialog; the dialog field is shared so each
			// button's listener can dismiss it.
			if (!LocalDbApi.getBoolean("isLogin", false)) {
				dialog = GeneralDialogUtil
						.showNoticeTwoButton1(this, null, "您还未登录", "注册",
								"登录", true,
								new android.view.View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												WebViewActivity.this,
												RegisterActivity.class);
										intent.putExtra("from", "regist");
										intent.putExtra("title", getString(R.string.regist_btn));
										startActivity(intent);
										dialog.dismiss();

									}

								},
								new android.view.View.OnClickListener() {

									@Override
									public void onClick(View v) {
										startActivity(new Intent(
												WebViewActivity.this,
												LoginActivity.class));
										dialog.dismiss();
									}

								}, null);
			} else {
				if (TextUtils.isEmpty(shareUrl) && TextUtils.isEmpty(link)) {
					MyToast.showToast(this, "获取攻略详情的id失败了");
					return;
				}
				if(!TextUtils.isEmpty(collectId)){
					//收藏页面传过来的id  直接使用
					id=collectId;
				}else{
					// Removes the detail prefix from the URL; for example, ApiType.url plus that
					// prefix plus "abc.html" leaves "abc.html", and the ".html" strip below leaves
					// "abc".
					id = (TextUtils.isEmpty(shareUrl) ? link : shareUrl).replace(ApiType.url + "/f/view-a9b3a5df8b2340c2980b90e72318cd83-", "");
				}
				if (TextUtils.isEmpty(id)) {
					MyToast.showToast(this, "获取攻略详情的id失败了");
					return;
				}
				if(!TextUtils.isEmpty(collectId)){
					//收藏页面传过来的id  直接使用
					id=collectId;
				}else{
				    id = id.replace(".html", "");
				}
				if (TextUtils.isEmpty(id)) {
					MyToast.showToast(this, "获取攻略详情的id失败了");
					return;
				}
				// With type 3 this always sends a cancel request keyed by collectId; other types
				// send an add request keyed by the parsed id.
				if(type==3){//收藏页面进来的只负责取消收藏
					showProgressDialog();
					RequestParams params = new RequestParams();
					params.put("id", collectId);
					params.put("accessToken",
							LocalDbApi.getString("accessToken", ""));
					execApi(ApiType.COLLECTCANCEL, params);
				}else{
					showProgressDialog();
					RequestParams params = new RequestParams();
					params.put("strategyId", id);
					params.put("accessToken",
							LocalDbApi.getString("accessToken", ""));
					execApi(ApiType.ADD_COLLECTION_STRATEGY, params);
				}
			}
			break;
		case R.id.bangbw_title_share:
			try {
				pop = new ShareDialog(this, R.style.MyDialogStyleTop);
			} catch (Exception e) {
				e.printStackTrace();
			}
			ShareBean shareInfo = new ShareBean();
			// article is only set by a JUDGE_COLLECTION reply, so before that reply, or after
			// leaving a detail page, the share falls back to the title extra, placeholder text and
			// a logo URL.
			if (article != null && !TextUtils.isEmpty(article.title)) {
				shareInfo.setTitle(article.title);
			} else {
				shareInfo.setTitle(title);
			}
			if (article != null && !TextUtils.isEmpty(article.description)) {
				shareInfo.setDesc(article.description);
			} else {
				shareInfo.setDesc("暂无介绍");
			}
			if (article != null && !TextUtils.isEmpty(article.image)) {
				shareInfo.setPic(article.image);
			} else {
				shareInfo.setPic(ApiType.url
						+ "/userfiles/1/images/logo/2015/10/logo.png");
			}
			// With type 3, link is shared, because shareUrl may still be null if no page title has
			// matched the detail rules.
			if (type == 3){
				shareInfo.setUrl(link + "?type=1");
			}else{
				shareInfo.setUrl(shareUrl + "?type=1");
			}
			// If the dialog constructor throws, pop is null on a first click, and this check
			// avoids calling show on null.
			if (pop != null)
				pop.show(shareInfo);
			break;
		default:
			break;
		}
	}

	// 返回键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	WebChromeClient wvcc = new WebChromeClient() {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if ((ApiType.url + "/f/help").equals(view.getUrl())) {
				bangbw_title_name.setText("帮帮我");
				bangbw_title.setVisibility(View.VISIBLE);
				bangbw_title_share.setVisibility(View.GONE);
				bangbw_title_collection.setVisibility(View.GONE);
				if (article != null) {
					article = null;
				}
				return;
			} else if (view
					.getUrl()
					.contains(
							ApiType.url
									+ "/f/view-a9b3a5df8b2340c2980b90e72318cd83-")
					|| (!TextUtils.isEmpty(link) && view.getUrl()
							.contains(link))) {// 攻略详情
				// Also reached when the URL merely contains link, so shareUrl can be a URL that
				// lacks the detail prefix.
				shareUrl = view.getUrl();
				isDetail = true;
				bangbw_title_name.setText("攻略详情");
				bangbw_title.setVisibility(View.VISIBLE);
				bangbw_title_share.setVisibility(View.VISIBLE);
				bangbw_title_collection.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(shareUrl)) {
					id = shareUrl
							.replace(
									ApiType.url
											+ "/f/view-a9b3a5df8b2340c2980b90e72318cd83-",
									"");
					// If id equals shareUrl, the prefix was not found, so the URL holds no id and
					// no collection check is sent.
					if (!TextUtils.isEmpty(id) && !id.equals(shareUrl)) {
						id = id.replace(".html", "");
						if (!TextUtils.isEmpty(id)) {
							showProgressDialog();
							RequestParams params = new RequestParams();
							params.put("targetId", id);
							// Asks the server whether the current user has collected this target;
							// the reply sets the icon and the article.
							params.put("type", "5");
							params.put("userId",
									LocalDbApi.getString("userid", ""));
							params.put("accessToken", LocalDbApi.getString(
									"accessToken", ""));
							execApi(ApiType.JUDGE_COLLECTION, params);
						}
					}
				}
				return;
			} else {
				// Clearing article stops share data from an earlier detail page from being reused
				// on this page.
				if (article != null) {
					article = null;
				}
				bangbw_title.setVisibility(View.VISIBLE);
				bangbw_title_share.setVisibility(View.GONE);
				bangbw_title_collection.setVisibility(View.GONE);
				bangbw_title_name.setText("");
				bangbw_title_name.setText(TextUtils.isEmpty(view.getTitle()) ? "帮帮我"
						: view.getTitle());
				return;
			}
		}

	};

	// 通知接口。当正在加载时、加载完成时等Web状态改变时，会触发该类的回调接口。
	class CustomWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("******************************", url);
			view.loadUrl(url);
			// Returning true marks the URL as handled, since it was already loaded into this same
			// view.
			return true;
		}
	}

	private GeneralDialog dialog;
	/**
	 * The article row from the latest JUDGE_COLLECTION reply; the share click reads its title,
	 * description and image.
	 */
	private CollectonResult.Article article;

	@Override
	public void onResponsed(Request req) {
		switch (req.getApi()) {
		case COLLECTCANCEL:
			if (req.isSuccess()) {
				MyToast.showToast(this, "取消收藏成功");
				// A screen opened with type 3 only exists to cancel, so it closes once the cancel
				// succeeds.
				if(type==3){//表示从收藏列表进来的 
					finish();
					return;
				}
				img_collection
						.setBackgroundResource(R.drawable.shoucang);
			}
			break;
		case JUDGE_COLLECTION:
			CollectonResult result = (CollectonResult)(req.getData());
			if (result != null) {
				CollectonResult.Data data = result.data;
				if (data != null) {
					List<CollectonResult.Rows> rows = data.rows;
					// Only the first row is used; an empty list leaves the icon and article as
					// they were.
					if (!rows.isEmpty()) {
						CollectonResult.Rows rowsInfo = rows.get(0);
						if (rowsInfo != null) {
							article = rowsInfo.article;
							if (rowsInfo.isCollect) {// 已收藏
								img_collection
										.setBackgroundResource(R.drawable.img_collection_success);
							} else {
								img_collection
										.setBackgroundResource(R.drawable.shoucang);
							}
						}
					}
				}
			}
			break;
		case ADD_COLLECTION_STRATEGY:
			if (req.isSuccess()) {
				String messageStr = req.getData().getMessage();
				// The icon follows the reply text: only the exact success message shows the
				// collected state, and any other successful reply shows the uncollected icon.
				if ("收藏成功".equals(messageStr)) {
					img_collection
							.setBackgroundResource(R.drawable.img_collection_success);
				} else {
					img_collection
							.setBackgroundResource(R.drawable.shoucang);
				}
				MyToast.showToast(this, req.getData().getMessage());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResponsedError(Request req) {
		// Every failed API call here only shows the server's message; the icon and progress state
		// are left as they were.
		MyToast.showToast(this, req.getData().getMessage());
	}
}
