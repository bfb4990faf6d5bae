/*
 * Binds option entries to text_item chips by label and highlights one selected position. matchData
 * preselects the entry equal to a field of an existing demand; matchField picks that field, and
 * subclasses override it. setSeclection sets the position directly. Neither call redraws rows by
 * itself.
 */
package com.elralio.yidongjinrong.main.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elralio.yidongjinrong.R;
import com.elralio.yidongjinrong.net.bean.DemandDetailResult;
import com.elralio.yidongjinrong.net.bean.EnumValueResult;

import java.util.List;

/**
 * 用途标签（单选），选中的标签高亮；修改需求时预选原需求的用途
 */
public class LabelAdapter extends BaseAdapter {

	private Activity ac;
	private List<EnumValueResult.ListInfo> list;
	private int clickTemp = -1;

	public LabelAdapter(Activity ac, List<EnumValueResult.ListInfo> list) {
		this.ac = ac;
		this.list = list;
	}

	/** 需求中与本列表对应的字段 */
	protected DemandDetailResult.CommonBean matchField(DemandDetailResult.Rows row) {
		return row.purpose;
	}

	/*
	 * 预选原需求的值
	 */
	public void matchData(List<DemandDetailResult.Rows> rows) {
		// Only the first row is looked at; a null or empty list, a null first row or a null field
		// leave the selection as it was.
		if (rows == null || rows.isEmpty() || rows.get(0) == null) {
			return;
		}
		DemandDetailResult.CommonBean field = matchField(rows.get(0));
		if (field == null) {
			return;
		}
		// The adapter's own list must be non-null here.
		for (int i = 0; i < list.size(); i++) {
			// Matches by id when the field has one, otherwise by label, and the first match wins.
			// Example: a field id equal to the id of the entry at index 3 sets clickTemp to 3.
			// When nothing matches, the selection is left as it was.
			if ((field.id != null && field.id.equals(list.get(i).id))
					|| (field.id == null && field.label != null && field.label.equals(list.get(i).label))) {
				clickTemp = i;
				return;
			}
		}
	}

	/*
	 * 设置选择项
	 */
	public void setSeclection(int position) {
		clickTemp = position;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(ac).inflate(R.layout.text_item, null);
			holder = new ViewHolder();
			holder.text_item_name = (TextView) convertView.findViewById(R.id.text_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text_item_name.setText(list.get(position).label);
		// Set on every bind so a recycled chip doesn't keep another row's highlight.
		holder.text_item_name.setSelected(clickTemp == position);
		return convertView;
	}

	class ViewHolder {
		public TextView text_item_name;
	}
}
