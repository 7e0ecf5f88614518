/*
 * Request payload for authorization, adding nothing to PostProtocolDataBase.
 */
package com.oblarix.loginlib.protocoldata;

public class PostAuthorProtocolData extends PostProtocolDataBase {
}
