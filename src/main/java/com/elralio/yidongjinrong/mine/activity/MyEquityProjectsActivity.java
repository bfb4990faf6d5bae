/*
 * Shows a pull-to-refresh list of equity crowdfunding projects whose rows are built locally as the
 * string 条目 plus an index, with no server request. Page 1 holds 条目0 to 条目9, and each later page
 * appends 条目10 to 条目19. Refresh resets pageid to 1 and load-more increments it; both then call
 * initData and end the list animation at once, because initData does its work synchronously. The
 * network callbacks do nothing.
 */
package com.elralio.yidongjinrong.mine.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.common.widgets.Pull2RefreshListView;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.mine.adapter.MyEquityProjectsAdapter;
import com.elralio.yidongjinrong.net.Request;

import java.util.ArrayList;
import java.util.List;

//我的股权众筹
public class MyEquityProjectsActivity extends BaseActivity {

	// 标题
	private TitleBarView titlebar;
	// 列表
	private Pull2RefreshListView listview;
	private MyEquityProjectsAdapter myAdapter;

	private List<String> list;

	// 页码
	private int pageid = 1;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_equity_projects);
		initView();
		initData();
		setClickListener();
	}

	private void initView() {
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		listview = (Pull2RefreshListView) findViewById(R.id.listview);
	}
	
	/**
	 * Each call sets a new adapter over the same list, then fills the list according to pageid;
	 * e.g. pageid 3 after pages 1 and 2 adds 条目10 to 条目19 a second time, giving 30 rows.
	 */
	private void initData() {
		listview.setCanLoadMore(true);
		listview.setCanRefresh(true);
		listview.setAutoLoadMore(true);
		listview.setMoveToFirstItemAfterRefresh(true);
		// The list is created on the first call only and kept afterwards, so later pages can
		// append to it.
		if(list == null){
			list = new ArrayList<String>();
		}
		myAdapter = new MyEquityProjectsAdapter(getApplicationContext(), list, MyEquityProjectsActivity.this);
		listview.setAdapter(myAdapter);
		if(pageid == 1){
			list.clear();
			for(int i=0;i<10;i++){
				list.add("条目"+i);
			}
			
		}else{
			Log.e("page", pageid+"");
			List<String> listdata = new ArrayList<String>();
			for(int i=10;i<20;i++){
				listdata.add("条目"+i);
			}
			list.addAll(listdata);
		}
		myAdapter.update(list);
		
		
	}
	
	private void setClickListener() {
		titlebar.ShowOneModle1("我的股权众筹项目",R.drawable.back_icon,
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		listview.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				pageid = 1;
				initData();
				listview.onRefreshComplete();
			}
		});
		
		listview.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// There is no upper limit here, so each load-more adds ten more rows.
				pageid = pageid +1;
				initData();
				listview.onLoadMoreComplete();
			}
		});
	}

	@Override
	public void onResponsed(Request req) {

	}

	@Override
	public void onResponsedError(Request req) {

	}

}
