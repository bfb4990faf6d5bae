/*
 * Adds a data payload to ResponseResult: a text total and a list of boxed Boolean rows.
 */
package com.elralio.yidongjinrong.net.bean;

import com.elralio.yidongjinrong.net.ResponseResult;

import java.util.List;

public class IsConfimResult extends ResponseResult {
    public ConfimData data;
    public static class ConfimData{
        public String total;
        public List<Boolean> rows;

    }

}
