/*
 * Push payload parsed from JSON; its Content holds the group id, demand id and message text that
 * receivers use.
 */
package com.elralio.yidongjinrong.push;

import java.io.Serializable;

/**
 * 类说明：通用推送消息对象
 */
public class Message implements Serializable {
    public Content content;

    public static class Content implements Serializable {
        public String groupId;
        public String demandId;
        public String message;
    }
}
