package com.oblarix.loginlib.network;

/**
 * Held by HttpRequest; requests pick their proxy in HttpRequest.getProxy().
 */
public class YiMarketProxySelector {
}
