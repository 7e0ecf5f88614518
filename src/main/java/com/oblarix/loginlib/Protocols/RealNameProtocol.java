/*
 * Queries the real-name endpoint with no request body, parses the awaited reply into a plain
 * ResultProtocolDataBase, and leaves the success decision to the base's succeed() check.
 */
package com.oblarix.loginlib.Protocols;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.oblarix.loginlib.network.ServerUrlConst;
import com.oblarix.loginlib.protocoldata.ResultProtocolDataBase;

/**
 * 协议
 */
public class RealNameProtocol extends ProtocolBase
{
    @Override
    protected String url()
    {
        return ServerUrlConst.KURL_REAL_NAME;
    }
    @Override
    public void requestSucceed(int requestId, byte[] data)
    {
        // Logging and parsing run only for the awaited request; the base call below repeats the id
        // check itself.
        if (this.yRequestId == requestId) {
            String str = new String(data);
            Log.e("RealNameProtocol", "str = " + str);
            // fastjson parses the raw reply bytes directly into yResultData, which the base call
            // below then judges.
            yResultData = JSON.parseObject(data, ResultProtocolDataBase.class);
        }
        super.requestSucceed(requestId, data);
    }

    @Override
    public void requestFailed(int requestId, int errorCode)
    {
        // Failures for other ids are dropped here, before the base's own id check, and are not
        // logged.
        if (this.yRequestId == requestId) {
            super.requestFailed(requestId, errorCode);
            Log.e("PotocolTag", "err = " + errorCode);
        }
    }
}
