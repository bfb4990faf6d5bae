/*
 * Response bean for a loan demand's detail, in which every coded attribute of a row, such as age,
 * area or purpose, binds to one shared CommonBean type holding id, label, value, sort and related
 * fields. Each row also nests a User record of account fields. All nested classes implement
 * Serializable, so a row and its parts can be passed on as Serializable values, while the outer
 * result class does not declare it.
 */
package com.elralio.yidongjinrong.net.bean;

import com.elralio.yidongjinrong.net.ResponseResult;

import java.io.Serializable;
import java.util.List;

public class DemandDetailResult extends ResponseResult {
	public Data data;
	public static class Data implements Serializable{
		public String total;
		public List<Rows> rows;
	}
    /**
     * One type serves every coded attribute of Rows, so changing its fields affects all of them;
     * isNewRecord is a String here.
     */
    public static class CommonBean implements Serializable{
        public String id;
        public String parentId;
        public String description;
        public String type;
        public String sort;
        public String label;
        public String value;
        public String remarks;
        public String isNewRecord;
    }
	/**
	 * Every field is a String, including admin, loginFlag and isNewRecord.
	 */
	public static class User implements Serializable{
		public String company;
		public String score;
		public String photo;//头像
		public String loginName;
		public String id;
		public String phone;//固话
		public String loginIp;
		public String oldLoginName;
		public String role;
		public String admin;
		public String remarks;
		public String email;
		public String mobile;//手机号码
		public String oldLoginIp;
		public String loginFlag;
		public String loginDate;
		public String office;
		public String no;
		public String roleNames;
		public String name;//用户姓名
		public String oldLoginDate;
		public String newPassword;
		public String userType;
		public String bizInvestor;
        public String bizCreditManager;
        public String bizLoanCrowdUser;
        public String isNewRecord;
	}
	/**
	 * Compared with Rows in DeandDetailResult, this adds releaseTime, areaCode, userName, sex and
	 * meid, has no id or remarks, and uses CommonBean instead of separate coded types.
	 */
	public static class Rows implements Serializable{

		public CommonBean age;

        public CommonBean incomeOfYear;

        public String hasLocalFund;

        public String goodProject;

        public String demandCode;

        public String hasLocalSecurity;

        public String releaseTime;

        /**
         * areaCode is a plain String kept alongside the area object.
         */
        public String areaCode;

		public CommonBean area;

        public CommonBean jobTerm;

        public String incomeOfMonth;

        public String turnoverOfYear;

        public CommonBean industry;

        public String requireMoney;

        public CommonBean loanLimit;

        public CommonBean purpose;

        public String hasMarriage;

        public String currentDemand;

        public CommonBean unitProperty;

        public String name;

        public String userName;

        public CommonBean guaranteeCondition;

        public CommonBean identity;

        public String netincomeOfYear;

        public CommonBean duty;

        public String companyTerm;

        public CommonBean education;

        public String hasLocalAnmelden;

        public String staffOfNumber;

        public String status;

        public String hasCar;

        public String sex;

        public String hasLocationRegister;

        public String hasHouse;
        public String meid;

        public User user;

	}

}
