/*
 * Message-centre screen: it sets up the title bar and opens XiaomishuActivity when the secretary
 * row is tapped. The red dot follows MyApp.isSysRedShow, which DemoHXSDKHelper sets when a system
 * message arrives. The flag is read in onResume, so the dot is current every time the screen comes
 * back to the front, for example after returning from the secretary screen.
 */
package com.elralio.yidongjinrong.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.app.MyApp;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.net.Request;

/**
 * 消息中心: the entry to the secretary (with its red dot while a system message is unread) and the
 * contacts grouped by loan demand (ContactlistFragment).
 */
public class ChatMainActivity extends BaseActivity {
	private TextView sysDot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_main);
		TitleBarView titleBar = (TitleBarView) findViewById(R.id.chat_main_titlebar);
		titleBar.ShowOneModle1("消息中心", R.drawable.back_icon, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sysDot = (TextView) findViewById(R.id.chat_main_sys_dot);
		RelativeLayout xiaomishu = (RelativeLayout) findViewById(R.id.chat_main_xiaomishu);
		xiaomishu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ChatMainActivity.this, XiaomishuActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, not only at creation, because the flag can change while other
		// screens are in front.
		sysDot.setVisibility(MyApp.isSysRedShow ? View.VISIBLE : View.GONE);
	}

	/** The contact list sends its own requests; this screen sends none. */
	@Override
	public void onResponsed(Request req) {
	}

	@Override
	public void onResponsedError(Request req) {
	}
}
