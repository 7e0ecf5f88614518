/*
 * Builds the login service's endpoint URLs by appending an /oauth path and fixed query parameters
 * to one host string. That string comes from a system property when the class initialises. Most
 * endpoints carry client_id, display=client and version_code=1. The authorize URL also adds
 * response_type=code and state=client, and the readme URL omits version_code. KURL_REAL_NAME is
 * the bare host.
 */
package com.oblarix.loginlib.network;

/**
 * Every URL is concatenated once during static initialisation, so setting the property afterwards,
 * or assigning KHOST later, does not change the existing URL constants.
 */
public class ServerUrlConst {
    // The system property loginlib.host points the SDK at another server, such as a stand-in.
    private static String KHOST = System.getProperty("loginlib.host", "https://u.loginhost.example");

    // 获取验证码
    public static String KURL_VERIFYCODE = KHOST + "/oauth/verify_code?client_id=YOUR_CLIENT_ID&display=client&version_code=1";

    //初始化通讯参数
    public static String KURL_INITPARA = KHOST + "/oauth/param?client_id=YOUR_CLIENT_ID&display=client&version_code=1";

    //注册
    public static String KURL_REGIST = KHOST + "/oauth/reg?client_id=YOUR_CLIENT_ID&display=client&version_code=1";

    //登录
    public static String KURL_LOGIN = KHOST + "/oauth/login?client_id=YOUR_CLIENT_ID&display=client&version_code=1";

    //授权TOKEN(登录成功后，获取 authItem_code index)
    public static String KURL_AUTHOR = KHOST + "/oauth/authorize?client_id=YOUR_CLIENT_ID&display=client&version_code=1&response_type=code&state=client";

    //获取TOKEN(登录成功后，根据 authItem_code index 获取 TOKEN)
    public static String KURL_OB_TOKEN = KHOST + "/oauth/token?client_id=YOUR_CLIENT_ID&display=client&version_code=1";

    //发送验证短信
    public static String KURL_SENDSMS = KHOST + "/oauth/send?client_id=YOUR_CLIENT_ID&display=client&version_code=1";

    //退出
    public static String KURL_LOGOUT = KHOST + "/oauth/logout?client_id=YOUR_CLIENT_ID&display=client&version_code=1";

    //修改密码
    public static String KURL_MODIFY_PSW = KHOST + "/oauth/password?client_id=YOUR_CLIENT_ID&display=client&version_code=1";

    //更新用户信息
    public static String KURL_UPDATEINFO = KHOST + "/oauth/update?client_id=YOUR_CLIENT_ID&display=client&version_code=1";

    //重新绑定手机
    public static String KURL_RESET_PHONE = KHOST + "/oauth/mobile?client_id=YOUR_CLIENT_ID&display=client&version_code=1";

    //实名验证
    public static String KURL_REAL_NAME = "" + KHOST;

    //获取隐私协议的地址
    public static String KURL_README = KHOST + "/oauth/yinsi?display=client&client_id=YOUR_CLIENT_ID";

    //自动登录
    public static String KURL_AUTOLOGIN = KHOST + "/oauth/guest?client_id=YOUR_CLIENT_ID&display=client&version_code=1";
}
