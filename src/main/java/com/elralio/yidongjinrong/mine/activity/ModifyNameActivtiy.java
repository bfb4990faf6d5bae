/*
 * Lets the user edit a name handed in by the caller and returns the edited text as this activity's
 * result. onCreate inflates the layout, wires the save and back buttons, then fills the field from
 * the "name" extra. Save rejects empty text with a toast; otherwise it returns the text under
 * "name" with RESULT_OK and closes. Back closes without setting a result.
 */
package com.elralio.yidongjinrong.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.app.BaseActivity;
import com.elralio.yidongjinrong.common.widgets.TitleBarView;
import com.elralio.yidongjinrong.net.Request;

/**
 * 修改名字的类
 *
 */
public class ModifyNameActivtiy extends BaseActivity implements View.OnClickListener {
	private TitleBarView titleBarView;
	private EditText ed_name;
	private Button btn_save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_update_name);
		initView();
		initData();
	}

	private void initView() {
		titleBarView = (TitleBarView) findViewById(R.id.titlebar);
		ed_name = (EditText) findViewById(R.id.ed_name);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
		titleBarView.ShowOneModle1("修改名字", R.drawable.back_icon, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		String name = getIntent().getStringExtra("name");
		if (!TextUtils.isEmpty(name)) {
			ed_name.setText(name);
			// Puts the cursor after the last character so typing continues the prefilled name.
			ed_name.setSelection(name.length());
		}
	}

	/**
	 * Both network callbacks are empty because this screen sends no request.
	 */
	@Override
	public void onResponsed(Request req) {

	}

	@Override
	public void onResponsedError(Request req) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_save:
				selectedName();
				break;
		}
	}

	/*
	赋值给另 一个activity
*/
	void selectedName() {
		String strName = ed_name.getText().toString();
		// Only zero-length text is refused; a name made of spaces passes.
		if(TextUtils.isEmpty(strName)){
			Toast.makeText(this,"姓名不能为空哦",Toast.LENGTH_SHORT).show();
		}else{
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("name", strName);
			intent.putExtras(bundle);
			// The result is set only on this path, so a caller learns of a new name only after a
			// non-empty save.
			this.setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
}
