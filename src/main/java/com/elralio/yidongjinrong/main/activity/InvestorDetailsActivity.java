/*
 * Sets up an investor detail screen. onCreate inflates the layout, looks up the title bar, send
 * button, portrait and text fields, and gives the title bar a back action that finishes the
 * screen. Clicks on the send button go to this activity's onClick. initData, onClick and both
 * response callbacks have empty bodies, so the fields keep whatever the layout defines.
 */
package com.elralio.yidongjinrong.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.net.Request;

public class InvestorDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	private TitleBarView titlebar;
	private Button send_Btn;
	private ImageView my_HeadPortrait;
	private TextView my_Name, my_sex, my_jobs, tv_investment_industry,
			tv_investment_regional;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_investor_details);
		initView();
		initData();
	}

	private void initView() {
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		send_Btn = (Button) findViewById(R.id.send_messages_Btn);
		my_HeadPortrait = (ImageView) findViewById(R.id.my_HeadPortrait);
		my_Name = (TextView) findViewById(R.id.my_Name);
		my_sex = (TextView) findViewById(R.id.my_sex);
		my_jobs = (TextView) findViewById(R.id.my_jobs);
		tv_investment_industry = (TextView) findViewById(R.id.tv_investment_industry);
		tv_investment_regional = (TextView) findViewById(R.id.tv_investment_regional);
		// The activity itself is the button's listener, so presses land in onClick below.
		send_Btn.setOnClickListener(this);
		// The title text is fixed here, and the back icon closes the screen.
		titlebar.ShowOneModle1("投资人详情", R.drawable.back_icon,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	private void initData() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onResponsed(Request req) {
	}

	@Override
	public void onResponsedError(Request req) {

	}
}
