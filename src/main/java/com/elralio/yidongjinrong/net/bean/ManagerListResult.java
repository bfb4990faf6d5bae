/*
 * Adds a data payload to ResponseResult: an int total and manager rows of id, name, photo, office,
 * score and collectId strings.
 */
package com.elralio.yidongjinrong.net.bean;

import com.elralio.yidongjinrong.net.ResponseResult;

import java.util.List;

public class ManagerListResult extends ResponseResult {

    public Manager data;

    public static class Manager {
        public int total;
        public List<ManagerList> rows;
    }

    public static class ManagerList {
        public String userId;
        public String userName;
        public String photo;
        public String officeName;
        public String score;
        public String collectId ;
        /**
         * Boxed, so it may be null, and unboxing a null throws NullPointerException.
         */
        public Boolean isStar ;
    }
}
