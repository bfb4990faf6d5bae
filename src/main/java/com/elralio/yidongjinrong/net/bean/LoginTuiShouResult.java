/*
 * Adds a content field with userName and userId to ResponseResult.
 */
package com.elralio.yidongjinrong.net.bean;

import com.elralio.yidongjinrong.net.ResponseResult;

public class LoginTuiShouResult extends ResponseResult {

    public UserInfo content;

    public static class UserInfo {
        /**
         * Static, so it is one class-wide flag rather than one per object; it starts false.
         */
        public static boolean login = false;
        public String userName;
        public String userId;
    }

}
