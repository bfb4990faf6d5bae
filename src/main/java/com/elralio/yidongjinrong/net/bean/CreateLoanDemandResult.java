/*
 * Response bean for creating a loan demand; data's rows carry the new demand's id.
 */
package com.elralio.yidongjinrong.net.bean;

import com.elralio.yidongjinrong.net.ResponseResult;

import java.util.ArrayList;

public class CreateLoanDemandResult extends ResponseResult {
	public DataInfo data;

	public static class DataInfo{
		public int total;
		public ArrayList<CreateDemandInfo> rows;
	}
	
	/**
	 * Holds only demandId; fastjson ignores other keys in a row.
	 */
	public static class CreateDemandInfo{
		public String demandId;
	}
}
