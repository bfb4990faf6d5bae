/*
 * Shows the user's current loan demand in a header block, with a pull-to-refresh, paged list of
 * matching products below it. On resume the header is filled from one of two intent extras: a
 * serialized list, where the entry marked current is picked, or a single serialized model. Either
 * path stores the demand id in AppUtils.currentLoanDemandId, which the refresh and load-more
 * handlers reuse. RequestmatchProducts sends product requests, and onResponsed passes each reply
 * to bundleUIdata, which builds or extends the adapter. After a fresh release a GIF plays while
 * either an "android.action.PIPEI" message or a five-second timer sends the match request.
 */
package com.elralio.yidongjinrong.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fetion.view.gif.GifView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.broad.MsgCenter;
import com.elralio.yidongjinrong.broad.MsgListener;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.common.utils.MyToast;
import com.elralio.yidongjinrong.common.widgets.Pull2RefreshListView;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.main.adapter.BankLoanAdapter;
import com.elralio.yidongjinrong.net.ApiType;
import com.elralio.yidongjinrong.net.Request;
import com.elralio.yidongjinrong.net.RequestParams;
import com.elralio.yidongjinrong.net.bean.CurrentLoanDemandResult;
import com.elralio.yidongjinrong.net.bean.MatchProductsResult;

import java.util.List;

/**
 * 银行贷款Activity
 */
public class BankLoanActivity extends BaseActivity {
	/**
	 * Static handle returned by getInstance; onCreate assigns it and onDestroy clears it only
	 * while it still points to this activity.
	 */
	private static BankLoanActivity instance;
	private TitleBarView titlebar;
	private Pull2RefreshListView plv_news_list;
	private Context context;
	private BankLoanAdapter myAdapter;
	private View listHeaderView;
	private LinearLayout linear_net_none;
	/**
	 * Total number of matching products reported by the last successful response; load-more
	 * compares the held list size against it.
	 */
	private int total;
	/**
	 * Each request asks for 10 rows; pageNo is 1-based, reset to 1 on refresh and on the
	 * single-model resume path, and raised by one per load-more.
	 */
	private int pageSize = 10;
	private int pageNo = 1;
	private RelativeLayout relative_selecte_info;
	/**
	 * Id of the demand shown in the header, set by currentLoanDemandList and passed to the detail
	 * screen and to the timer's request.
	 */
	private String demandId;
	private String demandName;
	private String identityStr;
	private String myReleaseSuccess;
	/**
	 * Holds the "releaseSuccess" extra; onResponsed empties it after the first successful match
	 * reply, so a later onResume will not replay the GIF.
	 */
	private String showdialog;
	/**
	 * Tells bundleUIdata whether to append the incoming page (true) or replace the whole list
	 * (false).
	 */
	private boolean isLoadMore;
	/**
	 * The two alternative header sources, read from the "list" and "listModel" extras; onResume
	 * checks the list first and uses the model only if the list is null or empty.
	 */
	private List<CurrentLoanDemandResult.LoanDemandInfo> currentLoanDemandInfo = null;
	private CurrentLoanDemandResult.LoanDemandInfo LoanDemandInfoModel;
	private GifView ac_loan_gif;
	private TextView tv_mortgage_moneyNumber, tv_demand_number, tv_limit,
			tv_unit, tv_regional, tv_identity, tv_use, tv_guarantee_condition,
			tv_date, tv_state;
	/**
	 * Backing list for the adapter: replaced on page 1, appended on load-more, cleared when a
	 * reply has no rows.
	 */
	private List<MatchProductsResult.MatchProducts> matchProductsList;

	public static BankLoanActivity getInstance() {
		if (instance == null) {
			instance = new BankLoanActivity();
		}
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getInstance returns this activity from here on, until it is destroyed.
		instance = this;
		context = this;
		showdialog = getIntent().getStringExtra("releaseSuccess");
		myReleaseSuccess = getIntent().getStringExtra("myReleaseSuccess");
		currentLoanDemandInfo = (List<CurrentLoanDemandResult.LoanDemandInfo>) getIntent()
				.getSerializableExtra("list");
		LoanDemandInfoModel = (CurrentLoanDemandResult.LoanDemandInfo) getIntent().getSerializableExtra(
				"listModel");
		// setContentView must precede initView, which looks up views, and setClickListener must
		// follow initView because it uses those views.
		setContentView(R.layout.ac_loan);
		initView();
		setClickListener();
		MsgCenter.addListener(listener, "android.action.PIPEI");
	}

	@Override
	protected void onDestroy() {
		// The broadcast listener and the static instance go with the screen.
		MsgCenter.removeListener(listener, "android.action.PIPEI");
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs each time the screen returns, so the header is refilled and products are
		// requested again every time.
		if (currentLoanDemandInfo != null && currentLoanDemandInfo.size() > 0) {
			currentLoanDemandList(currentLoanDemandInfo);
			// Only right after a release does the list hide and the match GIF play before matching
			// runs.
			if (!TextUtils.isEmpty(showdialog)
					&& "releaseSuccess".equals(showdialog)) {
				plv_news_list.setVisibility(View.GONE);
				ac_loan_gif.setVisibility(View.VISIBLE);
				ac_loan_gif.setGifImage(getResources().openRawResource(
						R.raw.match));
				// The timer runs 5000 ms with 1000 ms ticks; onTick does nothing, so only onFinish
				// has any effect.
				CountDownTimer c = new CountDownTimer(5 * 1000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {

					}

					@Override
					public void onFinish() {
						// request matches only if no broadcast already triggered one
						if (matchRequested == 0) {
							// Sends page -1 with the demandId chosen by currentLoanDemandList, the
							// same page value that the broadcast listener sends.
							RequestmatchProducts(-1, demandId);
						}
						plv_news_list.setVisibility(View.VISIBLE);
						ac_loan_gif.setVisibility(View.GONE);
					}
				};
				c.start();
			}
		} else if (LoanDemandInfoModel != null) {
			currentLoanDemandList(LoanDemandInfoModel);
			isLoadMore = false;
			pageNo = 1;
			if (!TextUtils.isEmpty(showdialog)
					&& "releaseSuccess".equals(showdialog)) {
				plv_news_list.setVisibility(View.GONE);
				ac_loan_gif.setVisibility(View.VISIBLE);
				ac_loan_gif.setGifImage(getResources().openRawResource(
						R.raw.match));
				// The GIF stays visible until onResponsed or onResponsedError hides it.
				RequestmatchProducts(pageNo, AppUtils.currentLoanDemandId);
			} else {
				ac_loan_gif.setVisibility(View.GONE);
				RequestmatchProducts(pageNo, AppUtils.currentLoanDemandId);
			}
		}
	}

	/**
	 * Builds the match request from pageSize, the given page, the demand id and the stored access
	 * token (an empty string if none is stored), then hands it to execApi; the reply is handled in
	 * onResponsed or onResponsedError.
	 */
	public void RequestmatchProducts(int page, String demandId) {
		RequestParams params = new RequestParams();
		params.put("pageSize", pageSize);
		params.put("pageNo", page);
		params.put("demandId", demandId);
		params.put("accessToken", LocalDbApi.getString(
				"accessToken", ""));
		execApi(ApiType.MATCHPRODUCTS, params);
	}

	private void initView() {
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		ac_loan_gif = (GifView) findViewById(R.id.ac_loan_gif);
		plv_news_list = (Pull2RefreshListView) findViewById(R.id.listview);
		relative_selecte_info = (RelativeLayout) findViewById(R.id.relative_selecte_info);

		tv_mortgage_moneyNumber = (TextView) findViewById(R.id.tv_mortgage_moneyNumber);
		tv_demand_number = (TextView) findViewById(R.id.tv_demand_number);
		tv_limit = (TextView) findViewById(R.id.tv_limit);
		tv_unit = (TextView) findViewById(R.id.tv_unit);
		tv_regional = (TextView) findViewById(R.id.tv_regional);
		tv_identity = (TextView) findViewById(R.id.tv_identity);
		tv_use = (TextView) findViewById(R.id.tv_use);
		tv_guarantee_condition = (TextView) findViewById(R.id.tv_guarantee_condition);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_state = (TextView) findViewById(R.id.tv_state);

		linear_net_none = (LinearLayout) findViewById(R.id.linear_net_none);
		// The header is inflated with no parent and added to the list before bundleUIdata sets any
		// adapter.
		listHeaderView = LayoutInflater.from(this).inflate(
				R.layout.ac_bankloan_header, null);
		plv_news_list.addHeaderView(listHeaderView);

		// Load-more starts enabled; bundleUIdata turns it off when a reply has no rows, or when
		// the held list reaches the total and has 10 items or fewer.
		plv_news_list.setCanLoadMore(true);
		plv_news_list.setCanRefresh(true);
		plv_news_list.setAutoLoadMore(true);
	}

	private void setClickListener() {

		titlebar.ShowOneModle1(getString(R.string.i_want_loan), R.drawable.back_icon,
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Because && binds tighter than ||, this reads as (the release flag is set and
					// a single model exists) or (a non-empty list exists); either case opens
					// SwitchingRequirementsActivity before finishing.
					if ((myReleaseSuccess != null && "myReleaseSuccess"
									.equals(myReleaseSuccess))
									&& LoanDemandInfoModel != null
							|| currentLoanDemandInfo != null
							&& currentLoanDemandInfo.size() > 0) {
						Intent intent = new Intent(context,
								SwitchingRequirementsActivity.class);
						intent.putExtra("from", "requirements");
						intent.putExtra("title",
								getString(R.string.release_demand));
						startActivity(intent);
						finish();
					} else {
						finish();
					}
				}
			});

		// Opens demand detail with the demandId and identityStr that currentLoanDemandList
		// captured from the header's demand.
		relative_selecte_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent demandDetail = new Intent(BankLoanActivity.this,
						DemandDetailActivity.class);
				demandDetail.putExtra("demandId", demandId);
				demandDetail.putExtra("identityStr", identityStr);
				startActivity(demandDetail);
			}
		});
		plv_news_list
				.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A refresh resets to page 1 and re-enables load-more; with isLoadMore
						// false, bundleUIdata replaces the list rather than appending to it.
						isLoadMore = false;
						plv_news_list.setCanLoadMore(true);
						pageNo = 1;
						RequestmatchProducts(pageNo,
								AppUtils.currentLoanDemandId);
					}
				});
		plv_news_list
				.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						// With total 25 and 20 rows held, page 3 is requested; with 25 held, or no
						// reply yet (null list), the toast reports that there is no more data.
						if (matchProductsList == null || matchProductsList.size() >= total) {
							MyToast.showToast(context, "没有更多数据了");
						} else {
							isLoadMore = true;
							pageNo++;
							RequestmatchProducts(pageNo,
									AppUtils.currentLoanDemandId);
						}
					}
				});
	}

	/**
	 * args[0] is cast to the demand id string; setting matchRequested stops the pending timer from
	 * sending a second request.
	 */
	MsgListener listener = new MsgListener() {
		@Override
		public void onMsg(final Object sender, String action, Object... args) {
			matchRequested = 1;
			RequestmatchProducts(-1, (String) args[0]);
		}
	};
	private int matchRequested = 0;

	@Override
	public void onResponsed(Request req) {
		// Every reply, whatever its api, first dismisses the dialog and ends both list indicators.
		onLoadOverClear(true);
		switch (req.getApi()) {
		case MATCHPRODUCTS:// 匹配的产品列表
			if (req.isSuccess()) {
				MatchProductsResult matchProducts = (MatchProductsResult) req.getData();
				showdialog = "";
				plv_news_list.setVisibility(View.VISIBLE);
				ac_loan_gif.setVisibility(View.GONE);
				if (matchProducts != null) {
					bundleUIdata(matchProducts);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResponsedError(Request req) {
		// On a failed match the list is shown again and the GIF hidden; for any api the reply's
		// message is then shown as a toast.
		onLoadOverClear(true);
		if (req.getApi() == ApiType.MATCHPRODUCTS) {// 匹配的产品列表
			plv_news_list.setVisibility(View.VISIBLE);
			ac_loan_gif.setVisibility(View.GONE);
		}
		String message = req.getData().getMessage();
		MyToast.showToast(context, message);
	}

	private void bundleUIdata(MatchProductsResult matchProducts) {
		// A reply without data shows the empty-state view and leaves the list as it was.
		if (matchProducts.data != null) {
			total = matchProducts.data.total;
			if (matchProducts.data.rows != null
					&& matchProducts.data.rows.size() != 0) {
				// The first non-empty reply creates the adapter on its rows; later replies reuse
				// it through update.
				if (myAdapter == null) {
					linear_net_none.setVisibility(View.GONE);
					matchProductsList = matchProducts.data.rows;
					myAdapter = new BankLoanAdapter(context, matchProductsList,
							BankLoanActivity.this);
					plv_news_list.setAdapter(myAdapter);
					myAdapter.update(matchProductsList);
				} else {
					linear_net_none.setVisibility(View.GONE);
					// For example, a 10-row page appended to 10 held rows gives 20 rows, while a
					// refresh replaces the held rows with the new page.
					if (isLoadMore) {
						matchProductsList.addAll(matchProducts.data.rows);
					} else {
						matchProductsList = matchProducts.data.rows;
					}
					myAdapter.update(matchProductsList);
				}
				// Load-more stays on while fewer rows are held than the total, for example 20 of
				// 25.
				if (matchProductsList.size() < total) {
					plv_news_list.setCanLoadMore(true);
				} else if (matchProductsList.size() <= 10) {
					plv_news_list.setCanLoadMore(false);
				}
			} else {
				// An empty page, including one returned for load-more, disables load-more, shows
				// the empty view and clears any rows already held.
				plv_news_list.setCanLoadMore(false);
				linear_net_none.setVisibility(View.VISIBLE);
				if (matchProductsList != null && matchProductsList.size() > 0) {
					matchProductsList.clear();
					myAdapter.notifyDataSetChanged();
				}
			}
		} else {
			linear_net_none.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Scans the whole list; each entry whose currentDemand is "1" fills the header and AppUtils,
	 * so the last such entry wins, and with none the header and demandId are left unchanged.
	 */
	public void currentLoanDemandList(List<CurrentLoanDemandResult.LoanDemandInfo> currentLoanDemandInfo) {
		for (int i = 0; i < currentLoanDemandInfo.size(); i++) {
			if ("1".equals(currentLoanDemandInfo.get(i).currentDemand)) {
				demandId = currentLoanDemandInfo.get(i).demandId;
				demandName = currentLoanDemandInfo.get(i).demandName;
				AppUtils.currentLoanDemandId = demandId;
				AppUtils.currentLoanDemandName = demandName;
				identityStr = currentLoanDemandInfo.get(i).identityName;
				tv_mortgage_moneyNumber
						.setText(currentLoanDemandInfo.get(i).demandName);
				tv_demand_number.setText(getString(R.string.demand_number)
						+ currentLoanDemandInfo.get(i).demandCode);
				tv_limit.setText(currentLoanDemandInfo.get(i).loanMoney + "万");
				// tv_regional is filled by AppUtils.getYearOrMonth from loanLimitName, with red
				// passed as the colour.
				AppUtils.getYearOrMonth(tv_regional,currentLoanDemandInfo.get(i).loanLimitName,Color.RED);
				tv_identity
						.setText(currentLoanDemandInfo.get(i).identityName);
				tv_use
						.setText(currentLoanDemandInfo.get(i).purposeName);
				tv_guarantee_condition
						.setText(currentLoanDemandInfo.get(i).guaranteeConditionName);
				tv_date.setText(currentLoanDemandInfo.get(i).releaseTime);
				// Status codes "1" to "6" each set a label and background; any other value leaves
				// tv_state unchanged.
				String status = currentLoanDemandInfo.get(i).status;
				if ("1".equals(status)) {
					tv_state.setText("待发布");
					tv_state.setBackgroundResource(R.drawable.wodedaikuanxuqiu_yifabu);
				} else if ("2".equals(status)) {
					tv_state.setText("已发布");
					tv_state.setBackgroundResource(R.drawable.orange);
				} else if ("3".equals(status)) {
					tv_state.setText("已取消");
					tv_state.setBackgroundResource(R.drawable.wodedaikuanxuqiu_yiquxiao);
				} else if ("4".equals(status)) {
					tv_state.setText("已删除");
					tv_state.setBackgroundResource(R.drawable.zhonghui);
				} else if ("5".equals(status)) {
					tv_state.setText("已过期");
					tv_state.setBackgroundResource(R.drawable.shenhui);
				} else if ("6".equals(status)) {
					tv_state.setText("已成交");
					tv_state.setBackgroundResource(R.drawable.wodedaikuanxuqiu_yichengjiao);
				}
			}
		}
	}

	/**
	 * Fills the header from one model in the same way, except that with the "myReleaseSuccess"
	 * extra the state is shown as published whatever the status field holds.
	 */
	public void currentLoanDemandList(CurrentLoanDemandResult.LoanDemandInfo currentLoanDemandInfo) {
		demandId = currentLoanDemandInfo.demandId;
		demandName = currentLoanDemandInfo.demandName;
		AppUtils.currentLoanDemandId = demandId;
		AppUtils.currentLoanDemandName = demandName;
		identityStr = currentLoanDemandInfo.identityName;
		tv_mortgage_moneyNumber.setText(currentLoanDemandInfo.demandName);
		tv_demand_number.setText(getString(R.string.demand_number)
				+ currentLoanDemandInfo.demandCode);
		tv_limit.setText(currentLoanDemandInfo.loanMoney + "万");
		AppUtils.getYearOrMonth(tv_regional,currentLoanDemandInfo.loanLimitName,Color.RED);
		tv_identity.setText(currentLoanDemandInfo.identityName);
		tv_use.setText(currentLoanDemandInfo.purposeName);
		tv_guarantee_condition
				.setText(currentLoanDemandInfo.guaranteeConditionName);
		tv_date.setText(currentLoanDemandInfo.releaseTime);
		if (!TextUtils.isEmpty(myReleaseSuccess)
				&& "myReleaseSuccess".equals(myReleaseSuccess)) {
			tv_state.setText("已发布");
			tv_state.setBackgroundResource(R.drawable.orange);
		} else {
			String status = currentLoanDemandInfo.status;
			if ("1".equals(status)) {
				tv_state.setText("待发布");
				tv_state.setBackgroundResource(R.drawable.wodedaikuanxuqiu_yifabu);
			} else if ("2".equals(status)) {
				tv_state.setText("已发布");
				tv_state.setBackgroundResource(R.drawable.orange);
			} else if ("3".equals(status)) {
				tv_state.setText("已取消");
				tv_state.setBackgroundResource(R.drawable.wodedaikuanxuqiu_yiquxiao);
			} else if ("4".equals(status)) {
				tv_state.setText("已删除");
				tv_state.setBackgroundResource(R.drawable.zhonghui);
			} else if ("5".equals(status)) {
				tv_state.setText("已过期");
				tv_state.setBackgroundResource(R.drawable.shenhui);
			} else if ("6".equals(status)) {
				tv_state.setText("已成交");
				tv_state.setBackgroundResource(R.drawable.wodedaikuanxuqiu_yichengjiao);
			}
		}
	}

	/**
	 * Dismisses the dialog and completes both refresh and load-more on the list, skipping the list
	 * if it has not been looked up.
	 */
	private void onLoadOverClear(boolean isSuccess) {
		disMissDialog();
		if (plv_news_list != null) {
			plv_news_list.onRefreshComplete();
			plv_news_list.onLoadMoreComplete();
		}
	}
}
