/*
 * LabelAdapter whose preselection in matchData compares the demand's guaranteeCondition field
 * instead of purpose; rows and selection work the same way.
 */
package com.elralio.yidongjinrong.main.adapter;

import android.app.Activity;

import com.elralio.yidongjinrong.net.bean.DemandDetailResult;
import com.elralio.yidongjinrong.net.bean.EnumValueResult;

import java.util.List;

/**
 * 担保方式标签（单选）；修改需求时预选原需求的担保方式
 */
public class LabelAdapter_1 extends LabelAdapter {

	public LabelAdapter_1(Activity ac, List<EnumValueResult.ListInfo> list) {
		super(ac, list);
	}

	@Override
	protected DemandDetailResult.CommonBean matchField(DemandDetailResult.Rows row) {
		return row.guaranteeCondition;
	}
}
