package com.oblarix.loginlib;

import com.oblarix.loginlib.Protocols.LoginProtocol;
import com.oblarix.loginlib.Protocols.ObtainTokenProtocol;
import com.oblarix.loginlib.Protocols.ProtocolBase;
import com.oblarix.loginlib.protocoldata.DataInResultObtainToken;
import com.oblarix.loginlib.protocoldata.ResultOBTokenProtocolData;
import com.oblarix.loginlib.protocoldata.ResultProtocolDataBase;
import com.oblarix.loginlib.utils.YiMarketSoftwareParameter;

import java.util.HashSet;

public class LoginUtils {

    /**
     * Login outcome: access token and open id on success, or an error code and text on failure.
     */
    public interface LoginCallback{
        public void loginSuceed(String accessToken, String openId);
        public void loginFailed(int code, String errorText);
    }

    private HashSet<LoginCallback> yCallbacks = new HashSet<LoginCallback>();

    /**
     * A login is exchanged for the token; the token reply ends it. Each call sends its own
     * protocols, so a reply never stands for a later request.
     */
    private ProtocolBase.ProtocolCallBack yProtocolCallBack = new ProtocolBase.ProtocolCallBack() {
        @Override
        public void queryServerDataSucceed(ProtocolBase protocol) {
            if (protocol instanceof LoginProtocol) {
                login(((LoginProtocol) protocol).loginResCode());
            } else {
                DataInResultObtainToken data = ((ResultOBTokenProtocolData) protocol.queryResult()).getData();
                for (LoginCallback callback : yCallbacks) {
                    callback.loginSuceed(data.getAccess_token(), data.getOpen_id());
                }
            }
        }

        @Override
        public void queryServerDataFailed(ProtocolBase protocol, int err) {
            // A refusal carries the server's code and message; a failed request only its error.
            ResultProtocolDataBase res = protocol.queryResult();
            for (LoginCallback callback : yCallbacks) {
                if (res != null && !res.succeed()) {
                    callback.loginFailed(res.getMsg_code(), res.getMsg());
                } else {
                    callback.loginFailed(err, null);
                }
            }
        }

        @Override
        public void freshServerDataSucceed(ProtocolBase protocol) {
        }

        @Override
        public void freshServerDataFailed(ProtocolBase protocol, int err) {
        }

        @Override
        public void cacheSucceed(ProtocolBase protocol) {
        }

        @Override
        public void cacheFailed(ProtocolBase protocol, int err) {
        }
    };

    public void addCallback(LoginCallback callback){
        yCallbacks.add(callback);
    }
    public void removeCallback(LoginCallback callback){
        yCallbacks.remove(callback);
    }

    /**
     * Password login, stored as LoginModel's is; verCode goes in the SMS code field.
     */
    public void login(String nickName, String password, String verCode){
        LoginProtocol loginProtocol = new LoginProtocol();
        loginProtocol.enqueueListener(yProtocolCallBack);
        YiMarketSoftwareParameter.setLoginType(YiMarketSoftwareParameter.TLoginType.ELOGINYPE_UsrNm);
        loginProtocol.setLoginType(EnumConstTypeDeclare.ELoginType.EUsrNamePassword);
        loginProtocol.setUsrNameOrPhoneNumber(nickName);
        loginProtocol.setPassword(password);
        loginProtocol.setSmsCode(verCode);
        loginProtocol.queryData(false);
    }

    /**
     * Exchanges the token, as a one-time code, for the access token and open id.
     */
    public void login(String token){
        ObtainTokenProtocol obtainTokenProtocol = new ObtainTokenProtocol();
        obtainTokenProtocol.enqueueListener(yProtocolCallBack);
        obtainTokenProtocol.setCode(token);
        obtainTokenProtocol.queryData(false);
    }

}
