/*
 * Screen that lists placeholder text entries in a pull-to-refresh list. The activity and the
 * adapter share one string list. initData fills that list according to pageid and then hands it to
 * the adapter. A refresh resets pageid to 1, and a load-more increments it. initView must run
 * before initData, because the adapter that initData updates is created in initView.
 */
package com.elralio.yidongjinrong.main.activity;

import android.os.Bundle;
import android.view.View;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.common.widgets.Pull2RefreshListView;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.main.adapter.AngelInvestorAdapter;
import com.elralio.yidongjinrong.net.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * 天使投资人言论界面
 * 
 */
public class AngelInvestorActivity extends BaseActivity{

	private TitleBarView titlebar;				//标题栏
	private Pull2RefreshListView plv_news_list;	//新闻资讯列表
	private List<String> list;
	private AngelInvestorAdapter myAdapter;
	/**
	 * A value of 1 makes initData replace the list, and any larger value makes it append.
	 */
	private int pageid = 1;						//第一页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_angel_coffee);
		initView();
		initData();
		setClickListener();
	}
	
	/**
	 * 初始化组件
	 */
	private void initView(){
		
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		plv_news_list = (Pull2RefreshListView) findViewById(R.id.listview);
		plv_news_list.setCanLoadMore(true);
		plv_news_list.setCanRefresh(true);
		plv_news_list.setAutoLoadMore(true);
		plv_news_list.setMoveToFirstItemAfterRefresh(true);
		if(list == null)
			list = new ArrayList<String>();
		// The adapter is given the same list instance that initData later clears and extends.
		myAdapter = new AngelInvestorAdapter(getApplicationContext(), list,this);
		plv_news_list.setAdapter(myAdapter);
		
		
		plv_news_list.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Resetting pageid first makes initData take the clearing branch.
				pageid = 1;
				initData();
				// initData fills the list synchronously, so completion is signalled straight after
				// it.
				plv_news_list.onRefreshComplete();
			}
		});
		
		plv_news_list.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				pageid++;
				initData();
				plv_news_list.onLoadMoreComplete();
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData()  {
		// The first call yields 条目0 to 条目9. Every later page appends 条目10 to 条目19 again, so two
		// load-mores give 30 entries.
		if(pageid == 1){
			list.clear();
			for(int i = 0; i < 10; i++){
				list.add("条目"+i);
			}
		}else{
			List<String> data = new ArrayList<String>();
			for(int i = 10; i < 20; i++){
				data.add("条目"+i);
			}
			list.addAll(data);
		}
		myAdapter.update(list);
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
		
		titlebar.ShowOneModle1(getString(R.string.angel_coffee), R.drawable.back_icon, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
