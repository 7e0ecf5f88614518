package com.oblarix.loginlib.protocoldata;

/**
 * Login body: a user name or phone number as mobile, with a password or an SMS code.
 */
public class LoginPostProtocolData extends PostProtocolDataBase {
    private String mobile;
    private String password;
    private String sms_code;
    private String type;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSms_code() {
        return sms_code;
    }

    public void setSms_code(String sms_code) {
        this.sms_code = sms_code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
