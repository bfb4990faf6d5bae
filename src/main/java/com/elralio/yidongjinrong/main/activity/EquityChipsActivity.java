/*
 * Shows a pull-to-refresh list of rows built locally, with a title bar that can open the
 * demand-release screen. onCreate builds the views, loads the first page and then wires the
 * title-bar buttons. The refresh and load-more listeners change the shared pageid and call
 * initData. initData then rebuilds or extends the shared list and passes it to the adapter. No
 * request is sent, and both response callbacks are empty.
 */
package com.elralio.yidongjinrong.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.common.widgets.Pull2RefreshListView;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.main.adapter.EquityChipsAdapter;
import com.elralio.yidongjinrong.net.Request;

import java.util.ArrayList;
import java.util.List;

public class EquityChipsActivity extends BaseActivity {

	private TitleBarView titlebar;
	private Pull2RefreshListView plv_news_list;
	private EquityChipsAdapter myAdapter;
	/**
	 * Page counter read by initData: 1 means clear and refill, and any larger value means append.
	 */
	private int pageid = 1;
	/**
	 * The same list object is passed to the adapter and later to update, so changes made by
	 * initData are what the adapter gets.
	 */
	private List<String> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_raise_public);
		
		initView();
		initData();
		setClickListener();
	}

	private void initView() {
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		plv_news_list = (Pull2RefreshListView) findViewById(R.id.listview);
		plv_news_list.setCanLoadMore(true);
		plv_news_list.setCanRefresh(true); 
		plv_news_list.setAutoLoadMore(true); 
		plv_news_list.setMoveToFirstItemAfterRefresh(true);
		
		// On first creation the field is still null, so a list is created here before the adapter
		// is built around it.
		if(list == null) {
			list = new ArrayList<String>();
		}
		myAdapter = new EquityChipsAdapter(getApplicationContext(), list, this);
		plv_news_list.setAdapter(myAdapter);
		plv_news_list.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Resetting to 1 makes initData clear the list and refill rows 0 to 9.
				pageid = 1;
				initData();
				// initData fills the list synchronously, so completion can be signalled straight
				// after.
				plv_news_list.onRefreshComplete();
			}
		});
		
		plv_news_list.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// Every page above 1 appends rows 10 to 19. Starting from 10 rows, two loads leave
				// the list with 30 entries.
				pageid += 1;
				initData();
				plv_news_list.onLoadMoreComplete();
			}
		});
	}

	/**
	 * Page 1 clears the list and adds ten rows numbered 0 to 9. Any other page adds ten rows
	 * numbered 10 to 19 to the end.
	 */
	private void initData() {
		if(pageid == 1) {
			list.clear();
			for(int i = 0; i < 10; i++) {
				list.add("条目" + i);
			}
		} else {
			List<String> data = new ArrayList<String>();
			for(int i = 10; i < 20; i++) {
				data.add("条目" + i);
			}
			list.addAll(data);
		}
		
		myAdapter.update(list);
	}
	
	private void setClickListener() {
		// The back icon's listener finishes the screen, and the second listener opens the
		// demand-release screen. The remaining arguments set the text color and the two caption
		// strings.
		titlebar.ShowOneModle4(R.drawable.back_icon, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		}, 0, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EquityChipsActivity.this, SwitchingRequirementsActivity.class);
				intent.putExtra("title", getString(R.string.release_demand));
				// The extras give the target screen its title and the value "project" for "from".
				intent.putExtra("from", "project");
				startActivity(intent);
			}
		}, R.color.text_black, getString(R.string.switching_project), getString(R.string.raise_public));
	}
	

	@Override
	public void onResponsed(Request req) {

	}

	@Override
	public void onResponsedError(Request req) {

	}

}
