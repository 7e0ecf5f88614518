/*
 * Base for server responses, holding a message, a numeric code and a verify-code flag with plain
 * accessors.
 */
package com.oblarix.loginlib.protocoldata;

public class ResultProtocolDataBase {
    /**
     * 状态码为200时表示请求成功
     */
    static protected final int KRES_SUCCEED = 200;

    private String msg;
    private int msg_code;

    private boolean is_verify_code;

    /**
     * True only when msg_code is 200; a fresh object has 0 and reports failure.
     */
    public boolean succeed() {
        return msg_code == ResultProtocolDataBase.KRES_SUCCEED;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String str) {
        msg = str;
    }

    public int getMsg_code() {
        return msg_code;
    }

    public void setMsg_code(int msg_code) {
        this.msg_code = msg_code;
    }

    public boolean is_verify_code() {
        return is_verify_code;
    }

    public void setIs_verify_code(boolean is_verify_code) {
        this.is_verify_code = is_verify_code;
    }

}
