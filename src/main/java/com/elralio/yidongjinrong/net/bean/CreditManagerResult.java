/*
 * Response bean for a list of credit managers: data holds a total and ManagerList rows.
 */
package com.elralio.yidongjinrong.net.bean;

import com.elralio.yidongjinrong.net.ResponseResult;

import java.util.List;

public class CreditManagerResult extends ResponseResult {
	public LoginData data;

	public static class LoginData {
		public int total;
		public List<ManagerList> rows;
	}

	/**
	 * Counts such as collectCount and tradeCount, as well as the coordinates, are Strings here;
	 * isStar is the only boolean.
	 */
	public static class ManagerList {
		public String score;
		public String officeId;
		public String headOfficeId;
		public String userId;

		public String longitude;
		public String photo;
		public String officeLogo;
		public String officeAddress;
		public String userName;
		public String latitude;
		public String headOfficeName;
		public String officeName;
		public String collectCount;
		public String jobYear;
		public String tradeCount;
		public boolean isStar;
	}

}
