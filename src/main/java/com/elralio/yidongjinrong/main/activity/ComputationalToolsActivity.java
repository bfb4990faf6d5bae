/*
 * Calculator screen holding a title bar and a radio group. onCreate finds both views in initView
 * and then attaches their listeners in setClickListener. That order is required, because the
 * listeners are set on the fields initView assigns. The back icon closes the activity.
 */
package com.elralio.yidongjinrong.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.net.Request;

/**
 * 计算器界面
 * 
 */
public class ComputationalToolsActivity extends BaseActivity{

	private TitleBarView titlebar;				//标题栏
	private RadioGroup radioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_calculator);
		// initData is empty, so nothing here depends on its position in the sequence.
		initView();
		initData();
		setClickListener();
	}
	
	/**
	 * 初始化组件
	 */
	private void initView(){
		
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		radioGroup = (RadioGroup) findViewById(R.id.rg_calculator);

	}

	private void initData()  {
	}

	@Override
	public void onResponsed(Request req) {
	}

	@Override
	public void onResponsedError(Request req) {
	}
	
	/**
	 * 设置各个控件的监听
	 */
	private void setClickListener(){
		
		titlebar.ShowOneModle1("计算器", R.drawable.back_icon, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// RadioGroup passes the id of the newly checked button, or -1 when the selection is
		// cleared.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// Every checkedId, including -1, falls to the default case, which leaves the
				// screen unchanged.
				switch (checkedId) {
				default:
					break;
				}
				
			}
		});
	}
}
