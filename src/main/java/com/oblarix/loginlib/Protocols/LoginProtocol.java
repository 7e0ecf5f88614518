/*
 * Posts a login built from a name or phone number, a password or SMS code, and a type string, then
 * parses the reply whose code loginResCode() exposes. LoginUtils feeds that code into the token
 * exchange. Every setter fills one lazily created body, so they can be called in any order before
 * sending.
 */
package com.oblarix.loginlib.Protocols;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.oblarix.loginlib.EnumConstTypeDeclare;
import com.oblarix.loginlib.network.ServerUrlConst;
import com.oblarix.loginlib.protocoldata.LoginPostProtocolData;
import com.oblarix.loginlib.protocoldata.ResultLogninprotocolData;

public class LoginProtocol extends ProtocolBase {
    private LoginPostProtocolData yPostData;

    /**
     * The same field carries either a user name or a phone number.
     */
    public void setUsrNameOrPhoneNumber(String usrPh){
        loginPostProtocolData().setMobile(usrPh);
    }
    public void setPassword(String psw){
        loginPostProtocolData().setPassword(psw);
    }
    public void setSmsCode(String smsCode){
        loginPostProtocolData().setSms_code(smsCode);
    }
    public String loginResCode(){
        return (null == yResultData || null == ((ResultLogninprotocolData)yResultData).getData()) ? null : ((ResultLogninprotocolData)yResultData).getData().getCode();
    }

    /**
     * Maps the mode to the server's type string; for example EPhoneSMS sends "sms_code". A value
     * with no case here leaves the type unset.
     */
    public void setLoginType(EnumConstTypeDeclare.ELoginType type){
       switch (type){
           case EUsrNamePassword:
               loginPostProtocolData().setType("password");
               break;
           case EPhoneSMS:
               loginPostProtocolData().setType("sms_code");
               break;
           default:
               break;
       }
    }

    protected LoginPostProtocolData loginPostProtocolData(){
        if(null == yPostData){
            yPostData = new LoginPostProtocolData();
        }

        return yPostData;
    }

    @Override
    protected String url() {
        return ServerUrlConst.KURL_LOGIN;
    }

    @Override
    protected byte[] dataArray() {
        // Unlike the other requests, this does not create the body: with no setter called it
        // returns null.
        return null ==yPostData ? null : yPostData.buildToBytes();
    }

    @Override
    public void requestSucceed(int id, byte[] result) {
        if(yRequestId == id){

            ResultLogninprotocolData resData = JSON.parseObject(result, ResultLogninprotocolData.class);
            yResultData = resData;
            super.requestSucceed(id, result);
        }
    }

    @Override
    public void requestFailed(int id, int errorCode) {
        if(yRequestId == id) {
            super.requestFailed(id, errorCode);
            Log.e("PotocolTag", "err = " + errorCode);
        }
    }
}
