/*
 * Adds a data payload to ResponseResult: a text total and flat product rows. Each row has the same
 * string fields as ProductInfo in ProductDetailResult, plus collect and minRate. No credit manager
 * list is attached.
 */
package com.elralio.yidongjinrong.net.bean;

import com.elralio.yidongjinrong.net.ResponseResult;

import java.util.List;

public class ProductDetail_Result extends ResponseResult {

    public Data data;

    public static class Data {
        /**
         * Text, so parse it before any numeric use.
         */
        public String total;
        public List<ProductDetailList> rows;
    }

    public static class ProductDetailList {

        public String purposeId;
        public String purposeName;
        public String guaranteeConditionId;
        public String identityId;
        public String identityName;
        public String guaranteeConditionName;
        public String loanLimitId;
        public String loanLimitName;
        public String loanLimits;
        public String loanLimite;
        public String grantTime;
        public String rate;
        public String productName;
        public String loanMaterial;
        public String match;
        public String productId;
        public String officeId;
        public String officeName;
        public String loanConndition;
        public String officeLogo;
        public String releaseTime;
        public String collect ;
        public String minRate ;
    }
}
