package com.oblarix.loginlib;

public class LoginUtils {

    /**
     * Login outcome: access token and open id on success, or an error code and text on failure.
     */
    public interface LoginCallback{
        public void loginSuceed(String accessToken, String openId);
        public void loginFailed(int code, String errorText);
    }


    public void addCallback(LoginCallback callback){

    }
    public void removeCallback(LoginCallback callback){

    }

    public void login(String nickName, String password, String verCode){

    }

    public void login(String token){

    }

}
