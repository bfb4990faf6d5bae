/*
 * Response bean for coded value lists: each EnumValueInfo row holds one list of ListInfo entries
 * for every biz_loan_demand_* key in the reply.
 */
package com.elralio.yidongjinrong.net.bean;

import com.elralio.yidongjinrong.net.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EnumValueResult extends ResponseResult  implements Serializable {
	public EnumValue data;

	public static class EnumValue implements Serializable{
		public List<EnumValueInfo> rows;
		public int total;
	}

	/**
	 * Field names keep the JSON keys' underscores, so renaming them to Java style would stop
	 * binding. A key missing from the reply leaves its list null.
	 */
	public static class EnumValueInfo implements Serializable{
		public ArrayList<ListInfo> biz_loan_demand_age;
		public ArrayList<ListInfo> biz_loan_demand_education;
		public ArrayList<ListInfo> biz_loan_demand_loanLimit;
		public ArrayList<ListInfo> biz_loan_demand_unitProperty;
		public ArrayList<ListInfo> biz_loan_demand_duty;
		public ArrayList<ListInfo> biz_loan_demand_identity;
		public ArrayList<ListInfo> biz_loan_demand_incomeOfYear;
		public ArrayList<ListInfo> biz_loan_demand_jobTerm;
		public ArrayList<ListInfo> biz_loan_demand_purpose;
		public ArrayList<ListInfo> biz_loan_demand_guaranteeCondition;
		public ArrayList<ListInfo> biz_loan_demand_industry;
	}
	
	/**
	 * Has fields similar to CommonBean in DemandDetailResult, plus createDate and updateDate, but
	 * isNewRecord is a boolean here rather than a String.
	 */
	public static class ListInfo implements Serializable{
		public String id;
		public String createDate;
		public String sort;
		public String parentId;
		public String label;
		public String type;
		public String updateDate;
		public String value;
		public String description;
		public boolean isNewRecord;
	}
}
