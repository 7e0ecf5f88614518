/*
 * SMS-request response carrying only the base status, message and verify-code fields.
 */
package com.oblarix.loginlib.protocoldata;

public class ResultRequestSMSProtocolData extends ResultProtocolDataBase {
}
