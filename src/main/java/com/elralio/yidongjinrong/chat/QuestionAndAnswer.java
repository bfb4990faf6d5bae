/*
 * Static FAQ screen: it shows the FAQ layout under a title bar whose back icon closes the
 * activity.
 */
package com.elralio.yidongjinrong.chat;

import android.os.Bundle;
import android.view.View;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.net.Request;

/**
 * 常见问答页
 * 
 */
public class QuestionAndAnswer extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.questionandanswer);
		TitleBarView titleBar = (TitleBarView) findViewById(R.id.xiaomishu_titlebar);
		titleBar.ShowOneModle1("常见问答", R.drawable.back_icon, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuestionAndAnswer.this.finish();
			}
		});
		
	}
	/**
	 * This screen sends no requests, so both response callbacks are left empty.
	 */
	@Override
	public void onResponsed(Request req) {
		
	}
	@Override
	public void onResponsedError(Request req) {
		
	}
}
