/*
 * Posts the initial-parameter request and keeps its reply as a plain base result, with no data
 * part and nothing saved to the login parameters.
 */
package com.oblarix.loginlib.Protocols;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.oblarix.loginlib.network.ServerUrlConst;
import com.oblarix.loginlib.protocoldata.PostProtocolDataBase;
import com.oblarix.loginlib.protocoldata.ResultProtocolDataBase;

/**
 * Sends the bare base body. The response is logged and parsed into the base result.
 */
public class InitParaProtocol extends ProtocolBase {
    private PostProtocolDataBase yPostData;

    @Override
    protected String url() {
        return ServerUrlConst.KURL_INITPARA;
    }

    @Override
    protected byte[] dataArray() {
        // Created on the first send and reused afterwards.
        if(null == yPostData){
            yPostData = new PostProtocolDataBase();
        }
        return yPostData.buildToBytes();
    }

    @Override
    public void requestSucceed(int id, byte[] result) {
        if(yRequestId == id){
            // Decoded with the platform's default charset for the log only; the parse below works
            // on the raw bytes.
            String responseText = new String(result);
            Log.e("InitParaProtocol","str = " + responseText);
            yResultData = JSON.parseObject(result, ResultProtocolDataBase.class);
        }
        // Sits outside the id check, so the base sees every success, while only a matching id is
        // parsed into the result.
        super.requestSucceed(id, result);
    }

    @Override
    public void requestFailed(int id, int errorCode) {
        if(yRequestId == id) {
            super.requestFailed(id, errorCode);
            Log.e("PotocolTag", "err = " + errorCode);
        }
    }
}
