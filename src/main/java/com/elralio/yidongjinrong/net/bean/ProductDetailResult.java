/*
 * Adds a data payload to ResponseResult: a text total and rows, each pairing one ProductInfo with
 * a list of CreditManagerList entries. ProductInfo holds the product's purpose, guarantee,
 * identity, limit, rate, material, condition and office fields as strings. Each credit manager
 * entry adds name, id, photo, group, rate and grant time strings, plus several Boolean flags.
 */
package com.elralio.yidongjinrong.net.bean;

import com.elralio.yidongjinrong.net.ResponseResult;

import java.util.List;

public class ProductDetailResult extends ResponseResult {

    public Data data;

    public static class Data {
        public String total ;
        public List<Rows> rows;
    }

    public static class Rows{
        public ProductInfo productInfo;
        public List<CreditManagerList> creditManagerList ;
    }

    public static class ProductInfo {
        public String purposeId ;
        public String purposeName ;
        public String guaranteeConditionId ;
        public String identityId ;
        public String identityName ;
        public String guaranteeConditionName ;
        public String loanLimitId ;
        public String loanLimitName ;
        public String loanLimits ;
        public String loanLimite ;
        public String grantTime ;
        public String rate ;
        public String productName ;
        public String loanMaterial ;
        public String match ;
        public String productId ;
        public String officeId ;
        public String officeName ;
        public String loanConndition ;
        public String officeLogo ;
        public String releaseTime ;
    }

    /**
     * The Boolean fields are boxed and may be null, and unboxing a null throws
     * NullPointerException.
     */
    public static class CreditManagerList{
        public Boolean isCollection ;
        public String photo ;
        public String groupId ;
        public Boolean isOnLine ;
        public Boolean isTalk ;
        public String userName ;
        public String userId ;
        public String rate ;
        public String grantTime ;
        public String minRate ;
        public Boolean isStar ;

    }



}
