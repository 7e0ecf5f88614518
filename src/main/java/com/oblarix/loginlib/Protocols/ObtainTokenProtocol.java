/*
 * Exchanges a one-time code, or an access token with open id, for an access token and open id. On
 * a successful reply with data, the pair is saved to the auto-login slots when the stored login
 * type is auto, and otherwise to the main slots together with the user name and real-name flag.
 * LoginUtils sets the type to user-name login before its exchange, so its tokens go to the main
 * slots.
 */
package com.oblarix.loginlib.Protocols;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.oblarix.loginlib.network.ServerUrlConst;
import com.oblarix.loginlib.protocoldata.PostOBTokenProtocolData;
import com.oblarix.loginlib.protocoldata.ResultOBTokenProtocolData;
import com.oblarix.loginlib.utils.YiMarketSoftwareParameter;

public class ObtainTokenProtocol extends ProtocolBase {
    private PostOBTokenProtocolData yPostData;

    public void setCode(String code){
        postData().setCode(code);
    }

    /**
     * Fills the token and open id fields of the same body that setCode uses.
     */
    public void setCheckState(String accessToken, String openId){
        postData().setAccess_token(accessToken);
        postData().setOpen_id(openId);
    }

    private PostOBTokenProtocolData postData(){
        if (null == yPostData){
            yPostData = new PostOBTokenProtocolData();
        }

        return yPostData;
    }
    @Override
    protected String url() {
        return ServerUrlConst.KURL_OB_TOKEN;
    }

    @Override
    protected byte[] dataArray() {
        return postData().buildToBytes();
    }

    @Override
    public void requestSucceed(int id, byte[] result) {
        if(yRequestId == id){

            ResultOBTokenProtocolData resData = JSON.parseObject(result, ResultOBTokenProtocolData.class);

            // A refusal or an empty data part saves nothing, but the result is still stored and
            // the base still notified.
            if(resData.succeed() && null != resData.getData()) {
                if (YiMarketSoftwareParameter.TLoginType.ELOGINTYPE_AUTO == YiMarketSoftwareParameter.loginType()){
                    YiMarketSoftwareParameter.setAutoAccessToken(resData.getData().getAccess_token());
                    YiMarketSoftwareParameter.setAutoOpenID(resData.getData().getOpen_id());
                }else {
                    YiMarketSoftwareParameter.setAccessToken(resData.getData().getAccess_token());
                    YiMarketSoftwareParameter.setOpenId(resData.getData().getOpen_id());
                    // The reply's mobile is saved as the user name.
                    YiMarketSoftwareParameter.setUserName(resData.getData().getMobile());
                    YiMarketSoftwareParameter.setRealNamed(resData.getData().isAuth());
                }
            }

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
