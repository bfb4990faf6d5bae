/*
 * Shows the assistant screen with three entries: a Q&A web page, a customer-service chat and a
 * system-message chat. The global flag MyApp.isSysRedShow decides whether the unread badge or the
 * xms image is shown. Opening system messages clears that flag, so the badge stays hidden
 * afterwards.
 */
package com.elralio.yidongjinrong.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.app.MyApp;
import com.elralio.yidongjinrong.common.activities.WebViewActivity;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.net.Request;

public class XiaomishuActivity extends BaseActivity {
	RelativeLayout wengda, kefu, message;
	private TextView sysView;
	public ImageView xms;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiaomishu);
		wengda = (RelativeLayout) findViewById(R.id.QuestionAndAnswer);
		kefu = (RelativeLayout) findViewById(R.id.online_service);
		message = (RelativeLayout) findViewById(R.id.system_message);
		sysView = (TextView) findViewById(R.id.unread_sys);
		xms = (ImageView) findViewById(R.id.xms);
		TitleBarView titleBar = (TitleBarView) findViewById(R.id.xiaomishu_titlebar);
		titleBar.ShowOneModle1("小秘书", R.drawable.back_icon, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The badge and the xms image are mutually exclusive. The flag is read here and in the
		// message click handler only, so a change made elsewhere while this screen is open is not
		// shown.
		if (MyApp.isSysRedShow) {
			sysView.setVisibility(View.VISIBLE);
			xms.setVisibility(View.GONE);
		} else {
			sysView.setVisibility(View.GONE);
			xms.setVisibility(View.VISIBLE);
		}

		wengda.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(XiaomishuActivity.this,
						WebViewActivity.class);
				// A "type" extra of 1 is passed to WebViewActivity for it to interpret.
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});
		kefu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(XiaomishuActivity.this,
						ChatActivity.class);
				// ChatActivity opens on a fixed userId and a kefu_tag marker rather than a contact
				// from a list. imgUrl and nickname are sent empty.
				intent.putExtra("userId", "10banks_server");
				intent.putExtra("kefu_tag", "kefu_tag");
				intent.putExtra("imgUrl", "");
				intent.putExtra("nickname", "");
				startActivity(intent);
			}
		});
		message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The global flag is cleared before the chat opens, so other readers of
				// MyApp.isSysRedShow also see the messages as read. INVISIBLE here keeps the
				// badge's layout space, unlike GONE in onCreate.
				if (MyApp.isSysRedShow) {
					sysView.setVisibility(View.INVISIBLE);
					xms.setVisibility(View.VISIBLE);
					MyApp.isSysRedShow = false;
				}
				Intent intent = new Intent(XiaomishuActivity.this,
						ChatActivity.class);
				intent.putExtra("userId", "10banks_sys");
				//标记内容为系统消息的tag
				intent.putExtra("system_tag", "system_tag");
				startActivity(intent);
			}
		});
	}

	/**
	 * BaseActivity requires these callbacks. This screen sends no requests, so they are empty.
	 */
	@Override
	public void onResponsed(Request r) {

	}

	@Override
	public void onResponsedError(Request r) {

	}

}
