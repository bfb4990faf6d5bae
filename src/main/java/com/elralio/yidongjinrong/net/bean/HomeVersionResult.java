/*
 * Adds a data payload to ResponseResult that lists version rows of appVersion, code, updateLog,
 * download and updateInstall strings.
 */
package com.elralio.yidongjinrong.net.bean;

import com.elralio.yidongjinrong.net.ResponseResult;

import java.io.Serializable;
import java.util.List;

public class HomeVersionResult extends ResponseResult{
    public Data data;

    public static class Data{
        public List<Version> rows;
    }

    /**
     * Serializable, so a single row can go through Java serialization on its own.
     */
    public static class Version implements Serializable{
        public String appVersion;
        public String code;
        public String updateLog;
        public String download;
        public String updateInstall;
    }

}
