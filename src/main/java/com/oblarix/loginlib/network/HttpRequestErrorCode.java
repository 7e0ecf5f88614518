/*
 * Status values returned by HttpRequest in place of an HTTP code; ERR_UNKONWN (-1) marks an
 * exception and ERR_RSUMFL a failed resume.
 */
package com.oblarix.loginlib.network;

public class HttpRequestErrorCode {
    public static int ERR_UNKONWN = -1;
    public static int ERR_NEWURL = 1;
    public static int ERR_IOEXCP = 2;
    public static int ERR_ILGArg = 3;
    public static int ERR_USPTOP = 4;
    public static int ERR_RSUMFL = 5;
    public static int ERR_STRINGENTIRY = 16;
    public static int ERR_CLTEXCUTE = 17;
}
