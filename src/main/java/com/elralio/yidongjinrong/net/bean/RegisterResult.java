/*
 * Adds a data payload to ResponseResult: an int total and rows of registration details, namely
 * phone, id, no, loginFlag, loginName, userType and newPassword, all strings.
 */
package com.elralio.yidongjinrong.net.bean;

import com.elralio.yidongjinrong.net.ResponseResult;

import java.util.List;

public class RegisterResult extends ResponseResult {
    public UserInfo data;
    public static class UserInfo {
        public int total;
        public List<RegisterInfo> rows;
    }
    public static class RegisterInfo {
        public String phone;
        public String id;
        public String no;
        public String loginFlag;
        public String loginName;
        public String userType;
        public String newPassword;
    }
}
