/*
 * Adds a data payload to ResponseResult: an int total and an ArrayList of rows, each a string id
 * and name.
 */
package com.elralio.yidongjinrong.net.bean;

import com.elralio.yidongjinrong.net.ResponseResult;

import java.util.ArrayList;

public class ProvincesResult extends ResponseResult {
    public DataInfo data;
    public static class DataInfo{
         public int total;
         public ArrayList<ProvincesInfo> rows;
    }
    public static class ProvincesInfo{
         public String id;
         public String name;
    }
}
