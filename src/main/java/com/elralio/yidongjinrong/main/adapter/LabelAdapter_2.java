/*
 * LabelAdapter whose matchData preselects by the demand's identity field instead of purpose; rows
 * and selection work the same way.
 */
package com.elralio.yidongjinrong.main.adapter;

import android.app.Activity;

import com.elralio.yidongjinrong.net.bean.DemandDetailResult;
import com.elralio.yidongjinrong.net.bean.EnumValueResult;

import java.util.List;

/**
 * 身份标签（单选）；修改需求时预选原需求的身份
 */
public class LabelAdapter_2 extends LabelAdapter {

	public LabelAdapter_2(Activity ac, List<EnumValueResult.ListInfo> list) {
		super(ac, list);
	}

	@Override
	protected DemandDetailResult.CommonBean matchField(DemandDetailResult.Rows row) {
		return row.identity;
	}
}
