/*
 * A picker screen: the caller passes a title and a serializable list of EnumValueResult.ListInfo
 * entries, and the list is shown through PopAdapter. Tapping an entry returns its label and id
 * with RESULT_OK and closes the screen; the back icon closes it with no result set.
 */
package com.elralio.yidongjinrong.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.common.utils.AppUtils;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.main.adapter.PopAdapter;
import com.elralio.yidongjinrong.net.Request;
import com.elralio.yidongjinrong.net.bean.EnumValueResult;

import java.util.List;

/**
 *  Title：选项
 */
public class PopActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private Context context;
	
	private TitleBarView titlebar;//标题
	private ListView listview;
	private String title;
	private List<EnumValueResult.ListInfo> list;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = PopActivity.this;
		setContentView(R.layout.ac_collect);
		AppUtils.addActivity2(PopActivity.this);
		initView();
		initData();
	}
	
	private void initView() {		
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		
		title = getIntent().getStringExtra("title");

		titlebar.ShowOneModle1(title, R.drawable.back_icon, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initData() {
		// Without a list extra no adapter is set and the list stays empty.
		list = (List<EnumValueResult.ListInfo>) getIntent().getSerializableExtra("list");
		if(list!=null) {
			listview.setAdapter(new PopAdapter(context, list,this));
		}
	}

	@Override
	public void onResponsed(Request req) {
	}

	@Override
	public void onResponsedError(Request req) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("label",list.get(position).label);
		bundle.putString("id",list.get(position).id);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}
}
