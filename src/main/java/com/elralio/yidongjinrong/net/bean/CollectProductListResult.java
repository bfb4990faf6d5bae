/*
 * Response bean for a product list: data carries a total and ProductList rows, each a flat set of
 * String fields bound by JSON key name.
 */
package com.elralio.yidongjinrong.net.bean;

import com.elralio.yidongjinrong.net.ResponseResult;

import java.util.ArrayList;

public class CollectProductListResult extends ResponseResult {
	public DataInfo data;
	public static class DataInfo {
		public int total;
		public ArrayList<ProductList> rows;
	}
	
	/**
	 * Every field is a String, including rates, ids and the match and collect values, so callers
	 * convert them themselves.
	 */
	public static class ProductList {
		/**
		 * 产品ID
		 */
		public String productId;
		/**
		 * 产品名称
		 */
		public String productName;
		/**
		 * 贷款限额
		 */
		public String loanLimite;
		/**
		 * 贷款条件
		 */
		public String loanConndition;
		/**
		 * 贷款材料
		 */
		public String loanMaterial;
		/**
		 * 到账时间
		 */
		public String grantTime;
		/**
		 * 所属机构ID
		 */
		public String officeId;
		/**
		 * 所属机构名称
		 */
		public String officeName;
		/**
		 * 是否匹配
		 */
		public String match;
		/**
		 * 利率
		 */
		public String rate;
		/**
		 * 是否收藏
		 */
		public String collect;
		/**
		 * These fields have no comment but bind the same way: each is filled from the JSON key of
		 * the same name, so renaming one stops it from being filled.
		 */
		public String releaseTime;
		public String officeLogo;
		public String minRate;
		public String purposeId;
		public String purposeName;
		public String identityId;
		public String identityName;
		public String guaranteeConditionId;
		public String guaranteeConditionName;
		public String loanLimitId;
		public String loanLimitName;
		public String collectId;
		public String loanLimits;
	}
}
