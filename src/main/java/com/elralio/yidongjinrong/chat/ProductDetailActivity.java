/*
 * Shows the details of one loan demand in a window four fifths of the screen tall. onCreate reads
 * the "demandId" extra and stops with a toast if it is empty. Otherwise initView sizes the root,
 * sends a DEAND_DETAIL request with that ID and the saved access token, and wires the close
 * button. The reply arrives later in onResponsed, and setData fills the text views from the first
 * returned row. setData also builds the shared list field, which the grid's MyAdapter reads, so
 * the adapter is attached only after the list is filled.
 */
package com.elralio.yidongjinrong.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.common.utils.SPUtils;
import com.elralio.yidongjinrong.common.utils.UIUtil;
import com.elralio.yidongjinrong.common.widgets.MyGridView;
import com.elralio.yidongjinrong.net.ApiType;
import com.elralio.yidongjinrong.net.Request;
import com.elralio.yidongjinrong.net.RequestParams;
import com.elralio.yidongjinrong.net.bean.DeandDetailResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 贷款需求详情页
 * 
 */
public class ProductDetailActivity extends BaseActivity {
	/**
	 * Root container whose size setLay overrides at runtime.
	 */
	private RelativeLayout pro_detail_root;

	private LinearLayout pro_detai_close;

	private MyGridView pro_det_gv;

	/**
	 * Feature tags for the grid; built in setData and read by MyAdapter.
	 */
	private List<String> list;

	private String demandId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pro_detail);
		demandId = getIntent().getStringExtra("demandId");
		// The finish() call does not return early, but the else branch keeps initView and the
		// request from running without an ID.
		if(TextUtils.isEmpty(demandId)){
			Toast.makeText(this, "获取贷款需求ID失败", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			initView();
		}
	}

	private void initView() {
		pro_detail_root = (RelativeLayout) findViewById(R.id.pro_detail_root);
		pro_detai_close = (LinearLayout) findViewById(R.id.pro_detai_close);
		pro_det_gv = (MyGridView) findViewById(R.id.pro_det_gv);
		// Resize before the request so the window already has its final size while the progress
		// dialog shows.
		setLay();

		showProgressDialog();
		RequestParams params = new RequestParams();
		params.put("demandId", demandId);
		// The token comes from SPUtils with "" as the default, so a missing token is sent as an
		// empty string.
		params.put("accessToken", (String) SPUtils.get(this, "accessToken", ""));
		// The result is delivered asynchronously to onResponsed or onResponsedError with
		// ApiType.DEAND_DETAIL.
		execApi(ApiType.DEAND_DETAIL, params);

		pro_detai_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setLay() {
		int height;
		int width;
		WindowManager wm = this.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		// The root keeps the full display width and gets 4/5 of its height by integer math, e.g. a
		// 1920 px tall display gives 1920 * 4 / 5 = 1536 px.
		android.view.ViewGroup.LayoutParams lp = pro_detail_root
				.getLayoutParams();
		lp.width = width;
		lp.height = height * 4 / 5;
		pro_detail_root.setLayoutParams(lp);
	}

	@Override
	public void onResponsed(Request req) {
		// Only the detail request is handled, and only its first row is shown; any other rows are
		// ignored.
		if (ApiType.DEAND_DETAIL == req.getApi()) {
			DeandDetailResult data = (DeandDetailResult) req.getData();
			if (data != null) {
				if (data.data != null) {
					List<DeandDetailResult.Rows> rows = data.data.rows;
					if (!rows.isEmpty()) {
						DeandDetailResult.Rows row = rows.get(0);
						if (row != null)
							setData(row);

					}
				}

			}
		}

	}

	private void setData(DeandDetailResult.Rows row) {
		// Each empty source field becomes an empty view rather than a bare label prefix.
		UIUtil.setTextView(this, R.id.pro_detail_fangdai, TextUtils.isEmpty(row.name)?"":row.name);
		UIUtil.setTextView(this, R.id.pro_detail_xqCode, TextUtils.isEmpty(row.demandCode)?"":"需求编号:"+row.demandCode);
		UIUtil.setTextView(this, R.id.pro_detail_edu, TextUtils.isEmpty(row.requireMoney)?"":"额度:"
				+ row.requireMoney + "万");
		if (row.loanLimit != null) {
			if(!TextUtils.isEmpty(row.loanLimit.label)){
				// The number is taken from the text before "个月". Under 12 the label is shown as
				// is, e.g. "6个月" gives "期限:6个月". From 12 up it becomes whole years by integer
				// division, e.g. "24个月" gives 2 and "期限:2年", while "18个月" gives "期限:1年".
				int loan=Integer.parseInt(row.loanLimit.label.split("个月")[0]);
				if(loan<12){
					UIUtil.setTextView(this, R.id.pro_detail_year, "期限:"+row.loanLimit.label);
				}else{
					loan=loan/12;
					UIUtil.setTextView(this, R.id.pro_detail_year, "期限:"+loan+"年");
				}
				
			}
		}
		
		// Each optional labelled field below follows the same pattern: show the prefix and label
		// when present, otherwise clear the view, so no stale text stays from an earlier layout
		// state.
		if(row.identity!=null){
			if(!TextUtils.isEmpty(row.identity.label)){
				UIUtil.setTextView(this, R.id.pro_detail_shenfen, "身份:"+row.identity.label);
			}else{
				UIUtil.setTextView(this, R.id.pro_detail_shenfen,"");
			}
		}else{
			UIUtil.setTextView(this, R.id.pro_detail_shenfen,"");
		}
		
		if(row.purpose!=null){
			if(!TextUtils.isEmpty(row.purpose.label)){
				UIUtil.setTextView(this, R.id.pro_detail_use, "用途:"+row.purpose.label);
			}else{
				UIUtil.setTextView(this, R.id.pro_detail_use,"");
			}
		}else{
			UIUtil.setTextView(this, R.id.pro_detail_use,"");
		}
		
		if(row.guaranteeCondition!=null){
			if(!TextUtils.isEmpty(row.guaranteeCondition.label)){
				UIUtil.setTextView(this, R.id.pro_detail_dbtj, "担保方式:"+row.guaranteeCondition.label);
			}else{
				UIUtil.setTextView(this, R.id.pro_detail_dbtj,"");
			}
		}else{
			UIUtil.setTextView(this, R.id.pro_detail_dbtj,"");
		}
		
		
		if(row.incomeOfYear!=null){
			// The literal text "null" is treated as absent too. The "万" unit is appended only when
			// the label does not already end with it.
			if(!TextUtils.isEmpty(row.incomeOfYear.label)&&!"null".equals(row.incomeOfYear.label)){
				UIUtil.setTextView(this, R.id.pro_detail_nsr, "年收入:"+(row.incomeOfYear.label.endsWith("万")?row.incomeOfYear.label:row.incomeOfYear.label+"万"));
			}else{
				UIUtil.setTextView(this, R.id.pro_detail_nsr,"");
			}
		}else{
			UIUtil.setTextView(this, R.id.pro_detail_nsr,"");
		}
		

		if(row.unitProperty!=null){
			if(!TextUtils.isEmpty(row.unitProperty.label)){
				UIUtil.setTextView(this, R.id.pro_detail_dwxz, "单位性质:"+row.unitProperty.label);
			}else{
				UIUtil.setTextView(this, R.id.pro_detail_dwxz,"");
			}
		}else{
			UIUtil.setTextView(this, R.id.pro_detail_dwxz,"");
		}
		

		if(row.education!=null){
			if(!TextUtils.isEmpty(row.education.label)){
				UIUtil.setTextView(this, R.id.pro_detail_whcd, "文化程度:"+row.education.label);
			}else{
				UIUtil.setTextView(this, R.id.pro_detail_whcd,"");
			}
		}else{
			UIUtil.setTextView(this, R.id.pro_detail_whcd,"");
		}
		

		if(row.jobTerm!=null){
			if(!TextUtils.isEmpty(row.jobTerm.label)){
				UIUtil.setTextView(this, R.id.pro_detail_gznx, "工作年限:"+(row.jobTerm.label.endsWith("年")?row.jobTerm.label:row.jobTerm.label+"年"));
			}else{
				UIUtil.setTextView(this, R.id.pro_detail_gznx,"");
			}
		}else{
			UIUtil.setTextView(this, R.id.pro_detail_gznx,"");
		}
		

		if(row.duty!=null){
			if(!TextUtils.isEmpty(row.duty.label)){
				UIUtil.setTextView(this, R.id.pro_detail_zw, "职务:"+row.duty.label);
			}else{
				UIUtil.setTextView(this, R.id.pro_detail_zw,"");
			}
		}else{
			UIUtil.setTextView(this, R.id.pro_detail_zw,"");
		}
		
		if(row.age!=null){
			if(!TextUtils.isEmpty(row.age.label)){
				UIUtil.setTextView(this, R.id.pro_detail_age, "年龄:"+row.age.label);
			}else{
				UIUtil.setTextView(this, R.id.pro_detail_age,"");
			}
		}else{
			UIUtil.setTextView(this, R.id.pro_detail_age,"");
		}

		// The next five fields reuse the views already filled above: net income, turnover, company
		// age, industry and staff count. When present, each one overwrites that view's
		// personal-profile text.
		if (!TextUtils.isEmpty(row.netincomeOfYear)) {
			UIUtil.setTextView(this, R.id.pro_detail_nsr, "年净收入:"
					+ (row.netincomeOfYear.endsWith("万")?row.netincomeOfYear:row.netincomeOfYear+"万"));
		}
		
		if (!TextUtils.isEmpty(row.turnoverOfYear)) {
			UIUtil.setTextView(this, R.id.pro_detail_dwxz, "年营业额:"
					+ (row.turnoverOfYear.endsWith("万")?row.turnoverOfYear:row.turnoverOfYear+"万"));
		}
		
		if (!TextUtils.isEmpty(row.companyTerm)) {
			UIUtil.setTextView(this, R.id.pro_detail_whcd, "企业成立年限:"
					+ row.companyTerm);
		}

		if (row.industry != null&&!TextUtils.isEmpty(row.industry.label)) {
			UIUtil.setTextView(this, R.id.pro_detail_gznx, "行业类别:"
					+ row.industry.label);
		}
		

		if (!TextUtils.isEmpty(row.staffOfNumber)) {
			UIUtil.setTextView(this, R.id.pro_detail_zw, "员工人数:"
					+ row.staffOfNumber);
		}

		// The list is rebuilt on every call. Only flags equal to "1" add a tag, and the tags keep
		// this fixed order.
		list = new ArrayList<String>();
		if (!TextUtils.isEmpty(row.hasLocalAnmelden)
				&& "1".equals(row.hasLocalAnmelden)) {
			list.add("本地户口");
		}

		if (!TextUtils.isEmpty(row.hasLocalFund)
				&& "1".equals(row.hasLocalFund)) {
			list.add("本地公积金");
		}

		if (!TextUtils.isEmpty(row.hasLocalSecurity)
				&& "1".equals(row.hasLocalSecurity)) {
			list.add("本地社保");
		}
		if (!TextUtils.isEmpty(row.hasCar)
				&& "1".equals(row.hasCar)) {
			list.add("有车");
		}
		if (!TextUtils.isEmpty(row.hasHouse)
				&& "1".equals(row.hasHouse)) {
			list.add("有房");
		}
		
		if (!TextUtils.isEmpty(row.hasLocationRegister)
				&& "1".equals(row.hasLocationRegister)) {
			list.add("本地注册");
		}
		
		if (!TextUtils.isEmpty(row.hasMarriage)
				&& "1".equals(row.hasMarriage)) {
			list.add("已婚");
		}
		
		// When no flag is set, the placeholder "暂无" keeps the grid from being empty.
		if(list.size()<1){
			list.add("暂无");
		}

		// A new adapter is set each time, so the grid shows the list just built.
		pro_det_gv.setAdapter(new MyAdapter());

	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// This returns the list size, which is 0 when the list is empty. After setData the
			// list holds at least the placeholder.
			return list.isEmpty() ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each cell is inflated fresh and convertView is not reused. This is fine for the
			// handful of tags the list can hold.
			View view = LayoutInflater.from(ProductDetailActivity.this)
					.inflate(R.layout.text_item, null);
			TextView text_item_name = (TextView) view
					.findViewById(R.id.text_item_name);
			text_item_name.setText(list.get(position));
			return view;
		}

	}

	/**
	 * Failed requests are not handled here, so the detail views keep their layout defaults.
	 */
	@Override
	public void onResponsedError(Request req) {
		
		
	}

}
