/*
 * Response bean listing loan demands: data holds a total and LoanDemandInfo rows.
 */
package com.elralio.yidongjinrong.net.bean;

import com.elralio.yidongjinrong.net.ResponseResult;

import java.io.Serializable;
import java.util.List;

/**
 * Unlike most beans here, the result and both nested classes implement Serializable.
 */
public class CurrentLoanDemandResult extends ResponseResult implements  Serializable {
	public LoanDemand data;
	
	public static class LoanDemand implements Serializable {
		public int total;
		public List<LoanDemandInfo> rows;
	}
	
	/**
	 * Each id field pairs with a name field, for example purposeId with purposeName, and all of
	 * them are kept as Strings.
	 */
	public static class LoanDemandInfo implements Serializable {
		public String demandId;
		public String demandCode;
		public String status;		
		public String currentDemand;
		public String releaseTime;
		public String identityName;
		public String identityId;
		public String loanMoney;
		public String demandName;
		public String loanLimitName;
		public String loanLimitId;
		public String purposeId;
		public String purposeName;
		public String guaranteeConditionId;
		public String guaranteeConditionName;
	}

}
