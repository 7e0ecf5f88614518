/*
 * Registration response: base status fields plus a DataInResultRegist payload, null until set.
 */
package com.oblarix.loginlib.protocoldata;

public class ResultRegistProtocolData extends ResultProtocolDataBase {
    private DataInResultRegist data;

    public DataInResultRegist getData() {
        return data;
    }

    public void setData(DataInResultRegist data) {
        this.data = data;
    }
}
