/*
 * Hosts a WebView that shows one of four pages picked by the "type" extra: help, Q&A, a
 * caller-given URL, or a strategy detail page from "link". CustomWebViewClient loads every
 * navigation itself and, on the way, switches the title bar. On a detail URL it records shareUrl
 * and the id and asks the server whether that item is collected. onResponsed then stores the
 * returned article for sharing and sets the collection icon. The share and collect buttons read
 * the state these callbacks leave behind (shareUrl, id, article, title), so their result depends
 * on which pages were visited before the click.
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

public class WebViewActivity2 extends BaseActivity implements View.OnClickListener {

    private WebView mWebView;
    private LinearLayout bangbw_title_left;
    private RelativeLayout bangbw_title;
    private TextView bangbw_title_name;
    private LinearLayout bangbw_title_share;
    /**
     * Set only when CustomWebViewClient sees a detail URL; while true, the title-bar back button
     * steps back in web history instead of finishing.
     */
    private boolean isDetail = false;
    private LinearLayout bangbw_title_collection;
    private boolean isBangBangwo = false;
    /**
     * Filled from the first row of a JUDGE_COLLECTION reply and cleared when navigation reaches
     * help or a non-detail page, so share data never comes from an article other than the current
     * one.
     */
    private CollectonResult.Article article;// 文章
    /**
     * Last detail URL seen by CustomWebViewClient; stays null until such a navigation happens.
     */
    private String shareUrl;// 攻略的分享的url
    /**
     * Launch URL for type 3; CustomWebViewClient also treats any URL containing it as a detail
     * page.
     */
    private String link;
    /**
     * Strategy id, overwritten both by CustomWebViewClient and by the collect click before each
     * request.
     */
    private String id;
    /**
     * Latest page title from wvcc, used as the fallback share title.
     */
    private String title;
    private GeneralDialog dialog;
    private ShareDialog pop;
    /**
     * 0 help, 1 Q&A, 2 caller URL, 3 detail from link; type 3 also makes the collect button send a
     * cancel request.
     */
    private int type;
    private ImageView img_collection;
    /**
     * Taken from the "id" extra; used as the cancel target and preferred over any id parsed from a
     * URL.
     */
    private String collectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview2);
        // The extras must be read before initView, because it branches on type and link.
        type = getIntent().getIntExtra("type", 0);
        link = getIntent().getStringExtra("link");
        collectId = getIntent().getStringExtra("id");

        initView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        // 获取控件
        mWebView = (WebView) findViewById(R.id.web_view);
        bangbw_title_left = (LinearLayout) findViewById(R.id.bangbw_title_left);
        bangbw_title = (RelativeLayout) findViewById(R.id.bangbw_title);
        bangbw_title_name = (TextView) findViewById(R.id.bangbw_title_name);
        bangbw_title_share = (LinearLayout) findViewById(R.id.bangbw_title_share);
        bangbw_title_collection = (LinearLayout) findViewById(R.id.bangbw_title_collection);
        img_collection = (ImageView) findViewById(R.id.img_collection);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// 设置缓存模式
        mWebView.getSettings().setAppCacheEnabled(true);// 开启应用缓存
        mWebView.getSettings().setGeolocationEnabled(true);// 开启定位
        // wvcc is a field initializer, so it is already built when onCreate runs and is never null
        // here.
        mWebView.setWebChromeClient(wvcc);
        mWebView.setWebViewClient(new CustomWebViewClient());
        // A type outside 0 to 3 loads no page, but the listeners below are still attached.
        if (type == 0) {
            mWebView.loadUrl(ApiType.url + "/f/help");
            bangbw_title_name.setText("帮帮我");
        } else if (type == 1) {
            mWebView.loadUrl(ApiType.url
                    + "/f/view-da93dd67c45a4236b81edbf0d8ce96b8-ee8f1ebecc8b486fb10557907d90a75f.html");
            bangbw_title_name.setText("常见问答");
        } else if (type == 2) {
            String url = getIntent().getStringExtra("url");
            mWebView.loadUrl(url);
            bangbw_title_name.setText("利息计算");
        } else if (type == 3) { // 攻略的详情
            if (!TextUtils.isEmpty(link)) {
                mWebView.loadUrl(link);
            }
            bangbw_title_share.setVisibility(View.VISIBLE);
            bangbw_title_collection.setVisibility(View.VISIBLE);
            img_collection.setBackgroundResource(R.drawable.img_collection_success);
        }

        bangbw_title_left.setOnClickListener(this);
        bangbw_title_share.setOnClickListener(this);
        bangbw_title_collection.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bangbw_title_left:// 返回上一页
                // goBack does not pass through shouldOverrideUrlLoading, so the bar hidden here is
                // not shown again by the client for the page returned to.
                if (isDetail) {
                    bangbw_title.setVisibility(View.GONE);
                    isDetail = false;
                    mWebView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.bangbw_title_share:// 分享
                // If the constructor throws, pop keeps its earlier value, which is null on the
                // first click, and the null check below then skips showing.
                try {
                    pop = new ShareDialog(WebViewActivity2.this, R.style.MyDialogStyleTop);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ShareBean shareInfo = new ShareBean();
                // Share fields prefer the article from the collection lookup. Without one, the
                // page's title, a fixed "no description" text and the site logo are used.
                if (article != null && !TextUtils.isEmpty(article.title)) {
                    shareInfo.setTitle(article.title);
                } else {
                    shareInfo.setTitle(title);
                }
                // 设置分享描述
                if (article != null && !TextUtils.isEmpty(article.description)) {
                    shareInfo.setDesc(article.description);
                } else {
                    shareInfo.setDesc("暂无介绍");
                }
                // 设置分享图片链接
                if (article != null && !TextUtils.isEmpty(article.image)) {
                    shareInfo.setPic(article.image);
                } else {
                    shareInfo.setPic(ApiType.url + "/userfiles/1/images/logo/2015/10/logo.png");
                }
                // 设置分享URL
                if (type == 3) {
                    shareInfo.setUrl(link + "?type=1");
                } else {
                    shareInfo.setUrl(shareUrl + "?type=1");
                }
                if (pop != null) {
                    pop.show(shareInfo);
                }
                break;
            case R.id.bangbw_title_collection:// 收藏
                // Logged out: a two-button dialog offers register or login. Each listener reads
                // the dialog field at click time, after the assignment here has finished, so it
                // can dismiss it.
                if (!LocalDbApi.getBoolean("isLogin", false)) {
                    dialog = GeneralDialogUtil.showNoticeTwoButton1(WebViewActivity2.this, null, "您还未登录", "注册",
                            "登录", true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {// 注册
                            Intent registerIntent = new Intent(WebViewActivity2.this,
                                    RegisterActivity.class);

                            registerIntent.putExtra("from", "regist");
                            registerIntent.putExtra("title", getString(R.string.regist_btn));
                            startActivity(registerIntent);
                            dialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {// 登录
                            Intent intent = new Intent(WebViewActivity2.this, LoginActivity.class);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    }, null);
                } else {
                    // At least one of shareUrl or link is needed to derive an id; with neither, a
                    // toast is shown and nothing is sent.
                    if (TextUtils.isEmpty(shareUrl)&& TextUtils.isEmpty(link)) {
                        MyToast.showToast(WebViewActivity2.this, "获取攻略详情的id失败了");
                        return;
                    }

                    // A collectId passed at launch always wins. Otherwise the id comes from the
                    // last detail URL (the link before any navigation) by the same prefix and
                    // ".html" stripping. If either step leaves it empty, a toast is shown and no
                    // request is sent.
                    if (!TextUtils.isEmpty(collectId)) {
                        id = collectId;
                    } else {
                        id = (TextUtils.isEmpty(shareUrl) ? link : shareUrl).replace(ApiType.url + "/f/view-a9b3a5df8b2340c2980b90e72318cd83-", "");
                    }
                    if (TextUtils.isEmpty(id)) {
                        MyToast.showToast(WebViewActivity2.this, "获取攻略详情的id失败了");
                        return;
                    }
                    if (!TextUtils.isEmpty(collectId)) {
                        id = collectId;
                    } else {
                        // With prefix + "abc.html" the id becomes "abc"; when collectId was given
                        // it is used unchanged.
                        id = id.replace(".html", "");
                    }
                    if (TextUtils.isEmpty(id)) {
                        MyToast.showToast(WebViewActivity2.this, "获取攻略详情的id失败了");
                        return;
                    }
                    // The cancel request sends collectId as "id", while the add request sends the
                    // derived id as "strategyId".
                    if (type == 3) {// 取消收藏
                        showProgressDialog();
                        RequestParams params = new RequestParams();
                        params.put("id", collectId);
                        params.put("accessToken", LocalDbApi.getString("accessToken", ""));
                        execApi(ApiType.COLLECTCANCEL, params);
                    } else {
                        showProgressDialog();
                        RequestParams params = new RequestParams();
                        params.put("strategyId", id);
                        params.put("accessToken", LocalDbApi.getString("accessToken", ""));
                        execApi(ApiType.ADD_COLLECTION_STRATEGY, params);
                    }

                }
                break;

            default:
                break;

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key walks WebView history first and falls back to the default
        // handling, which leaves the activity, only when there is none. Unlike the title-bar
        // button, it does not change isDetail or the bar.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Every navigation is loaded by this client itself after the title bar is switched for the
     * kind of URL, so the bar always reflects the last intercepted URL rather than one restored
     * from history.
     */
    class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("******************************", url);
            // Only an exact match counts as help; this branch hides share and collect and drops
            // the stored article.
            if ((ApiType.url + "/f/help").equals(url)) {
                bangbw_title_name.setText("帮帮我");
                bangbw_title.setVisibility(View.VISIBLE);
                bangbw_title_share.setVisibility(View.GONE);
                bangbw_title_collection.setVisibility(View.GONE);
                if (article != null) {
                    article = null;
                }
            } else if (url.contains(ApiType.url + "/f/view-a9b3a5df8b2340c2980b90e72318cd83-") || (!TextUtils.isEmpty(link) && url.contains(link))) {
                // Recorded before the lookup, so share and collect use this URL even if the server
                // reply never comes.
                shareUrl = url;
                isDetail = true;
                bangbw_title_name.setText("攻略详情");
                bangbw_title.setVisibility(View.VISIBLE);
                bangbw_title_share.setVisibility(View.VISIBLE);
                bangbw_title_collection.setVisibility(View.VISIBLE);
                // The detail id is the URL with the prefix and ".html" removed, so prefix +
                // "abc.html" gives "abc". A lookup of the collected state is sent only when the
                // prefix was there and that id is non-empty.
                if (!TextUtils.isEmpty(shareUrl)) {
                    id = shareUrl.replace(ApiType.url + "/f/view-a9b3a5df8b2340c2980b90e72318cd83-", "");
                    if (!TextUtils.isEmpty(id) && !id.equals(shareUrl)) {
                        id = id.replace(".html", "");
                        if (!TextUtils.isEmpty(id)) {
                            showProgressDialog();
                            RequestParams params = new RequestParams();
                            params.put("targetId", id);
                            params.put("type", "5");
                            params.put("userId", LocalDbApi.getString("userid", ""));
                            params.put("accessToken", LocalDbApi.getString("accessToken", ""));
                            execApi(ApiType.JUDGE_COLLECTION, params);
                        }
                    }
                }
            } else {
                if (article != null) {
                    article = null;
                }
                // Any other URL hides the whole title bar, back button included, so the hardware
                // back key is the only way out.
                bangbw_title.setVisibility(View.GONE);

            }
            // Loading here and returning true keeps all navigation inside this WebView and under
            // this client.
            view.loadUrl(url);
            return true;
        }

    }

    /**
     * Only records the title; the share button reads it later, when no article title is available.
     */
    WebChromeClient wvcc = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            WebViewActivity2.this.title = title;

        }
    };

    @Override
    public void onResponsed(Request req) {
        switch (req.getApi()) {
            // Takes the first row only: it supplies the article for sharing and, through
            // isCollect, picks the collected or uncollected icon.
            case JUDGE_COLLECTION:// 判断攻略详情是否收藏
                CollectonResult data = (CollectonResult) req.getData();
                if (data != null) {
                    CollectonResult.Data info = data.data;
                    if (info != null) {
                        List<CollectonResult.Rows> rows = info.rows;
                        // An empty row list leaves both the article and the icon as they were.
                        if (!rows.isEmpty()) {
                            CollectonResult.Rows row = rows.get(0);
                            if (row != null) {
                                article = row.article;
                                if (row.isCollect) {
                                    img_collection.setBackgroundResource(R.drawable.img_collection_success);
                                } else {
                                    img_collection.setBackgroundResource(R.drawable.shoucang);
                                }
                            }
                        }
                    }
                }
                break;
            case ADD_COLLECTION_STRATEGY:// 收藏攻略
                // The icon follows the server message text: only the exact success message shows
                // the collected icon, and any other message on a successful reply shows the
                // uncollected one. The message is then shown as a toast in either case.
                if (req.isSuccess()) {
                    String messageStr = req.getData().getMessage();
                    if ("收藏成功".equals(messageStr)) {
                        img_collection.setBackgroundResource(R.drawable.img_collection_success);
                    } else {
                        img_collection.setBackgroundResource(R.drawable.shoucang);
                    }
                    MyToast.showToast(WebViewActivity2.this, req.getData().getMessage());
                }
                break;
            case COLLECTCANCEL:// 取消收藏成功
                // After a successful cancel only the icon changes; type stays 3, so the button
                // keeps sending cancel requests.
                if (req.isSuccess()) {
                    img_collection.setBackgroundResource(R.drawable.shoucang);
                    MyToast.showToast(WebViewActivity2.this, "取消收藏成功");
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onResponsedError(Request req) {
        // All failed requests, whichever API they came from, end in the same toast with the
        // server's message.
        MyToast.showToast(WebViewActivity2.this, req.getData().getMessage());
    }
}
