package com.oblarix.loginlib.protocoldata;

/**
 * Data block of a login reply.
 */
public class DataInResultLogin {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
