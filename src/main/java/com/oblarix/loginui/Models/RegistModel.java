/*
 * Handles phone registration. Four steps each run on their own protocol object: the SMS code
 * request, the registration itself, the picture verify code and the follow-up token request. Each
 * protocol is built on first use with this model as its listener. protocolIndex maps a reporting
 * protocol to a KPROTOCOL_INDEX key, which getResultCode and getResultMsg accept. obtainToken
 * reuses the registration protocol's code, so it does nothing until regist has been called.
 */
package com.oblarix.loginui.Models;

import com.oblarix.loginlib.Protocols.ObtainTokenProtocol;
import com.oblarix.loginlib.Protocols.ProtocolBase;
import com.oblarix.loginlib.Protocols.RegistProtocol;
import com.oblarix.loginlib.Protocols.SendSMSProtocol;
import com.oblarix.loginlib.Protocols.VerifyCodeProtocol;
import com.oblarix.loginlib.utils.YiMarketSoftwareParameter;

public class RegistModel extends EoeModelBase {

    /**
     * These numbers overlap with LoginModel's keys, so a key is only read against this model's
     * getResultCode or getResultMsg.
     */
    public static final int KPROTOCOL_INDEX_SMS     = 1;
    public static final int KPROTOCOL_INDEX_REGIST  = 2;
    public static final int KPROTOCOL_INDEX_VCODE   = 3;
    public static final int KPROTOCOL_INDEX_OBTTOKEN= 4;

    private SendSMSProtocol ySendSMSProtocol;
    private RegistProtocol yRegistProtocol;
    private VerifyCodeProtocol yVCodeProtocol;
    private ObtainTokenProtocol yOBTokenProtocol;

    @Override
    public void clearEnvirment(){
        if( ySendSMSProtocol != null ){
            ySendSMSProtocol.dequeueListener(this);
            ySendSMSProtocol = null;
        }
        if( yRegistProtocol != null ){
            yRegistProtocol.dequeueListener(this);
            yRegistProtocol = null;
        }
        if( yVCodeProtocol != null ){
            yVCodeProtocol.dequeueListener(this);
            yVCodeProtocol = null;
        }
        if( yOBTokenProtocol != null ){
            yOBTokenProtocol.dequeueListener(this);
            yOBTokenProtocol = null;
        }
    }

    @Override
    public int protocolIndex(ProtocolBase base) {
        // Unmatched protocols are passed to the base class rather than returning 0 here.
        if( base instanceof SendSMSProtocol )
            return KPROTOCOL_INDEX_SMS;
        if( base instanceof RegistProtocol )
            return KPROTOCOL_INDEX_REGIST;
        if( base instanceof VerifyCodeProtocol )
            return KPROTOCOL_INDEX_VCODE;
        if( base instanceof ObtainTokenProtocol)
            return KPROTOCOL_INDEX_OBTTOKEN;
        return super.protocolIndex(base);
    }

    /**
     * Creates and registers the SMS protocol inline, the same way the private accessors do. Each
     * call overwrites the phone number and verify code on that single protocol.
     */
    public void requestSMS(String phoneNumber,String vcode){
        if( ySendSMSProtocol == null ){
            ySendSMSProtocol = new SendSMSProtocol();
            ySendSMSProtocol.enqueueListener(this);
        }
        ySendSMSProtocol.setPhoneNumber(phoneNumber);
        ySendSMSProtocol.setVerifyCode(vcode);
        ySendSMSProtocol.queryData(false);
    }

    /**
     * The registration protocol is kept after the call because obtainToken later reads registCode
     * from it.
     */
    public void regist(String phoneNumber , String smsCode){
        if( yRegistProtocol == null ){
            yRegistProtocol = new RegistProtocol();
            yRegistProtocol.enqueueListener(this);
        }
        yRegistProtocol.setPhoneNumber(phoneNumber);
        yRegistProtocol.setSMSCode(smsCode);
        yRegistProtocol.queryData(false);
    }

    public void obtainToken(){
        // Skipped silently when regist was never called or clearEnvirment has run since then.
        // Otherwise it records the SMS login type in YiMarketSoftwareParameter before requesting
        // the token with the registration code.
        if( yRegistProtocol != null){
            YiMarketSoftwareParameter.setLoginType(YiMarketSoftwareParameter.TLoginType.ELOGINTYPE_UsrSMS);
            obtainTokenProtocol().setCode(yRegistProtocol.registCode());
            obtainTokenProtocol().queryData(false);
        }
    }
    //获取验证码
    private VerifyCodeProtocol verifyCodeProtocol(){
        if( yVCodeProtocol == null ){
            yVCodeProtocol = new VerifyCodeProtocol();
            yVCodeProtocol.enqueueListener(this);
        }
        return yVCodeProtocol;
    }

    private ObtainTokenProtocol obtainTokenProtocol(){
        if( yOBTokenProtocol == null ){
            yOBTokenProtocol = new ObtainTokenProtocol();
            yOBTokenProtocol.enqueueListener(this);
        }
        return yOBTokenProtocol;
    }

    /**
     * The resulting bytes are read later through getAndClearVerifyCodeImage.
     */
    public void requestCode(){
        verifyCodeProtocol().queryData(false);
    }

    /**
     * Gives null when no verify-code protocol exists.
     */
    public byte[] getAndClearVerifyCodeImage(){return yVCodeProtocol == null ? null:yVCodeProtocol.getResultArrayAndClear();}

    /**
     * Only KPROTOCOL_INDEX_SMS, REGIST and VCODE are answered. A missing protocol, a missing
     * result or any other type gives 0.
     */
    public int getResultCode(int type){
        switch (type){
            case KPROTOCOL_INDEX_SMS:{
                return ySendSMSProtocol == null || ySendSMSProtocol.queryResult() == null ? 0:ySendSMSProtocol.queryResult().getMsg_code();
            }case KPROTOCOL_INDEX_REGIST: {
                return yRegistProtocol == null || yRegistProtocol.queryResult() == null ? 0 : yRegistProtocol.queryResult().getMsg_code();
            }case KPROTOCOL_INDEX_VCODE:{
                return yVCodeProtocol == null || yVCodeProtocol.queryResult() == null ? 0 : yVCodeProtocol.queryResult().getMsg_code();
            }default: return 0;
        }
    }

    /**
     * Answers every KPROTOCOL_INDEX value. Any other type gives a separate fallback message.
     */
    public String getResultMsg(int type){
        switch (type){
            case KPROTOCOL_INDEX_SMS:{
                return ySendSMSProtocol == null || ySendSMSProtocol.queryResult() == null ? "初始化错误":ySendSMSProtocol.queryResult().getMsg();
            }case KPROTOCOL_INDEX_REGIST: {
                return yRegistProtocol == null || yRegistProtocol.queryResult() == null ? "初始化错误": yRegistProtocol.queryResult().getMsg();
            }case KPROTOCOL_INDEX_VCODE:{
                return yVCodeProtocol == null || yVCodeProtocol.queryResult() == null ? "初始化错误": yVCodeProtocol.queryResult().getMsg();
            }case KPROTOCOL_INDEX_OBTTOKEN: {
                return yOBTokenProtocol == null || yOBTokenProtocol.queryResult() == null ? "初始化错误" : yOBTokenProtocol.queryResult().getMsg();
            }default: return "系统错误，请重试";
        }
    }
}
