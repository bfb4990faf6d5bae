/*
 * Shows the signed-in user's loan demands in a paged pull-to-refresh list and lets them delete,
 * cancel or re-call a demand, or start a new one. Pages of 10 are requested with the stored access
 * token. Every reply comes back through onResponsed, which branches on the ApiType. The adapter is
 * given this activity, so it can reach the public deleteData, cancelData and reCallingData
 * methods. Fields set before a request (pageid, isLoadMore, position, LoanDemandInfoModel) are
 * read again when its reply arrives. Creating a demand needs the dictionary lists, which are
 * fetched first when any is empty.
 */
package com.elralio.yidongjinrong.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.common.utils.MyToast;
import com.elralio.yidongjinrong.common.widgets.GeneralDialog;
import com.elralio.yidongjinrong.common.widgets.GeneralDialogUtil;
import com.elralio.yidongjinrong.common.widgets.Pull2RefreshListView;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.main.activity.BankLoanActivity;
import com.elralio.yidongjinrong.main.activity.CreateDemandActivity;
import com.elralio.yidongjinrong.main.activity.DemandDetailActivity;
import com.elralio.yidongjinrong.mine.adapter.MyLoanDemandAdapter;
import com.elralio.yidongjinrong.net.ApiType;
import com.elralio.yidongjinrong.net.Request;
import com.elralio.yidongjinrong.net.RequestParams;
import com.elralio.yidongjinrong.net.bean.CurrentLoanDemandResult;
import com.elralio.yidongjinrong.net.bean.EnumValueResult;
import com.elralio.yidongjinrong.net.bean.GetDictionaryDataUtils;

import java.util.List;

/**
 * @Description:我的贷款需求列表
 */
public class MyLoanDemandActivity extends BaseActivity{
	private Context context;
	/**
	 * One-based page number sent as pageNo. Refresh resets it to 1, load-more raises it, and a
	 * failed load-more lowers it again.
	 */
	private int pageid = 1;
	private TitleBarView titlebar;
	private TextView net_none_text;
	private Pull2RefreshListView listview;
	/**
	 * Null until the first non-empty page is bound, which is why load-more checks it for null.
	 */
	List<CurrentLoanDemandResult.LoanDemandInfo>loanDemandInfo;
	private MyLoanDemandAdapter myAdapter;
	private LinearLayout linear_not_none,linear_xinzeng;
	/**
	 * True while the pending list request should append rows rather than replace them.
	 */
	private boolean isLoadMore;
	/**
	 * position is the data index chosen in deleteData or cancelData and read by the delete reply.
	 * total is the server's row count from the last list reply.
	 */
	private int position,total;
    /**
     * Dictionary lists whose sizes decide whether creating a demand must first fetch enum values.
     */
    private List<EnumValueResult.ListInfo> purposelist,guaranteeConditionList,identitylist;
    private GeneralDialog dialog;
    /**
     * Set by reCallingData and passed on to BankLoanActivity once the RELEASE reply succeeds.
     */
    private CurrentLoanDemandResult.LoanDemandInfo LoanDemandInfoModel;//当前的数据，重新喊单传到银行贷款详情页
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Pairs with the AppUtils.finishActivity3 calls made after creating or re-calling a
		// demand.
		AppUtils.addActivity3(this);
		setContentView(R.layout.my_loan_demand);
		// Read before initView so both create buttons can check the list sizes when clicked.
		purposelist=GetDictionaryDataUtils.getinstance().getPurposeList();
		guaranteeConditionList=GetDictionaryDataUtils.getinstance().getGuaranteeConditionList();
        identitylist=GetDictionaryDataUtils.getinstance().getIdentityList();
        initView();
        // Loads the first page as soon as the views exist.
        initData(pageid);
        setClickListener();
	}

	/**
	 * 初始化控件
	 */
	private void initView(){
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		linear_not_none = (LinearLayout) findViewById(R.id.linear_not_none);
		linear_xinzeng = (LinearLayout) findViewById(R.id.linear_xinzeng);
		net_none_text = (TextView) findViewById(R.id.net_none_text);
		listview = (Pull2RefreshListView) findViewById(R.id.listview);
		linear_xinzeng.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If any of the three lists is empty, all enum values are requested with an empty
				// type. The ENUMVAIUE reply then opens CreateDemandActivity. Otherwise the screen
				// opens at once.
				if (purposelist.size() == 0 || guaranteeConditionList.size() == 0 || identitylist.size() == 0) {
					RequestParams params = new RequestParams();
	 				params.put("accessToken", LocalDbApi.getString("accessToken", ""));
	 				params.put("type", "");
	 				execApi(ApiType.ENUMVAIUE, params);
				}else {
					Intent intent = new Intent(MyLoanDemandActivity.this, CreateDemandActivity.class);
					startActivity(intent);
				}
			}
		});
 		titlebar.ShowOneModle4(R.drawable.back_icon, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same check as the bottom button, but this direct path also calls
				// finishActivity3, and the fetch path does not.
				if (purposelist.size() == 0 || guaranteeConditionList.size() == 0 || identitylist.size() == 0) {
					RequestParams params = new RequestParams();
	 				params.put("accessToken", LocalDbApi.getString("accessToken", ""));
	 				params.put("type", "");
	 				execApi(ApiType.ENUMVAIUE, params);
				}else {
					Intent intent = new Intent(MyLoanDemandActivity.this, CreateDemandActivity.class);
					startActivity(intent);
					AppUtils.finishActivity3();
				}

			}}, R.color.white, "", "我的贷款需求");
 		// Paging and refresh start enabled. bundleUIdata later turns load-more off when a single
 		// page covers everything.
 		listview.setCanLoadMore(true);
		listview.setCanRefresh(true);
		listview.setAutoLoadMore(true);
	}

	/**
	 * 获取我的贷款需求列表
	 */
	private void initData(int pageid){
		showProgressDialog();
		RequestParams params = new RequestParams();
		// userId is sent only for a logged-in user with a stored id. Otherwise the request goes
		// out without it.
		if (LocalDbApi.getBoolean("isLogin", false) && !TextUtils.isEmpty(LocalDbApi.getString("userid", ""))) {
			params.put("userId", LocalDbApi.getString("userid", ""));	
		}
		// Fixed page size of 10. With total 25, pages 1, 2 and 3 are needed to load every row.
		params.put("pageSize", 10);
		params.put("pageNo", pageid);
		params.put("accessToken", LocalDbApi.getString("accessToken", ""));
		execApi(ApiType.LOANDEMAND,params);
	}

	/*监听事件*/
	private void setClickListener(){
		/*下拉刷新*/
		listview.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isLoadMore = false;
				listview.setCanLoadMore(true);
				pageid = 1;
				initData(pageid);
			}
		});
		/*加载更多*/
		listview.setOnLoadListener(new Pull2RefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
 				// total comes from the last list response, so paging stops once the loaded row
 				// count reaches it, and no request goes out before the first page.
 				if (loanDemandInfo == null || loanDemandInfo.size() >= total) {
					MyToast.showToast(context, "没有更多需求了");
				} else {
				    isLoadMore = true;
					pageid++;
					initData(pageid);
				}
			}
		});
		
		/*点击进入详情*/
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyLoanDemandActivity.this, DemandDetailActivity.class);
				// The list position runs one ahead of the data index, so position 1 maps to the
				// first demand. The delete reply uses the same offset with setSelection(position +
				// 1).
				intent.putExtra("demandId", loanDemandInfo.get(position - 1).demandId);
				intent.putExtra("identityStr", loanDemandInfo.get(position - 1).identityName);
				startActivity(intent);
			}
		});
	}
	
	/*删除需求的数据*/
	public void  deleteData(String demandId,int position){
		// Kept for the delete reply, which removes the row at this index.
		this.position=position;
		// Stored in a field so the confirm listener can dismiss it. Nothing is sent unless the
		// confirm button is pressed, and cancelling does nothing because its listener is null.
		dialog = GeneralDialogUtil.showNoticeTwoButton1(context, "", "删除需求会删除此需求组所有对话", "取消", "确定", true, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showProgressDialog();
				RequestParams params = new RequestParams();
				params.put("id", demandId);
				// Status "4" goes with DELETE_LOANDEMANDSTATUS. cancelData sends "3" with
				// CANCEL_LOANDEMANDSTATUS.
				params.put("status", "4");
				params.put("accessToken", LocalDbApi.getString("accessToken", ""));
				execApi(ApiType.DELETE_LOANDEMANDSTATUS, params);
			}
		}, null);
	}

   /*取消需求的数据*/
   public void  cancelData(String demandId,int position){
	   // Stored like deleteData does, but the cancel reply reloads the whole list and does not use
	   // it.
	   this.position=position;
	   dialog = GeneralDialogUtil.showNoticeTwoButton1(context, "", "取消需求会删除此需求组所有对话", "取消", "确定", true, null, new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
			   dialog.dismiss();
			   showProgressDialog();
			   RequestParams params = new RequestParams();
			   params.put("id", demandId);
			   params.put("status", "3");
			   params.put("accessToken", LocalDbApi.getString("accessToken", ""));
			   execApi(ApiType.CANCEL_LOANDEMANDSTATUS, params);
		   }
	   }, null);
	  }
  	
  	/*重新喊单*/
  	public void  reCallingData(String demandId,String sourceDemandId,CurrentLoanDemandResult.LoanDemandInfo LoanDemandInfoModel){
  		// Unlike delete and cancel, re-calling sends the request at once, with no confirm dialog.
  		this.LoanDemandInfoModel=LoanDemandInfoModel;
  		showProgressDialog();
  		RequestParams params = new RequestParams();
  		params.put("targetDemandId", demandId);
  		params.put("sourceDemandId", sourceDemandId);
  		params.put("accessToken", LocalDbApi.getString("accessToken", ""));
 		execApi(ApiType.RELEASE, params);
  	}
	
	@Override
	public void onResponsed(Request req) {
		// Runs for every reply, so the progress dialog and the refresh and load-more indicators
		// stop before any branch is handled.
		onLoadOverClear(true);
		switch (req.getApi()) {
		case LOANDEMAND://获取贷款需求列表
			if (req.isSuccess()) {
				CurrentLoanDemandResult result = (CurrentLoanDemandResult)req.getData();
				if (result != null) {
					bundleUIdata(result);
				}
			}
			break;	
	    case DELETE_LOANDEMANDSTATUS:
	    	if (req.isSuccess()) {
				// Scrolls to the removed row's list position, then drops that row locally instead
				// of reloading. The empty placeholder appears if no rows remain.
				if (position >= 0) {
					listview.setSelection(position + 1);
				}
				loanDemandInfo.remove(loanDemandInfo.get(position));
				myAdapter.update(loanDemandInfo);
				MyToast.showToast(context, "删除成功");
				if (loanDemandInfo.size()==0) {
					linear_not_none.setVisibility(View.VISIBLE);
	                net_none_text.setText("您还没有银行贷款需求，快去发布一个吧！");
				}else {
					linear_not_none.setVisibility(View.GONE);
				}
			}
			break;		
	  case CANCEL_LOANDEMANDSTATUS:
    	if (req.isSuccess()) {
			MyToast.showToast(context, "取消成功");
             // Clearing first empties the shared list the adapter holds, and the page-1 reload
             // then replaces it.
             if (loanDemandInfo!=null && loanDemandInfo.size()>0) {
				loanDemandInfo.clear();
			}
           // The list is emptied and reloaded from page 1, so it shows fresh server state.
           isLoadMore = false;
           pageid = 1;
           initData(pageid);
		}
		break;
	  case RELEASE:
		  if (req.isSuccess()) {
				MyToast.showToast(context, "重新喊单成功");
				// Opens BankLoanActivity with two marker extras and the demand saved by
				// reCallingData, then finishes the activities registered with addActivity3.
				Intent intent = new Intent(context, BankLoanActivity.class);
				intent.putExtra("releaseSuccess", "releaseSuccess");
				intent.putExtra("myReleaseSuccess", "myReleaseSuccess");
				intent.putExtra("listModel", LoanDemandInfoModel);
				startActivity(intent);
                AppUtils.finishActivity3();
		}
			 break;
		case ENUMVAIUE:
			//获取标签
			if (req.isSuccess()) {
				// The rows' dictionary lists are passed to the singleton setters in turn.
				// CreateDemandActivity opens only when at least one row came back.
				EnumValueResult enumValue = (EnumValueResult) req.getData();
				if (enumValue.data!=null) {
					List<EnumValueResult.EnumValueInfo>enumlist =enumValue.data.rows;
					if (enumlist!=null && enumlist.size()>0) {
						for (int i = 0; i < enumlist.size(); i++) {
							//目的
							GetDictionaryDataUtils.getinstance().setPurposeList(enumlist.get(i).biz_loan_demand_purpose);
							//担保条件
							GetDictionaryDataUtils.getinstance().setGuaranteeConditionList(enumlist.get(i).biz_loan_demand_guaranteeCondition);
							//贷款额度
							GetDictionaryDataUtils.getinstance().setLoanLimitList(enumlist.get(i).biz_loan_demand_loanLimit);
							//年收入
							GetDictionaryDataUtils.getinstance().setIncomeOfYearList(enumlist.get(i).biz_loan_demand_incomeOfYear);
							//行业
							GetDictionaryDataUtils.getinstance().setIndustryList(enumlist.get(i).biz_loan_demand_industry);
							//单位性质
							GetDictionaryDataUtils.getinstance().setUnitPropertyList(enumlist.get(i).biz_loan_demand_unitProperty);
							//学历
							GetDictionaryDataUtils.getinstance().setEducationList(enumlist.get(i).biz_loan_demand_education);
							//任职年限
							GetDictionaryDataUtils.getinstance().setJobTermList(enumlist.get(i).biz_loan_demand_jobTerm);
							//职务
							GetDictionaryDataUtils.getinstance().setDutyList(enumlist.get(i).biz_loan_demand_duty);
							//年龄区间
							GetDictionaryDataUtils.getinstance().setAgeList(enumlist.get(i).biz_loan_demand_age);
							//身份
							GetDictionaryDataUtils.getinstance().setIdentityList(enumlist.get(i).biz_loan_demand_identity);
						}
						Intent intent = new Intent(this, CreateDemandActivity.class);
						startActivity(intent);
					}
				}
			}
			break;
		default:
			break;
		}	
	}

	@Override
	public void onResponsedError(Request req) {
		// Error replies also stop the dialog and both list indicators.
		onLoadOverClear(true);
		// A failed load-more gives its page back, so the next load-more asks for it again.
		if (req.getApi() == ApiType.LOANDEMAND && isLoadMore) {
			pageid--;
		}
		if (!req.isSuccess()) {
			// The server's message is shown only when the request is marked unsuccessful.
			String message = req.getData().getMessage();
			MyToast.showToast(context, message);
		}
	}

	/**
	 * 数据绑定到页面上
	 * @param result
	 */
	private void bundleUIdata(CurrentLoanDemandResult result){
		if (result.data!=null) {
			// total is updated whenever data is present, even if the page has no rows.
			total = result.data.total;
			if (result.data.rows!=null && result.data.rows.size()!=0) {
				// The first non-empty page creates the adapter and passes it this activity. Later
				// pages reuse the adapter and update it.
				if (myAdapter==null) {
					linear_not_none.setVisibility(View.GONE);
					loanDemandInfo=result.data.rows;
					myAdapter = new MyLoanDemandAdapter(getApplicationContext(), loanDemandInfo,this);
					listview.setAdapter(myAdapter);
					listview.setSelection(0);
				}else {
					linear_not_none.setVisibility(View.GONE);
					// Load-more appends to the shared list. Refresh takes the new page's list in
					// its place.
					if (isLoadMore) {
						loanDemandInfo.addAll(result.data.rows);
					}else {
						loanDemandInfo = result.data.rows;
					}
					myAdapter.update(loanDemandInfo);
				}
				// Load-more stays on while rows are fewer than total, and turns off only when
				// everything fits in one page. For example, with total 25 and 25 rows loaded,
				// neither branch runs, and onLoadMore then shows its no-more toast.
				if (loanDemandInfo.size() < total) {
					listview.setCanLoadMore(true);
				}else if(loanDemandInfo.size() <= 10){
					listview.setCanLoadMore(false);
				}
			}else {
				// An empty first page turns off load-more and shows the placeholder text.
				listview.setCanLoadMore(false);
                linear_not_none.setVisibility(View.VISIBLE);
                net_none_text.setText("您还没有银行贷款需求，快去发布一个吧！");
  				// An empty page after rows were shown empties the list and its adapter, so no
  				// old row is drawn again.
  				if (loanDemandInfo!=null && loanDemandInfo.size()>0) {
   					loanDemandInfo.clear();
					myAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/*取消进度框*/
	private void onLoadOverClear(boolean isSuccess) {
		// Both list indicators are ended whichever one was running, because this is shared by
		// refresh, load-more and the other requests.
		disMissDialog();
		listview.onRefreshComplete();
		listview.onLoadMoreComplete();
	}
}
