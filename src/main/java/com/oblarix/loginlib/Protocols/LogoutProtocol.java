/*
 * Posts a logout carrying an access token and open id, both set by the caller, and parses the
 * reply into the logout result before handing it to the base class.
 */
package com.oblarix.loginlib.Protocols;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.oblarix.loginlib.network.ServerUrlConst;
import com.oblarix.loginlib.protocoldata.PostLogoutProtocolData;
import com.oblarix.loginlib.protocoldata.ResultLogoutProtocolData;

//注销
public class LogoutProtocol extends ProtocolBase{

    private PostLogoutProtocolData yPostData;

    public void setAccessToken(String accessToken){
        postData().setAccess_token(accessToken);
    }

    public void setOpenId(String openId){
        postData().setOpen_id(openId);
    }

    /**
     * Created on first use, so both setters and the body build share one instance; a field never
     * set keeps the new body's initial value.
     */
    private PostLogoutProtocolData postData(){
        if (null == yPostData){
            yPostData = new PostLogoutProtocolData();
        }

        return yPostData;
    }

    @Override
    protected byte[] dataArray() {
        return postData().buildToBytes();
    }

    @Override
    protected String url() {
        return ServerUrlConst.KURL_LOGOUT;
    }

    @Override
    public void requestSucceed(int id, byte[] result) {

        // Replies to other request ids are ignored, so only this request's reply is parsed and
        // passed on.
        if(yRequestId == id){
            ResultLogoutProtocolData resData = JSON.parseObject(result, ResultLogoutProtocolData.class);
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
