/*
 * Posts a password change keyed by mobile and SMS code, with the new password. Construction fills
 * the access token and open id from the stored login parameters, so a caller only sets mobile,
 * password and code; calling setAccessToken or setOpenId afterwards overrides the stored values.
 * The reply is parsed into its own result type and passed to the base.
 */
package com.oblarix.loginlib.Protocols;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.oblarix.loginlib.network.ServerUrlConst;
import com.oblarix.loginlib.protocoldata.PostModifyPswProtocolData;
import com.oblarix.loginlib.protocoldata.ResultModifyPswProtocolData;
import com.oblarix.loginlib.utils.YiMarketSoftwareParameter;

public class ModifyPswProtocol extends ProtocolBase {

    private PostModifyPswProtocolData yPostData;

    /**
     * Runs before any setter, so the values read here are the ones current at construction; a
     * later login does not update them.
     */
    public ModifyPswProtocol(){
        setAccessToken(YiMarketSoftwareParameter.accessToken());
        setOpenId(YiMarketSoftwareParameter.openId());
    }

    public void setAccessToken(String accessToken){
        postData().setAccess_token(accessToken);
    }

    public void setOpenId(String openId){
        postData().setOpen_id(openId);
    }

    public void setMobile(String mobile){
        postData().setMobile(mobile);
    }

    public void setPassword(String password){
        postData().setPassword(password);
    }

    public void setSms_code(String smsCode){
        postData().setSms_code(smsCode);
    }

    private PostModifyPswProtocolData postData(){
        if (null == yPostData){
            yPostData = new PostModifyPswProtocolData();
        }

        return yPostData;
    }
    @Override
    protected byte[] dataArray() {
        return postData().buildToBytes();
    }

    @Override
    protected String url() {
        return ServerUrlConst.KURL_MODIFY_PSW;
    }

    @Override
    public void requestSucceed(int id, byte[] result) {
        // Other request ids are skipped, and the result is stored before super runs.
        if(yRequestId == id){
            ResultModifyPswProtocolData resData = JSON.parseObject(result, ResultModifyPswProtocolData.class);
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
