package com.oblarix.loginlib.protocoldata;

/**
 * Personal info body: real name, id number and sex.
 */
public class PostUpdateSelfInfoProtocolData extends PostProtocolDataBase {
    private String open_id;
    private String access_token;
    private String realname;
    private String passport_num;
    private int sex;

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

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getPassport_num() {
        return passport_num;
    }

    public void setPassport_num(String passport_num) {
        this.passport_num = passport_num;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
