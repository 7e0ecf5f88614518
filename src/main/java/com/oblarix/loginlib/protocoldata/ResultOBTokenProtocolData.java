/*
 * Token response: base status fields plus a DataInResultObtainToken payload, null until set.
 */
package com.oblarix.loginlib.protocoldata;

public class ResultOBTokenProtocolData extends ResultProtocolDataBase {
    private DataInResultObtainToken data;

    public DataInResultObtainToken getData() {
        return data;
    }

    public void setData(DataInResultObtainToken data) {
        this.data = data;
    }

}
