/*
 * Holds the two login modes a login request can be sent with.
 */
package com.oblarix.loginlib;

public class EnumConstTypeDeclare {
    public enum ELoginType{
        EUsrNamePassword,
        EPhoneSMS
    }
}
