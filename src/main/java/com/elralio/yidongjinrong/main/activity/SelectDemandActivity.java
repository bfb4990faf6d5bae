/*
 * Shows the user's loan demands in a pull-to-refresh list, lets one be picked, and forwards it
 * with the incoming extras to MatchingTestActivity. onCreate reads the extras, builds the title
 * bar and list, plays a timed hint banner, then requests page 1. The refresh and load-more
 * listeners both call initData with the shared pageid. onResponsed passes successful results to
 * bundleUIdata, which appends to or replaces the list depending on isLoadMore. A response with no
 * rows closes this screen and opens CreateDemandActivity instead.
 */
package com.elralio.yidongjinrong.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.common.utils.MyToast;
import com.elralio.yidongjinrong.common.widgets.Pull2RefreshListView;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.main.adapter.SelectDemandAdapter;
import com.elralio.yidongjinrong.net.ApiType;
import com.elralio.yidongjinrong.net.Request;
import com.elralio.yidongjinrong.net.RequestParams;
import com.elralio.yidongjinrong.net.bean.CurrentLoanDemandResult;

import java.util.List;

public class SelectDemandActivity extends BaseActivity {

	/**
	 * Total demand count from the latest response; compared with the list size to decide whether
	 * load-more stays enabled.
	 */
	private int total;
	private TitleBarView titlebar;
	private Pull2RefreshListView listview;
	private Context context;
	/**
	 * Page number of the next or pending request, starting at 1 and shared by refresh and
	 * load-more.
	 */
	private int pageid = 1;
	/**
	 * True while the pending request is a load-more, so its rows are appended and a failure rolls
	 * pageid back.
	 */
	private boolean isLoadMore;
	List<CurrentLoanDemandResult.LoanDemandInfo> loanDemandInfo;
	private SelectDemandAdapter myAdapter;
	/**
	 * Stays empty until DemandId stores a choice, and the confirm button will not move on while it
	 * is empty.
	 */
	private String demandId = "";
	/*消息提示框*/
	private LinearLayout ll_hint;
	/**
	 * Read from the launching intent and passed on unchanged to MatchingTestActivity.
	 */
	private String XDPath,creditManagerId,name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.ac_selectdemand);
		XDPath = getIntent().getStringExtra("XDPath");
		creditManagerId = getIntent().getStringExtra("creditManagerId");
		name = getIntent().getStringExtra("name");
		initView();
		initAnimation();
		initData(pageid);
		setClickListener();
	}

	private void initView(){
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		listview = (Pull2RefreshListView) findViewById(R.id.listview);
		ll_hint = (LinearLayout) findViewById(R.id.ll_hint);

		titlebar.ShowOneModle4(R.drawable.back_icon,new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		},0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(demandId)) {
					MyToast.showToast(context, "请选择需求");
				} else {
					Intent intent = new Intent(SelectDemandActivity.this, MatchingTestActivity.class);
					// XDPath and name are forwarded only when non-empty, while creditManagerId is
					// always put, even if it is null.
					if(!TextUtils.isEmpty(XDPath))
						intent.putExtra("XDPath",XDPath);
					intent.putExtra("creditManagerId",creditManagerId);
					if(!TextUtils.isEmpty(name))
						intent.putExtra("name",name);
					if (!TextUtils.isEmpty(demandId))
						intent.putExtra("demandId", demandId);
					startActivity(intent);
				}
			}
		}, R.color.white, "确认", "选择需求");
		listview.setCanLoadMore(true);
		listview.setCanRefresh(true);
		listview.setAutoLoadMore(true);
	}

	private void initAnimation() {
		final Animation inAnim = AnimationUtils.loadAnimation(context, R.anim.hint_top_in);
		final Animation outAnim = AnimationUtils.loadAnimation(context, R.anim.hint_top_out);
		//ll_hint是我的消息框， 需要在打开时进行动画处理。
		ll_hint.setVisibility(View.VISIBLE);
		ll_hint.startAnimation(inAnim);
		//使用handler.postDelayed（）方法实现定时效果，5秒后开始逐渐消失效果。
		inAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ll_hint.startAnimation(outAnim);
					}
				}, 5000);
			}
		});

		outAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// After sliding out, the banner is set to GONE so it no longer takes up layout
				// space.
				ll_hint.setVisibility(View.GONE);
			}
		});
	}

	private void initData(int pageid){
		showProgressDialog();
		RequestParams params = new RequestParams();
		// userId is sent only for a logged-in user with a stored id; otherwise the request goes
		// without it.
		if(LocalDbApi.getBoolean("isLogin",false)&&!TextUtils.isEmpty(LocalDbApi.getString("userid",""))) {
			params.put("userId", LocalDbApi.getString("userid",""));
		}
		// With page size 10, pageNo 3 asks for rows 21 to 30.
		params.put("pageSize", 10);/*每页加载的条数*/
		params.put("pageNo",pageid);/*请求的页数*/
		params.put("accessToken", LocalDbApi.getString("accessToken", ""));
		execApi(ApiType.LOANDEMAND,params);
	}

	private void setClickListener() {
		//下拉刷新
		listview.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Clearing isLoadMore makes bundleUIdata replace the list with page 1 instead of
				// appending to it.
				isLoadMore = false;
				listview.setCanLoadMore(true);
				pageid = 1;
				initData(pageid);
			}
		});
		//加载更多
		listview.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// loanDemandInfo is set only once the first non-empty page arrives (until then
				// only the toast is shown), and total comes from the latest response.
				if (loanDemandInfo==null||loanDemandInfo.size()>=total) {
					MyToast.showToast(context, "没有更多需求了");
				}
				else{
					isLoadMore = true;
					// The page number goes up before the request, so the next page is fetched;
					// onResponsedError gives it back if the request fails.
					pageid++;
					/**
					 * 请求加载的数据
					 */
					initData(pageid);
				}
			}
		});
	}

	/**
	 * 获取选择好的需求ID，传递到下一页面。
	 */
	public void DemandId(String demandId){
		this.demandId = demandId;
	}
	@Override
	public void onResponsedError(Request req) {
		onLoadOverClear(true);
		// Only a failed load-more undoes its pageid increment; a refresh leaves pageid at 1.
		if (req.getApi() == ApiType.LOANDEMAND && isLoadMore) {
			pageid--;
		}
		if (!req.isSuccess()) {
			String message = req.getData().getMessage();
			MyToast.showToast(context, message);
		}
	}

	@Override
	public void onResponsed(Request req) {
		onLoadOverClear(true);
		switch (req.getApi()) {
		case LOANDEMAND:
			if (req.isSuccess()) {
				CurrentLoanDemandResult result = (CurrentLoanDemandResult) req
						.getData();
				if (result!=null) {
					bundleUIdata(result);
				}

			}
			break;
	default:
		break;
		}
	}

	private void bundleUIdata(CurrentLoanDemandResult result){
		if(result.data!=null){
			total = result.data.total;
			// The same redirect happens whenever a successful response carries no rows.
			if (result.data.rows==null||result.data.rows.size()==0) {
				listview.setCanLoadMore(false);
				MyToast.showToast(context, "您还未发布需求，请先创建需求");
				Intent intent = new Intent(context,CreateDemandActivity.class);
				startActivity(intent);
				finish();
			}else{
				// The first non-empty page creates the adapter over its rows list, and later
				// responses reuse that adapter.
				if (myAdapter == null) {
					loanDemandInfo = result.data.rows;
					myAdapter = new SelectDemandAdapter(getApplicationContext(),loanDemandInfo,this);
					listview.setAdapter(myAdapter);
					listview.setSelection(0);
				} else {
					// Load-more appends to the existing list, while a refresh swaps in the new
					// first page.
					if (isLoadMore) {
						loanDemandInfo.addAll(result.data.rows);
					}else {
						loanDemandInfo = result.data.rows;
					}
					myAdapter.update(loanDemandInfo);
				}
				// For example, with total 25 and pages of 10, 10 and 5 rows, the size reaches 25
				// after the third page and load-more is turned off.
				if(loanDemandInfo.size()<total){
					listview.setCanLoadMore(true);
				}else{
					listview.setCanLoadMore(false);
				}
			}
		}
	}
	/**
	 * Runs after every response, success or error, so the progress dialog closes and both list
	 * indicators reset, letting the list start another refresh or load.
	 */
	private void onLoadOverClear(boolean isSuccess) {
		disMissDialog();
		listview.onRefreshComplete();
		listview.onLoadMoreComplete();
	}
}
