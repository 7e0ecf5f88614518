package com.oblarix.loginlib.protocoldata;

/**
 * Register body.
 */
public class PostRegistProtocolData extends PostProtocolDataBase {
    private String mobile;
    private String sms_code;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSms_code() {
        return sms_code;
    }

    public void setSms_code(String sms_code) {
        this.sms_code = sms_code;
    }
}
