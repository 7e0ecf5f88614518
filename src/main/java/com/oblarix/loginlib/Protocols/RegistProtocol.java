/*
 * Registers a phone number. The setters fill a lazily created PostRegistProtocolData, dataArray()
 * serializes it as the request body, and the awaited reply is parsed into ResultRegistProtocolData
 * so registCode() can read the returned code.
 */
package com.oblarix.loginlib.Protocols;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.oblarix.loginlib.network.ServerUrlConst;
import com.oblarix.loginlib.protocoldata.PostRegistProtocolData;
import com.oblarix.loginlib.protocoldata.ResultRegistProtocolData;

/**
 * 注册协议
 */
public class RegistProtocol extends ProtocolBase
{
    private PostRegistProtocolData yPostData;
    public RegistProtocol()
    {

    }
    public void setPhoneNumber(String phoneNumber)
    {
        postData().setMobile(phoneNumber);
    }
    public void setSMSCode(String smsCode)
    {
        postData().setSms_code(smsCode);
    }
    /**
     * Created on first use, so the setters and dataArray() share one instance, and dataArray()
     * works even if no setter was called.
     */
    private PostRegistProtocolData postData()
    {
        if(null==yPostData){
            yPostData=new PostRegistProtocolData();
        }
        return yPostData;
    }
    public String registCode()
    {
        // The cast holds because only this class's requestSucceed sets yResultData, always to
        // ResultRegistProtocolData; before any reply, the method returns null.
        return yResultData==null?null:((ResultRegistProtocolData)yResultData).getData().getCode();
    }
    @Override
    protected String url()
    {
        return ServerUrlConst.KURL_REGIST;
    }
    @Override
    protected byte[] dataArray()
    {
        return postData().buildToBytes();
    }
    @Override
    public void requestSucceed(int requestId, byte[] data)
    {
        if (this.yRequestId == requestId) {
            String str = new String(data);
            Log.e("RegistProtocol", "str = " + str);
            // Parsing happens only for the awaited id, but the base call below runs for every
            // reply and applies its own id check.
            yResultData= JSON.parseObject(data,ResultRegistProtocolData.class);
        }
        super.requestSucceed(requestId, data);
    }

    @Override
    public void requestFailed(int requestId, int errorCode)
    {
        if (this.yRequestId == requestId) {
            super.requestFailed(requestId, errorCode);
            Log.e("PotocolTag", "err = " + errorCode);
        }
    }
}
