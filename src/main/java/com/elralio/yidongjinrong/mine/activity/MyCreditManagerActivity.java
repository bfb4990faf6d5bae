/*
 * Shows a paged, pull-to-refresh list of credit managers fetched from the server, and lets a row
 * be removed through a cancel request. Resume and pull-to-refresh load page 1 and replace the
 * rows, while load-more raises pageid and appends; isLoadMore tells bundleUIdata which of the two
 * to do. The MANAGERLIST and COLLECTCANCEL requests both go out through execApi and come back in
 * onResponsed or onResponsedError. Both callbacks first close the progress dialog and end the
 * list's refresh and load animations. CollectCancel stores the row position that the COLLECTCANCEL
 * response later removes from managerList.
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
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.common.utils.MyToast;
import com.elralio.yidongjinrong.common.widgets.Pull2RefreshListView;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.main.activity.CreditManagerDetailActivity;
import com.elralio.yidongjinrong.mine.adapter.MyCreditManagerAdapter;
import com.elralio.yidongjinrong.net.ApiType;
import com.elralio.yidongjinrong.net.Request;
import com.elralio.yidongjinrong.net.RequestParams;
import com.elralio.yidongjinrong.net.bean.ManagerListResult;

import java.util.List;

public class MyCreditManagerActivity extends BaseActivity {
	private int pageid = 1;
	private Context context;
	private TitleBarView titlebar;
	private Pull2RefreshListView listview;
	private MyCreditManagerAdapter adapter;
	/**
	 * Row count reported by the latest MANAGERLIST response; it is compared with
	 * managerList.size() to decide whether more pages exist.
	 */
	private int total;
	/**
	 * Set by load-more and cleared by refresh and resume, so bundleUIdata knows whether to append
	 * or replace and onResponsedError knows whether to step pageid back.
	 */
	private boolean isLoadMore;
	private List<ManagerListResult.ManagerList> managerList;
	private LinearLayout linear_not_none;
	private TextView net_none_text;
	/**
	 * Row index given to the last CollectCancel call, read when its response arrives; a second
	 * cancel sent before the first returns overwrites it.
	 */
	private int position;
	private String title;
	private String XDPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.my_credit_manager);
		initView();
		setClickListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from page 1, replacing the rows, every time the screen returns to the foreground.
		isLoadMore = false;
		pageid = 1;
		initData(pageid);
	}

	private void initView() {
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		linear_not_none = (LinearLayout) findViewById(R.id.linear_not_none);
		net_none_text = (TextView) findViewById(R.id.net_none_text);
		listview = (Pull2RefreshListView) findViewById(R.id.listview);
		Bundle bundle = getIntent().getExtras();
		if ("MyCreditManager".equals(bundle.get("from"))) {
			title = bundle.getString("title");
		}else{
			title = bundle.getString("title");
		}

		titlebar.ShowOneModle1(title, R.drawable.back_icon,
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		listview.setCanLoadMore(true);
		listview.setCanRefresh(true);
		listview.setAutoLoadMore(true);

	}

	/**
	 * Asks for one page of 10 managers using the stored access token; the reply arrives later in
	 * onResponsed or onResponsedError, not as a return value.
	 */
	private void initData(int pageid) {
		showProgressDialog();
		RequestParams params = new RequestParams();
		params.put("pageSize", 10);
		params.put("pageNo", pageid);
		params.put("accessToken", LocalDbApi.getString("accessToken", ""));
		execApi(ApiType.MANAGERLIST, params);
	}

	private void setClickListener() {
		listview.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				isLoadMore = false;
				listview.setCanLoadMore(true);
				pageid = 1;
				initData(pageid);
			}
		});
		listview.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Paging stops once the loaded rows reach the total reported by the latest
				// response, and no request goes out before the first page.
				if (managerList == null || managerList.size() >= total) {
					MyToast.showToast(context, "没有更多数据了");
				} else {
					isLoadMore = true;
					pageid++;
					initData(pageid);
				}

			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyCreditManagerActivity.this,CreditManagerDetailActivity.class);
				// Item positions run one ahead of managerList indexes, so tapping position 1 opens
				// managerList.get(0).
				intent.putExtra("userId", managerList.get(position-1).userId);
				intent.putExtra("photo", managerList.get(position-1).photo);
				startActivity(intent);
			}
		});

	}

	public void CollectCancel(String id, int position) {
		showProgressDialog();
		this.position = position;
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("accessToken", LocalDbApi.getString("accessToken", ""));
		execApi(ApiType.COLLECTCANCEL, params);
	}

	@Override
	public void onResponsed(Request req) {
		onLoadOverClear(true);
		switch (req.getApi()) {
		case MANAGERLIST:
			if (req.isSuccess()) {
				ManagerListResult result = (ManagerListResult) req.getData();
				if (result != null) {
					bundleUIdata(result);
				}
			}
			break;
		case COLLECTCANCEL:
			if (req.isSuccess()) {
				if(position >= 0){
					// Scrolls to the removed row, using the same one-ahead offset as item clicks.
					listview.setSelection(position + 1);
				}
				managerList.remove(managerList.get(position));
				adapter.update(managerList);
				MyToast.showToast(context,req.getData().getMessage());
				// Once the last row is removed, the empty notice is shown with the same text as an
				// empty first page.
				if (managerList.size() == 0) {
					linear_not_none.setVisibility(View.VISIBLE);
					net_none_text.setText("您还没有收藏信贷经理");
				}else{
					linear_not_none.setVisibility(View.GONE);
				}
			}
			break;
		}
	}

	/**
	 * The first non-empty page creates the adapter over the response's own row list; later pages
	 * either append to managerList or replace it, depending on isLoadMore.
	 */
	private void bundleUIdata(ManagerListResult result) {
		if (result.data != null) {
			total = result.data.total;
			if (result.data.rows != null && result.data.rows.size() != 0) {
				if (adapter == null) {
					managerList = result.data.rows;
					adapter = new MyCreditManagerAdapter(context, managerList,
							this);
					listview.setAdapter(adapter);
				} else {
					if (isLoadMore) {
						managerList.addAll(result.data.rows);
					} else {
						managerList = result.data.rows;
					}
					adapter.update(managerList);
				}
				// Load-more stays on while fewer rows than total are shown, e.g. total 25 with 20
				// loaded; when all are loaded it is turned off only for lists of at most 10 rows,
				// e.g. total 8 with 8 loaded.
				if (managerList.size() < total) {
					listview.setCanLoadMore(true);
				} else {
					if (managerList.size() <= 10) {
						listview.setCanLoadMore(false);
					}
				}
			} else {
				// An empty page turns off load-more and shows the empty notice instead of the list
				// rows.
				listview.setCanLoadMore(false);
				linear_not_none.setVisibility(View.VISIBLE);
				net_none_text.setText("您还没有收藏信贷经理");
				// Empties the rows of an earlier non-empty list and its adapter.
				if(managerList != null && managerList.size() > 0){
					managerList.clear();
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onResponsedError(Request req) {
		onLoadOverClear(true);
		// A failed load-more gives its page back, so the next load-more asks for it again.
		if (req.getApi() == ApiType.MANAGERLIST && isLoadMore) {
			pageid--;
		}
		// Shows the server's message as a toast whenever the failed request reports no success.
		if (!req.isSuccess()) {
			MyToast.showToast(context,req.getData().getMessage());
		}
	}

	private void onLoadOverClear(boolean isSuccess) {
		disMissDialog();
		listview.onRefreshComplete();
		listview.onLoadMoreComplete();
	}
}
