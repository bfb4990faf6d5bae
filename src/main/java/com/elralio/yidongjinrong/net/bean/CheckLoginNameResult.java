/*
 * Response bean whose data holds a total count and rows of boolean values.
 */
package com.elralio.yidongjinrong.net.bean;

import com.elralio.yidongjinrong.net.ResponseResult;

public class CheckLoginNameResult extends ResponseResult {
	public Datas data;
	public static class Datas {
		public int total;
		public boolean[] rows;
	}
}
