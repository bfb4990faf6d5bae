/*
 * Lets a list owner be told to check whether scrolling has reached the bottom.
 */
package com.elralio.yidongjinrong.common.listener;

public interface ICheckIsNeededRefresh {
	/**
	 * 检测列表滚动位置是否已经滚动到了低部
	 */
	void checkRefresh();
}
