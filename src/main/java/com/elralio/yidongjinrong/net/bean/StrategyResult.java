/*
 * Adds a data payload to ResponseResult: an int total and an ArrayList of rows, each with an id,
 * title and link string.
 */
package com.elralio.yidongjinrong.net.bean;

import com.elralio.yidongjinrong.net.ResponseResult;

import java.util.ArrayList;

public class StrategyResult extends ResponseResult{
    /**
     * 数据详情
     */
    public DataInfo data;

    public static class DataInfo{
        public int total;
        public ArrayList<StrategyList> rows;
    }

    public static class StrategyList{
        public String id;
        public String title;
        public String link;

    }
}
