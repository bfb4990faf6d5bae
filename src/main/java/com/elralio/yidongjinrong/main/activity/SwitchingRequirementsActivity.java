/*
 * Shows the user's loan demands in a paged pull-to-refresh list and handles switching the current
 * demand, re-releasing, updating, cancelling or deleting a demand. Each action builds
 * RequestParams carrying the stored access token and calls execApi. Every reply comes back through
 * onResponsed or onResponsedError, which branch on the ApiType. Paging state (page, total,
 * isLoadMore) and the shared loanDemandInfo list live in fields; bundleUIdata replaces or appends
 * rows depending on isLoadMore. The adapter is given this activity, and getData and deleteData are
 * its public entry points for actions on a single row.
 */
package com.elralio.yidongjinrong.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.common.utils.MyToast;
import com.elralio.yidongjinrong.common.widgets.GeneralDialog;
import com.elralio.yidongjinrong.common.widgets.GeneralDialogUtil;
import com.elralio.yidongjinrong.common.widgets.Pull2RefreshListView;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.main.adapter.SwitchProjectAdapter;
import com.elralio.yidongjinrong.main.adapter.SwitchRequirementsAdapter;
import com.elralio.yidongjinrong.net.ApiType;
import com.elralio.yidongjinrong.net.Request;
import com.elralio.yidongjinrong.net.RequestParams;
import com.elralio.yidongjinrong.net.bean.CurrentLoanDemandResult;
import com.elralio.yidongjinrong.net.bean.DemandDetailResult;
import com.elralio.yidongjinrong.net.bean.EnumValueResult;
import com.elralio.yidongjinrong.net.bean.GetDictionaryDataUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SwitchingRequirementsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private Pull2RefreshListView listView;
	private Context context;
	private LinearLayout linear_net_none;
	private TextView net_none_text;
	private TitleBarView titlebar;
	private Button create_demand;
	private String title;
	/**
	 * Taken from the "from" extra; the create button compares it with "project" or "requirements"
	 * to choose which screen to open.
	 */
	private String status;
	private SwitchProjectAdapter proAdapter;
	private SwitchRequirementsAdapter reAdapter;
	private GeneralDialog dialog;
	/**
	 * True only while a load-more request is pending. bundleUIdata uses it to choose append over
	 * replace, and onResponsedError uses it to decide whether a failed LOANDEMAND gives its page
	 * back.
	 */
	private boolean isLoadMore;
	/**
	 * Rows shown in the list. Stays null until the first LOANDEMAND reply that has rows, and
	 * load-more checks for that null.
	 */
	private List<CurrentLoanDemandResult.LoanDemandInfo> loanDemandInfo;
	/**
	 * Id of the row whose currentDemand is "1", set by bundleUIdata; sent as sourceDemandId by
	 * both switch and release.
	 */
	private String demandId;
	/**
	 * Row that is passed to BankLoanActivity after a switch or release succeeds.
	 */
	private CurrentLoanDemandResult.LoanDemandInfo LoanDemandInfoModel;
	private List<DemandDetailResult.Rows> list;
	/**
	 * Server-side row count from the last page reply, compared against the number of loaded rows.
	 */
	private int total;
	private int page = 1;
	/**
	 * Row index saved by deleteData so the delete reply knows which row to remove.
	 */
	private int position;
	private String statusStr;
	private List<EnumValueResult.ListInfo> purposelist;
	private List<EnumValueResult.ListInfo> guaranteeConditionList;
	private List<EnumValueResult.ListInfo> identitylist;
	@Override
	public void onResponsed(Request req) {
		// Every reply, successful or not, first stops both list spinners and closes the progress
		// dialog.
		onLoadOverClear(true);
		disMissDialog();
		Intent intent;
		DemandDetailResult demandDetail;
		switch (req.getApi()) {
		case CHANGECURRENTEMAND://当前资金需求
			if (req.isSuccess()) {
				intent = new Intent(context, BankLoanActivity.class);
				intent.putExtra("listModel", LoanDemandInfoModel);
				startActivity(intent);
			}
			break;
		case LOANDEMANDDETAIL://资金需求详情
			if (req.isSuccess()) {
				demandDetail = (DemandDetailResult) req.getData();
				if (demandDetail.data != null) {
					// A detail reply without rows still opens the update screen, with an empty
					// list.
					list = demandDetail.data.rows;
					if (list == null) {
						list = new ArrayList<DemandDetailResult.Rows>();
					}
					intent = new Intent(this, CreateDemandActivity.class);
					intent.putExtra("update", "update");
					intent.putExtra("list", (Serializable) list);
					startActivity(intent);
				}
			}
			break;
		case DELETE_LOANDEMANDSTATUS:
			if (req.isSuccess()) {
				if (position >= 0) {
					listView.setSelection(position + 1);
				}
				// Removes the row at the index saved by deleteData and refreshes the adapter; an
				// emptied list is replaced by the empty-state panel and its prompt.
				loanDemandInfo.remove(loanDemandInfo.get(position));
				reAdapter.update(loanDemandInfo);
				MyToast.showToast(context, "删除成功");
				if (loanDemandInfo.size() == 0) {
					linear_net_none.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					net_none_text.setText("您还没有银行贷款需求，快去发布一个吧！");
				} else {
					linear_net_none.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}

			}
			break;
		case CANCEL_LOANDEMANDSTATUS:// 取消成功
			if (req.isSuccess()) {
				MyToast.showToast(context, "取消成功");
				// Cancel does not edit the row locally. It reloads page 1, so the new
				// status comes from the server.
				if (loanDemandInfo != null && loanDemandInfo.size() > 0) {
					loanDemandInfo.clear();
				}
				page = 1;
				initData(page);
			}
			break;
		case RELEASE:
			if (req.isSuccess()) {
				MyToast.showToast(context, "重新发布成功");
				intent = new Intent(context, BankLoanActivity.class);
				intent.putExtra("releaseSuccess", "releaseSuccess");
				intent.putExtra("myReleaseSuccess", "myReleaseSuccess");
				intent.putExtra("listModel", LoanDemandInfoModel);
				startActivity(intent);
				finish();
			}
			break;
		case ENUMVAIUE:
			if (req.isSuccess()) {
				EnumValueResult enumValue = (EnumValueResult) req.getData();
				if (enumValue.data != null) {
					List<EnumValueResult.EnumValueInfo> enumlist = enumValue.data.rows;
					if (enumlist != null && enumlist.size() > 0) {
						// Each dictionary row overwrites the singleton's lists, so when several
						// rows come back the last one wins.
						for (int i = 0; i < enumlist.size(); i++) {
							GetDictionaryDataUtils.getinstance().setPurposeList(enumlist.get(i).biz_loan_demand_purpose);
							GetDictionaryDataUtils.getinstance().setGuaranteeConditionList(enumlist.get(i).biz_loan_demand_guaranteeCondition);
							GetDictionaryDataUtils.getinstance().setLoanLimitList(enumlist.get(i).biz_loan_demand_loanLimit);
							GetDictionaryDataUtils.getinstance().setIncomeOfYearList(enumlist.get(i).biz_loan_demand_incomeOfYear);
							GetDictionaryDataUtils.getinstance().setIndustryList(enumlist.get(i).biz_loan_demand_industry);
							GetDictionaryDataUtils.getinstance().setUnitPropertyList(enumlist.get(i).biz_loan_demand_unitProperty);
							GetDictionaryDataUtils.getinstance().setEducationList(enumlist.get(i).biz_loan_demand_education);
							GetDictionaryDataUtils.getinstance().setJobTermList(enumlist.get(i).biz_loan_demand_jobTerm);
							GetDictionaryDataUtils.getinstance().setDutyList(enumlist.get(i).biz_loan_demand_duty);
							GetDictionaryDataUtils.getinstance().setAgeList(enumlist.get(i).biz_loan_demand_age);
							GetDictionaryDataUtils.getinstance().setIdentityList(enumlist.get(i).biz_loan_demand_identity);
						}
					}
				}
			}
			break;
		case LOANDEMAND:
			if (req.isSuccess()) {
				CurrentLoanDemandResult result = (CurrentLoanDemandResult) req.getData();
				if (result != null) {
					bundleUIdata(result);
				}

			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must find the views before setClickListener attaches listeners to them; the
		// first page itself is loaded by onResume.
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.ac_switch);
		purposelist = GetDictionaryDataUtils.getinstance().getPurposeList();
		guaranteeConditionList = GetDictionaryDataUtils.getinstance().getGuaranteeConditionList();
		identitylist = GetDictionaryDataUtils.getinstance().getIdentityList();
		initView();
		initNetData();
		setClickListener();

	}
	private void initNetData() {
		// Fetches all dictionaries with an empty type when any of the three lists read in onCreate
		// is empty. The getters must return non-null lists for this check to work.
		if (purposelist.size() == 0 || guaranteeConditionList.size() == 0 || identitylist.size() == 0) {
			RequestParams params = new RequestParams();
			params.put("accessToken", LocalDbApi.getString("accessToken", ""));
			params.put("type", "");
			execApi(ApiType.ENUMVAIUE, params);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume so that changes made in the create and update screens show up.
		// It reloads from page 1, replacing the rows shown.
		isLoadMore = false;
		page = 1;
		initData(page);
	}

	private void initView() {
		title = getIntent().getStringExtra("title");
		status = getIntent().getStringExtra("from");
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		create_demand = (Button) findViewById(R.id.tv_create_demand);
		linear_net_none = (LinearLayout) findViewById(R.id.linear_net_none);
		net_none_text = (TextView) findViewById(R.id.net_none_text);
		listView = (Pull2RefreshListView) findViewById(R.id.listview);
		titlebar.ShowOneModle1(title, R.drawable.back_icon, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(this);
		listView.setCanLoadMore(true);
		listView.setCanRefresh(true);
		listView.setAutoLoadMore(true);
	}

	private void initData(int page) {
		// Logged-in users send their stored userid and others the anonymous id. Pages hold 10
		// rows, so page 3 asks for rows 21 to 30.
		showProgressDialog();
		RequestParams params = new RequestParams();
		if (LocalDbApi.getBoolean("isLogin", false)) {
			params.put("userId", LocalDbApi.getString("userid", ""));
		}else {
			params.put("userId", LocalDbApi.getString("anonymous_userId", ""));
		}
		params.put("pageSize", 10);
		params.put("pageNo", page);
		params.put("accessToken", LocalDbApi.getString("accessToken", ""));
		execApi(ApiType.LOANDEMAND, params);

	}

	private void setClickListener() {
		create_demand.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// "project" opens CreateProjectActivity; "requirements" opens
				// CreateDemandActivity. Any status other than these two does nothing.
				if ("project".equals(status)) {
					Intent intent = new Intent(SwitchingRequirementsActivity.this, CreateProjectActivity.class);
					startActivity(intent);
				} else if ("requirements".equals(status)) {
					// Drops the detail list kept from an earlier LOANDEMANDDETAIL reply.
					if (list != null) {
						list.clear();
						list = null;
					}
					if (list != null && list.size() > 0) {
						Intent intent = new Intent(SwitchingRequirementsActivity.this, CreateDemandActivity.class);
						intent.putExtra("update", "update");
						intent.putExtra("list", (Serializable) list);
						startActivity(intent);
					} else {
						Intent intent = new Intent(SwitchingRequirementsActivity.this, CreateDemandActivity.class);
						startActivity(intent);
					}
				}
			}

		});

		listView.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Resets paging and turns load-more back on before reloading page 1, in case an
				// earlier short page had turned it off.
				isLoadMore = false;
				listView.setCanLoadMore(true);
				page = 1;
				initData(page);
			}
		});
		listView.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Load-more stops once the loaded rows reach the server total, for example 20 rows
				// loaded of a total of 20, and while no rows are loaded yet.
				if (loanDemandInfo == null || loanDemandInfo.size() >= total) {
					MyToast.showToast(context, "没有更多需求了");
				} else {
					isLoadMore = true;
					page++;
					initData(page);
				}
			}
		});
	}
	/**
	 * Branches on the state string, and any other state does nothing. For release, the current
	 * demandId is sent as source and the row id as target. For update, the row's detail is
	 * fetched, and the reply opens CreateDemandActivity in update mode. For cancel, a confirmation
	 * dialog comes first, and only its confirm button sends status "3".
	 */
	public void getData(final String state, final String id, CurrentLoanDemandResult.LoanDemandInfo LoanDemandInfoModel) {
		if ("release".equals(state)) {
			this.LoanDemandInfoModel = LoanDemandInfoModel;
			showProgressDialog();
			RequestParams params = new RequestParams();
			params.put("sourceDemandId", demandId);
			params.put("targetDemandId", id);
			params.put("accessToken", LocalDbApi.getString("accessToken", ""));
			execApi(ApiType.RELEASE, params);
		} else if ("update".equals(state)) {
			showProgressDialog();
			RequestParams params = new RequestParams();
			params.put("demandId", id);
			params.put("accessToken", LocalDbApi.getString("accessToken", ""));
			execApi(ApiType.LOANDEMANDDETAIL, params);
		} else if ("cancel".equals(state)) {
			 // The dialog is kept in a field so that the confirm listener can dismiss it before
			 // the request starts.
			 dialog = GeneralDialogUtil.showNoticeTwoButton1(context, "","取消需求会删除此需求组所有对话","取消", "确定", true, null, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					showProgressDialog();
					RequestParams params = new RequestParams();
					params.put("id", id);
					params.put("status", "3");
					params.put("accessToken", LocalDbApi.getString("accessToken", ""));
					execApi(ApiType.CANCEL_LOANDEMANDSTATUS, params);
				}
			}, null);
		}
	}

	/**
	 * Deleting asks for confirmation, then sends status "4". The row itself is removed locally
	 * only when the reply succeeds.
	 */
	public void deleteData(final String demandId, int position) {
		this.position = position;
		dialog = GeneralDialogUtil.showNoticeTwoButton1(context, "","删除需求会删除此需求组所有对话","取消", "确定", true, null, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showProgressDialog();
				RequestParams params = new RequestParams();
				params.put("id", demandId);
				params.put("status", "4");
				params.put("accessToken", LocalDbApi.getString("accessToken", ""));
				execApi(ApiType.DELETE_LOANDEMANDSTATUS, params);
			}
		}, null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked row is remembered so a successful switch can hand it to BankLoanActivity.
		statusStr = loanDemandInfo.get((int) id).status;
		LoanDemandInfoModel = loanDemandInfo.get((int) id);
		// A row with status "5" or "3", the same value cancel sends, shows a toast and is not
		// switched. A row with an empty status does nothing.
		if (!TextUtils.isEmpty(statusStr) && !"5".equals(statusStr) && !"3".equals(statusStr)) {
			showProgressDialog();
			RequestParams params = new RequestParams();
			params.put("sourceDemandId", demandId);
			params.put("targetDemandId", loanDemandInfo.get(position - 1).demandId);
			params.put("accessToken", LocalDbApi.getString("accessToken", ""));
			execApi(ApiType.CHANGECURRENTEMAND, params);
		} else if (!TextUtils.isEmpty(statusStr) && "5".equals(statusStr)) {
			MyToast.showToast(context, "您目前状态是已过期，请重新喊单后才可切换需求");
		} else if (!TextUtils.isEmpty(statusStr) && "3".equals(statusStr)) {
			MyToast.showToast(context, "您目前状态是已取消，请重新喊单后才可切换需求");
		}
	}
	@Override
	public void onResponsedError(Request req) {
		// Errors also stop the spinners, so a failed refresh or load-more does not leave the list
		// stuck.
		onLoadOverClear(true);
		// A failed load-more gives its page back, so the next load-more asks for it again.
		if (req.getApi() == ApiType.LOANDEMAND && isLoadMore) {
			page--;
		}
		// Shows the server's message from the failed reply.
		if (!req.isSuccess()) {
			String message = req.getData().getMessage();
			MyToast.showToast(context, message);
		}
	}

	/**
	 * A reply with missing or empty rows changes nothing, so the previous list, total and
	 * load-more state stay as they were. The first reply with rows creates the adapter; later
	 * replies update it.
	 */
	private void bundleUIdata(CurrentLoanDemandResult result) {
		if (result.data != null && result.data.rows != null && result.data.rows.size() > 0) {
			total = result.data.total;
			if (reAdapter == null) {
				loanDemandInfo = result.data.rows;
				reAdapter = new SwitchRequirementsAdapter(context, loanDemandInfo, this);
				listView.setAdapter(reAdapter);
				listView.setSelection(0);
			} else {
				if (isLoadMore) {
					loanDemandInfo.addAll(result.data.rows);
				} else {
					loanDemandInfo = result.data.rows;
				}
				reAdapter.update(loanDemandInfo);
			}
			// The last row flagged "1" wins. If no loaded row is flagged, demandId keeps its
			// earlier value.
			for (int i = 0; i < loanDemandInfo.size(); i++) {
				if ("1".equals(loanDemandInfo.get(i).currentDemand)) {
					demandId = loanDemandInfo.get(i).demandId;
				}
			}
			// The list comes back after the last demand was deleted. A single demand shows an
			// informational message next to the list.
			listView.setVisibility(View.VISIBLE);
			// A single row keeps the panel visible, showing a note beside the list.
			if (loanDemandInfo.size() == 1) {
				linear_net_none.setVisibility(View.VISIBLE);
				net_none_text.setText("您目前只有一个项目");
			} else {
				linear_net_none.setVisibility(View.GONE);
			}
			// For example, with total 25 and 10 loaded, load-more stays on; with total 8 and 8
			// loaded, it is turned off. With 25 of 25 loaded, neither branch runs and the setting
			// is left as it was.
			if (loanDemandInfo.size() < total) {
				listView.setCanLoadMore(true);
			} else if (loanDemandInfo.size() <= 10) {
				listView.setCanLoadMore(false);
			}
		}
	}

	/**
	 * Called first by both reply handlers so that the dialog and both spinners stop before any
	 * branch runs.
	 */
	private void onLoadOverClear(boolean isSuccess) {
		disMissDialog();
		listView.onRefreshComplete();
		listView.onLoadMoreComplete();
	}
}
