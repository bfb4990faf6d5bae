/*
 * Reuses SwitchProjectAdapter's rows and behavior unchanged and passes all three constructor
 * arguments straight through.
 */
package com.elralio.yidongjinrong.main.adapter;

import android.app.Activity;
import android.content.Context;

import java.util.List;

/**
 * 股权筹资项目列表适配器，行与切换项目列表相同
 */
public class EquityChipsAdapter extends SwitchProjectAdapter {

	public EquityChipsAdapter(Context context, List<String> list, Activity ac) {
		super(context, list, ac);
	}
}
