package com.oblarix.loginlib.utils;

/**
 * The stored login of this process: the regular token pair and user name, the guest (auto) token
 * pair, the author code, the real-name flag and the login type. YiSaveToFile saves and restores it.
 */
public class YiMarketSoftwareParameter {

    /**
     * YiSaveToFile stores the ordinal, so ELOGINTYPE_UNKONWN must stay first.
     */
    public enum TLoginType {
        ELOGINTYPE_UNKONWN,
        ELOGINTYPE_AUTO,
        ELOGINYPE_UsrNm,
        ELOGINTYPE_UsrSMS
    }

    private static String yLoginAuthorCode;
    private static String yAccessToken;
    private static String yOpenId;
    private static String yUserName;
    private static String yAutoAccessToken;
    private static String yAutoOpenID;
    private static boolean yRealNamed;
    private static TLoginType yLoginType = TLoginType.ELOGINTYPE_UNKONWN;

    public static String loginAthorCold() {
        return yLoginAuthorCode;
    }

    public static void setLoginAuthorCode(String code) {
        yLoginAuthorCode = code;
    }

    public static String accessToken() {
        return yAccessToken;
    }

    public static void setAccessToken(String accessToken) {
        yAccessToken = accessToken;
    }

    public static String openId() {
        return yOpenId;
    }

    public static void setOpenId(String openId) {
        yOpenId = openId;
    }

    public static String userName() {
        return yUserName;
    }

    public static void setUserName(String userName) {
        yUserName = userName;
    }

    public static String autoAccessToken() {
        return yAutoAccessToken;
    }

    public static void setAutoAccessToken(String accessToken) {
        yAutoAccessToken = accessToken;
    }

    public static String autoOpenID() {
        return yAutoOpenID;
    }

    public static void setAutoOpenID(String openId) {
        yAutoOpenID = openId;
    }

    public static boolean realNamed() {
        return yRealNamed;
    }

    public static void setRealNamed(boolean realNamed) {
        yRealNamed = realNamed;
    }

    public static TLoginType loginType() {
        return yLoginType;
    }

    public static void setLoginType(TLoginType loginType) {
        yLoginType = loginType;
    }

    /**
     * A guest login: the auto token pair is the one in use.
     */
    public static boolean autoLogin() {
        return TLoginType.ELOGINTYPE_AUTO == yLoginType;
    }

    /**
     * Nobody logged in, or logged out: clearClass resets the type but keeps the auto pair.
     */
    public static boolean noLogin() {
        return TLoginType.ELOGINTYPE_UNKONWN == yLoginType;
    }
}
