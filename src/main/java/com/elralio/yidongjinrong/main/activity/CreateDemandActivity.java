/*
 * Collects a funding demand and passes it on to CreateDemandActivity_N. Purpose, guarantee
 * condition and identity are picked in three label grids, the amount is typed, and the loan period
 * comes back from PopActivity through startActivityForResult; name and gender are asked for only
 * while the personal-info block is visible. onCreate loads the dictionary lists, builds the views,
 * plays the hint animation, then initData pre-fills the form when the intent's "update" extra
 * equals "update". Choices are kept in the activity's string fields. The release button checks
 * them, uses updateData to compare them with the first original row and set isUpdate, and sends
 * everything in one Bundle.
 */
package com.elralio.yidongjinrong.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.utils.LocalDbApi;
import com.elralio.yidongjinrong.common.utils.MyToast;
import com.elralio.yidongjinrong.common.widgets.EditTextUtils;
import com.elralio.yidongjinrong.common.widgets.MyGridView;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.main.adapter.LabelAdapter;
import com.elralio.yidongjinrong.main.adapter.LabelAdapter_1;
import com.elralio.yidongjinrong.main.adapter.LabelAdapter_2;
import com.elralio.yidongjinrong.net.Request;
import com.elralio.yidongjinrong.net.bean.DemandDetailResult;
import com.elralio.yidongjinrong.net.bean.EnumValueResult;
import com.elralio.yidongjinrong.net.bean.GetDictionaryDataUtils;

import java.io.Serializable;
import java.util.List;

/**
 * @Description: 发布或修改资金需求
 */
public class CreateDemandActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{
	private MyGridView labelGridview;
    private MyGridView labelGridview_1;
    private MyGridView labelGridview_2;
    private Context context;
    private Button release_demand_btn;
    private RadioButton rb_male;
    private RadioGroup rg_gender;
    private RadioButton rb_female;
    private LabelAdapter_1 adapter;
    private LabelAdapter_2 adapter_2;
    private LabelAdapter lAdapter;//用途
    /**
     * Original demand rows, read from the intent only in update mode; null when creating, which
     * turns off every comparison and makes the forwarded "list" extra null.
     */
    private List<DemandDetailResult.Rows> list; //数据
    private static final int ACTIVITY_CODE = 1;
    private String guaranteeConditionStr; //担保方式
	private String requireMoney; //额度
	private String loanLimit; //期限
	private String identityStr; //身份
	private String purposeStr; //用途
	private String guaranteeConditionId;
	private String identityId;
	private String loanLimitId;
	private String purposeId;
	private String gender;
    /**
     * Raw "update" extra, passed on unchanged as "changeDemand"; null when the caller did not set
     * it.
     */
    private String changeDemand;
    /**
     * Sticky flag: updateData only writes it while it is false, so once one field differs it stays
     * true for the life of this activity.
     */
    private boolean isUpdate = false; //是否修改
	
	private List<EnumValueResult.ListInfo> purposelist; //用途列表
	private List<EnumValueResult.ListInfo> guaranteeConditionList; //担保方式列表
	private List<EnumValueResult.ListInfo> identitylist; //身份列表
	private LinearLayout ll_hint;
    private LinearLayout linear_add_info; //完善个人资料模块
    private EditText ed_Name; //填写姓名为匿名
    private String nameStr; //姓名
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        AppUtils.addActivity2(this);
		context = CreateDemandActivity.this;
		setContentView(R.layout.ac_create_demand);
		
		// Any of these lists may be null; initData creates a grid adapter only for the lists that
		// are non-null.
		purposelist = GetDictionaryDataUtils.getinstance().getPurposeList();
		guaranteeConditionList = GetDictionaryDataUtils.getinstance().getGuaranteeConditionList();
		identitylist = GetDictionaryDataUtils.getinstance().getIdentityList();
		
		
		initView();
		initAnimation();
		initData();
		setClickListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Adapters exist only for non-null dictionary lists, so each one is checked before it is
		// asked to redraw.
		if(lAdapter != null){
			lAdapter.notifyDataSetChanged();
		}
		
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		
		if(adapter_2 != null){
			adapter_2.notifyDataSetChanged();
		}
	}
	
	private TextView tv_guarantee_condition_hint; //担保方式提示
	private EditText et_total_investment; //额度
	private TextView tv_annual_income; //贷款期限
	
	private TitleBarView titlebar; //标题栏
	private void initView() {
        titlebar = (TitleBarView) findViewById(R.id.titlebar);
		tv_guarantee_condition_hint = (TextView) findViewById(R.id.tv_guarantee_condition_hint);
		et_total_investment = (EditText) findViewById(R.id.et_total_investment);
		tv_annual_income = (TextView) findViewById(R.id.tv_annual_income);
		labelGridview = (MyGridView) findViewById(R.id.labelGridview);
		labelGridview_1 = (MyGridView) findViewById(R.id.labelGridview_1);
		labelGridview_2 = (MyGridView) findViewById(R.id.labelGridview_2);
		linear_add_info = (LinearLayout) findViewById(R.id.linear_add_info);
		ed_Name = (EditText)findViewById(R.id.ed_name);
		rg_gender = (RadioGroup) findViewById(R.id.rg_gender);
		rb_male = (RadioButton) findViewById(R.id.rb_male);
        // Checked before the listener is attached, so onCheckedChanged does not run here and
        // gender has to be set by hand to match.
        rb_male.setChecked(true);
        gender= "1"; //默认性别为男
        rb_female = (RadioButton) findViewById(R.id.rb_female);
		release_demand_btn = (Button) findViewById(R.id.release_demand_btn);
        ll_hint = (LinearLayout) findViewById(R.id.ll_hint);

        EditTextUtils.setEditWatcher(et_total_investment);
        titlebar.ShowOneModle15(R.drawable.back_icon,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, 0,"返回",R.color.white,"");

        // The block is hidden only when both name and sex are stored locally; its visibility later
        // decides whether name and gender are checked and forwarded.
        if(!TextUtils.isEmpty( LocalDbApi.getString("name", "")) && !TextUtils.isEmpty(LocalDbApi.getString("sex", ""))){ //如果用户已经完善个人资料（是本地以及存储名称和性别）
           linear_add_info.setVisibility(View.GONE);
        }else{ //如果没有完善个人资料
           linear_add_info.setVisibility(View.VISIBLE);
        }

        // Attached after the default check, so later checks, including the pre-fill in initData,
        // keep gender in step.
        rg_gender.setOnCheckedChangeListener(this);
	}

    //提示模块的出现和消失的动画
    private void initAnimation() {
        final Animation inAnim = AnimationUtils.loadAnimation(context,R.anim.hint_top_in);
        final Animation outAnim = AnimationUtils.loadAnimation(context,R.anim.hint_top_out);

        // Hint sequence: slide in, wait 5000 ms after the in-animation ends, slide out, then set
        // the hint to GONE so it no longer takes up layout space.
        ll_hint.setVisibility(View.VISIBLE);
        ll_hint.startAnimation(inAnim);

        inAnim.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation anim) {

            }
            @Override
            public void onAnimationRepeat(Animation anim) {

            }
            @Override
            public void onAnimationEnd(Animation anim) {
                // Created on the main thread, so the delayed out-animation runs on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                       ll_hint.startAnimation(outAnim);
                    }
                },5000);
            }
        });
        outAnim.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation anim) {

            }
            @Override
            public void onAnimationRepeat(Animation anim) {

            }
            @Override
            public void onAnimationEnd(Animation anim) {
                ll_hint.setVisibility(View.GONE);
            }
        });

    }


    private void initData() {
        changeDemand = getIntent().getStringExtra("update");
        // Any other extra value, or none, leaves list null, and the adapters then get null from
        // matchData.
        if("update".equals(changeDemand)){
            list = (List<DemandDetailResult.Rows>)getIntent().getSerializableExtra("list");
        }

        if (purposelist != null) {
			lAdapter = new LabelAdapter(this,purposelist);
            // The original rows, or null, are passed to the adapter before it is attached to the
            // grid.
            lAdapter.matchData(list);
			labelGridview.setAdapter(lAdapter);
		}
		if(guaranteeConditionList != null){
			adapter = new LabelAdapter_1(this,guaranteeConditionList);
            adapter.matchData(list);
			labelGridview_1.setAdapter(adapter);
		}
		if(identitylist != null){
			adapter_2 = new LabelAdapter_2(this,identitylist);
            adapter_2.matchData(list);
			labelGridview_2.setAdapter(adapter_2);
		}

        if(list != null){
            // Each row overwrites the same fields, so with several rows the last one's values
            // remain, while the comparisons in the click handler use row 0.
            for(int i = 0; i< list.size();i++){
                // The name is filled in only while the personal-info block is shown; otherwise the
                // field stays unused.
                if(linear_add_info.getVisibility() == View.VISIBLE){
                    ed_Name.setText(list.get(i).userName); //名字
                }

                // "1" checks male and "0" checks female, and the listener updates gender; any
                // other sex value keeps the default male and gender "1".
                if("1".equals(list.get(i).sex)){ //性别
                    rg_gender.check(R.id.rb_male);
                }else if("0".equals(list.get(i).sex)){
                    rg_gender.check(R.id.rb_female);
                }

                et_total_investment.setText(list.get(i).requireMoney); //金额
                tv_annual_income.setText(list.get(i).loanLimit.label); //期限
                purposeStr = list.get(i).purpose.label; //用途
                identityStr = list.get(i).identity.label; //身份
                guaranteeConditionStr = list.get(i).guaranteeCondition.label; //担保方式

                // The ids are kept with the labels so that submitting without touching a picker
                // still forwards valid ids.
                loanLimitId = list.get(i).loanLimit.id;
                purposeId = list.get(i).purpose.id;
                identityId = list.get(i).identity.id;
                guaranteeConditionId = list.get(i).guaranteeCondition.id;
            }
        }
    }

    /*
    * 比较修改后的数据与原始数据，标记是否修改
    * */
    private void updateData(String changeData,String originalData) {
        // Cases: original "10" with change "12" sets true; equal values leave it false; empty
        // original with non-empty change sets true; empty change does nothing. After the first
        // true, later calls have no effect.
        if(!isUpdate){
            if(!TextUtils.isEmpty(originalData)){
                if(!TextUtils.isEmpty(changeData)){
                    if(!changeData.equals(originalData)){ //如果数据改变
                        isUpdate = true;
                    }else{ //如果没有改变
                        isUpdate = false;
                    }
                }
            }else{
                if(!TextUtils.isEmpty(changeData)){
                    isUpdate = true;
                }
            }
        }
    }

    private void setClickListener() {
		//发布需求
		release_demand_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Name and gender are checked and compared only while the block is shown, because
                // only then are they forwarded.
                if(linear_add_info.getVisibility() == View.VISIBLE){
                    nameStr = ed_Name.getText().toString();
                    // Stored before the emptiness check, so an empty name is also written to
                    // AppUtils.anonymous_name before the toast.
                    AppUtils.anonymous_name = nameStr;
                    if(TextUtils.isEmpty(nameStr)){
                        MyToast.showToast(context,"姓名不能为空");
                        return;
                    }

                if(TextUtils.isEmpty(gender)){
                    MyToast.showToast(context,"请选择您的性别");
                    return;
                }

                    // Gender "1"/"0" is compared with the stored sex, which uses the same codes.
                    if(list != null && list.size()>0){ //如果存在原始数据则把修改后的数据作比较
                        updateData(nameStr,list.get(0).userName); //姓名
                        updateData(gender,list.get(0).sex); //性别
                    }

                }
				requireMoney = et_total_investment.getText().toString(); //额度
				// The text shown, either the pre-filled label or the getYearAndMonth result, is
				// what gets compared with the original loanLimit label.
				loanLimit = tv_annual_income.getText().toString(); //贷款期限
				
				// Checks run in a fixed order: purpose, guarantee, amount, period, identity; the
				// first empty one shows a toast and stops the submit.
				if(TextUtils.isEmpty(purposeStr)){
					MyToast.showToast(context, "请选择您的用途");
					return;
				}
				if(TextUtils.isEmpty(guaranteeConditionStr)){
					MyToast.showToast(context, "请选择您的担保方式");
					return;
				}
				if(TextUtils.isEmpty(requireMoney)){
					MyToast.showToast(context, "额度不能为空");
					return;
				}
				if(TextUtils.isEmpty(loanLimit)){
					MyToast.showToast(context, "贷款期限不能为空");
					return;
				}
				if(TextUtils.isEmpty(identityStr)){
					MyToast.showToast(context, "请选择您的身份");
					return;
				}

                // Runs only after every field has passed its check, so updateData never sees an
                // empty change for these five.
                if(list != null && list.size()>0){ //如果存在原始数据则把修改后的数据作比较
                    updateData(purposeStr,list.get(0).purpose.label);
                    updateData(guaranteeConditionStr,list.get(0).guaranteeCondition.label);
                    updateData(requireMoney,list.get(0).requireMoney);
                    updateData(loanLimit,list.get(0).loanLimit.label);
                    updateData(identityStr,list.get(0).identity.label);
                }

				Intent intent = new Intent(CreateDemandActivity.this,CreateDemandActivity_N.class);
		        Bundle bundle = new Bundle();
		        bundle.putString("purposeId", purposeId);
		        bundle.putString("guaranteeConditionId", guaranteeConditionId);
		        bundle.putString("requireMoney", requireMoney);
		        bundle.putString("loanLimitId", loanLimitId);
		        bundle.putString("identityStr", identityStr);
		        bundle.putString("identityId", identityId);
                bundle.putBoolean("isUpdate", isUpdate);
                // The original rows go along so the next screen has them; this is null in create
                // mode.
                bundle.putSerializable("list", (Serializable) list);

                // Keys are added only when the personal-info block is visible, so the next screen
                // gets no name or gender when the profile is already complete.
                if(linear_add_info.getVisibility() == View.VISIBLE){
                    bundle.putString("nameStr", nameStr);
                    bundle.putString("gender",gender);
                }
                bundle.putString("changeDemand", changeDemand);
		        intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		//选择贷款期限
		tv_annual_income.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// PopActivity gets a title and the loan-period dictionary list; its choice comes
				// back in onActivityResult under ACTIVITY_CODE.
				Intent intent = new Intent(CreateDemandActivity.this,PopActivity.class);
				intent.putExtra("title", getString(R.string.loan_period)+"选择"); //标题
				intent.putExtra("list", GetDictionaryDataUtils.getinstance().getLoanLimitList());
				startActivityForResult(intent, ACTIVITY_CODE);
			}
		});
		
		//选择用途
		labelGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Label and id are taken from the same dictionary entry by grid position;
				// setSeclection marks that cell and the notify redraws the highlight.
				purposeStr = purposelist.get(position).label; //用途
				purposeId = purposelist.get(position).id;
				lAdapter.setSeclection(position);
				lAdapter.notifyDataSetChanged();
				
			}
		});
		
		//选择担保方式
		labelGridview_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
					guaranteeConditionStr = guaranteeConditionList.get(position).label; //担保方式
					guaranteeConditionId = guaranteeConditionList.get(position).id;
					// Both credit labels show the "信用：" prefix. For example, label "抵押" with
					// description d shows "抵押：d", and any label not listed hides the hint.
					if("信用（无担保）".equals(guaranteeConditionList.get(position).label) 
							|| "信用".equals(guaranteeConditionList.get(position).label)){
						tv_guarantee_condition_hint.setVisibility(View.VISIBLE);
						tv_guarantee_condition_hint.setText("信用："+guaranteeConditionList.get(position).description);
					}else if("抵押".equals(guaranteeConditionList.get(position).label)){
						tv_guarantee_condition_hint.setVisibility(View.VISIBLE);
						tv_guarantee_condition_hint.setText("抵押："+guaranteeConditionList.get(position).description);
					}else if("质押".equals(guaranteeConditionList.get(position).label)){
						tv_guarantee_condition_hint.setVisibility(View.VISIBLE);
						tv_guarantee_condition_hint.setText("质押："+guaranteeConditionList.get(position).description);
					}else{
						tv_guarantee_condition_hint.setVisibility(View.GONE);
					}
					adapter.setSeclection(position);
				adapter.notifyDataSetChanged();
			}
		});
		
		//选择身份
		labelGridview_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same pattern as the purpose grid: label, id and highlighted cell all follow the
				// tapped position.
				identityStr = identitylist.get(position).label; //身份
				identityId = identitylist.get(position).id;
				adapter_2.setSeclection(position);
				adapter_2.notifyDataSetChanged();
			}
		});


	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case ACTIVITY_CODE:
			// The extras are read only on RESULT_OK, so cancelling leaves the previous period
			// unchanged.
			if(RESULT_OK==resultCode)
			{
					// The raw label is turned into display text by AppUtils.getYearAndMonth, while
					// the id is stored as returned.
					String label = data.getExtras().getString("label");
					tv_annual_income.setText(AppUtils.getYearAndMonth(label));
					loanLimitId = data.getExtras().getString("id");
			}
			break;

		default:
			break;
		}
	}

    /*
        * 性别选择监听
        * */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Female maps to "0"; male and any other id map to "1", so gender never becomes empty
        // through this listener.
        if(checkedId == R.id.rb_female){
            gender = "0";
        }else  if(checkedId == R.id.rb_male){
            gender = "1";
        }else{
            gender = "1";
        }
    }

    /**
     * No requests are made here, so both network callbacks are empty.
     */
    @Override
	public void onResponsed(Request req) {
	}

	@Override
	public void onResponsedError(Request req) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
        // Back finishes the screen and reports the key as handled; all other keys go to the
        // default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            handled = true;
        }else{
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
	}

}
