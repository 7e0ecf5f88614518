/*
 * Changes the account's phone number. setPara fills one PostModifyPhoneProtocolData with the old
 * and new numbers and SMS codes plus the open id and access token of the current login.
 * dataArray() sends it, and the awaited reply is parsed into ResultModifyPhoneProtocolData for the
 * base to judge.
 */
package com.oblarix.loginlib.Protocols;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.oblarix.loginlib.network.ServerUrlConst;
import com.oblarix.loginlib.protocoldata.PostModifyPhoneProtocolData;
import com.oblarix.loginlib.protocoldata.ResultModifyPhoneProtocolData;
import com.oblarix.loginlib.utils.YiMarketSoftwareParameter;

/**
 * 修改手机协议
 */
public class ResetPhoneProtocol extends ProtocolBase
{
    private PostModifyPhoneProtocolData yPostData;

    public ResetPhoneProtocol()
    {

    }

    /**
     * Credentials are read when this is called, so call it after login and before starting the
     * request. The auto login type selects the auto open id and token; any other type uses the
     * regular ones.
     */
    public void setPara(String oldPhoneNumber, String newPhoneNumber, String oldSMSCode, String newSMSCode)
    {
        postData().setMobile(oldPhoneNumber);
        postData().setMobile_new(newPhoneNumber);
        postData().setSms_code(oldSMSCode);
        postData().setSms_code_new(newSMSCode);

        if(YiMarketSoftwareParameter.TLoginType.ELOGINTYPE_AUTO == YiMarketSoftwareParameter.loginType())
        {
            postData().setOpen_id(YiMarketSoftwareParameter.autoOpenID());
            postData().setAccess_token(YiMarketSoftwareParameter.autoAccessToken());
        }
        else
        {
            postData().setOpen_id(YiMarketSoftwareParameter.openId());
            postData().setAccess_token(YiMarketSoftwareParameter.accessToken());
        }
    }

    /**
     * Lazily created once and shared by setPara and dataArray().
     */
    private PostModifyPhoneProtocolData postData()
    {
        if (null == this.yPostData) {
            this.yPostData = new PostModifyPhoneProtocolData();
        }
        return this.yPostData;
    }

    @Override
    protected byte[] dataArray()
    {
        return postData().buildToBytes();
    }

    @Override
    protected String url()
    {
        return ServerUrlConst.KURL_RESET_PHONE;
    }

    @Override
    public void requestSucceed(int requestId, byte[] data)
    {
        // Both the parse and the base call sit inside the id check, so replies for other ids are
        // discarded here.
        if (this.yRequestId == requestId) {
            ResultModifyPhoneProtocolData resData = JSON.parseObject(data, ResultModifyPhoneProtocolData.class);
            this.yResultData = resData;
            super.requestSucceed(requestId, data);
        }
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
