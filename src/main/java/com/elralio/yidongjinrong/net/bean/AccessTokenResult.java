/*
 * Response bean whose data holds a total count and rows of strings.
 */
package com.elralio.yidongjinrong.net.bean;

import com.elralio.yidongjinrong.net.ResponseResult;

public class AccessTokenResult extends ResponseResult {
	public Datas data;
	public static class Datas {
		public int total;
		public String[] rows;
	}
}
