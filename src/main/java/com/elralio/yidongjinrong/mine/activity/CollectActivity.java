/*
 * Lists three fixed collection categories and opens the matching screen when one is tapped.
 * onCreate fills the list from labels, hands it to CollectAdapter, and makes the title bar's back
 * button finish the screen. onItemClick maps the tapped row's text to its target activity.
 */
package com.elralio.yidongjinrong.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.mine.adapter.CollectAdapter;
import com.elralio.yidongjinrong.net.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏，包括收藏信贷经理列表，收藏攻略和收藏产品列表
 */
public class CollectActivity extends BaseActivity implements OnItemClickListener {
	private TitleBarView titlebar;
	private ListView listview;
	private CollectAdapter myAdapter;
	private List list;
	private int pageid = 1;
	
	/**
	 * Row texts in display order; onItemClick matches these exact strings, so a label changed here
	 * must change there too, or its row opens nothing.
	 */
	private String[] labels = new String[]{"收藏信贷经理列表","收藏攻略", "收藏产品"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.addActivity3(this);
		setContentView(R.layout.ac_collect);
		initView();
		initData();
		setClickListener();
	}

	@Override
	public void onResponsed(Request req) {
		
	}

	@Override
	public void onResponsedError(Request req) {
		
	}


	private void initView() {
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		listview  = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
	}

	private void initData() {

		// Labels are appended rather than replaced, so a second call would list each category
		// twice.
		if (list == null) {
			list = new ArrayList();
		}
		
		for(int i = 0 ; i < labels.length;i++){
			list.add(labels[i]);
		}
		// onItemClick reads list.get(position), so it relies on the adapter showing rows in this
		// list's order.
		myAdapter = new CollectAdapter(getApplicationContext(), list,this);
		listview.setAdapter(myAdapter);

	}

	private void setClickListener() {

		titlebar.ShowOneModle1(getString(R.string.my_collect),
				R.drawable.back_icon, new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Dispatches by label text rather than by position, so reordering labels keeps each row's
		// target.
		if ("收藏信贷经理列表".equals(list.get(position).toString())) {
			
			Intent intent = new Intent(this,MyCreditManagerActivity.class);
			Bundle bundle = new Bundle();
			// Passes a "from" key and a title to MyCreditManagerActivity; the other two screens
			// are started with no extras.
			bundle.putString("from", "MyCreditManager");
			bundle.putString("title", "我收藏的信贷经理");
			intent.putExtras(bundle);
			startActivity(intent);

		}else if("收藏攻略".equals(list.get(position).toString())){
			Intent intent = new Intent(this,MyStrategyActivity.class);
			startActivity(intent);			
		}else if("收藏产品".equals(list.get(position).toString())){
			Intent intent = new Intent(this,MyCollectProductsActivity.class);
			startActivity(intent);
		}
		

		
	}
}
