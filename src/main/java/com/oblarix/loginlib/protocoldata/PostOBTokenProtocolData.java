package com.oblarix.loginlib.protocoldata;

/**
 * Token body: a one-time code, or the stored access token and open id to check.
 */
public class PostOBTokenProtocolData extends PostProtocolDataBase {
    private String code;
    private String access_token;
    private String open_id;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getOpen_id() {
        return open_id;
    }

    public void setOpen_id(String open_id) {
        this.open_id = open_id;
    }
}
