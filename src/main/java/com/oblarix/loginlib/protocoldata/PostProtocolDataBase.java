package com.oblarix.loginlib.protocoldata;

import com.alibaba.fastjson.JSON;
import com.oblarix.loginlib.utils.FileUtils;

/**
 * Request body base. The subclasses' fields, named as the server's JSON keys, are posted as the
 * form body data=<json>; fields left null are not sent.
 */
public class PostProtocolDataBase {

    public byte[] buildToBytes() {
        return FileUtils.getFormatedPostData(JSON.toJSONString(this));
    }
}
