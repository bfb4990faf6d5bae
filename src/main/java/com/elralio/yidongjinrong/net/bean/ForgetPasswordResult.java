/*
 * Response bean whose data class has no fields, so fastjson ignores any keys inside data.
 */
package com.elralio.yidongjinrong.net.bean;

import com.elralio.yidongjinrong.net.ResponseResult;

public class ForgetPasswordResult extends ResponseResult {
	public ForgetPassword data;
	public static class ForgetPassword{
		
	}
	

}
