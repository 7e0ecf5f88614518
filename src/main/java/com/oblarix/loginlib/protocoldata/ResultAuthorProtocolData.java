/*
 * Authorization response: base status fields plus a DataInResultAuthor payload, null until set.
 */
package com.oblarix.loginlib.protocoldata;

public class ResultAuthorProtocolData extends ResultProtocolDataBase {
    private DataInResultAuthor data;

    public DataInResultAuthor getData() {
        return data;
    }

    public void setData(DataInResultAuthor data) {
        this.data = data;
    }
}
