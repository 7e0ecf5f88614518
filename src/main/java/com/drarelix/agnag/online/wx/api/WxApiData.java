/*
 * Declares eight byte-array constants on an interface, each initialised empty.
 */
package com.drarelix.agnag.online.wx.api;

public interface WxApiData {

    byte[] bytesA = {};
    byte[] bytesB = {};
    byte[] bytesC = {};
    byte[] bytesD = {};
    byte[] bytesE = {};
    byte[] bytesF = {};
    byte[] bytesG = {};
    byte[] bytesH = {};


}
