/*
 * Changes the account's phone number. querySms requests SMS codes, and resetPhone submits the old
 * and new codes together with the new number. Both protocols are created on first use with this
 * model as their listener and are unregistered and dropped by clearEnvirment. protocolIndex
 * returns 1 or 2 for them and 0 for anything else, the same keys getResultMsg accepts.
 */
package com.oblarix.loginui.Models;

import com.oblarix.loginlib.Protocols.ProtocolBase;
import com.oblarix.loginlib.Protocols.ResetPhoneProtocol;
import com.oblarix.loginlib.Protocols.SendSMSProtocol;
import com.oblarix.loginlib.utils.YiMarketSoftwareParameter;

public class ResetPhoneModel extends EoeModelBase {
    public static final int KPROTOCOL_INDEX_SENDSMS = 1;
    public static final int KPROTOCOL_INDEX_MDFYPH = 2;

    private SendSMSProtocol ySendSMSProtocol;
    private ResetPhoneProtocol yResetPhoneProtocol;

    /**
     * Lazy accessor; the listener is registered only when the protocol is first built.
     */
    private SendSMSProtocol sendSMSProtocol() {
        if( ySendSMSProtocol == null ){
            ySendSMSProtocol = new SendSMSProtocol();
            ySendSMSProtocol.enqueueListener(this);
        }
        return ySendSMSProtocol;
    }

    private ResetPhoneProtocol resetPhoneProtocol(){
        if( yResetPhoneProtocol == null ){
            yResetPhoneProtocol = new ResetPhoneProtocol();
            yResetPhoneProtocol.enqueueListener(this);
        }
        return yResetPhoneProtocol;
    }

    @Override
    public void clearEnvirment() {
        if( ySendSMSProtocol != null ){
            ySendSMSProtocol.dequeueListener(this);
            ySendSMSProtocol = null;
        }
        if( yResetPhoneProtocol != null ){
            yResetPhoneProtocol.dequeueListener(this);
            yResetPhoneProtocol = null;
        }

    }

    @Override
    public int protocolIndex(ProtocolBase base) {
        if(base instanceof SendSMSProtocol )
            return KPROTOCOL_INDEX_SENDSMS;
        if(base instanceof ResetPhoneProtocol )
            return KPROTOCOL_INDEX_MDFYPH;
        return 0;
    }

    /**
     * A missing protocol or result gives a fixed fallback message, and any other type gives a
     * separate one.
     */
    public String getResultMsg(int type){
        switch (type){
            case KPROTOCOL_INDEX_SENDSMS:{
                return ySendSMSProtocol == null || ySendSMSProtocol.queryResult() == null ? "初始化错误":
                        ySendSMSProtocol.queryResult().getMsg();
            }case KPROTOCOL_INDEX_MDFYPH:{
                return yResetPhoneProtocol == null || yResetPhoneProtocol.queryResult() == null ? "初始化错误":
                        yResetPhoneProtocol.queryResult().getMsg();
            }default:{
                return "未知错误";
            }
        }
    }

    /**
     * Every call reuses the one SMS protocol and overwrites its phone number and verify code.
     * Requests for the old and the new number therefore share the protocol and only its latest
     * result.
     */
    public void querySms(String phoneNum, String vcode){
        sendSMSProtocol().setPhoneNumber(phoneNum);
        sendSMSProtocol().setVerifyCode(vcode);
        sendSMSProtocol().queryData(false);
    }

    /**
     * setPara takes the stored user name first, then the new number, then the old and new SMS
     * codes. That order differs from this method's own parameter order.
     */
    public void resetPhone(String oldSmsCode,String newSmsCode,String newPhoneNum){

        // The user name is read from YiMarketSoftwareParameter when this call runs, so it has to
        // be set beforehand.
        resetPhoneProtocol().setPara(YiMarketSoftwareParameter.userName(),newPhoneNum,oldSmsCode,newSmsCode);
        resetPhoneProtocol().queryData(false);
    }
}
