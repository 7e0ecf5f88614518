/*
 * Updates the user's real name, ID number and gender. The constructor pre-fills the open id and
 * access token from YiMarketSoftwareParameter, and the setters add the other fields. dataArray()
 * sends the post object, and the awaited reply is parsed into ResultUpdateSelfInfoProtocolData for
 * the base to judge.
 */
package com.oblarix.loginlib.Protocols;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.oblarix.loginlib.network.ServerUrlConst;
import com.oblarix.loginlib.protocoldata.PostUpdateSelfInfoProtocolData;
import com.oblarix.loginlib.protocoldata.ResultUpdateSelfInfoProtocolData;
import com.oblarix.loginlib.utils.YiMarketSoftwareParameter;

/**
 * 更新个人信息协议
 */
public class UpdateInfoProtocol extends ProtocolBase {

    private PostUpdateSelfInfoProtocolData yPostData;

    /**
     * Credentials are captured once, at construction, so an instance built before login holds the
     * values current then until setOpenId or setAccessToken overwrite them.
     */
    public UpdateInfoProtocol() {
        setOpenId(YiMarketSoftwareParameter.openId());
        setAccessToken(YiMarketSoftwareParameter.accessToken());
    }

    public void setOpenId(String openId) {
        postData().setOpen_id(openId);
    }
    public void setAccessToken(String accessToken) {
        postData().setAccess_token(accessToken);
    }

    public void setRealName(String realName){
        postData().setRealname(realName);
    }

    public void setIdNumber(String idNumber) {
        postData().setPassport_num(idNumber);
    }
    /**
     * The int is stored unchanged as sex; no range check is made here.
     */
    public void setGendere(int gender) {
        postData().setSex(gender);
    }


    private PostUpdateSelfInfoProtocolData postData() {
        if (null == yPostData) {
            yPostData = new PostUpdateSelfInfoProtocolData();
        }
        return yPostData;
    }

    @Override
    protected String url() {
        return ServerUrlConst.KURL_UPDATEINFO;
    }

    @Override
    protected byte[] dataArray() {
        // The null branch is not reached for instances built with this constructor, because its
        // setters already create yPostData.
        return yPostData == null ? null : yPostData.buildToBytes();
    }

    @Override
    public void requestSucceed(int requestId, byte[] data) {
        // Logging, parsing and the base call all sit inside the id check, so replies for other ids
        // are ignored.
        if (this.yRequestId == requestId) {
            String str = new String(data);
            Log.e("UpdateInfoProtocol", "str = " + str);
            ResultUpdateSelfInfoProtocolData resData = JSON.parseObject(data, ResultUpdateSelfInfoProtocolData.class);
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
