/*
 * Resets a password in two steps. requestVCode asks for an SMS code for a phone number, and
 * modifyPassword then sends that code with the new password. Both protocols are built on first use
 * with this model as their listener and are dropped by clearEnvirment. protocolIndex and
 * getResultMsg share the two KPROTOCOL_INDEX keys, and any other protocol maps to 0.
 */
package com.oblarix.loginui.Models;

import com.oblarix.loginlib.Protocols.ModifyPswProtocol;
import com.oblarix.loginlib.Protocols.ProtocolBase;
import com.oblarix.loginlib.Protocols.SendSMSProtocol;
import com.oblarix.loginlib.utils.YiMarketSoftwareParameter;

public class ResetPasswordModel extends EoeModelBase {

    public static final int KPROTOCOL_INDEX_SENDSMS = 1;
    public static final int KPROTOCOL_INDEX_MDFYPSW = 2;

    private SendSMSProtocol ySendSMSProtocol;
    private ModifyPswProtocol yModifyPasswordProtocol;

    @Override
    public int protocolIndex(ProtocolBase base) {
        if (base instanceof ModifyPswProtocol)
            return KPROTOCOL_INDEX_MDFYPSW;
        if (base instanceof SendSMSProtocol)
            return KPROTOCOL_INDEX_SENDSMS;
        return 0;
    }

    @Override
    public void clearEnvirment() {
        if (yModifyPasswordProtocol != null) {
            yModifyPasswordProtocol.dequeueListener(this);
            yModifyPasswordProtocol = null;
        }
        if (ySendSMSProtocol != null) {
            ySendSMSProtocol.dequeueListener(this);
            ySendSMSProtocol = null;
        }
    }

    /**
     * The second argument goes to setVerifyCode together with the phone number. Both overwrite the
     * values on the shared SMS protocol.
     */
    public void requestVCode(String phoneNumber, String vcode) {
        sendSMSProtocol().setPhoneNumber(phoneNumber);
        sendSMSProtocol().setVerifyCode(vcode);
        sendSMSProtocol().queryData(false);
    }

    /**
     * The mobile number comes from the stored user name, not from the number given to
     * requestVCode, so that earlier argument is not reused here.
     */
    public void modifyPassword (String code,String newPsw){

        modifyPswPorotocol().setPassword(newPsw);
        modifyPswPorotocol().setMobile(YiMarketSoftwareParameter.userName());
        modifyPswPorotocol().setSms_code(code);
        modifyPswPorotocol().queryData(false);
    }

    /**
     * A missing protocol or result gives a fixed fallback message, and an unknown type gives a
     * different one.
     */
    public String getResultMsg(int type){
        switch (type){
            case KPROTOCOL_INDEX_SENDSMS:{
                return ySendSMSProtocol == null || ySendSMSProtocol.queryResult() == null ? "初始化错误": ySendSMSProtocol.queryResult().getMsg();
            }
            case KPROTOCOL_INDEX_MDFYPSW:{
                return yModifyPasswordProtocol == null || yModifyPasswordProtocol.queryResult() == null ? "初始化错误": yModifyPasswordProtocol.queryResult().getMsg();
            }
            default:{
                return "未知信息";
            }
        }
    }

    /**
     * Lazy accessor: it creates the protocol and registers this model once, then returns the same
     * instance until clearEnvirment.
     */
    private ModifyPswProtocol modifyPswPorotocol(){
        if( yModifyPasswordProtocol == null ){
            yModifyPasswordProtocol = new ModifyPswProtocol();
            yModifyPasswordProtocol.enqueueListener(this);
        }
        return yModifyPasswordProtocol;
    }
    private SendSMSProtocol sendSMSProtocol(){
        if( ySendSMSProtocol == null ){
            ySendSMSProtocol = new SendSMSProtocol();
            ySendSMSProtocol.enqueueListener(this);
        }
        return ySendSMSProtocol;
    }
}
