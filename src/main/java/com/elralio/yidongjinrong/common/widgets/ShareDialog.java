/*
 * Shows a bottom share sheet for a ShareBean, lets the user pick a social platform, and hands the
 * content to ShareSDK. A show overload initializes the SDK and stores the content, and onStart
 * then fades in the background and slides the four platform rows up one after another. A platform
 * button dismisses the sheet, records shareType and calls the matching share method. That method
 * builds Platform.ShareParams, checks that the client app is installed, sets source and calls
 * share. SDK results reach platformActionListener, which forwards them as messages to handler;
 * success reports to the server via SHARE_NOTIFY, and every outcome ends in dismiss.
 */
package com.elralio.yidongjinrong.common.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.common.utils.MyToast;
import com.elralio.yidongjinrong.common.utils.StaticField;
import com.elralio.yidongjinrong.net.ApiType;
import com.elralio.yidongjinrong.net.OnApiDataReceivedCallback;
import com.elralio.yidongjinrong.net.Request;
import com.elralio.yidongjinrong.net.RequestParams;
import com.elralio.yidongjinrong.net.bean.ShareBean;

import java.util.HashMap;

@SuppressLint("NewApi")
public class ShareDialog extends Dialog implements View.OnClickListener {
	/**
	 * Host activity, used to load animations and strings, show toasts, check installed apps and
	 * call ShareSDK.
	 */
	private Activity activity;
	private LinearLayout ll_wechat, ll_wechat0, ll_sina, ll_qzone;
	private ImageButton ibtn_sina, ibtn_qzone, ibtn_wechat, ibtn_wechat_friends;
	/**
	 * Each row gets its own instance of the same in and out animation, so no set is shared between
	 * views.
	 */
	private AnimationSet UPSet_wechat, UPSet_wechat0, UPSet_sina, UPSet_qzone, DownSet_wechat, DownSet_wechat0,
			DownSet_sina, DownSet_qzone;
	private ShareBean shareInfo;// 分享内容
	private Handler handler_request;

	/**
	 * Message codes that platformActionListener sends to handler.
	 */
	private static final int SHARE_ERROR = 0;
	private static final int SHARE_SUCCESS = 1;
	private static final int SHARE_CANCEL = 3;
	private String Code;
	private int cid;
	private String type;
	private int newsId;
	/**
	 * Platform tag set by a share method just before share is called, so it keeps its previous
	 * value when the client app is missing.
	 */
	private String source;
	private int shareType;// 1.qq分享 2.新浪 3.微信朋友圈 4.微信好友

	/**
	 * theme is a style resource passed to Dialog; views and listeners are only wired in onCreate,
	 * which runs on the first show.
	 */
	public ShareDialog(Activity context, int theme) {
		super(context, theme);

		this.activity = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ppw_issue);

		ll_wechat = (LinearLayout) findViewById(R.id.ll_wechat);
		ll_wechat0 = (LinearLayout) findViewById(R.id.ll_wechat0);
		ll_sina = (LinearLayout) findViewById(R.id.ll_sina);
		ll_qzone = (LinearLayout) findViewById(R.id.ll_qzone);

		ibtn_sina = (ImageButton) findViewById(R.id.ibtn_sina);
		ibtn_sina.setOnClickListener(this);

		ibtn_qzone = (ImageButton) findViewById(R.id.ibtn_qzone);
		ibtn_qzone.setOnClickListener(this);

		ibtn_wechat = (ImageButton) findViewById(R.id.ibtn_wechat);
		ibtn_wechat.setOnClickListener(this);

		ibtn_wechat_friends = (ImageButton) findViewById(R.id.ibtn_wechat0);
		ibtn_wechat_friends.setOnClickListener(this);

		// The view whose alpha showAnim and hideAnim animate.
		rlBg = (RelativeLayout) findViewById(R.id.rlBg);

		UPSet_wechat = (AnimationSet) AnimationUtils.loadAnimation(activity, R.anim.translate_bottom_in);
		UPSet_wechat0 = (AnimationSet) AnimationUtils.loadAnimation(activity, R.anim.translate_bottom_in);
		UPSet_sina = (AnimationSet) AnimationUtils.loadAnimation(activity, R.anim.translate_bottom_in);
		UPSet_qzone = (AnimationSet) AnimationUtils.loadAnimation(activity, R.anim.translate_bottom_in);

		DownSet_wechat = (AnimationSet) AnimationUtils.loadAnimation(activity, R.anim.translate_bottom_out);
		DownSet_wechat0 = (AnimationSet) AnimationUtils.loadAnimation(activity, R.anim.translate_bottom_out);
		DownSet_sina = (AnimationSet) AnimationUtils.loadAnimation(activity, R.anim.translate_bottom_out);
		DownSet_qzone = (AnimationSet) AnimationUtils.loadAnimation(activity, R.anim.translate_bottom_out);

		// ll_bottom closes at once, while re_share plays the exit animations first.
		findViewById(R.id.ll_bottom).setOnClickListener(this);
		findViewById(R.id.re_share).setOnClickListener(this);

		// Called after setContentView; it writes full display width into the window attributes,
		// e.g. 1080 on a 1080-pixel-wide display, and match-parent height.
		setParams(activity, this);
	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * initSDK runs before show, so the SDK is set up before any platform button can be pressed.
	 */
	public void show(ShareBean shareInfo) {
		ShareSDK.initSDK(activity);
		this.shareInfo = shareInfo;
		show();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// onStart runs on every show, not just the first, so the entry animations replay each time
		// the dialog reopens.
		showAnim();
		setUpAnim();
	}

	private void setUpAnim() {
		// Delays of 0, 100, 200 and 300 ms stagger the rows in the order sina, wechat, wechat0,
		// qzone; each new Handler is bound to the calling thread's looper.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				ll_sina.setAnimation(UPSet_sina);
				ll_sina.setVisibility(View.VISIBLE);
			}
		}, 0);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				ll_wechat.setAnimation(UPSet_wechat);
				ll_wechat.setVisibility(View.VISIBLE);
			}
		}, 100);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				ll_wechat0.setAnimation(UPSet_wechat0);
				ll_wechat0.setVisibility(View.VISIBLE);
			}
		}, 200);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				ll_qzone.setAnimation(UPSet_qzone);
				ll_qzone.setVisibility(View.VISIBLE);
			}
		}, 300);
		/* 之后四个动画同时启动 */
		UPSet_sina.start();
		// Even the 0 ms runnable runs only after this method returns, so these start calls happen
		// before any setAnimation call.
		UPSet_wechat.start();
		UPSet_wechat0.start();
		UPSet_qzone.start();
	}

	private void setDownAnim() {
		// Mirror of setUpAnim using the out sets, hiding rows in the same order and at the same
		// delays; INVISIBLE keeps their space in the layout.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				ll_sina.setAnimation(DownSet_sina);
				ll_sina.setVisibility(View.INVISIBLE);
			}
		}, 0);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				ll_wechat.setAnimation(DownSet_wechat);
				ll_wechat.setVisibility(View.INVISIBLE);
			}
		}, 100);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				ll_wechat0.setAnimation(DownSet_wechat0);
				ll_wechat0.setVisibility(View.INVISIBLE);
			}
		}, 200);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				ll_qzone.setAnimation(DownSet_qzone);
				ll_qzone.setVisibility(View.INVISIBLE);
			}
		}, 300);
		/* 之后四个动画同时启动 */
		DownSet_sina.start();
		DownSet_wechat.start();
		DownSet_wechat0.start();
		DownSet_qzone.start();
	}

	/**
	 * 设置dialog的属性
	 * 
	 * @param activity
	 * @param dlg
	 */
	private static void setParams(Activity activity, Dialog dlg) {
		WindowManager.LayoutParams lay = dlg.getWindow()
				.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect rect = new Rect();
		View view = activity.getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);

		lay.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		lay.width = dm.widthPixels;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// hideAnim dismisses only when its 500 ms fade ends, while the rows slide out on their 0
		// to 300 ms schedule.
		case R.id.re_share:
			setDownAnim();
			hideAnim();
			break;
		// Each platform button dismisses before sharing, so the sheet is gone while the platform's
		// client is open.
		case R.id.ibtn_sina:
			this.dismiss();
			shareType = StaticField.SHARE_TYPE_SINAWEIBO;
			share2Sina();
			break;
		case R.id.ibtn_wechat:
			this.dismiss();
			shareType = StaticField.SHARE_TYPE_WEICHAT;
			share2WeChat();
			break;
		case R.id.ibtn_wechat0:
			this.dismiss();
			shareType = StaticField.SHARE_TYPE_WEICHATFRIEND;
			share2WeChatFriends();
			break;
		// This button shares through shareQQ and the QQ platform, not share2QZone.
		case R.id.ibtn_qzone:
			this.dismiss();
			shareType = StaticField.SHARE_TYPE_QZONE;
			shareQQ();
			break;
		// Closes at once, with no exit animation.
		case R.id.ll_bottom:
			this.dismiss();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back plays the same exit as re_share; returning false without calling super leaves
		// closing to hideAnim's dismiss.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setDownAnim();
			hideAnim();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private RelativeLayout rlBg;

	/**
	 * Also stores the request handler, type and Code; content and SDK setup match the one-argument
	 * show.
	 */
	public void show(ShareBean shareInfo, Handler handler_request, String type,
			String Code) {
		ShareSDK.initSDK(activity);
		this.shareInfo = shareInfo;
		this.handler_request = handler_request;
		this.type = type;
		this.Code = Code;
		show();
	}

	// 分享到微信
	private void share2WeChat() {
		// With no content set, pressing the button only dismisses the dialog.
		if (shareInfo != null) {
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setTitle(shareInfo.getTitle());
			sp.setText(shareInfo.getDesc());
			sp.setShareType(1);
			sp.setShareType(4);
			sp.setUrl(shareInfo.getUrl());
			// The image URL is attached only when pic is non-empty; otherwise the share carries no
			// image.
			if (!TextUtils.isEmpty(shareInfo.getPic()))
				sp.setImageUrl(shareInfo.getPic());

			// Shares only if the client package is installed; otherwise a toast asks the user to
			// install it and no listener callback follows.
			boolean isInstal = AppUtils.isInstalled(activity, "com.tencent.mm");
			if (!isInstal) {
				MyToast.showToast(activity, "您还没有安装微信客户端");
			} else {
				source = "weixin";
				Platform wx = ShareSDK.getPlatform(activity, Wechat.NAME);
				wx.setPlatformActionListener(platformActionListener);
				wx.share(sp);
			}
		}
	}

	/**
	 * Same as share2WeChat, but targets WechatMoments and tags source as friendcircle.
	 */
	private void share2WeChatFriends() {
		if (shareInfo != null) {
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setTitle(shareInfo.getTitle());
			sp.setText(shareInfo.getDesc());
			sp.setShareType(1);
			sp.setShareType(4);
			sp.setUrl(shareInfo.getUrl());
			if (!TextUtils.isEmpty(shareInfo.getPic()))
				sp.setImageUrl(shareInfo.getPic());

			boolean isInstal = AppUtils.isInstalled(activity, "com.tencent.mm");
			if (!isInstal) {
				MyToast.showToast(activity, "您还没有安装微信客户端");
			} else {
				source = "friendcircle";
				Platform wx = ShareSDK.getPlatform(activity,
						WechatMoments.NAME);
				wx.setPlatformActionListener(platformActionListener);
				wx.share(sp);
			}
		}
	}

	// 分享到QQ空间
	private void share2QZone() {
		if (shareInfo != null) {
			Platform.ShareParams sp = new Platform.ShareParams();

			sp.setTitle(shareInfo.getTitle());
			// An empty description is replaced by a single space, so setText always gets a
			// non-empty value; the link goes in titleUrl.
			if (TextUtils.isEmpty(shareInfo.getDesc()))
				sp.setText(" ");
			else
				sp.setText(shareInfo.getDesc());
			sp.setTitleUrl(shareInfo.getUrl());
			if (!TextUtils.isEmpty(shareInfo.getPic()))
				sp.setImageUrl(shareInfo.getPic());

			// Either of the two QQ client packages is enough for this target.
			boolean isInstal = AppUtils.isInstalled(activity,
					"com.tencent.mobileqq");
			boolean isInstalQQi = AppUtils.isInstalled(activity,
					"com.tencent.mobileqqi");
			if (!isInstal && !isInstalQQi) {
				MyToast.showToast(activity, "您还没有安装手机QQ客户端");
			} else {
				source = "qqzone";
				Platform qq = ShareSDK.getPlatform(activity, QZone.NAME);
				qq.setPlatformActionListener(platformActionListener);
				qq.share(sp);
			}
		}

	}

	// 分享到QQ
	private void shareQQ() {
		if (shareInfo != null) {
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setTitle(shareInfo.getTitle());
			// Same empty-description rule as share2QZone.
			if (TextUtils.isEmpty(shareInfo.getDesc()))
				sp.setText(" ");
			else
				sp.setText(shareInfo.getDesc());

			if (!TextUtils.isEmpty(shareInfo.getPic()))
				sp.setImageUrl(shareInfo.getPic());
			sp.setTitleUrl(shareInfo.getUrl());
			// Only the mobileqq package counts here, unlike share2QZone, which also accepts
			// mobileqqi.
			boolean isInstal = AppUtils.isInstalled(activity,
					"com.tencent.mobileqq");
			if (!isInstal) {
				MyToast.showToast(activity, "您还没有安装手机QQ客户端");
			} else {
				source = "qq";
				Platform qq = ShareSDK.getPlatform(activity, QQ.NAME);
				qq.setPlatformActionListener(platformActionListener);
				qq.share(sp);
			}
		}
	}

	// 分享到新浪
	private void share2Sina() {
		if (shareInfo != null) {
			Platform.ShareParams sp = new Platform.ShareParams();
			// No separate title or URL fields are set; the two are joined with no separator, so
			// title "News" and url "u" give the text "Newsu".
			sp.setText(shareInfo.getTitle() + shareInfo.getUrl());
			if (!TextUtils.isEmpty(shareInfo.getPic()))
				sp.setImageUrl(shareInfo.getPic());

			boolean isInstal = AppUtils
					.isInstalled(activity, "com.sina.weibo");
			if (!isInstal) {
				MyToast.showToast(activity, "您还没有安装微博客户端");
			} else {
				source = "weibo";
				Platform sina = ShareSDK.getPlatform(activity, SinaWeibo.NAME);
				sina.setPlatformActionListener(platformActionListener);
				sina.share(sp);
			}
		}
	}

	/**
	 * Turns each ShareSDK result into a message for handler, so toasts and dismiss run on
	 * handler's thread.
	 */
	private PlatformActionListener platformActionListener = new PlatformActionListener() {

		@Override
		public void onError(Platform platform, int action, Throwable error) {
			// Stored authorization is removed after an error or a completed share, but kept after
			// a cancel.
			platform.removeAccount();
			Message msg = new Message();
			msg.what = SHARE_ERROR;
			// getMessage may return null; handler then skips the toast and only dismisses.
			msg.obj = error.getMessage();
			handler.sendMessage(msg);
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> result) {
			platform.removeAccount();
			handler.sendEmptyMessage(SHARE_SUCCESS);
		}

		@Override
		public void onCancel(Platform platform, int action) {
			handler.sendEmptyMessage(SHARE_CANCEL);
		}
	};

	private boolean isShare = false;
	/**
	 * Created during field initialization, so it is bound to the looper of the thread that
	 * constructs the dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHARE_SUCCESS:// 分享成功
				if (!isShare) {
					isShare = true;
				}

				// Reports the share to the server with the stored user id and access token, each
				// defaulting to an empty string when absent.
				RequestParams params = new RequestParams();
				params.put("userId", LocalDbApi.getString("userid", ""));
				params.put("accessToken", LocalDbApi.getString("accessToken", ""));
				Request request = new Request();
				request.setApi(ApiType.SHARE_NOTIFY);
				request.setParams(params);

				// The response callback is empty, so the outcome of the notify request is ignored
				// and dismiss follows immediately.
				request.executeNetworkApi(new OnApiDataReceivedCallback() {

					@Override
					public void onResponse(Request request) {

					}
				});

				dismiss();
				break;
			case SHARE_CANCEL:
				MyToast.showToast(activity,
						activity.getString(R.string.share_canceled));
				dismiss();
				break;
			case SHARE_ERROR:
				// The toast reads the share_failed string, two spaces, then the error message.
				if (msg.obj != null)
					MyToast.showToast(
							activity,
							activity.getString(R.string.share_failed) + "  "
									+ msg.obj.toString());
				dismiss();
				break;
			}
		}
	};

	public ShareBean getShareInfo() {
		return shareInfo;
	}

	/**
	 * Content is read when a platform button is pressed, so a value set here after show still
	 * applies to that share.
	 */
	public void setShareInfo(ShareBean shareInfo) {
		this.shareInfo = shareInfo;
	}

	/**
	 * Fades the background from transparent to opaque over 500 ms; the rows animate separately.
	 */
	private void showAnim() {
		ObjectAnimator animator = ObjectAnimator
				.ofFloat(rlBg, "alpha", 0f, 1f)
				.setDuration(500);
		animator.start();
	}

	@SuppressLint("NewApi")
	private void hideAnim() {
		// Reverse fade over the same 500 ms.
		ObjectAnimator animator = ObjectAnimator
				.ofFloat(rlBg, "alpha", 1f, 0f)
				.setDuration(500);

		// Dismissing from onAnimationEnd instead of in the caller lets the fade finish on screen
		// before the window closes.
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				dismiss();
			}
		});

		animator.start();
	}
}
