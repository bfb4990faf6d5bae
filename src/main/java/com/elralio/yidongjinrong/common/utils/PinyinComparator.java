/*
 * Sorts by getSortLetters, with "#" after every other value and plain String order for the rest.
 */
package com.elralio.yidongjinrong.common.utils;

import com.elralio.yidongjinrong.net.bean.SortModel;

import java.util.Comparator;

/**
 * Orders area rows by their letter, A to Z, with "#" last.
 */
public class PinyinComparator<T extends SortModel> implements Comparator<T> {

	@Override
	public int compare(T o1, T o2) {
		if ("#".equals(o1.getSortLetters()) && !"#".equals(o2.getSortLetters())) {
			return 1;
		} else if (!"#".equals(o1.getSortLetters()) && "#".equals(o2.getSortLetters())) {
			return -1;
		}
		// Case-sensitive String order; two "#" rows compare equal, and "B" against "#" gives -1.
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
