/*
 * Response bean for area lookups: data holds a total and AreaInfo rows with id, name, code,
 * parentIds and similar fields as Strings.
 */
package com.elralio.yidongjinrong.net.bean;

import com.elralio.yidongjinrong.net.ResponseResult;

import java.util.List;

public class FindAreaNameResult extends ResponseResult {
	public LoginData data;
	
	public static class LoginData {
		public int total;
		public List<AreaInfo> rows;
	}
	
	public static class AreaInfo {
	    public String id;
	    public String parentIds;
	    public String remarks;
	    public String sort;
	    public String name;
	    public String code;
	    public String type;
	    public String isNewRecord;
	}
}
