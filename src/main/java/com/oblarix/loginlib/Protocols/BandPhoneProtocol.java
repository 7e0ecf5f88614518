package com.oblarix.loginlib.Protocols;

//绑定手机号
public class BandPhoneProtocol extends ResetPhoneProtocol{
}
