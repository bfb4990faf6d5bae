/*
 * Adds a data payload to ResponseResult: a total plus rows of demand, contact, group and photo
 * strings.
 */
package com.elralio.yidongjinrong.net.bean;

import com.elralio.yidongjinrong.net.ResponseResult;

import java.util.List;

public class FriendPicResult extends ResponseResult {
    public FriendPicData data;

    public static class FriendPicData {
        /**
         * Stored as text here, so parse it before any numeric use.
         */
        public String total;
        public List<FriendPicRows> rows ;
    }

    public static class FriendPicRows {
        public String demandProId;
        public String demandCode;
        public String demandName;
        public String nickName;
        public String photo;
        public String contactId;
        public String groupId;
    }

}
