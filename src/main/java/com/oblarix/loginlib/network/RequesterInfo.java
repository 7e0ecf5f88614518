/*
 * Holds one server request's URL, callback, task, id, downloaded byte count and body bytes, with
 * value equality. equals compares the URL with compareTo, the callback and task by identity, the
 * id and count numerically and the body by content. Both URLs must be non-null for equals.
 * hashCode mixes the same fields, so equal objects hash alike.
 */
package com.oblarix.loginlib.network;

import java.util.Arrays;

public class RequesterInfo {

    /*
     * Request URL
     */
    String yUlr;

    ContactServer.ContactSeverCallback yCallBack;

    ContactServer.HttpExcutableTask yExcutalbleTask;

    int yId;

    long yDownloadedBytes;

    byte[] yBodyDataArray;


    /*
     * To compare two objects
     */
    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }
        if (!(o instanceof RequesterInfo)) {
            return false;
        }

        RequesterInfo other = (RequesterInfo) o;

        if (yUlr.compareTo(other.yUlr) != 0) {
            return false;
        }

        if (yCallBack != other.yCallBack) {
            return false;
        }

        if (yExcutalbleTask != other.yExcutalbleTask) {
            return false;
        }

        if (yId != other.yId || yDownloadedBytes != other.yDownloadedBytes) {
            return false;
        }

        if (yBodyDataArray == null) {
            if (other.yBodyDataArray != null) {
                return false;
            }
        } else if (!Arrays.equals(yBodyDataArray, other.yBodyDataArray)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {

        int _result = 17;
        _result = 31 * _result + yId;
        // Folds the 64-bit count into an int, e.g. 2^32+5 gives 1 XOR (2^32+5), whose low 32 bits
        // are 4.
        _result = 31 * _result + (int) (yDownloadedBytes ^ (yDownloadedBytes >>> 32));
        _result = 31 * _result + Arrays.hashCode(yBodyDataArray);
        // Null references are skipped rather than mixed in as zero.
        if (yUlr != null) {
            _result = 31 * _result + yUlr.hashCode();
        }
        if (yCallBack != null) {
            _result = 31 * _result + yCallBack.hashCode();
        }
        if (yExcutalbleTask != null) {
            _result = 31 * _result + yExcutalbleTask.hashCode();
        }

        return _result;
    }
}
