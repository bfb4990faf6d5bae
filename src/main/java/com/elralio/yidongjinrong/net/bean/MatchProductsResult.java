/*
 * Adds a data payload to ResponseResult: an int total and matched product rows. Each row gives
 * office, product, purpose, guarantee, limit, match, logo, release time and rate strings. The
 * outer class and both nested classes implement Serializable, so a whole result or a single row
 * can be passed through Java serialization.
 */
package com.elralio.yidongjinrong.net.bean;

import com.elralio.yidongjinrong.net.ResponseResult;

import java.io.Serializable;
import java.util.List;

public class MatchProductsResult extends ResponseResult implements Serializable {


    public LoanDemand data;

    public static class LoanDemand implements Serializable {
        public int total;
        public List<MatchProducts> rows;
    }

    public static class MatchProducts implements Serializable {
        public String identityName;
        public String loanLimits;
        public String officeName;
        public String productName;
        public String purposeName;
        public String guaranteeConditionName;
        public String loanLimitName;
        public String match;
        public String productId;
        public String logo;
        public String releaseTime ;
        public String loanLimite ;
        public String minRate ;
        public String maxRate ;
    }

}
