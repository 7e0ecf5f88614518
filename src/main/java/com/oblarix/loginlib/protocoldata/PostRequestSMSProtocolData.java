package com.oblarix.loginlib.protocoldata;

/**
 * SMS code request body.
 */
public class PostRequestSMSProtocolData extends PostProtocolDataBase {
    private String mobile;
    private String verify_code;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getVerify_code() {
        return verify_code;
    }

    public void setVerify_code(String verify_code) {
        this.verify_code = verify_code;
    }
}
