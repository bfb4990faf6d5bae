/*
 * Adds a data payload to ResponseResult: an int total and rows of login details, namely loginFlag,
 * cookie, user, office, photo, phone and sex strings.
 */
package com.elralio.yidongjinrong.net.bean;

import com.elralio.yidongjinrong.net.ResponseResult;

import java.util.List;

public class LoginResult extends ResponseResult {

    public LoginData data;

    public static class LoginData {
        public int total;
        public List<LoginInfo> rows;
    }

    public static class LoginInfo {
        public String loginFlag;
        public String cookie;
        public String userName;
        public String userId;
        public String officeId;
        public String officeName;
        public String photo;
        public String phone;
        public String sex;
    }

}
