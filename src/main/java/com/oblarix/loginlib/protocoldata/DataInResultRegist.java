package com.oblarix.loginlib.protocoldata;

/**
 * Data block of a register reply.
 */
public class DataInResultRegist {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
