/*
 * Only stores sortLetters and mark; nothing in this class computes them. mark is set and read
 * through the OverlayMark interface, so the overlay adapter code can use it without knowing
 * SortModel. id and name are public fields.
 */
package com.elralio.yidongjinrong.net.bean;

import com.elralio.yidongjinrong.common.widgets.OverlayListView.BaseOverlayListViewAdapter;

/**
 * An area row of the location lists: its id, its name and the first pinyin letter it is filed under.
 * The mark is the position of the first row of its letter group.
 */
public class SortModel implements BaseOverlayListViewAdapter.OverlayMark {
	public String id;
	public String name;
	private String sortLetters;
	private int mark;

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	@Override
	public int getMark() {
		return mark;
	}

	@Override
	public void setMark(int mark) {
		this.mark = mark;
	}
}
