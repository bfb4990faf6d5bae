/*
 * Adds a data payload to ResponseResult: an int total and an ArrayList of rows, each with groupId,
 * matchLevel and isChat kept as strings.
 */
package com.elralio.yidongjinrong.net.bean;

import com.elralio.yidongjinrong.net.ResponseResult;

import java.util.ArrayList;

public class MatchTestResult extends ResponseResult {
    public DataInfo data;
    public static class DataInfo{
        public int total ;
        public ArrayList<MatchTest> rows ;
    }
    public static class MatchTest{
        public String groupId;
        public String matchLevel;
        public String isChat;

    }

}
