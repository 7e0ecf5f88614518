package com.oblarix.loginlib.protocoldata;

/**
 * Data block of an author or guest reply.
 */
public class DataInResultAuthor {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
