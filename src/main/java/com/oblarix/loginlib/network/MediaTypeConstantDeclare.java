/*
 * Media type strings for uploads; the file and default entries equal the fallback type HttpRequest
 * uses.
 */
package com.oblarix.loginlib.network;

public class MediaTypeConstantDeclare {
    public static final String KMEDIATYPE_JPG = "image/jpeg";
    public static final String KMEDIATYPE_PNG = "image/png";
    public static final String KMEDIATYPE_FILE = "text/html;charset=utf-8";
    public static final String KMEDIATYPE_DEFAULT = "text/html;charset=utf-8";
}
