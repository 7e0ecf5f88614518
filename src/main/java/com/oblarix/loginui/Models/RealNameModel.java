/*
 * Sends a real-name update. The name and ID number are set on one UpdateInfoProtocol, created on
 * first use with this model as its listener, and bandID then queries it. clearEnvirment
 * unregisters the protocol and drops it.
 */
package com.oblarix.loginui.Models;

import com.oblarix.loginlib.Protocols.UpdateInfoProtocol;

public class RealNameModel extends EoeModelBase {

    private UpdateInfoProtocol yRealNameProtocol;

    /**
     * setRealName and setIDNumber only stage values; no request goes out until bandID runs.
     */
    public void setRealName(String name){
        realNameProtocol().setRealName(name);
    }

    public void setIDNumber(String IDNum){
        realNameProtocol().setIdNumber(IDNum);
    }

    public void bandID(String name,String IDNUM){

        realNameProtocol().setRealName(name);
        realNameProtocol().setIdNumber(IDNUM);

        realNameProtocol().queryData(false);
    }

    /**
     * Two different fallback messages separate "no protocol yet" from "protocol without a result".
     */
    public String resultMsg(){

        if (yRealNameProtocol == null) {
            return "未知错误";
        } else {
            if (yRealNameProtocol.queryResult() == null) {
                return "结果处理错误";
            } else {
                return yRealNameProtocol.queryResult().getMsg();
            }
        }

    }

    @Override
    public void clearEnvirment() {
        if (yRealNameProtocol != null) {
            yRealNameProtocol.dequeueListener(this);
            yRealNameProtocol = null;
        }
    }

    /**
     * Builds the protocol on first use and registers the listener once; clearEnvirment undoes
     * both.
     */
    private UpdateInfoProtocol realNameProtocol() {
        if (yRealNameProtocol == null) {
            yRealNameProtocol = new UpdateInfoProtocol();
            yRealNameProtocol.enqueueListener(this);
        }
        return yRealNameProtocol;
    }
}
