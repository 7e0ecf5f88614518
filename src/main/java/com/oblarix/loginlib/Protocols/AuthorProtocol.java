/*
 * Posts an author request and keeps the server's code from the reply. Replies for other request
 * ids are dropped. A successful reply with data also writes its code into the stored login
 * parameters, and authorCode() reads it back from the parsed result.
 */
package com.oblarix.loginlib.Protocols;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.oblarix.loginlib.network.ServerUrlConst;
import com.oblarix.loginlib.protocoldata.PostAuthorProtocolData;
import com.oblarix.loginlib.protocoldata.ResultAuthorProtocolData;
import com.oblarix.loginlib.utils.YiMarketSoftwareParameter;

public class AuthorProtocol extends ProtocolBase {
    private PostAuthorProtocolData yPostData;

    /**
     * Builds the body on first use, so every send of this protocol reuses the same instance.
     */
    private PostAuthorProtocolData postData(){
        if (null == yPostData){
            yPostData = new PostAuthorProtocolData();
        }

        return yPostData;
    }

    /**
     * Returns null while no reply has been parsed or when the reply carried no data part.
     */
    public String authorCode(){
        return (null == yResultData || null == ((ResultAuthorProtocolData)yResultData).getData()) ? null : ((ResultAuthorProtocolData)yResultData).getData().getCode();
    }

    @Override
    protected String url() {
        return ServerUrlConst.KURL_AUTHOR;
    }

    @Override
    protected byte[] dataArray() {
        return postData().buildToBytes();
    }

    @Override
    public void requestSucceed(int id, byte[] result) {
        if(yRequestId == id){

            ResultAuthorProtocolData resData = JSON.parseObject(result, ResultAuthorProtocolData.class);
            yResultData = resData;

            // Only a successful reply with a data part is saved; a refusal leaves the saved code
            // unchanged.
            if(resData.succeed() && null != resData.getData()) {
                YiMarketSoftwareParameter.setLoginAuthorCode(resData.getData().getCode());
            }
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
