/*
 * Fetches a verification image. The raw reply bytes are kept as the image, and a result object
 * with msg_code set is built by hand for the base to judge.
 */
package com.oblarix.loginlib.Protocols;

import android.util.Log;

import com.oblarix.loginlib.network.ServerUrlConst;
import com.oblarix.loginlib.protocoldata.PostProtocolDataBase;
import com.oblarix.loginlib.protocoldata.ResultProtocolDataBase;

/**
 * 验证码协议
 */
public class VerifyCodeProtocol extends ProtocolBase
{
    /**
     * The last image reply; imgArray() leaves it in place, while clearMem() and
     * getResultArrayAndClear() drop it.
     */
    private byte[] yResImg;
    private PostProtocolDataBase yPostData;

    public VerifyCodeProtocol()
    {

    }
    public byte[] imgArray() {
        return this.yResImg;
    }
    public void clearMem() {
        this.yResImg = null;
    }
    @Override
    protected String url()
    {
        return ServerUrlConst.KURL_VERIFYCODE;
    }
    /**
     * Returns the image and nulls the field in one step, so this object no longer holds the array.
     */
    public byte[] getResultArrayAndClear() {
        byte[] res = yResImg;
        yResImg = null;
        return res;
    }
    @Override
    public void requestSucceed(int requestId, byte[] data)
    {
        if (this.yRequestId == requestId) {
            yResImg=data;
            // The reply is the image itself: its arrival is the success.
            ResultProtocolDataBase resData = new ResultProtocolDataBase();
            resData.setMsg_code(200);
            yResultData = resData;
        }
        // The base call runs for any id and applies its own id check.
        super.requestSucceed(requestId, data);
    }

    @Override
    public void requestFailed(int requestId, int errorCode)
    {
        if(this.yRequestId == requestId){
            super.requestFailed(requestId,errorCode);
            Log.e("PotocolTag", "err = " + errorCode);
        }
    }
}
