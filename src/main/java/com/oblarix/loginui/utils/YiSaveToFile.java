/*
 * Saves the login state held in static fields of YiMarketSoftwareParameter to a private
 * SharedPreferences file named eoeLogin, and loads it back. saveClassToFile copies eight values
 * out, readFileToClass copies them back in, and clearClass resets the in-memory values and then
 * writes them. forceClear empties the file. GlobalEnvirment.gAppContext must be set before any
 * method runs, since every call opens the preferences through it.
 */
package com.oblarix.loginui.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.oblarix.loginlib.utils.GlobalEnvirment;
import com.oblarix.loginlib.utils.YiMarketSoftwareParameter;

import java.io.Serializable;

public class YiSaveToFile  implements Serializable {
    private static final long serialVersionUID = 891238749232L;

    /**
     * Short roman-numeral keys name the stored entries; renaming one loses values already saved
     * under the old key.
     */
    private static final String KSP_KEY_AUTHORCODE = "I";
    private static final String KSP_KEY_ACCESSTOLEN = "II";
    private static final String KSP_KEY_POENID = "III";
    private static final String KSP_KEY_USERNAME = "IV";
    private static final String KSP_KEY_AUTOLGINOPENID = "V";
    private static final String KSP_KEY_AUTOLGINACCESSTOKEN = "VI";
    private static final String KSP_KEY_REALNAMED = "VII";
    private static final String KSP_KEY_LOGINTYPE = "VIII";



    public static void saveClassToFile(){
        try{

            SharedPreferences.Editor editor = sharedPreferences().edit();
            editor.putString(KSP_KEY_AUTHORCODE, YiMarketSoftwareParameter.loginAthorCold());

            editor.putString(KSP_KEY_ACCESSTOLEN, YiMarketSoftwareParameter.accessToken());

            editor.putString(KSP_KEY_POENID, YiMarketSoftwareParameter.openId());

            editor.putString(KSP_KEY_USERNAME, YiMarketSoftwareParameter.userName());
            editor.putString(KSP_KEY_AUTOLGINOPENID, YiMarketSoftwareParameter.autoOpenID());
            editor.putString(KSP_KEY_AUTOLGINACCESSTOKEN, YiMarketSoftwareParameter.autoAccessToken());

            editor.putBoolean(KSP_KEY_REALNAMED, YiMarketSoftwareParameter.realNamed());

            // The login type is stored as its enum ordinal, so reordering TLoginType constants
            // changes the meaning of saved values.
            editor.putInt(KSP_KEY_LOGINTYPE, YiMarketSoftwareParameter.loginType().ordinal());

            // commit writes synchronously and blocks until the file is saved.
            editor.commit();

        }catch(Exception e){
            Log.e("", "" + e);
        }
    }

    public static void readFileToClass(){
        try {

            // Missing keys give null, or false for the real-name flag, so with no saved data the
            // fields come back empty.
            YiMarketSoftwareParameter.setAccessToken(sharedPreferences().getString(KSP_KEY_ACCESSTOLEN, null));
            YiMarketSoftwareParameter.setLoginAuthorCode(sharedPreferences().getString(KSP_KEY_AUTHORCODE, null));
            YiMarketSoftwareParameter.setUserName(sharedPreferences().getString(KSP_KEY_USERNAME, null));

            YiMarketSoftwareParameter.setOpenId(sharedPreferences().getString(KSP_KEY_POENID, null));

            YiMarketSoftwareParameter.setRealNamed(sharedPreferences().getBoolean(KSP_KEY_REALNAMED, false));

            YiMarketSoftwareParameter.setAutoOpenID(sharedPreferences().getString(KSP_KEY_AUTOLGINOPENID, null));
            YiMarketSoftwareParameter.setAutoAccessToken(sharedPreferences().getString(KSP_KEY_AUTOLGINACCESSTOKEN, null));

            int index = sharedPreferences().getInt(
                    KSP_KEY_LOGINTYPE, YiMarketSoftwareParameter.TLoginType.ELOGINTYPE_UNKONWN.ordinal());
            // The ordinal indexes values(); a stored 2 selects the third constant. An out-of-range
            // number throws into the empty catch, and the fields set above stay updated.
            YiMarketSoftwareParameter.setLoginType(YiMarketSoftwareParameter.TLoginType.values()[index]);

        }catch(Exception e){}
    }

    public static void clearClass(){

        // The auto-login openId and access token are not reset here, so their current values are
        // written back below unchanged.
        YiMarketSoftwareParameter.setAccessToken(null);
        YiMarketSoftwareParameter.setLoginAuthorCode(null);
        YiMarketSoftwareParameter.setUserName(null);
        YiMarketSoftwareParameter.setOpenId(null);
        YiMarketSoftwareParameter.setRealNamed(false);
        YiMarketSoftwareParameter.setLoginType(YiMarketSoftwareParameter.TLoginType.ELOGINTYPE_UNKONWN);
        try{

            SharedPreferences.Editor editor = sharedPreferences().edit();
            editor.putString(KSP_KEY_AUTHORCODE, YiMarketSoftwareParameter.loginAthorCold());

            editor.putString(KSP_KEY_ACCESSTOLEN, YiMarketSoftwareParameter.accessToken());

            editor.putString(KSP_KEY_POENID, YiMarketSoftwareParameter.openId());

            editor.putString(KSP_KEY_USERNAME, YiMarketSoftwareParameter.userName());
            editor.putString(KSP_KEY_AUTOLGINOPENID, YiMarketSoftwareParameter.autoOpenID());
            editor.putString(KSP_KEY_AUTOLGINACCESSTOKEN, YiMarketSoftwareParameter.autoAccessToken());

            editor.putBoolean(KSP_KEY_REALNAMED, YiMarketSoftwareParameter.realNamed());

            editor.putInt(KSP_KEY_LOGINTYPE, YiMarketSoftwareParameter.loginType().ordinal());

            editor.commit();

        }catch(Exception e){

        }

    }

    public static void forceClear() {
        try {
            SharedPreferences.Editor editor = sharedPreferences().edit();
            // clear removes every key in the eoeLogin file, including the auto-login entries that
            // clearClass writes back.
            editor.clear();
            editor.commit();

        } catch (Exception e) {
        }
    }

    private static SharedPreferences sharedPreferences(){
        // MODE_PRIVATE limits the file to this app. A null gAppContext throws a
        // NullPointerException, which every caller's catch absorbs.
        return GlobalEnvirment.gAppContext.getSharedPreferences("eoeLogin", Context.MODE_PRIVATE);
    }

}
