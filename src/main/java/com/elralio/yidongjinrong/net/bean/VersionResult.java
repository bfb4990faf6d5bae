/*
 * Adds a data payload to ResponseResult that lists version rows of code, id, remarks, download and
 * type strings. Unlike the rows in HomeVersionResult, these are not Serializable.
 */
package com.elralio.yidongjinrong.net.bean;

import com.elralio.yidongjinrong.net.ResponseResult;

import java.util.List;

public class VersionResult extends ResponseResult{
    public Data data;

    public static class Data{
        public List<Version> rows;
    }

    public static class Version{
        public String code;
        public String id;
        public String remarks;
        public String download;
        public String type;
    }
}
