/*
 * Requests an SMS code. The phone number and a verification code are stored in a lazily built
 * PostRequestSMSProtocolData that dataArray() sends, and the awaited reply is parsed into
 * ResultRequestSMSProtocolData.
 */
package com.oblarix.loginlib.Protocols;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.oblarix.loginlib.network.ServerUrlConst;
import com.oblarix.loginlib.protocoldata.PostRequestSMSProtocolData;
import com.oblarix.loginlib.protocoldata.ResultRequestSMSProtocolData;

/**
 * 获取短信验证码协议
 */
public class SendSMSProtocol extends ProtocolBase {
    private PostRequestSMSProtocolData yPostData;

    public SendSMSProtocol() {

    }
    public void setPhoneNumber(String phoneNumber)
    {
        postData().setMobile(phoneNumber);
    }
    /**
     * Stored in the same post object as the phone number, so both values go out in one request
     * body.
     */
    public void setVerifyCode(String vCode)
    {
        postData().setVerify_code(vCode);
    }
    /**
     * Created on first use, so the setters and dataArray() share one instance.
     */
    private PostRequestSMSProtocolData postData()
    {
        if(null==yPostData){
            yPostData=new PostRequestSMSProtocolData();
        }
        return yPostData;
    }
    @Override
    protected String url() {
        return ServerUrlConst.KURL_SENDSMS;
    }
    @Override
    protected byte[] dataArray()
    {
        return postData().buildToBytes();
    }
    @Override
    public void requestSucceed(int requestId, byte[] data)
    {
        // Replies for other ids are dropped before parsing and never reach the base.
        if (this.yRequestId == requestId) {
            ResultRequestSMSProtocolData resData = JSON.parseObject(data, ResultRequestSMSProtocolData.class);
            this.yResultData = resData;
            super.requestSucceed(requestId, data);
        }
    }
    @Override
    public void requestFailed(int requestId, int errorCode) {
        if (this.yRequestId == requestId) {
            super.requestFailed(requestId, errorCode);
            Log.e("PotocolTag", "err = " + errorCode);
        }
    }

}
