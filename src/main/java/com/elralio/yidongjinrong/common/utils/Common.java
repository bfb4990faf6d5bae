/*
 * Shared string names under which login state, user profile, push, chat account and message flags
 * are stored and read; UserDataUtil reads ISLOGIN as a boolean through LocalDbApi.
 */
package com.elralio.yidongjinrong.common.utils;

/**
 * 常用的数据名
 */
public class Common {

    public static final String ISLOGIN = "isLogin";// 保存登录
    public static final String LOGIN_NAME = "loginUserName";// 登录用户名
    public static final String LOGIN_PWD = "loginUserPwd";// 保存登录密码
    public static final String USERID = "userid";
    public static final String ACCESSTOKEN = "accessToken";
    public static final String NAME = "name";
    public static final String SEX = "sex";
    public static final String PHONE = "phone";
    public static final String PHOTO = "photo";
    public static final String PUSH = "push";
    public static final String PUSHID = "push_id";

    public static final String COOKIE = "cookie";

    /**
     * ANOMOUSUSERID and ANONYMOUS_USERID hold different strings, so a value saved under one is not
     * found under the other.
     */
    public static final String ANOMOUSUSERID = "anomous_user_id";
    public static final String ANONYMOUS_USERID = "anonymous_userId";


    public static final String ISCONFIMED = "isconfimed";// 是否认证通过
    public static final String ISAGREE = "isagree";// 是否发送了好友请求
    public static final String PNNAME = "pnname";//推送小红点

    public static final String HXLOGINNAME = "hxloginname";//环信的账号
    public static final String HXLOGINPWD = "hxloginpwd";//环信的密码

    /**
     * Unlike most entries, KEFU and SYSTEM_MESSAGE are described by their comments as account ids
     * rather than storage keys.
     */
    public static final String KEFU = "10banks_server";//环信客服id

    public static final String GROUP_ID = "im_user_id";

    public static final String SYSTEM_MESSAGE = "10banks_sys";//系统消息

    public static final String PRIFER_MESSAGE = "prifer_message";

    public static final String SEND_DEF_MESSAGE = "send_default_message";

    public static final String TEL_CHANGE = "tel_change";//设置中手机号发生变化后的标记位

}
