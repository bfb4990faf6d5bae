/*
 * Adds a data field to ResponseResult whose type declares no fields.
 */
package com.elralio.yidongjinrong.net.bean;

import com.elralio.yidongjinrong.net.ResponseResult;

public class GetValidateCodeResult extends ResponseResult {
    public ValidateCode data;
    public static class  ValidateCode{
    }
}
