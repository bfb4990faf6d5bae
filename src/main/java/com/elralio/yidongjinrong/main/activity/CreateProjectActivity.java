/*
 * Builds a create-project screen with two radio groups and an industry label grid filled from four
 * fixed labels. initView wires the views and sets this activity as listener for both groups and
 * the grid, then initData attaches the adapter. The only active behaviour is highlighting the
 * tapped grid cell; radio changes and network callbacks do nothing.
 */
package com.elralio.yidongjinrong.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.common.widgets.MyGridView;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.main.adapter.IndustrylAdapter;
import com.elralio.yidongjinrong.net.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 创建项目界面
 */
public class CreateProjectActivity extends BaseActivity implements AdapterView.OnItemClickListener,RadioGroup.OnCheckedChangeListener{
	private TitleBarView titlebar;
	private RadioGroup radioGroup_fenhong;
	private RadioButton radioBtn_per_year;
	private RadioButton radioBtn_per_season;
	private RadioButton radioBtn_per_month;
	private RadioGroup radioGroup_tuihui;
	private RadioButton radioBtn_repurchase;
	private RadioButton radioBtn_free_transfer;
	private MyGridView labelGridview;
	private IndustrylAdapter lAdapter;
	private List<String> list;
	/**
	 * The fixed grid entries; initData copies them in this order, so grid positions 0 to 3 match
	 * these indexes.
	 */
	private String[] industryLabels = {"美食","休闲娱乐","生活服务","教育培训"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_create_project);
		
		initView();
		initData();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		radioGroup_fenhong = (RadioGroup) findViewById(R.id.radioGroup_fenhong);
		radioBtn_per_year = (RadioButton) findViewById(R.id.radioBtn_per_year);
		radioBtn_per_season = (RadioButton) findViewById(R.id.radioBtn_per_season);
		radioBtn_per_month = (RadioButton) findViewById(R.id.radioBtn_per_month);
		radioGroup_tuihui = (RadioGroup) findViewById(R.id.radioGroup_tuihui);
		radioBtn_repurchase = (RadioButton) findViewById(R.id.radioBtn_repurchase);
		radioBtn_free_transfer = (RadioButton) findViewById(R.id.radioBtn_free_transfer);
		labelGridview = (MyGridView) findViewById(R.id.labelGridview);
		
		radioGroup_fenhong.setOnCheckedChangeListener(this);
		radioGroup_tuihui.setOnCheckedChangeListener(this);
		// Attached before initData sets the adapter, which is harmless because taps can only occur
		// once cells exist.
		labelGridview.setOnItemClickListener(this);
		
		titlebar.ShowOneModle1("创建项目",R.drawable.back_icon, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	/**
	 * 加载数据
	 */
	private void initData() {
		// A fresh list is built on each call, copying the array element by element.
		list = new ArrayList<String>();
		for(int i = 0; i< industryLabels.length; i++){
			list.add(industryLabels[i]);
		}
		lAdapter = new IndustrylAdapter(this,list);
		labelGridview.setAdapter(lAdapter);
	}

	/**
	 * 网络请求监听
	 */
	@Override
	public void onResponsed(Request req) {
		
	}

	@Override
	public void onResponsedError(Request req) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the highlight changes; the chosen industry is not stored anywhere in this activity.
		lAdapter.setSeclection(position);
		lAdapter.notifyDataSetChanged();
	}

	/**
	 * Radio selections in both groups are ignored; nothing records the dividend or exit choice.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
	}
}
