/*
 * Shows the user's saved strategies as a paged list and lets single rows be removed. Each load
 * sends a page number, a page size of 10 and the stored access token through execApi. Replies
 * arrive in onResponsed or onResponsedError, and both first close the dialog and the list's
 * refresh and load-more indicators. The shared flag isLoadMore, set before each STRATEGY request,
 * tells bundleUIdata whether to append the new rows or replace the list. CollectCancel stores the
 * row index in position, so the COLLECTCANCEL reply knows which row to drop.
 */
package com.elralio.yidongjinrong.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.common.activities.WebViewActivity;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.common.utils.MyToast;
import com.elralio.yidongjinrong.common.widgets.Pull2RefreshListView;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.mine.adapter.MyStrategyAdapter;
import com.elralio.yidongjinrong.net.ApiType;
import com.elralio.yidongjinrong.net.Request;
import com.elralio.yidongjinrong.net.RequestParams;
import com.elralio.yidongjinrong.net.bean.StrategyResult;

import java.util.List;

/**
 * 我收藏的攻略 页面
 *
 */
public class MyStrategyActivity extends BaseActivity {
	
	private TitleBarView titlebar;
	private LinearLayout linear_not_none;
	private TextView net_none_text;
	private Pull2RefreshListView listview;
	private MyStrategyAdapter adapter;
	
	/**
	 * Page number sent as pageNo, starting at 1. Load-more raises it, and refresh and onResume
	 * reset it.
	 */
	private int pageid = 1;
	/**
	 * Row count reported by the server in the last STRATEGY reply. It is compared with list.size()
	 * to decide whether more pages exist.
	 */
	private int total;
	/**
	 * True only while the pending STRATEGY request asks for the next page. It decides append
	 * versus replace and whether an error rolls pageid back.
	 */
	private boolean isLoadMore;
	/**
	 * The list object handed to the adapter. It stays null until a reply brings at least one row,
	 * which is why load-more checks it for null.
	 */
	private List<StrategyResult.StrategyList> list;
	
	private Context context;
	/**
	 * Row index saved by CollectCancel and read when the COLLECTCANCEL reply arrives.
	 */
	private int position;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	context=MyStrategyActivity.this;
    	setContentView(R.layout.my_strategy);
    	initView();
    	setClickListener();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// This runs on every return to the screen and reloads from page 1, replacing the rows.
    	isLoadMore = false;
    	pageid = 1;
    	initData(pageid);
    }
    
    private void initView() {
    	titlebar=(TitleBarView)findViewById(R.id.titlebar);
    	linear_not_none=(LinearLayout)findViewById(R.id.linear_not_none);
    	net_none_text=(TextView)findViewById(R.id.net_none_text);
    	listview=(Pull2RefreshListView)findViewById(R.id.listview);
    	listview.setCanLoadMore(true);
		listview.setCanRefresh(true);
		listview.setAutoLoadMore(true);
		
		titlebar.ShowOneModle1("我收藏的攻略", R.drawable.back_icon, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
    }
    
    /**
     * If no token is stored, an empty string is sent.
     */
    private void initData(int page) {
    	showProgressDialog();
		RequestParams params = new RequestParams();
		params.put("pageSize", 10);
		params.put("pageNo", page);
		params.put("accessToken", LocalDbApi.getString("accessToken", ""));
		execApi(ApiType.STRATEGY, params);
	}
    
    private void setClickListener() {
	    listview.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {
			public void onRefresh() {
				isLoadMore=false;
				listview.setCanLoadMore(true);
				pageid=1;
				initData(pageid);
			}
		});
	    
	    listview.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {
			public void onLoadMore() {
				// Paging stops once the loaded rows reach the server's total. For example, with 20
				// of 20 rows loaded, or before the first page, a toast is shown and no request is sent.
				if (list == null || list.size() >= total) {
					MyToast.showToast(context, "没有更多数据了");
				} else {
					isLoadMore=true;
			    	pageid++;
			    	initData(pageid);
				}
			}
		});
	    
	    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(MyStrategyActivity.this, WebViewActivity.class);
				intent.putExtra("type", 3);
				// The row is looked up by item id rather than position, so the adapter's item ids
				// must equal row indexes in list.
				intent.putExtra("link", ApiType.url 
						+ list.get((int)id).link);
				intent.putExtra("id", list.get((int)id).id);
				startActivity(intent);
			}
		});
	}
    
    /**
	 * 攻略取消收藏
	 */
	public void CollectCancel(String colId, int pos) {
		showProgressDialog();
		// Saved before the request because the reply carries no row index.
		position = pos;
		RequestParams params = new RequestParams();
		params.put("id", colId);
		params.put("accessToken", LocalDbApi.getString("accessToken", ""));
		execApi(ApiType.COLLECTCANCEL, params);
	}
    
	@Override
	public void onResponsedError(Request req) {
		onLoadOverClear(true);
		// A failed load-more gives its page back, so the next load-more asks for it again.
		if (req.getApi() == ApiType.STRATEGY && isLoadMore) {
			pageid--;
		}
		if(!req.isSuccess()){
			MyToast.showToast(context, req.getData().getMessage());
		}
	}
	
	@Override
	public void onResponsed(Request req) {
		onLoadOverClear(true);
		switch (req.getApi()) {
		case STRATEGY:
			if (req.isSuccess()) {
				StrategyResult mStrategyResult = (StrategyResult) req.getData();
				if(mStrategyResult!=null){
					bundleUIdata(mStrategyResult);
				}
			}
			break;
		case COLLECTCANCEL:
			if (req.isSuccess()) {
				if (position >= 0) {
					listview.setSelection(position + 1);
				}
				// Removes the first element equal to that row, then passes the shortened list to
				// the adapter.
				list.remove(list.get(position));
				adapter.update(list);
				MyToast.showToast(context, req.getData().getMessage());
				// After the last row is removed, the empty-state panel and its message replace the
				// list.
				if(list.size()==0){ 
					linear_not_none.setVisibility(View.VISIBLE);
					net_none_text.setText("您还没有收藏攻略");
		    	}else{
		    		linear_not_none.setVisibility(View.GONE);
		    	}
	        }
			break;
		default:
			break;
		}
	}
	
	private void bundleUIdata(StrategyResult mStrategyResult) {
		if(mStrategyResult.data!=null){
			total=mStrategyResult.data.total;
			if(mStrategyResult.data.rows!=null
					&& mStrategyResult.data.rows.size()!=0){
				// The first non-empty reply creates the adapter. Later replies reuse it through
				// update.
				if(adapter==null){
					linear_not_none.setVisibility(View.GONE);
					list=mStrategyResult.data.rows;
					adapter=new MyStrategyAdapter(context, list, MyStrategyActivity.this);
					listview.setAdapter(adapter);
					listview.setSelection(0);
				}else{
					linear_not_none.setVisibility(View.GONE);
					if(isLoadMore){
						list.addAll(mStrategyResult.data.rows);
					}else{
						list=mStrategyResult.data.rows;
					}
					adapter.update(list);
				}
				// With total 25 and 20 rows loaded, load-more stays enabled. With total 8 and 8
				// rows, it is turned off. With 25 of 25 loaded, the size is above 10, so the flag
				// is left unchanged and the load-more listener's size check shows the toast
				// instead.
				if (list.size() < total) {
					listview.setCanLoadMore(true);
				} else if(list.size() <= 10) {
					listview.setCanLoadMore(false);
				}
			}else{
				// A reply with no rows disables load-more, shows the empty message and clears any
				// rows already shown.
				listview.setCanLoadMore(false);
				linear_not_none.setVisibility(View.VISIBLE);
				net_none_text.setText("您还没有收藏攻略");
				if(list!=null){
					if(list.size()>0){
						list.clear();
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	
	/**
	 * Used for both success and error, so whichever spinner or indicator started the request is
	 * always stopped.
	 */
	private void onLoadOverClear(boolean isSucess){
		disMissDialog();
		listview.onRefreshComplete();
		listview.onLoadMoreComplete();
	}
	
}
