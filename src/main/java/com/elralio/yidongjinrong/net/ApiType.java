/*
 * Lists the server endpoints the app calls, each pairing a path with the response class to parse
 * into, plus a request method and retry count. getOpt builds the full URL at call time by putting
 * the shared server_url in front of the constant's path. Every constant here uses the
 * path-and-class constructor, so each defaults to POST with one retry unless setMethod is called.
 * Enum constants are single shared instances, so setOpt and setMethod change the endpoint for
 * every later caller of that constant.
 */
package com.elralio.yidongjinrong.net;

import com.elralio.yidongjinrong.net.bean.CheckLoginNameResult;
import com.elralio.yidongjinrong.net.bean.CollectProductListResult;
import com.elralio.yidongjinrong.net.bean.CollectonResult;
import com.elralio.yidongjinrong.net.bean.CreateLoanDemandResult;
import com.elralio.yidongjinrong.net.bean.CreditManagerDetailResult;
import com.elralio.yidongjinrong.net.bean.CreditManagerResult;
import com.elralio.yidongjinrong.net.bean.CurrentLoanDemandResult;
import com.elralio.yidongjinrong.net.bean.DeandDetailResult;
import com.elralio.yidongjinrong.net.bean.DemandConfimResult;
import com.elralio.yidongjinrong.net.bean.DemandDetailResult;
import com.elralio.yidongjinrong.net.bean.EnumValueResult;
import com.elralio.yidongjinrong.net.bean.FindAreaNameResult;
import com.elralio.yidongjinrong.net.bean.FriendListResult;
import com.elralio.yidongjinrong.net.bean.FriendPicResult;
import com.elralio.yidongjinrong.net.bean.GetPrivacyResult;
import com.elralio.yidongjinrong.net.bean.GetValidateCodeResult;
import com.elralio.yidongjinrong.net.bean.GroupMemberResult;
import com.elralio.yidongjinrong.net.bean.HomeVersionResult;
import com.elralio.yidongjinrong.net.bean.ImUserResult;
import com.elralio.yidongjinrong.net.bean.LoginResult;
import com.elralio.yidongjinrong.net.bean.LoginTuiShouResult;
import com.elralio.yidongjinrong.net.bean.ManagerListResult;
import com.elralio.yidongjinrong.net.bean.MatchProductsResult;
import com.elralio.yidongjinrong.net.bean.MatchTestResult;
import com.elralio.yidongjinrong.net.bean.ProductDetailResult;
import com.elralio.yidongjinrong.net.bean.ProductDetail_Result;
import com.elralio.yidongjinrong.net.bean.ProvincesResult;
import com.elralio.yidongjinrong.net.bean.RegisterResult;
import com.elralio.yidongjinrong.net.bean.StrategyResult;
import com.elralio.yidongjinrong.net.bean.VersionResult;

/**
 * Some constants share a path and response class, such as DELETE_LOANDEMANDSTATUS and
 * CANCEL_LOANDEMANDSTATUS, or VERSION and C_VERSION; only the constant itself tells them apart.
 */
public enum ApiType {
    /**
     * 根据url确认项目是否完结
     */
    IS_DEMAND_CONFIM("/api/demandComplete",DemandConfimResult.class),
    /**
     * 获取需求详情
     */
    DEAND_DETAIL("/api/c/loanDemandDetail",DeandDetailResult.class),
    /**
     * 获取好友列表
     */
    GET_FRIEND_LIST("/app/imUser/getContactList",FriendListResult.class),
    /**
     * 获取人脉会朋友圈资源
     */
    GET_FRIEND_PIC("/app/imUser/getMessagePhoto",FriendPicResult.class),
    /**
     * 刷新会朋友圈资源
     */
    FRESH_FRIEND_PIC("/app/imUser/getMessagePhoto",FriendPicResult.class),
    /**
     * 标记成交
     */
    CHENGJIAO("/api/confirmTrade",ResponseResult.class),
    /**
     * 找更多经理
     */
    GET_MORE("/api/c/demand/getMoreCreditManagers",ResponseResult.class),
    /**
     * 删除好友
     */
    DELETE_FRIEND("/api/common/removeContactUser",ResponseResult.class),
    /**
     * 同意拒绝好友请求
     */
    UPDATE_USER_STATUS("/api/a1/demand/updateDemandUserStatus",ResponseResult.class),
    /**
     * 获取群成员
     */
    GET_GROUP_MEMBER("/app/chatGroups/getGroupPeopleList",GroupMemberResult.class),
    /**
     * 获取环信客户端accessToken
     */
    ACCESS_TOKEN("/api/common/accessToken",ResponseResult.class),
    /**
     * 获取验证码
     */
    GET_VALIDATE_CODE("/api/sms/code",GetValidateCodeResult.class),
    /**
     * 登陆
     */
    LOGIN("/api/common/user/login",LoginResult.class),
    /**
     * 推手用户登陆
     */
    LOGINTUISHOU("/a/demo/LoginServlet",LoginTuiShouResult.class),
    /**
     * 退出登录
     */
    LOGOUT("/api/common/user/logout",ResponseResult.class),
    /**
     * 推送信息告知服务器
     */
    PushToServer("/api/common/user/registPushRelation",ResponseResult.class),
    /**
     * 注册
     */
    REGISTER("/api/common/user/register",RegisterResult.class),
    /**
     * 忘记密码
     */
    FORGETPWD("/api/common/user/forgetPassword",ResponseResult.class),
    /**
     * 获取省份，城市，区
     */
    PROVINCES("/api/common/provinces",ProvincesResult.class),
    /**
     * Cities and counties parse into the same ProvincesResult type as provinces.
     */
    CITYS("/api/common/citys",ProvincesResult.class),
    COUNTYS("/api/common/countys",ProvincesResult.class),
    /***
     * 根据城市获取
     */
    FINDAREANAME("/api/common/findAreaByAreaName",FindAreaNameResult.class),
    /**
     * 获取当前项目
     */
    CURRENTLOANDEMAND("/api/c/currentLoanDemand",CreateLoanDemandResult.class),
    /**
     * 切换项目
     */
    CHANGECURRENTEMAND("/api/c/loanDemand/changeCurrentDemand",ResponseResult.class),

    /**
     * 获取匹配产品
     */
    MATCHPRODUCTS("/api/c/matchProducts",MatchProductsResult.class),

    /**
     * 当前项目详情
     */
    LOANDEMANDDETAIL("/api/c/loanDemandDetail",DemandDetailResult.class),

    /**
     * 删除贷款需求
     */
    DELETE_LOANDEMANDSTATUS("/api/c/loanDemandStatus",ResponseResult.class),

    /**
     * 取消贷款需求
     */
    CANCEL_LOANDEMANDSTATUS("/api/c/loanDemandStatus",ResponseResult.class),

    /**
     * 添加环信好友
     */
    CREATE_IM_USER_FRIEND("/app/imUser/createImUserFriend",ImUserResult.class),

    /**
     * 产品详情
     */
    PRODUCTDETAIL("/api/a1/productDetail",ProductDetail_Result.class),
    /**
     * Product detail together with credit manager data, parsed into ProductDetailResult rather
     * than the ProductDetail_Result used by PRODUCTDETAIL.
     */
    PRODUCTDETAILADDMANAGER("/api/c/productDetailAndCreditManager",ProductDetailResult.class),

    /**
     * 项目详情页发布
     */
    RELEASE("/api/c/loanDemand/release",ResponseResult.class),

    /**
     * 匹配经理
     */
    CREATELOANDEMAND("/api/c/loanDemand",CurrentLoanDemandResult.class),
    /**
     * Uses the /api/b prefix and parses into CreateLoanDemandResult, while CREATELOANDEMAND above
     * parses into CurrentLoanDemandResult.
     */
    CREATELOANDEMAND_ANONYMOUS("/api/b/loanDemand",CreateLoanDemandResult.class),

    /**
     * 获取枚举值
     */
    ENUMVAIUE("/api/common/enumValue",EnumValueResult.class),

    /**
     * 信贷经理详情
     */
    CREDITMANAGERDETAIL("/api/c/creditManager/detail",CreditManagerDetailResult.class),
    //匹配界面测试
    MATCHTEST("/api/c/matchTest",MatchTestResult.class),

    /**
     * 我的的贷款需求列表
     */
    LOANDEMAND("/api/c/loanDemands",CurrentLoanDemandResult.class),
    /**
     * Same /api/b prefix; unlike the create pair, both list constants parse into
     * CurrentLoanDemandResult.
     */
    LOANDEMAND_ANONYMOUS("/api/b/loanDemands",CurrentLoanDemandResult.class),

    /**
     * 获取用户信息
     */
    BASEINFO("/api/common/user/baseInfo",LoginResult.class),

    /**
     * 添加收藏信贷经理和收藏产品接口
     */
    ADDCOLLECTMANAGER("/api/c/collect/addCollectManager",ResponseResult.class),
    /**
     * Product counterpart of ADDCOLLECTMANAGER; both return only the base ResponseResult.
     */
    ADDCOLLEPRODUCT("/api/c/collect/addCollectProduct",ResponseResult.class),

    /**
     * 收藏列表接口
     */
    MANAGERLIST("/api/c/collect/managerList",ManagerListResult.class),

    /**
     * 产品收藏列表
     */
    PRODUCTLIST("/api/c/collect/productList",CollectProductListResult.class),

    /**
     * 攻略
     */
    STRATEGY("/api/collect/strategyList",StrategyResult.class),

    /**
     * 收藏攻略取消
     */
    COLLECTCANCEL("/api/collect/cancel",ResponseResult.class),

    /**
     * 设置
     */
    SETTING("/api/common/privacy",ResponseResult.class),
    /**
     * Read counterpart of SETTING, parsed into GetPrivacyResult.
     */
    GET_SETTING("/api/common/getPrivacy",GetPrivacyResult.class),
    /**
     * 当前版本号获取
     */
    VERSION("/api/common/version", VersionResult.class),
    /**
     * 当前版本号获取
     */
    C_VERSION("/api/common/version", VersionResult.class),
    /**
     * 最新版本号获取
     */
    NEW_VERSION("/api/common/newVersion",HomeVersionResult.class),
    /**
     * 获取信贷经理列表
     */
    CREDITMANAGER("/api/common/creditManagerList",CreditManagerResult.class),

    /**
     * 检测手机登录名是否被注册
     */
    CHECKLOGINNAME("/api/common/user/checkLoginName",CheckLoginNameResult.class),
    /**
     * 分享回调
     */
    SHARE_NOTIFY("/api/common/shareNotify",ResponseResult.class),
    /**
     * 判断是否为第一次收藏
     */
    JUDGE_COLLECTION("/api/common/selectObject",CollectonResult.class),

    /**
     * 申请交换电话
     */
    SEARCH_EXCHANGE_PHONE("/api/common/exchangeContact",ResponseResult.class),
    /**
     * 确认交换电话
     */
    CONFIM_EXCHANGE_PHONE("/api/common/exchangeContact",ResponseResult.class),
    /**
     * 攻略添加收藏
     */
    ADD_COLLECTION_STRATEGY("/api/collect/addCollectStrategy",ResponseResult.class);

    /**
     * Read once, when the enum class initialises: the lender.server system property if it is set,
     * else the built-in default. Setting the property later does not change what getOpt returns.
     */
    private static String server_url = System.getProperty("lender.server", "https://www.lender.example");  //正式地址

	/**
	 * Built at class initialisation from the server_url of that moment; the field is not final and
	 * can be reassigned.
	 */
	public static String baseUrl = server_url+"/api/common/user/baseInfo";
    /**
     * A fixed address that does not use server_url, so setting lender.server does not change it.
     */
    public static String ApkUrl = "https://www.lender.example/userfiles/1/files/user/bizCreditManger/2015/10/bankA1.apk";
    /**
     * Final copy of the server root for code outside the enum, since server_url itself is private.
     */
    public final static String url = server_url;
    /**
     * Path only, relative to server_url; getOpt joins the two.
     */
    private String opt;
    /**
     * POST unless a constructor or setMethod sets another method.
     */
    private RequestMethod requestMethod = RequestMethod.POST;
    /**
     * The response type to parse into; it stays null only for constants built with a RequestMethod
     * constructor, and none here are.
     */
    private Class<? extends ResponseResult> clazz;
    /**
     * Defaults to 1; only the three-argument RequestMethod constructor sets another value.
     */
    private int retryNumber = 1;

    ApiType(String opt, RequestMethod requestMethod) {
        this.opt = opt;
        this.requestMethod = requestMethod;
    }

    ApiType(String opt, RequestMethod requestMethod, int retryNumber) {
        this.opt = opt;
        this.requestMethod = requestMethod;
        this.retryNumber = retryNumber;
    }

    ApiType(String opt, Class<? extends ResponseResult> clazz) {
        this.opt = opt;
        this.clazz = clazz;
    }


    ApiType(String opt, Class<? extends ResponseResult> clazz, String server_url) {
        this.opt = opt;
        this.clazz = clazz;
    }

    /**
     * Changes the shared constant and returns it for chaining, so after LOGIN.setOpt("/x"), every
     * later LOGIN.getOpt() gives server_url + "/x".
     */
    public ApiType setOpt(String opt) {
        this.opt = opt;
        return this;
    }

    public ApiType setMethod(RequestMethod method) {
        this.requestMethod = method;
        return this;
    }

    /**
     * Plain concatenation with no separator added, so each path starts with a slash; for example,
     * LOGIN gives server_url + "/api/common/user/login".
     */
    public String getOpt() {
        return server_url+opt;
    }


    public Class<? extends ResponseResult> getClazz() {
        return clazz;
    }

    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    public int getRetryNumber() {
        return retryNumber;
    }

    /**
     * FILE sits beside POST and GET as a third method, and each constant's name string matches its
     * identifier.
     */
    public enum RequestMethod {
        POST("POST"),
        GET("GET"),
        FILE("FILE");

        private String requestMethodName;

        private RequestMethod(String requestMethodName) {
            this.requestMethodName = requestMethodName;
        }

        public String getRequestMethodName() {
            return requestMethodName;
        }

    }

}
