package com.oblarix.loginui;

/**
 * The callbacks a game hands to EoeActModel.
 */
public class EoeLoginFunctions {

    /**
     * Called when the login UI closes, with the open id and access token, or two nulls.
     */
    public interface EoeLoginCallback {
        void loginSucceed(String openId, String accessToken);
    }

    public interface EoeLogOutCallback {
        void logoutCallback(boolean succeed, String msg);
    }
}
