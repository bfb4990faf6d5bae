/*
 * Adds a data payload to ResponseResult: an int total and rows of privacy entries, each an id plus
 * basicInfo, tel, joinGroup and push strings.
 */
package com.elralio.yidongjinrong.net.bean;

import com.elralio.yidongjinrong.net.ResponseResult;

import java.util.List;

public class GetPrivacyResult extends ResponseResult {

    public GetPrivacy data;

    public static class GetPrivacy {
        public int total;
        public List<GetPrivacyList> rows;
    }

    public static class GetPrivacyList {
        public String id;
        public String basicInfo;
        public String tel;
        public String joinGroup;
        public String push;
    }

}
