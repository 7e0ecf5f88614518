/*
 * Posts an auto-login request and parses the reply into the same result type as the author
 * request, exposing its code through autoLoginResCode(). Unlike the author request, it stores
 * nothing in the saved login parameters.
 */
package com.oblarix.loginlib.Protocols;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.oblarix.loginlib.network.ServerUrlConst;
import com.oblarix.loginlib.protocoldata.PostAutoLoadAuthorProtocolData;
import com.oblarix.loginlib.protocoldata.ResultAuthorProtocolData;

public class AutoLoginProtocol extends ProtocolBase{

    private PostAutoLoadAuthorProtocolData yPostData;

    @Override
    protected String url() {
        return ServerUrlConst.KURL_AUTOLOGIN;
    }

    @Override
    protected byte[] dataArray() {
        return postData().buildToBytes();
    }

    private PostAutoLoadAuthorProtocolData postData(){
        if (null == yPostData){
            yPostData = new PostAutoLoadAuthorProtocolData();
        }

        return yPostData;
    }

    /**
     * Null until a reply with a data part has been parsed.
     */
    public String autoLoginResCode(){
        return (null== yResultData || null == ((ResultAuthorProtocolData)yResultData).getData()) ? null : ((ResultAuthorProtocolData)yResultData).getData().getCode();
    }

    @Override
    public void requestSucceed(int id, byte[] result) {
        // A reply to any other request id is ignored, so it can neither overwrite this result nor
        // reach the base.
        if(yRequestId == id){

            ResultAuthorProtocolData resData = JSON.parseObject(result, ResultAuthorProtocolData.class);
            // Stored before super is called, so the result is already in place when the base
            // handles the success.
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
