/*
 * Adds a datas payload to ResponseResult that carries only a groupId string.
 */
package com.elralio.yidongjinrong.net.bean;

import com.elralio.yidongjinrong.net.ResponseResult;

public class ImUserResult extends ResponseResult {
    public Data datas;
    public static class Data{
        public String groupId;
    }

}
