/*
 * Lets the user pick 男 or 女 and hands the choice back to the caller as the "sex" extra with
 * RESULT_OK. The incoming "sex" extra preselects the matching radio button. Each check change
 * records the chosen label in gender, and the submit tap returns that value and finishes.
 */
package com.elralio.yidongjinrong.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.net.Request;

public class ChooseSexActivity extends BaseActivity implements
		OnCheckedChangeListener,OnClickListener {

	private TitleBarView title;
	private RadioButton rb_male;
	private RadioButton rb_female;
	private RadioGroup rg_gender;
	private TextView sex_submit_tv;
	private String sex;
	/**
	 * Value returned to the caller; onCheckedChanged sets it, and it defaults to 男 if still null
	 * at submit.
	 */
	private String gender;
	private boolean isUpdateSex = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sex_choose_layout);
		initView();
		initData();
		
	}

	private void initView() {
		title = (TitleBarView) findViewById(R.id.titlebar);
		rb_male = (RadioButton)  findViewById(R.id.rb_male);
		rb_female = (RadioButton)  findViewById(R.id.rb_female);
		rg_gender = (RadioGroup) findViewById(R.id.rg_gender);
		sex_submit_tv = (TextView) findViewById(R.id.sex_submit_tv);
		rg_gender.setOnCheckedChangeListener(this);
		sex_submit_tv.setOnClickListener(this);
		
		title.ShowOneModle1("选择性别", R.drawable.back_icon,
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	private void initData() {
		// Only the exact string 女 selects female; a missing or different value selects male. The
		// listener is attached in initView first, so this check also sets gender.
		sex = getIntent().getStringExtra("sex");
		if("女".equals(sex)){
			rg_gender.check(R.id.rb_female);
		}else{
			rg_gender.check(R.id.rb_male);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		isUpdateSex = true;
		if (checkedId == R.id.rb_female) {
			gender = "女";
		} else if (checkedId == R.id.rb_male) {
			gender = "男";
		} else if (checkedId != R.id.rb_female && checkedId != R.id.rb_male) {
			gender = "男";
		}
		
	}

	@Override
	public void onResponsed(Request req) {
		
	}

	@Override
	public void onResponsedError(Request req) {
		
	}

	@Override
	public void onClick(View v) {
		selectedSex();
		
	}
	
	
	void selectedSex(){
		if (gender == null) {
			gender = "男";
		}
		Intent intent = new Intent();

		Bundle bundle = new Bundle();
		bundle.putString("sex", gender);
		intent.putExtras(bundle);
		// The result carries only the "sex" key, whether or not the user changed the preselected
		// choice.
		setResult(RESULT_OK, intent);
		finish();
	}

}
