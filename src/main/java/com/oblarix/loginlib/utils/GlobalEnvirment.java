/*
 * Holds the Application object that FileUtils and HardwareParameter read, and wraps runtime
 * permission checks for storage and phone state. gAppContext must be assigned before
 * checkPermissioned() or any cache-name lookup, or those calls fail on a null context.
 */
package com.oblarix.loginlib.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class GlobalEnvirment {
    public static Application gAppContext;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are requested together whenever write access is missing; the result
     * arrives with request code 1.
     */
    private static String[] PERMISSIONS_STORAGE = {
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static void requestFilePermission(Activity act)
    {
        if (ContextCompat.checkSelfPermission(act, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(act, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    public static void checkPermission(Activity act)
    {
        if (ContextCompat.checkSelfPermission(act,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            // Requests READ_PHONE_STATE only when no rationale should be shown; when one should,
            // the call does nothing.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(act,
                    Manifest.permission.READ_PHONE_STATE)) {
                ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.READ_PHONE_STATE}, 100);
            }
        }
    }

    public static boolean checkPermissioned() {
        if (ContextCompat.checkSelfPermission(gAppContext, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }
}
