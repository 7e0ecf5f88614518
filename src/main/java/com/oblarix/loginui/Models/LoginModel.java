/*
 * Drives the login screen's network requests. Each public method sets parameters on one protocol
 * object, creating it on first use, and starts it with queryData(false). Each protocol registers
 * this model as its listener when built. protocolIndex maps a reporting protocol to one of the
 * KPROTOCOL_INDEX keys, and getResultMsg reads that protocol's message by the same key. The login
 * methods record a login type in YiMarketSoftwareParameter, and obToken reads it back to choose
 * where the token code comes from, so a login call has to come before obToken.
 */
package com.oblarix.loginui.Models;

import com.oblarix.loginlib.EnumConstTypeDeclare;
import com.oblarix.loginlib.Protocols.AuthorProtocol;
import com.oblarix.loginlib.Protocols.AutoLoginProtocol;
import com.oblarix.loginlib.Protocols.BandPhoneProtocol;
import com.oblarix.loginlib.Protocols.LoginProtocol;
import com.oblarix.loginlib.Protocols.ObtainTokenProtocol;
import com.oblarix.loginlib.Protocols.ProtocolBase;
import com.oblarix.loginlib.Protocols.SendSMSProtocol;
import com.oblarix.loginlib.Protocols.VerifyCodeProtocol;
import com.oblarix.loginlib.utils.YiMarketSoftwareParameter;

public class LoginModel extends EoeModelBase {

    /**
     * Keys shared by protocolIndex and getResultMsg; 0 is left for an unrecognized protocol. The
     * sibling models reuse the same numbers for other protocols, so a key only has meaning
     * together with the model that produced it.
     */
    public static final int KPROTOCOL_INDEX_LOGIN     = 1;
    public static final int KPROTOCOL_INDEX_VCODE     = 2;
    public static final int KPROTOCOL_INDEX_AUTHOR    = 3;
    public static final int KPROTOCOL_INDEX_OBTOKEN   = 4;
    public static final int KPROTOCOL_INDEX_SMSCODE   = 5;
    public static final int KPROTOCOL_INDEX_AUTOLOGIN = 6;
    public static final int KPROTOCOL_INDEX_BANDPHONE = 7;

    /**
     * Each field stays null until its accessor is first called and goes back to null in
     * clearEnvirment. getResultMsg and getAndClearVerifyCodeImage read the fields directly, so
     * they never create a protocol.
     */
    private LoginProtocol yLoginProtocol;
    private VerifyCodeProtocol yVerifyCodeProtocol;
    private AuthorProtocol yAuthProtocol;
    private ObtainTokenProtocol yObTokenProtocol;
    private SendSMSProtocol ySendSmsProtocol;
    private AutoLoginProtocol yAutoLoginProtocol;
    private BandPhoneProtocol yBandPhoneProtocol;

    /**
     * Lazy accessor: the first call creates the protocol and registers this model as its listener
     * once. Later calls return the same instance until clearEnvirment runs. The other six
     * accessors follow the same pattern.
     */
    private LoginProtocol loginProtocol(){
        if( yLoginProtocol == null ){
            yLoginProtocol = new LoginProtocol();
            yLoginProtocol.enqueueListener(this);
        }
        return yLoginProtocol;
    }

    private VerifyCodeProtocol verifycodeProtocol(){
        if( yVerifyCodeProtocol == null ){
            yVerifyCodeProtocol = new VerifyCodeProtocol();
            yVerifyCodeProtocol.enqueueListener(this);
        }
        return yVerifyCodeProtocol;
    }

    private AuthorProtocol authorProtocol(){
        if( yAuthProtocol == null ){
            yAuthProtocol = new AuthorProtocol();
            yAuthProtocol.enqueueListener(this);
        }
        return yAuthProtocol;
    }

    private ObtainTokenProtocol obtainTokenProtocol(){
        if( yObTokenProtocol == null ){
            yObTokenProtocol = new ObtainTokenProtocol();
            yObTokenProtocol.enqueueListener(this);
        }
        return yObTokenProtocol;
    }

    private SendSMSProtocol sendSmsProtocol(){
        if( ySendSmsProtocol == null ){
            ySendSmsProtocol = new SendSMSProtocol();
            ySendSmsProtocol.enqueueListener(this);
        }
        return ySendSmsProtocol;
    }

    private AutoLoginProtocol autoLoginProtocol(){
        if( yAutoLoginProtocol == null ){
            yAutoLoginProtocol = new AutoLoginProtocol();
            yAutoLoginProtocol.enqueueListener(this);
        }
        return yAutoLoginProtocol;
    }

    private BandPhoneProtocol bandPhoneProtocol() {
        if (yBandPhoneProtocol == null) {
            yBandPhoneProtocol = new BandPhoneProtocol();
            yBandPhoneProtocol.enqueueListener(this);
        }
        return yBandPhoneProtocol;
    }

    @Override
    public void clearEnvirment(){
        // Each protocol is unregistered before the field is nulled, so the dropped protocol no
        // longer calls back into this model. The next accessor call then builds a fresh protocol
        // with no earlier parameters or result.
        if( yLoginProtocol != null ){
            yLoginProtocol.dequeueListener(this);
            yLoginProtocol = null;
        }
        if( yVerifyCodeProtocol != null ){
            yVerifyCodeProtocol.dequeueListener(this);
            yVerifyCodeProtocol = null;
        }
        if( yAuthProtocol != null ){
            yAuthProtocol.dequeueListener(this);
            yAuthProtocol = null;
        }
        if( yObTokenProtocol != null ){
            yObTokenProtocol.dequeueListener(this);
            yObTokenProtocol = null;
        }
        if( ySendSmsProtocol != null ){
            ySendSmsProtocol.dequeueListener(this);
            ySendSmsProtocol = null;
        }
        if( yAutoLoginProtocol != null ){
            yAutoLoginProtocol.dequeueListener(this);
            yAutoLoginProtocol = null;
        }
        if (yBandPhoneProtocol != null) {
            yBandPhoneProtocol.dequeueListener(this);
            yBandPhoneProtocol = null;
        }
    }

    @Override
    public int protocolIndex(ProtocolBase base) {
        // Maps a reporting protocol to its key; for example, a SendSMSProtocol gives 5. An object
        // of none of these types gives 0, and getResultMsg answers 0 with its default message.
        if( base instanceof LoginProtocol)
            return KPROTOCOL_INDEX_LOGIN;
        else if( base instanceof VerifyCodeProtocol)
            return KPROTOCOL_INDEX_VCODE;
        else if( base instanceof AuthorProtocol )
            return KPROTOCOL_INDEX_AUTHOR;
        else if( base instanceof ObtainTokenProtocol)
            return KPROTOCOL_INDEX_OBTOKEN;
        else if( base instanceof SendSMSProtocol)
            return KPROTOCOL_INDEX_SMSCODE;
        else if( base instanceof AutoLoginProtocol )
            return KPROTOCOL_INDEX_AUTOLOGIN;
        else if( base instanceof BandPhoneProtocol )
            return KPROTOCOL_INDEX_BANDPHONE;
        return 0;
    }

    public boolean autoLogin(){
        boolean bautoLogin = false;
        // The login type is set to automatic even when no request is sent.
        YiMarketSoftwareParameter.setLoginType(YiMarketSoftwareParameter.TLoginType.ELOGINTYPE_AUTO);
        // The request goes out only when the stored access token or the open ID is null or empty,
        // and true is returned exactly then. With both values present, nothing is queried and
        // false is returned.
        if( YiMarketSoftwareParameter.autoAccessToken() == null || YiMarketSoftwareParameter.autoAccessToken().length() == 0 ||
                YiMarketSoftwareParameter.autoOpenID() == null || YiMarketSoftwareParameter.autoOpenID().length() == 0 ) {
            //自动登陆
            autoLoginProtocol().queryData(false);
            bautoLogin = true;
        }
        return bautoLogin;
    }

    public void login(String userName , String password){
        // Username/password login and SMS login share one LoginProtocol, so each call overwrites
        // the login type, the user and the secret on it. The type recorded here sends obToken down
        // its default branch.
        YiMarketSoftwareParameter.setLoginType(YiMarketSoftwareParameter.TLoginType.ELOGINYPE_UsrNm);
        loginProtocol().setLoginType(EnumConstTypeDeclare.ELoginType.EUsrNamePassword);
        loginProtocol().setUsrNameOrPhoneNumber(userName);
        loginProtocol().setPassword(password);
        loginProtocol().queryData(false);
    }

    public void loginBySms(String userName , String smsCode){
        YiMarketSoftwareParameter.setLoginType(YiMarketSoftwareParameter.TLoginType.ELOGINTYPE_UsrSMS);
        loginProtocol().setLoginType(EnumConstTypeDeclare.ELoginType.EPhoneSMS);
        loginProtocol().setUsrNameOrPhoneNumber(userName);
        loginProtocol().setSmsCode(smsCode);
        loginProtocol().queryData(false);
    }

    public void author(){
        authorProtocol().queryData(false);
    }

    public void obToken(){
        // Chooses the token code by the login type last recorded in YiMarketSoftwareParameter.
        switch (YiMarketSoftwareParameter.loginType()){
            case ELOGINTYPE_AUTO : {
                // Calling autoLoginProtocol() creates and registers that protocol if none exists
                // yet. When its reply code is null or empty, the stored access token and open ID
                // are passed through setCheckState instead.
                String obTnCode = autoLoginProtocol().autoLoginResCode();
                if (null == obTnCode || obTnCode.length() == 0) {
                    obtainTokenProtocol().setCheckState(YiMarketSoftwareParameter.autoAccessToken(),
                            YiMarketSoftwareParameter.autoOpenID());
                } else {
                    obtainTokenProtocol().setCode(obTnCode);
                }
            }break;
            default: {
                // Username and SMS logins both take the code from the LoginProtocol reply. If no
                // login protocol exists, the accessor creates a new one and whatever code it
                // reports is passed as is.
                String obTnCode = loginProtocol().loginResCode();
                obtainTokenProtocol().setCode(obTnCode);
                break;
            }
        }
        obtainTokenProtocol().queryData(false);
    }

    public void requestSmsCode(String phoneNumber){
        sendSmsProtocol().setPhoneNumber(phoneNumber);
        sendSmsProtocol().queryData(false);
    }

    public void requestVeryCode(){
        verifycodeProtocol().queryData(false);
    }

    public void bandPhone(String phoneNum, String smsCode) {

        // The first and third setPara arguments are passed as empty strings; only the phone number
        // and SMS code come from the caller.
        bandPhoneProtocol().setPara("", phoneNum, "", smsCode);
        bandPhoneProtocol().queryData(false);
    }

    /**
     * Uses the same keys that protocolIndex returns. A protocol never created, or one with no
     * result yet, gives a fixed fallback message, and an unknown key gives a different fallback.
     */
    public String getResultMsg(int resultType){
        switch (resultType){
            case KPROTOCOL_INDEX_LOGIN:{
                return ( yLoginProtocol == null || yLoginProtocol.queryResult() == null) ?
                        "初始化错误":yLoginProtocol.queryResult().getMsg();}
            case KPROTOCOL_INDEX_VCODE:{
                return ( yVerifyCodeProtocol == null || yVerifyCodeProtocol.queryResult() == null) ?
                        "初始化错误":
                        yVerifyCodeProtocol.queryResult().getMsg();}
            case KPROTOCOL_INDEX_AUTHOR:{
                return ( yAuthProtocol == null || yAuthProtocol.queryResult() == null) ?
                        "初始化错误":
                        yAuthProtocol.queryResult().getMsg();}
            case KPROTOCOL_INDEX_OBTOKEN:{
                return ( yObTokenProtocol == null || yObTokenProtocol.queryResult() == null) ?
                        "初始化错误":
                        yObTokenProtocol.queryResult().getMsg();}
            case KPROTOCOL_INDEX_SMSCODE:{
                return ( ySendSmsProtocol == null || ySendSmsProtocol.queryResult() == null) ?
                        "初始化错误":
                        ySendSmsProtocol.queryResult().getMsg();}
            case KPROTOCOL_INDEX_AUTOLOGIN:{
                return ( yAutoLoginProtocol == null || yAutoLoginProtocol.queryResult() == null) ?
                        "初始化错误":
                        yAutoLoginProtocol.queryResult().getMsg();}
            case KPROTOCOL_INDEX_BANDPHONE: {
                return ( yBandPhoneProtocol == null || yBandPhoneProtocol.queryResult() == null)?
                        "初始化错误" : yBandPhoneProtocol.queryResult().getMsg();
            }
            default: return "一般错误";
        }
    }

    /**
     * Gives null when no verify-code request exists since construction or the last clearEnvirment.
     * Otherwise it returns the protocol's bytes through getResultArrayAndClear.
     */
    public byte[] getAndClearVerifyCodeImage(){return yVerifyCodeProtocol == null ? null:yVerifyCodeProtocol.getResultArrayAndClear();}
}
