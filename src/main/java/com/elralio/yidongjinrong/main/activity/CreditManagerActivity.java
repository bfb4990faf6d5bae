/*
 * Shows a pull-to-refresh list of generated placeholder entries and lets the user page through
 * them. The counter pageid is shared by the refresh listener, the load-more listener and initData.
 * Refresh sets it to 1 and makes initData rebuild the first ten entries, while load-more raises it
 * and makes initData append ten more to the same list. Every pass ends by handing the list to the
 * adapter, and the network callbacks are left empty.
 */
package com.elralio.yidongjinrong.main.activity;

import android.os.Bundle;
import android.view.View;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.common.widgets.Pull2RefreshListView;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.main.adapter.CreditManagerAdapter;
import com.elralio.yidongjinrong.net.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: CreditManagerActivity.java
 * @Package com.elralio.yidongjinrong.main.activity
 * @Description: (信用信息)
 */
public class CreditManagerActivity extends BaseActivity {

	private TitleBarView titlebar;

	private Pull2RefreshListView plv_news_list;

	private CreditManagerAdapter myAdapter;
	private List<String> list;

	/**
	 * Page counter read by initData: 1 means clear and refill, any higher value means append.
	 */
	private int pageid=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_credit_manager);
		// initView must run first, because initData fills the list and the adapter that initView
		// creates.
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
		
		// The list has to exist before the adapter is built, since the adapter and initData share
		// this same list object.
		if (list == null) {
			list = new ArrayList<String>();
		}	
		
		myAdapter = new CreditManagerAdapter(getApplicationContext(),list,this);
		
		plv_news_list.setAdapter(myAdapter);

		plv_news_list.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Reset to the first page so initData clears the list instead of appending to it.
				pageid = 1;
				initData();// 执行数据加载操作
				plv_news_list.onRefreshComplete();// 数据加载完毕，回到正常状态
			}
		});
		
		// 设置上拉加载更多回调
		plv_news_list.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Each load-more appends ten entries, "条目10" to "条目19", so after two load-mores
				// the list holds 30 entries.
				pageid=pageid+1;
				initData();// 获取更多数据,追加到Adapter尾部
				plv_news_list.onLoadMoreComplete();// 数据加载完毕，回到正常状态
			}
		});
	}

	private void initData() {
		if (pageid == 1) {
			list.clear();
			for (int i=0; i < 10; i++) {
				list.add("条目" + i);
			}
		}else{
			List<String> data = new ArrayList<String>();
			for (int i=10; i < 20; i++) {
				data.add("条目" + i);	
			}
			list.addAll(data);
		}
		// Pushes the whole list to the adapter after either branch, so the view reflects both a
		// cleared list and an extended one.
		myAdapter.update(list);
	}

	private void setClickListener() {

		titlebar.ShowOneModle1(getString(R.string.credit_manager), R.drawable.back_icon, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Both response callbacks are empty because this activity issues no request of its own.
	 */
	@Override
	public void onResponsed(Request req) {
	}

	@Override
	public void onResponsedError(Request req) {
	}
}
