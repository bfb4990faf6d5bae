/*
 * Declares no members, so it carries only what ResponseResult provides.
 */
package com.elralio.yidongjinrong.net.bean;

import com.elralio.yidongjinrong.net.ResponseResult;

public class NotificationResult extends ResponseResult {
}
