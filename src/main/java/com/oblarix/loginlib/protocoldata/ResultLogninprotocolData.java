/*
 * Login response: base status fields plus a DataInResultLogin payload, null until set.
 */
package com.oblarix.loginlib.protocoldata;

public class ResultLogninprotocolData extends ResultProtocolDataBase {

    private DataInResultLogin data;

    public DataInResultLogin getData() {
        return data;
    }

    public void setData(DataInResultLogin data) {
        this.data = data;
    }
}
