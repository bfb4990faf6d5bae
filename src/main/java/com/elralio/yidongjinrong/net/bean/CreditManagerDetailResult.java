/*
 * Response bean for one credit manager's detail: data holds rows, and each ManagerDetail row nests
 * a CreditManager record with its Office and User, the products listed with it, and trade and
 * collect counts. Every nested class is a plain public-field holder, so the class nesting mirrors
 * the JSON object tree key for key. Renaming any field stops it from being filled from its JSON
 * key.
 */
package com.elralio.yidongjinrong.net.bean;

import com.elralio.yidongjinrong.net.ResponseResult;

import java.util.List;

public class CreditManagerDetailResult extends ResponseResult {
	public CreditManagerDetail data;

	public static class CreditManagerDetail {
		public List<ManagerDetail> rows;
		public int total;
	}

	/**
	 * tradeCount and collectCount are ints, while collect is kept as a String.
	 */
	public static class ManagerDetail {
		public CreditManager creditManager;
		public List<ProductList> productList;
		public String collect;
		public int tradeCount;
		public int collectCount;
	}

	/**
	 * A separate type from the ProductList in CollectProductListResult; it lacks collect,
	 * collectId and officeLogo, and the two cannot be assigned to each other.
	 */
	public static class ProductList {
		public String productName;
		public String productId;
		public String grantTime;
		public String loanLimite;// 贷款限额
		public String officeName;
		public String officeId;
		public String match;
		public String loanLimits;
		public String releaseTime;
		public String rate;
		public String minRate;
		public String purposeId;
		public String purposeName;
		public String identityId; // 身份（个人，企业）
		public String identityName;
		public String guaranteeConditionId;
		public String guaranteeConditionName;
		public String loanConndition;
		public String loanMaterial;
		public String loanLimitId;
		public String loanLimitName;
	}

	/**
	 * All fields are Strings except the boolean isStar and the nested office and user objects,
	 * which expect JSON objects.
	 */
	public static class CreditManager {
		public String badgePhoto;
		public String score;
		public String identityCardReversePath;
		public String isBanks;
		public boolean isStar;
		public String identityCard;
		public String identityCardPhoto;
		public String jobYear;
		public String latitude;
		public String tel;
		public String signIn;
		public String officeLogoPath;
		public String authentication;
		public Office office;
		public String workAddress;
		public String id;
		public String longitude;
		public User user;
		public String photoPath;
		public String scoreInSevenDay;
		public String address;
		public String remarks;
	}

	/**
	 * Organisation record nested in CreditManager; every field is a String, including sort and
	 * grade.
	 */
	public static class Office {
		public String name;
		public String type;
		public String fax;
		public String area;
		public String phone;
		public String zipCode;
		public String grade;
		public String id;
		public String master;
		public String officeType;
		public String sort;
		public String parentIds;
		public String email;
		public String primaryPerson;
		public String remarks;
		public String deputyPerson;
		public String code;
		public String officeScale;
		public String parentId;
		public String address;
		public String useable;
	}

	/**
	 * Account record nested in CreditManager; every field is a String, including flag-like ones
	 * such as admin and loginFlag.
	 */
	public static class User {
		public String no;
		public String bizCreditManager;
		public String company;
		public String roleNames;
		public String oldLoginDate;
		public String loginDate;
		public String remarks;
		public String bizLoanCrowdUser;
		public String email;
		public String admin;
		public String oldLoginIp;
		public String newPassword;
		public String mobile;
		public String role;
		public String phone;
		public String userType;
		public String office;
		public String id;
		public String oldLoginName;
		public String score;
		public String loginName;
		public String name;
		public String photo;
		public String bizInvestor;
		public String loginFlag;
		public String loginIp;
	}
}
