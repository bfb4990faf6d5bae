/*
 * Collects the second half of a loan demand, the applicant's profile, and submits it as a
 * CREATELOANDEMAND request. The loan basics and the identity come in as intent extras from the
 * previous screen. The identity string decides which one of four form sections is shown and which
 * yes/no tags fill the grid. When an existing demand is passed in, its rows prefill the form and
 * their "1" flags go to the tag adapter. On release the entries are compared with the first row,
 * so an unchanged demand released 30 minutes ago or less is not sent again. Dictionary fields are
 * picked in PopActivity and return through onActivityResult, which keeps each label for display
 * and each id for the request.
 */
package com.elralio.yidongjinrong.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.common.utils.MyToast;
import com.elralio.yidongjinrong.common.widgets.EditTextUtils;
import com.elralio.yidongjinrong.common.widgets.MyGridView;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.main.adapter.MultiselectAdapter;
import com.elralio.yidongjinrong.net.ApiType;
import com.elralio.yidongjinrong.net.Request;
import com.elralio.yidongjinrong.net.RequestParams;
import com.elralio.yidongjinrong.net.bean.CurrentLoanDemandResult;
import com.elralio.yidongjinrong.net.bean.DemandDetailResult;
import com.elralio.yidongjinrong.net.bean.GetDictionaryDataUtils;
import com.elralio.yidongjinrong.net.bean.MultiselectBean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Handles clicks itself for the release button and for every picker row. onClick dispatches on the
 * view id, so any new clickable row needs both setOnClickListener(this) and its own case there.
 */
public class CreateDemandActivity_N extends BaseActivity implements OnClickListener{
	
	/**
	 * The personal section's picker rows. Each LinearLayout opens a picker, the matching TextView
	 * shows the chosen label, and the matching id field below keeps the id that is compared and
	 * sent.
	 */
	private LinearLayout linear_annual_income;	//年收入
	private TextView tv_annual_income; 		//年收入
	private LinearLayout linear_unit_property;	//单位性质
	private TextView tv_unit_property;		//单位性质
	private LinearLayout linear_cultural_degree;	//文化程度
	private TextView tv_cultural_degree;	//文化程度
	private LinearLayout linear_workingyears;		//在职年限
	private TextView tv_workingyears;		//在职年限
	private LinearLayout linear_job;			//职务
	private TextView tv_job;				//职务
	private LinearLayout linear_age;				//年龄
	private TextView tv_age;				//年龄
	private LinearLayout linear_geren;		//个人认证
	
	private MyGridView labelGridview;		//标签列表
	
	//企业
	private LinearLayout linear_qiye;		//企业认证
	private LinearLayout linear_industry_category;  //类别
	private TextView tv_industry_category;	//行业类别
	/**
	 * et_annual_turnover and et_enterprise_establishment_period are shared by the company and
	 * small-micro sections. Whichever init method runs binds them to its own views, and onClick
	 * reads them the same way for both identities.
	 */
	private EditText et_annual_turnover;		//年营业额
	private EditText et_annual_net_profit;		//年净利润
	private EditText et_enterprise_establishment_period;//公司成立年限
	private EditText et_staff_number;		//员工人数
	
	//小微企业
	private LinearLayout linear_xiaoweiqiye;  //小微企业
	/**
	 * The small-micro section and the sole-proprietor section each bind this to a different view;
	 * only one of them runs per screen.
	 */
	private EditText et_annual_net_income;		//年净利润
	
	//个体户
	private LinearLayout linear_getihu;  	//个体户
	
	/**
	 * Replaced by whichever construction method matches the identity. onClick reads this adapter's
	 * isChanged() to decide whether the tags alone count as an edit.
	 */
	private MultiselectAdapter adapter;
	private MultiselectBean bean;
	private MultiselectBean commonBean;
	/**
	 * Holds only the tags set to "1" in an existing demand, built by changeData. It stays null for
	 * a new demand and is passed to matchData in every construction method.
	 */
	private List<MultiselectBean> commonList;
	/**
	 * One bean per tag of the current identity. On release, each bean's params key is sent with
	 * its current checked value, which starts as "0".
	 */
	private List<MultiselectBean> beanlist;
	/**
	 * Taken from the local store when it holds a non-empty value, otherwise from the intent
	 * extras. It is sent only together with gender, and only when both are non-empty.
	 */
	private String nameStr;
	private String gender;
	private TitleBarView titlebar;
	private Button release_demand_btn; //发布贷款需求
	private Context context;
	private String requireMoney;
	private String loanLimitId;
	private String purposeId;
	private String guaranteeConditionId; 
	private String identityId;
	/**
	 * These fields hold dictionary ids, not labels. They are filled by prefill or by a pick and
	 * are sent as the "*.id" request keys.
	 */
	private String incomeOfYearId;  	//年收入
	private String unitPropertyId; 	//单位性质
	private String educationId; 	//文化程度
	private String jobTermId; 		//在职年限
	private String dutyId; 			//职务
	private String ageId; 			//年龄
	private String industryId;      //行业类别
	private String incomeStr; 		//年净收入（个体户）
	/**
	 * Rows of the demand being edited, read from the "list" extra. It is null for a new demand,
	 * and later code uses that null to tell the two cases apart.
	 */
	private List<DemandDetailResult.Rows> list;
	private String changeDemand;
	private String identityStr;
	private String releaseTime;
	/**
	 * Starts from the caller's "isUpdate" extra, which is false when absent. Once true it stays
	 * true, because updateData and the tag check only change it while it is false. Any true value
	 * forces the request to be sent.
	 */
	private boolean isUpdate = false;
	private String turnoverStr; 		//年营业额
	private String profitStr; 		//年净利润
	private String ageLimitStr; 		//公司成立年限
	private String staffNumberStr; 	//员工人数
	
	/**
	 * Request codes for PopActivity: ONE is industry category, TWO annual income, THREE unit
	 * property, FOUR education, FIVE working years, SIX job and SEVEN age. onClick and
	 * onActivityResult must use the same pairing.
	 */
	private static final int ACTIVITY_CODE_ONE = 1;
	private static final int ACTIVITY_CODE_TWO = 2;
	private static final int ACTIVITY_CODE_THREE = 3;
	private static final int ACTIVITY_CODE_FOUR = 4;
	private static final int ACTIVITY_CODE_FIVE = 5;
	private static final int ACTIVITY_CODE_SIX = 6;
	private static final int ACTIVITY_CODE_SEVEN = 7;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.addActivity2(this);
		context = this;
		setContentView(R.layout.ac_create_demand_n);
		// initView must run before initData, because the section setup writes to labelGridview and
		// the listener goes onto release_demand_btn, both found in initView.
		initView();
		initData();
	}
	
	private void initView(){		
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		release_demand_btn = (Button) findViewById(R.id.release_demand_btn);
		labelGridview = (MyGridView) findViewById(R.id.labelGridview);
		
		// The title bar's left icon only closes this screen; nothing entered here is kept.
		titlebar.ShowOneModle15(R.drawable.back_icon, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		}, 0, "返回", R.color.white, "");
	}
	
	private void initData() {
		
		// getExtras() is used without a null check, so this screen must be started with extras.
		Bundle bundle = getIntent().getExtras();
		changeDemand = bundle.getString("changeDemand");
		isUpdate = bundle.getBoolean("isUpdate");
		// Any non-empty changeDemand loads the rows. changeData has to run before the section init
		// below, because every construction method passes commonList to the adapter.
		if (!TextUtils.isEmpty(changeDemand)) {
			if(changeDemand.equals(changeDemand)){
				list = (List<DemandDetailResult.Rows>) bundle.getSerializable("list");
				changeData(list);
			}
		}
		
		// The loan basics are only carried through to the request in onClick; this screen neither
		// shows nor edits them.
		requireMoney = bundle.getString("requireMoney");
		loanLimitId = bundle.getString("loanLimitId");
		purposeId = bundle.getString("purposeId");
		guaranteeConditionId = bundle.getString("guaranteeConditionId");
 
		identityStr = bundle.getString("identityStr");
		identityId = bundle.getString("identityId");
		
		// A stored non-empty name or sex takes priority over the value passed by the caller.
		if(!TextUtils.isEmpty(LocalDbApi.getString("name", ""))){
			nameStr = LocalDbApi.getString("name", "");
		}else{
			nameStr = bundle.getString("nameStr");
		}
		
		if(!TextUtils.isEmpty(LocalDbApi.getString("sex", ""))){
			gender = LocalDbApi.getString("sex", "");
		}else{
			gender = bundle.getString("gender");
		}
		
		// At most one section is built and made visible, and both spellings of the small-micro
		// identity lead to the same form.
		if("个人".equals(identityStr)){
			gerenInitView();
		} else if("个体户".equals(identityStr)){
			getihuInitView();
		} else if("公司".equals(identityStr)){
			gongsiInitView();
		} else if("小微企业".equals(identityStr) || "小微型企业".equals(identityStr)){
			xiaoweiInitView();
		}
		
		release_demand_btn.setOnClickListener(this);
	}
	
	//公司
	private void gongsiInitView(){
		// Company section: four free-text fields, an industry picker and a single tag keyed
		// hasLocationRegister.
		linear_qiye = (LinearLayout) findViewById(R.id.linear_qiye);
		linear_qiye.setVisibility(View.VISIBLE);
		et_annual_turnover = (EditText) findViewById(R.id.et_annual_turnover);
		et_annual_net_profit = (EditText) findViewById(R.id.et_annual_net_profit);
		et_enterprise_establishment_period = (EditText) findViewById(R.id.et_enterprise_establishment_period);
		linear_industry_category = (LinearLayout) findViewById(R.id.linear_industry_category);
		tv_industry_category = (TextView) findViewById(R.id.tv_industry_category);
		et_staff_number = (EditText) findViewById(R.id.et_staff_number);
		
		EditTextUtils.setEditWatcher(et_annual_turnover);
		EditTextUtils.setEditWatcher(et_annual_net_profit);
		EditTextUtils.setEditWatcher(et_enterprise_establishment_period);
		EditTextUtils.setEditWatcher(et_staff_number);
		
		//构造数据
		gongsiConstructionData();
		
		// Each row overwrites the fields, so with several rows the last one is shown. industryId
		// is taken from the row, so an unchanged industry still compares equal on release.
		if(list != null){
			for (int i = 0; i < list.size(); i++) {
				et_annual_turnover.setText(list.get(i).turnoverOfYear);
				et_annual_net_profit.setText(list.get(i).netincomeOfYear);
				et_enterprise_establishment_period.setText(list.get(i).companyTerm);
				if(list.get(i).industry != null){
					tv_industry_category.setText(list.get(i).industry.label); 
				}
				if(list.get(i).industry != null){
					industryId = list.get(i).industry.id;
				}
				et_staff_number.setText(list.get(i).staffOfNumber);
			}
		}
		
		// Only the company section registers the industry row, so ACTIVITY_CODE_ONE results arrive
		// only after tv_industry_category has been bound here.
		linear_industry_category.setOnClickListener(this);
		
	}
	
	//构造公司数据
	private void gongsiConstructionData(){
		// The three arrays are parallel: index i gives a tag's display name, its request key and
		// its starting value, so the arrays must keep equal lengths.
		String[] gongsiListName = {"本地注册"};
		String[] gongsiListParams = {"hasLocationRegister"};
		String[] gongsiListChecked = {"0"};
		//创建集合泛型为bean的实体类
		beanlist = new ArrayList<MultiselectBean>();
		//遍历数组 给集合赋值
		for (int i = 0; i < gongsiListName.length; i++) {
			bean = new MultiselectBean();
			bean.setName(gongsiListName[i]);
			bean.setParams(gongsiListParams[i]);
			bean.setIschecked(gongsiListChecked[i]);
			beanlist.add(bean);
		}
		adapter = new MultiselectAdapter(this, beanlist);
		adapter.matchData(commonList);
		labelGridview.setAdapter(adapter);
	}
	
	//小微企业
	private void xiaoweiInitView(){
		// Small-micro section: net income, turnover and company age, with tags keyed
		// hasLocationRegister, hasCar and hasHouse.
		linear_xiaoweiqiye = (LinearLayout) findViewById(R.id.linear_xiaoweiqiye);
		linear_xiaoweiqiye.setVisibility(View.VISIBLE);
		et_annual_net_income = (EditText) findViewById(R.id.x_annual_net_income);
		et_annual_turnover = (EditText) findViewById(R.id.x_annual_turnover);
		et_enterprise_establishment_period = (EditText) findViewById(R.id.x_enterprise_establishment_period);
		
		EditTextUtils.setEditWatcher(et_annual_net_income);
		EditTextUtils.setEditWatcher(et_annual_turnover);
		EditTextUtils.setEditWatcher(et_enterprise_establishment_period);
		
		//构造数据
		xiaoweiConstructionData();
		
		// As in the company section, the fields end up showing the last row's values.
		if(list != null){
			for (int i = 0; i < list.size(); i++) {
				et_annual_net_income.setText(list.get(i).netincomeOfYear);
				et_annual_turnover.setText(list.get(i).turnoverOfYear);
				et_enterprise_establishment_period.setText(list.get(i).companyTerm);
			}
		}
	}
	
	//构造小微企业数据
	private void xiaoweiConstructionData(){
		String[] xiaoweiListName = {"本地注册","有车","有房"};
		String[] xiaoweiListParams = {"hasLocationRegister","hasCar","hasHouse"};
		String[] xiaoweiListChecked = {"0","0","0"};
		//创建集合泛型为bean的实体类
		beanlist = new ArrayList<MultiselectBean>();
		//遍历数组 给集合赋值
		for (int i = 0; i < xiaoweiListName.length; i++) {
			bean = new MultiselectBean();
			bean.setName(xiaoweiListName[i]);
			bean.setParams(xiaoweiListParams[i]);
			bean.setIschecked(xiaoweiListChecked[i]);
			beanlist.add(bean);
		}
		adapter = new MultiselectAdapter(this, beanlist);
		adapter.matchData(commonList);
		labelGridview.setAdapter(adapter);
	}
	
	//个体户
	private void getihuInitView(){
		// Sole-proprietor section: one net income field, with tags keyed hasLocalAnmelden, hasCar
		// and hasHouse.
		linear_getihu = (LinearLayout) findViewById(R.id.linear_getihu);
		linear_getihu.setVisibility(View.VISIBLE);
		et_annual_net_income = (EditText) findViewById(R.id.et_annual_net_income);
		
		EditTextUtils.setEditWatcher(et_annual_net_income);
		
		//构造数据
		getihuConstructionData();
		
		if(list != null){
			for (int i = 0; i < list.size(); i++) {
				et_annual_net_income.setText(list.get(i).netincomeOfYear);
			}
		}
	}
	
	//构造个体户数据
	private void getihuConstructionData(){
		String[] getihuListName = {"本地户口","有车","有房"};
		String[] getihuListParams = {"hasLocalAnmelden","hasCar","hasHouse"};
		String[] getihuListChecked = {"0","0","0"};
		//创建集合泛型为bean的实体类
		beanlist = new ArrayList<MultiselectBean>();
		//遍历数组 给集合赋值
		for (int i = 0; i < getihuListName.length; i++) {
			bean = new MultiselectBean();
			bean.setName(getihuListName[i]);
			bean.setParams(getihuListParams[i]);
			bean.setIschecked(getihuListChecked[i]);
			beanlist.add(bean);
		}
		adapter = new MultiselectAdapter(this, beanlist);
		adapter.matchData(commonList);
		labelGridview.setAdapter(adapter);
	}
	
	//个人认证
	private void gerenInitView() {
		// Personal section: six dictionary pickers and six tags; no free-text field is read on
		// release.
		linear_geren = (LinearLayout) findViewById(R.id.linear_geren);
		linear_geren.setVisibility(View.VISIBLE);
		linear_annual_income = (LinearLayout) findViewById(R.id.linear_annual_income);
		tv_annual_income = (TextView) findViewById(R.id.tv_annual_income);
		linear_unit_property = (LinearLayout) findViewById(R.id.linear_unit_property);
		tv_unit_property = (TextView) findViewById(R.id.tv_unit_property);
		linear_cultural_degree = (LinearLayout) findViewById(R.id.linear_cultural_degree);
		tv_cultural_degree = (TextView) findViewById(R.id.tv_cultural_degree);
		linear_workingyears = (LinearLayout) findViewById(R.id.linear_workingyears);
		tv_workingyears = (TextView) findViewById(R.id.tv_workingyears);
		linear_job = (LinearLayout) findViewById(R.id.linear_job);
		tv_job = (TextView) findViewById(R.id.tv_job);
		linear_age = (LinearLayout) findViewById(R.id.linear_age);
		tv_age = (TextView) findViewById(R.id.tv_age);
		
		//构造数据
		gerenConstructionData();
		
		// Each non-null dictionary value fills both the label and the id, so an untouched field
		// compares equal in onClick. A null value leaves the id null, and updateData then ignores
		// it.
		if(list != null){
			for (int i = 0; i < list.size(); i++) {
				if(list.get(i).incomeOfYear != null){
					tv_annual_income.setText(list.get(i).incomeOfYear.label);
					incomeOfYearId = list.get(i).incomeOfYear.id;
				}
				if(list.get(i).unitProperty != null){
					tv_unit_property.setText(list.get(i).unitProperty.label);
					unitPropertyId = list.get(i).unitProperty.id;
				}
				if(list.get(i).education != null){
					tv_cultural_degree.setText(list.get(i).education.label);
					educationId = list.get(i).education.id;
				}
				if(list.get(i).jobTerm != null){
					tv_workingyears.setText(list.get(i).jobTerm.label);
					jobTermId = list.get(i).jobTerm.id;
				}
				if(list.get(i).duty != null){
					tv_job.setText(list.get(i).duty.label);
					dutyId = list.get(i).duty.id;
				}
				if(list.get(i).age != null){
					tv_age.setText(list.get(i).age.label);
					ageId = list.get(i).age.id;
				}
			}
		}
		
		// Registered after prefill, so a later pick overwrites the prefilled id through
		// onActivityResult.
		linear_annual_income.setOnClickListener(this);
		linear_unit_property.setOnClickListener(this);
		linear_cultural_degree.setOnClickListener(this);
		linear_workingyears.setOnClickListener(this);
		linear_job.setOnClickListener(this);
		linear_age.setOnClickListener(this);
	}
	
	//构造个人数据
	private void gerenConstructionData(){
		// Parallel arrays as in the company tags, here with six entries that all start at "0".
		String[] gerenListName = {"有本地户口", "有本地公积金", "有车", "有房", "有本地社保", "已婚"};
		String[] gerenListParams = {"hasLocalAnmelden", "hasLocalFund", "hasCar", "hasHouse", "hasLocalSecurity", "hasMarriage"};
		String[] gerenListChecked = {"0","0","0","0","0","0"};
		//创建集合泛型为bean的实体类
		beanlist = new ArrayList<MultiselectBean>();
		//遍历数组 给集合赋值
		for (int i = 0; i < gerenListName.length; i++) {
			bean = new MultiselectBean();
			bean.setName(gerenListName[i]);
			bean.setParams(gerenListParams[i]);
			bean.setIschecked(gerenListChecked[i]);
			beanlist.add(bean);
		}
		adapter = new MultiselectAdapter(this, beanlist);
		adapter.matchData(commonList);
		labelGridview.setAdapter(adapter);
	}
	
	/**
	 * Turns every flag equal to "1" in the rows into a checked bean with the same name and key the
	 * tag grids use. Any other value, null included, adds nothing. For example, a row with hasCar
	 * "1" and hasHouse "0" yields one bean, name 有车, key hasCar.
	 */
	public void changeData(List<DemandDetailResult.Rows> list){
		if(list != null){
			// Builds a fresh list on each call; a null argument leaves commonList as it was.
			commonList = new ArrayList<MultiselectBean>();
			for (int i = 0; i < list.size(); i++) {
				if("1".equals(list.get(i).hasCar)){ 
					commonBean = new MultiselectBean();
					commonBean.setName("有车");
					commonBean.setIschecked("1");
					commonBean.setParams("hasCar");
					commonList.add(commonBean);
				}
				if("1".equals(list.get(i).hasHouse)){ 
					commonBean = new MultiselectBean();
					commonBean.setName("有房");
					commonBean.setIschecked("1");
					commonBean.setParams("hasHouse");
					commonList.add(commonBean);
				}
				if("1".equals(list.get(i).hasLocalAnmelden)){ 
					commonBean = new MultiselectBean();
					commonBean.setName("有本地户口");
					commonBean.setIschecked("1");
					commonBean.setParams("hasLocalAnmelden");
					commonList.add(commonBean);
				}
				if("1".equals(list.get(i).hasLocalFund)){ 
					commonBean = new MultiselectBean();
					commonBean.setName("有本地公积金");
					commonBean.setIschecked("1");
					commonBean.setParams("hasLocalFund");
					commonList.add(commonBean);
				}
				if("1".equals(list.get(i).hasLocalSecurity)){ 
					commonBean = new MultiselectBean();
					commonBean.setName("有本地社保");
					commonBean.setIschecked("1");
					commonBean.setParams("hasLocalSecurity");
					commonList.add(commonBean);
				}
				if("1".equals(list.get(i).hasLocationRegister)){ 
					commonBean = new MultiselectBean();
					commonBean.setName("本地注册");
					commonBean.setIschecked("1");
					commonBean.setParams("hasLocationRegister");
					commonList.add(commonBean);
				}
				if("1".equals(list.get(i).hasMarriage)){ 
					commonBean = new MultiselectBean();
					commonBean.setName("已婚");
					commonBean.setIschecked("1");
					commonBean.setParams("hasMarriage");
					commonList.add(commonBean);
				}
			}
		}
	}
	
	/**
	 * Raises isUpdate when a current value differs from its original. It does nothing once
	 * isUpdate is true, or when either side is null. For example, original id "3" with current id
	 * "5" sets it true.
	 */
	private void updateData(String changeData,String originalData){
		if(isUpdate!=true){
			if(changeData!=null&&originalData!=null){
				if(!changeData.equals(originalData)){
					isUpdate = true;
				}else{
					isUpdate = false;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.release_demand_btn:							//发布需求点击事件
			// Fields common to every identity are added first. Identity-specific values are added
			// only when the request is actually sent.
			RequestParams params = new RequestParams();
			params.put("requireMoney", requireMoney);
			params.put("purpose.id", purposeId);
			params.put("loanLimit.id", loanLimitId);
			params.put("guaranteeCondition.id", guaranteeConditionId);
			params.put("identity.id", identityId);   
			// Read from the local store at click time, with an empty default when nothing is
			// stored.
			params.put("accessToken", LocalDbApi.getString("accessToken", ""));
			params.put("status", "2");
			params.put("type", "1");
			// Location names are added only when non-empty, so no empty province, city or county
			// keys are put.
			if(!TextUtils.isEmpty(AppUtils.province)){
				params.put("provinceName", AppUtils.province);
			}
			if(!TextUtils.isEmpty(AppUtils.city)){
				params.put("cityName", AppUtils.city);
			}
			if(!TextUtils.isEmpty(AppUtils.district)){
				params.put("countyName", AppUtils.district);
			}
			//登录状态或者未登录
			if(LocalDbApi.getBoolean("isLogin", false)){
				params.put("user.id", LocalDbApi.getString("userid", ""));
			}else{
				params.put("user.id", LocalDbApi.getString("anonymous_userId", ""));
			}
			// Name and sex go together: if either is empty, neither is put.
			if(!TextUtils.isEmpty(nameStr)&&nameStr.length()>0){
				if(!TextUtils.isEmpty(gender)&&gender.length()>0){
					params.put("userName", nameStr);
					params.put("sex", gender);
				}
			} 
			
			List<String> checkedList = new ArrayList<String>();
			for (int i = 0; i < beanlist.size(); i++) {
				if(beanlist.get(i).getIschecked().equals("1")){
					checkedList.add(beanlist.get(i).getIschecked());
				}
			}
			
			// releaseTime comes from the first row only. For a new demand it stays null,
			// timeDifference returns -1, and every identity branch below sends the request.
			if(list != null){
				if(!TextUtils.isEmpty(list.get(0).releaseTime)){
					releaseTime = list.get(0).releaseTime;
				}
			}
			
			//个人 edit
			if("个人".equals(identityStr)){
				// Each current dictionary id is compared with the first row's id. Values that were
				// absent there, or had an empty id, are skipped.
				if(list != null){
					if(list.get(0) != null){
						if(list.get(0).incomeOfYear != null){
							if(!TextUtils.isEmpty(list.get(0).incomeOfYear.id)){
								updateData(incomeOfYearId, list.get(0).incomeOfYear.id);
							}
						}
						if(list.get(0).unitProperty != null){
							if(!TextUtils.isEmpty(list.get(0).unitProperty.id)){
								updateData(unitPropertyId, list.get(0).unitProperty.id);
							}
						}
						if(list.get(0).education != null){
							if(!TextUtils.isEmpty(list.get(0).education.id)){
								updateData(educationId, list.get(0).education.id);
							}
						}
						if(list.get(0).jobTerm != null){
							if(!TextUtils.isEmpty(list.get(0).jobTerm.id)){
								updateData(jobTermId, list.get(0).jobTerm.id);
							}
						}
						if(list.get(0).duty != null){
							if(!TextUtils.isEmpty(list.get(0).duty.id)){
								updateData(dutyId, list.get(0).duty.id);
							}
						}
						if(list.get(0).age != null){
							if(!TextUtils.isEmpty(list.get(0).age.id)){
								updateData(ageId, list.get(0).age.id);
							}
						}
					}
				}

				// Every tag is sent with its current value, checked or not, so the request carries
				// every key of this identity's tag set.
				if(beanlist != null){
					for (int i = 0; i < beanlist.size(); i++) {
						params.put(beanlist.get(i).getParams(), beanlist.get(i).getIschecked());
					}
				}
				//标签是否做了修改
				if(isUpdate!=true){
					if(adapter.isChanged()){
						isUpdate = true;
					}else{
						isUpdate = false;
					}
				}
				// Sends when something changed, when the release was more than 30 minutes ago, or
				// when the age is negative (a new demand, an unparsable time, or a time ahead of
				// the clock). For example, an unchanged demand released 10 minutes ago gives 10
				// and closes without a request, while one released 45 minutes ago is sent even if
				// nothing changed.
				if(isUpdate==true || timeDifference(releaseTime) > 30 || (timeDifference(releaseTime) < 0)){
					showProgressDialog();
					params.put("incomeOfYear.id", incomeOfYearId);
					params.put("unitProperty.id", unitPropertyId);
					params.put("education.id", educationId);
					params.put("jobTerm.id", jobTermId);
					params.put("duty.id", dutyId);
					params.put("age.id", ageId); 
					
					execApi(ApiType.CREATELOANDEMAND, params);
				}else{
					// No request is made here, so onResponsed never runs for this click;
					// AppUtils.finishActivity2 is called directly.
					AppUtils.finishActivity2(); 
				}
			}else if("小微企业".equals(identityStr) || "小微型企业".equals(identityStr)) {
				
				// Text is compared exactly as entered against the first row's stored strings, so
				// an extra space or a different number format counts as a change.
				String x_turnover = et_annual_turnover.getText().toString();  //年净营业额 
				String x_enterprise_establishment_period = et_enterprise_establishment_period.getText().toString();   //公司成立年限
				String x_annual_net_income = et_annual_net_income.getText().toString();    //年净利润
				
				if(list != null){
					updateData(x_annual_net_income, list.get(0).netincomeOfYear);
					updateData(x_turnover, list.get(0).turnoverOfYear);
					updateData(x_enterprise_establishment_period, list.get(0).companyTerm);
				}
				
				if(beanlist != null){
					for (int i = 0; i < beanlist.size(); i++) {
						params.put(beanlist.get(i).getParams(), beanlist.get(i).getIschecked());
					}
				}
				//标签是否做了修改
				if(isUpdate!=true){
					if(adapter.isChanged()){
						isUpdate = true;
					}else{
						isUpdate = false;
					}
				}
				
				if(isUpdate==true || timeDifference(releaseTime) > 30 || (timeDifference(releaseTime) < 0)){
					showProgressDialog();
					
					params.put("netincomeOfYear", x_annual_net_income);
					params.put("turnoverOfYear", x_turnover);
					params.put("companyTerm", x_enterprise_establishment_period);
					
					execApi(ApiType.CREATELOANDEMAND, params);
				}else{
					AppUtils.finishActivity2(); 
				}
			}else if("个体户".equals(identityStr)) {
				// Same pattern as the small-micro branch, with a single net income field compared
				// and sent.
				incomeStr = et_annual_net_income.getText().toString();
				
				if(list != null){
					updateData(incomeStr, list.get(0).netincomeOfYear);
				}
				
				if(beanlist != null){
					for (int i = 0; i < beanlist.size(); i++) {
						params.put(beanlist.get(i).getParams(), beanlist.get(i).getIschecked());
					}
				}
				//标签是否做了修改
				if(isUpdate!=true){
					if(adapter.isChanged()){
						isUpdate = true;
					}else{
						isUpdate = false;
					}
				}
				
				if(isUpdate==true || timeDifference(releaseTime) > 30 || (timeDifference(releaseTime) < 0)){
					showProgressDialog();
					
					params.put("netincomeOfYear", incomeStr);
					execApi(ApiType.CREATELOANDEMAND, params);
				}else{
					AppUtils.finishActivity2(); 
				}
			}else if("公司".equals(identityStr)) {
				// Each company string is compared with the first row. industryId is compared only
				// when that row has an industry, and it is sent whether it came from prefill or
				// from the picker.
				turnoverStr = et_annual_turnover.getText().toString();
				profitStr = et_annual_net_profit.getText().toString();
				ageLimitStr = et_enterprise_establishment_period.getText().toString();
				staffNumberStr = et_staff_number.getText().toString();
				
				if(list != null){
					updateData(turnoverStr, list.get(0).turnoverOfYear);
					updateData(profitStr, list.get(0).netincomeOfYear);
					updateData(ageLimitStr, list.get(0).companyTerm);
					if(list.get(0).industry != null){
						updateData(industryId, list.get(0).industry.id);
					}
					updateData(staffNumberStr, list.get(0).staffOfNumber);
				}
				
				if(beanlist != null){
					for (int i = 0; i < beanlist.size(); i++) {
						params.put(beanlist.get(i).getParams(), beanlist.get(i).getIschecked());
					}
				}
				//标签是否做了修改
				if(isUpdate!=true){
					if(adapter.isChanged()){
						isUpdate = true;
					}else{
						isUpdate = false;
					}
				}
				
				if(isUpdate==true || timeDifference(releaseTime) > 30 || (timeDifference(releaseTime) < 0)){
					showProgressDialog();
					params.put("turnoverOfYear", turnoverStr);
					params.put("netincomeOfYear", profitStr);
					params.put("companyTerm", ageLimitStr);
					params.put("industry.id", industryId);
					params.put("staffOfNumber", staffNumberStr);
					
					execApi(ApiType.CREATELOANDEMAND, params);
				}else{
					AppUtils.finishActivity2(); 
				}
			}
			break;
		case R.id.linear_annual_income:
			// Each picker row opens PopActivity with a title and the matching list from
			// GetDictionaryDataUtils. The request code tells onActivityResult which label and id
			// to update.
			Intent intent2 = new Intent(this, PopActivity.class);
			intent2.putExtra("title",
					getString(R.string.annual_income) 
							+ "选择");
			intent2.putExtra(
					"list",
					GetDictionaryDataUtils.getinstance()
							.getIncomeOfYearList());
			startActivityForResult(intent2, ACTIVITY_CODE_TWO);
			break;
		case R.id.linear_unit_property:
			Intent intent3 = new Intent(this, PopActivity.class);
			intent3.putExtra("title",
					getString(R.string.unit_property) + "选择");
			intent3.putExtra(
					"list",
					GetDictionaryDataUtils.getinstance()
							.getUnitPropertyList());
			startActivityForResult(intent3, ACTIVITY_CODE_THREE);
			break;
		case R.id.linear_cultural_degree:
			Intent intent4 = new Intent(this, PopActivity.class);
			intent4.putExtra("title",
					getString(R.string.cultural_degree) 
							+ "选择");
			intent4.putExtra("list",
					GetDictionaryDataUtils.getinstance()
							.getEducationList());
			startActivityForResult(intent4, ACTIVITY_CODE_FOUR);
			break;
		case R.id.linear_workingyears:
			Intent intent5 = new Intent(this, PopActivity.class);
			intent5.putExtra("title",
					getString(R.string.workingyears) + "选择");
			intent5.putExtra("list",
					GetDictionaryDataUtils.getinstance()
							.getJobTermList());
			startActivityForResult(intent5, ACTIVITY_CODE_FIVE);
			break;
		case R.id.linear_job:
			Intent intent6 = new Intent(this, PopActivity.class);
			intent6.putExtra("title", getString(R.string.job) + "选择");
			intent6.putExtra("list",
					GetDictionaryDataUtils.getinstance().getDutyList());
			startActivityForResult(intent6, ACTIVITY_CODE_SIX);
			break;
		case R.id.linear_age:
			Intent intent7 = new Intent(this, PopActivity.class);
			intent7.putExtra("title", getString(R.string.age) + "选择");
			intent7.putExtra("list",
					GetDictionaryDataUtils.getinstance().getAgeList());
			startActivityForResult(intent7, ACTIVITY_CODE_SEVEN);
			break;
		case R.id.linear_industry_category:
			Intent intent1 = new Intent(this, PopActivity.class);
			intent1.putExtra("title",
					getString(R.string.annual_hylb)
							+ "选择");
			intent1.putExtra("list",
					GetDictionaryDataUtils.getinstance()
							.getIndustryList());
			startActivityForResult(intent1, ACTIVITY_CODE_ONE);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick changes nothing. On RESULT_OK the returned "label" is shown and the
		// "id" is kept, and onClick later compares and sends that id.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ACTIVITY_CODE_ONE:
			if (Activity.RESULT_OK == resultCode) {
				tv_industry_category.setText(data.getExtras().getString(
						"label"));
				industryId = data.getExtras().getString("id");
			}
			break;
		case ACTIVITY_CODE_TWO:
			if (Activity.RESULT_OK == resultCode) {
				tv_annual_income.setText(data.getExtras().getString("label"));
				incomeOfYearId = data.getExtras().getString("id");
			}
			break;
		case ACTIVITY_CODE_THREE:
			if (Activity.RESULT_OK == resultCode) {
				tv_unit_property.setText(data.getExtras().getString("label"));
				unitPropertyId = data.getExtras().getString("id");
			}
			break;
		case ACTIVITY_CODE_FOUR:
			if (Activity.RESULT_OK == resultCode) {
				tv_cultural_degree.setText(data.getExtras().getString("label"));
				educationId = data.getExtras().getString("id");
			}
			break;
		case ACTIVITY_CODE_FIVE:
			if (Activity.RESULT_OK == resultCode) {
				tv_workingyears.setText(data.getExtras().getString("label"));
				jobTermId = data.getExtras().getString("id");
			}
			break;
		case ACTIVITY_CODE_SIX:
			if (Activity.RESULT_OK == resultCode) {
				tv_job.setText(data.getExtras().getString("label"));
				dutyId = data.getExtras().getString("id");
			}
			break;
		case ACTIVITY_CODE_SEVEN:
			if (Activity.RESULT_OK == resultCode) {
				tv_age.setText(data.getExtras().getString("label"));
				ageId = data.getExtras().getString("id");
			}
			break;
		default:
			break;
		}
	}

	
	@Override
	public void onResponsed(Request req) {
		// The progress dialog shown before execApi is dismissed before the result is examined,
		// whatever the outcome.
		disMissDialog();
		switch (req.getApi()) {
		case CREATELOANDEMAND:							//获取创建贷款需求接口
			// Navigation happens only on success with at least one returned row; otherwise the
			// screen stays open with the form as it was.
			if (req.isSuccess()) {
				CurrentLoanDemandResult currentLoanDemand = (CurrentLoanDemandResult) req.getData();
				if (currentLoanDemand.data != null) {
					List<CurrentLoanDemandResult.LoanDemandInfo> currentLoanDemandInfo = currentLoanDemand.data.rows;
					if (currentLoanDemandInfo != null && currentLoanDemandInfo.size() > 0) {
						
						// BankLoanActivity receives the returned rows and a "releaseSuccess"
						// marker, and AppUtils.finishActivity2 is called after it starts.
						Intent intent = new Intent(CreateDemandActivity_N.this, BankLoanActivity.class);
						intent.putExtra("releaseSuccess", "releaseSuccess");
						intent.putExtra("list", (Serializable) currentLoanDemandInfo);
						startActivity(intent);
						AppUtils.finishActivity2(); 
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
		// Shows the message carried by the failed request as a toast; the form and isUpdate are
		// left as they were.
		if (!req.isSuccess()) {
			String message = req.getData().getMessage();
			MyToast.showToast(context,message);
		}
	}
	
	//距发布时间的分钟数，解析失败或为空时返回-1
	private long timeDifference(String time) {
		// Stays -1 when the time is empty or cannot be parsed as yyyy-MM-dd HH:mm:ss, which
		// SimpleDateFormat reads in the default time zone.
		long minutes = -1;
		if (!TextUtils.isEmpty(time)) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date released;
			try {
				released = df.parse(time);
				Date now = new Date(System.currentTimeMillis());
				// 毫秒ms
				long diff = now.getTime() - released.getTime();
				long diffMinutes = diff / (60 * 1000) % 60;
				long diffHours = diff / (60 * 60 * 1000) % 24;
				long diffDays = diff / (24 * 60 * 60 * 1000);
				System.out.println(diffDays + "天" + diffHours + "小时" + diffMinutes + "分");
				// Whole minutes, truncated toward zero. A release 30 min 59 s ago gives 30, which
				// does not exceed 30 in onClick; a time 90 s ahead of the clock gives -1.
				minutes = diff / (60 * 1000);
			} catch (Exception e) {
			}
		}
		return minutes;
	}
}
