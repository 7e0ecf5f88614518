package com.oblarix.loginlib.protocoldata;

/**
 * Logout body.
 */
public class PostLogoutProtocolData extends PostProtocolDataBase {
    private String access_token;
    private String open_id;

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
