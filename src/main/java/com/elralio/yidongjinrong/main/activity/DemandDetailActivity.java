/*
 * Loads one loan demand by the id passed in the launching intent and fills the detail screen from
 * the response. initData sends a LOANDEMANDDETAIL request carrying the demandId and the stored
 * accessToken. onResponsed then hands a successful result to setGRData. setGRData writes the first
 * returned row into the text views, turns its "1" flags into short tags for the grid, and builds
 * identity-specific label lines for the list. Failed requests show the server message as a toast.
 */
package com.elralio.yidongjinrong.main.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.common.utils.MyToast;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.main.adapter.DemandDetailAdapter;
import com.elralio.yidongjinrong.main.adapter.DemandDetailListAdapter;
import com.elralio.yidongjinrong.net.ApiType;
import com.elralio.yidongjinrong.net.Request;
import com.elralio.yidongjinrong.net.RequestParams;
import com.elralio.yidongjinrong.net.bean.DemandDetailResult;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: DemandDetailActivity
 * @Description: (需求详情)
 * 
 */

public class DemandDetailActivity extends BaseActivity {
	private TitleBarView titlebar;
	private TextView tv_loan_number, tv_demand_number, tv_guarantee_condition,
			tv_money, tv_use, tv_loan_period, tv_no_data, tv_identity,tv_release_time;

	private GridView gridView;
	private DemandDetailAdapter adapter;

	private ListView listview;
	private DemandDetailListAdapter listAdapter;

	/**
	 * Rows from the last detail response; only index 0 is read.
	 */
	private List<DemandDetailResult.Rows> list;

	private String demandId;

	private String identityStr;
	
	/**
	 * Label-and-value lines for the list view, filled according to the identity label of the first
	 * row.
	 */
	private List<String> commonList = new ArrayList<String>();

	/**
	 * Short tag texts for the grid, one for each flag whose value is "1".
	 */
	private List<String> strList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_demand_details);
		initView();
		// initData runs after initView because the response handler writes into the views that
		// initView looks up.
		initData();
		setClickListener();
	}

	private void initView() {
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		tv_loan_number = (TextView) findViewById(R.id.tv_loan_number);
		tv_demand_number = (TextView) findViewById(R.id.tv_demand_number);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_use = (TextView) findViewById(R.id.tv_use);
		tv_guarantee_condition = (TextView) findViewById(R.id.tv_guarantee_condition);
		tv_loan_period = (TextView) findViewById(R.id.tv_loan_period);
		tv_identity = (TextView) findViewById(R.id.tv_identity);
		tv_release_time = (TextView) findViewById(R.id.tv_release_time);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		gridView = (GridView) findViewById(R.id.gridview);
		listview = (ListView) findViewById(R.id.listview);
	}

	private void initData() {
		demandId = getIntent().getStringExtra("demandId");

		identityStr = getIntent().getStringExtra("identityStr");
		
		// Without a demandId no request is sent and no progress dialog opens, so the layout keeps
		// its defaults.
		if (!TextUtils.isEmpty(demandId)) {
			showProgressDialog();
			RequestParams params = new RequestParams();
			params.put("demandId", demandId);
			// The token comes from local storage and falls back to "" when none is stored.
			params.put("accessToken",LocalDbApi.getString("accessToken", ""));
			execApi(ApiType.LOANDEMANDDETAIL, params);
		}
	}

	private void setClickListener() {
		titlebar.ShowOneModle1("需求详情",
				R.drawable.back_icon, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	public void onResponsed(Request req) {
		switch (req.getApi()) {
		case LOANDEMANDDETAIL:
			// The dialog is closed before the success check, so it also closes when a response
			// arrives unsuccessful.
			disMissDialog();
			if (req.isSuccess()) {
				setGRData(req);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onResponsedError(Request req) {
		// The toast shows only the message carried by an unsuccessful request.
		if (!req.isSuccess()) {
			String message = req.getData().getMessage();
			MyToast.showToast(this, message);
		}
	}

	/**
	 * @Description: 获取需求详情成功回调
	 * @param req
	 */
	private void setGRData(Request req) {
		// The cast relies on the LOANDEMANDDETAIL response data being a DemandDetailResult.
		DemandDetailResult demandDetail = (DemandDetailResult) req.getData();
		// When data is null, every view and the no-data hint stay as they were.
		if (demandDetail.data != null) {
			if (list == null) {
				list = new ArrayList<DemandDetailResult.Rows>();
			}
			// Only the first row is shown. No rows (a removed demand, say) shows the no-data hint.
			list = demandDetail.data.rows;
			if (list == null || list.size() == 0) {
				tv_no_data.setVisibility(View.VISIBLE);
				return;
			}
			tv_loan_number.setText(list.get(0).name);
			tv_demand_number.setText("需求编号："+list.get(0).demandCode);
			// The amount is shown with the 万 unit appended, so "50" is displayed as "50万".
			tv_money.setText(list.get(0).requireMoney+"万");
			tv_use.setText(list.get(0).purpose.label);
			tv_guarantee_condition
					.setText(list.get(0).guaranteeCondition.label);
			// The loan-term label is converted by AppUtils.getYearAndMonth before it is displayed.
			tv_loan_period.setText(AppUtils
					.getYearAndMonth(list.get(0).loanLimit.label));
			tv_identity.setText(list.get(0).identity.label);
			
			String releaseDate = "";
			if (!TextUtils.isEmpty(list.get(0).releaseTime)) {
				 // Keeps the first ten characters, the date part of a timestamp such as yyyy-MM-dd
				 // HH:mm:ss, so a non-empty value must be at least ten characters long or
				 // substring throws.
				 releaseDate = list.get(0).releaseTime.substring(0, 10);

				tv_release_time.setText(getString(
						R.string.released_time)+releaseDate);
			}else{
				tv_release_time.setText("");
			}

			String strCar = null;
			String strHouse = null;
			String strLocalAnmelden = null;
			String strLocalFund = null;
			String strLocalSecurity = null;
			String strLocationRegister = null;
			String strMarriage = null;

			// A flag counts only when it is exactly the string "1"; null or any other value leaves
			// its tag null.
			if ("1".equals(list.get(0).hasCar)) {
				strCar = "有车";
			}

			if ("1".equals(list.get(0).hasHouse)) {
				strHouse = "有房";
			}

			if ("1".equals(list.get(0).hasLocalAnmelden)) {
				strLocalAnmelden = "本地户口";
			}

			if ("1".equals(list.get(0).hasLocalFund)) {
				strLocalFund = "本地公积金";
			}

			if ("1".equals(list.get(0).hasLocalSecurity)) {
				strLocalSecurity = "本地社保";
			}

			if ("1".equals(list.get(0).hasLocationRegister)) {
				strLocationRegister = "本地注册";
			}

			if ("1".equals(list.get(0).hasMarriage)) {
				strMarriage = "已婚";
			}

			// Tags are added in a fixed order, so hasCar "1" and hasMarriage "1" give ["有车",
			// "已婚"].
			if (!TextUtils.isEmpty(strCar)) {
				strList.add(strCar);
			}

			if (!TextUtils.isEmpty(strHouse)) {
				strList.add(strHouse);
			}

			if (!TextUtils.isEmpty(strLocalAnmelden)) {
				strList.add(strLocalAnmelden);
			}

			if (!TextUtils.isEmpty(strLocalFund)) {
				strList.add(strLocalFund);
			}

			if (!TextUtils.isEmpty(strLocalSecurity)) {
				strList.add(strLocalSecurity);
			}

			if (!TextUtils.isEmpty(strLocationRegister)) {
				strList.add(strLocationRegister);
			}

			if (!TextUtils.isEmpty(strMarriage)) {
				strList.add(strMarriage);
			}

			// The adapter is created once and bound to strList itself, so it shows whatever that
			// list holds.
			if (adapter == null) {
				adapter = new DemandDetailAdapter(this,strList, this);
				gridView.setAdapter(adapter);
			}
			

			// The identity label decides which extra lines are built. A line is added only when
			// its dictionary entry is present and its label is non-empty.
			if (list.get(0).identity != null
					&& "个人".equals(list.get(0).identity.label)) {
				
				if (list.get(0).incomeOfYear != null
						&& !TextUtils.isEmpty(list.get(0).incomeOfYear.label)) {
					commonList.add("年收入：" + list.get(0).incomeOfYear.label
							);
				}
				
				if (list.get(0).unitProperty != null
						&& !TextUtils.isEmpty(list.get(0).unitProperty.label)) {
					commonList.add("单位性质：" + list.get(0).unitProperty.label
							);
				}
				
				if (list.get(0).education != null
						&& !TextUtils.isEmpty(list.get(0).education.label)) {
					commonList.add("文化程度：" + list.get(0).education.label
							);
				}
				
				if (list.get(0).jobTerm != null
						&& !TextUtils.isEmpty(list.get(0).jobTerm.label)) {
					commonList.add("工作年限：" + list.get(0).jobTerm.label
							);
				}
				
				if (list.get(0).duty != null
						&& !TextUtils.isEmpty(list.get(0).duty.label)) {
					commonList.add("职务：" + list.get(0).duty.label
							);
				}
				
				if (list.get(0).age != null
						&& !TextUtils.isEmpty(list.get(0).age.label)) {
					commonList.add("年龄：" + list.get(0).age.label
							);
				}
				
				// Every identity branch shares commonList and this guard, so at most one list
				// adapter is ever bound.
				if (listAdapter == null) {
					listAdapter = new DemandDetailListAdapter(this,commonList);
					listview.setAdapter(listAdapter);
				}
			}

			// Both spellings, "小微企业" and "小微型企业", select the small-enterprise lines.
			if ((list.get(0).identity != null
					&& "小微企业".equals(list.get(0).identity.label))
					|| "小微型企业".equals(list.get(0).identity.label)) {

				// Figures stay raw strings with a unit suffix, so turnoverOfYear "200" becomes
				// "年营业额：200万".
				if (!TextUtils.isEmpty(list.get(0).netincomeOfYear)) {
					commonList.add("年净收入：" + list.get(0).netincomeOfYear
							+ "万");
				}
				
				if (!TextUtils.isEmpty(list.get(0).turnoverOfYear)) {
					commonList.add("年营业额：" + list.get(0).turnoverOfYear
							+ "万");
				}
				
				if (!TextUtils.isEmpty(list.get(0).companyTerm)) {
					commonList.add("企业成立年限：" + list.get(0).companyTerm
							+ "年");
				}
				
				if (listAdapter == null) {
					listAdapter = new DemandDetailListAdapter(this,commonList);
					listview.setAdapter(listAdapter);
				}
			}

			// For the "个体户" identity, net income is the only extra line.
			if (list.get(0).identity != null
					&& "个体户".equals(list.get(0).identity.label)) {

				if (!TextUtils.isEmpty(list.get(0).netincomeOfYear)) {
					commonList.add("年净收入：" + list.get(0).netincomeOfYear
							+ "万");
				}
				
				if (listAdapter == null) {
					listAdapter = new DemandDetailListAdapter(this,commonList);
					listview.setAdapter(listAdapter);
				}
			}

			if (list.get(0).identity != null
					&& "公司".equals(list.get(0).identity.label)) {

				if (!TextUtils.isEmpty(list.get(0).turnoverOfYear)) {
					commonList.add("年营业额：" + list.get(0).turnoverOfYear
							+ "万");
				}
				
				if (!TextUtils.isEmpty(list.get(0).netincomeOfYear)) {
					// For "公司", the same netincomeOfYear field is labelled as net profit (净利润)
					// rather than net income.
					commonList.add("年净利润：" + list.get(0).netincomeOfYear
							+ "万");
				}
				
				if (!TextUtils.isEmpty(list.get(0).companyTerm)) {
					commonList.add("企业成立年限：" + list.get(0).companyTerm
							+ "年");
				}
				
				if (list.get(0).industry != null
						&& !TextUtils.isEmpty(list.get(0).industry.label)) {
					commonList.add("行业类别：" + list.get(0).industry.label
							);
				}
				
				// The staff count gets the 人 suffix, so "30" becomes "员工人数：30人".
				if (!TextUtils.isEmpty(list.get(0).staffOfNumber)) {
					commonList.add("员工人数：" + list.get(0).staffOfNumber + "人");
				}
				
				if (listAdapter == null) {
					listAdapter = new DemandDetailListAdapter(this,commonList);
					listview.setAdapter(listAdapter);
				}
			}

			// The hint shows only when both lists are empty. For example, no flag is "1" and the
			// identity matches none of the four labels.
			if (commonList.size() == 0 && strList.size() == 0) {
				tv_no_data.setVisibility(View.VISIBLE);
			} else {
				tv_no_data.setVisibility(View.GONE);
			}
		}
	}
}
