package com.oblarix.loginlib.protocoldata;

/**
 * Phone change or bind body: the old number and its code, the new number and its code.
 */
public class PostModifyPhoneProtocolData extends PostProtocolDataBase {
    private String mobile;
    private String mobile_new;
    private String sms_code;
    private String sms_code_new;
    private String open_id;
    private String access_token;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile_new() {
        return mobile_new;
    }

    public void setMobile_new(String mobile_new) {
        this.mobile_new = mobile_new;
    }

    public String getSms_code() {
        return sms_code;
    }

    public void setSms_code(String sms_code) {
        this.sms_code = sms_code;
    }

    public String getSms_code_new() {
        return sms_code_new;
    }

    public void setSms_code_new(String sms_code_new) {
        this.sms_code_new = sms_code_new;
    }

    public String getOpen_id() {
        return open_id;
    }

    public void setOpen_id(String open_id) {
        this.open_id = open_id;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }
}
