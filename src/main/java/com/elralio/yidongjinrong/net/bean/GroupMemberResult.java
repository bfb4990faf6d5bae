/*
 * Adds a group payload to ResponseResult: a total, the groupId, and member rows of userId,
 * imUserId and userLevel.
 */
package com.elralio.yidongjinrong.net.bean;

import com.elralio.yidongjinrong.net.ResponseResult;

import java.util.List;

public class GroupMemberResult extends ResponseResult {

    /**
     * Named datas, not data as in most sibling results.
     */
    public GroupBean datas;

    public static class GroupBean {
        public String total;
        public String groupId;
        public List<Rows> rows;
    }

    public static class Rows {
        public String userId;
        public String imUserId;
        public String userLevel;
    }
}
