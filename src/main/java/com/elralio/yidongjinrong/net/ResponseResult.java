/*
 * Holds a code and a message as public fields; Request builds local ones with the two-argument
 * constructor, and isSuccess compares code against its success set.
 */
package com.elralio.yidongjinrong.net;

import java.io.Serializable;

/**
 * The reply envelope's code and message; every result bean extends it.
 */
public class ResponseResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public String code;
    public String message;

    public ResponseResult() {
    }

    public ResponseResult(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
