/*
 * Persists login details and feature rights in two private SharedPreferences files, named by
 * Constant.LoginUserDetails and Constant.Rights, using the key names from SharedPreferenceKeys.
 * The writers (setLogin, SetRights) and the clearers (DeleteLogin, DeleteRights) each touch one
 * file. Every getter reopens its file by name and returns a default when the key is absent: false
 * for flags and an empty string for text. The object reached through getInstance holds no data of
 * its own, so all values live in the preference files.
 */
package com.allanor.patientlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtils {

    private static SharedPreferenceUtils sInstance;

    /**
     * The instance is created lazily on first call without synchronization. Because the object has
     * no fields beyond sInstance, an extra instance would behave the same as the first.
     */
    public static SharedPreferenceUtils getInstance() {
        if (sInstance == null) {
            sInstance = new SharedPreferenceUtils();
        }
        return sInstance;
    }

    /**
     * Always sets isLogin to true, whatever the other arguments are. The strings are written as
     * given, and a null string value acts like removing that key.
     */
    public void setLogin(Context mContext, String Server,String UName, String PSWD, String sACCId,
                         Boolean mRemember, String sPatID, String siteurl, String AccountID) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(Constant.LoginUserDetails, Context.MODE_PRIVATE).edit();
        editor.putString(SharedPreferenceKeys.ServerName, Server);
        editor.putString(SharedPreferenceKeys.UserName, UName);
        editor.putString(SharedPreferenceKeys.Password, PSWD);
        editor.putString(SharedPreferenceKeys.AccID, sACCId);
        editor.putBoolean(SharedPreferenceKeys.Remember, mRemember);
        editor.putBoolean(SharedPreferenceKeys.isLogin, true);
        editor.putString(SharedPreferenceKeys.PatID, sPatID);
        editor.putString(SharedPreferenceKeys.SiteURL, siteurl);
        editor.putString(SharedPreferenceKeys.AccountID, AccountID);
        // apply updates memory and schedules the disk write. The commit that follows writes
        // synchronously, so the values are on disk when setLogin returns.
        editor.apply();
        editor.commit();
    }

    /**
     * Returns false before the first setLogin and after DeleteLogin, because clear removes the
     * key.
     */
    public Boolean getLoginRemember(Context mContext) {
        SharedPreferences mPreferences = mContext.getSharedPreferences(Constant.LoginUserDetails, Context.MODE_PRIVATE);
        return mPreferences.getBoolean(SharedPreferenceKeys.Remember, false);
    }

    /**
     * Only setLogin writes true here, and DeleteLogin is the only path back to false.
     */
    public Boolean getisLogin(Context mContext) {
        SharedPreferences mPreferences = mContext.getSharedPreferences(Constant.LoginUserDetails, Context.MODE_PRIVATE);
        return mPreferences.getBoolean(SharedPreferenceKeys.isLogin, false);
    }
    public String getLoginUser(Context mContext) {
        SharedPreferences userDetails = mContext.getSharedPreferences(Constant.LoginUserDetails, Context.MODE_PRIVATE);
        return userDetails.getString(SharedPreferenceKeys.UserName, "");
    }

    public String getPatID(Context mContext) {
        SharedPreferences userDetails = mContext.getSharedPreferences(Constant.LoginUserDetails, Context.MODE_PRIVATE);
        return userDetails.getString(SharedPreferenceKeys.PatID, "");
    }


    public String getAccId(Context mContext) {
        SharedPreferences userDetails = mContext.getSharedPreferences(Constant.LoginUserDetails, Context.MODE_PRIVATE);
        return userDetails.getString(SharedPreferenceKeys.AccID, "");
    }

    public String getServerUser(Context mContext) {
        SharedPreferences userDetails = mContext.getSharedPreferences(Constant.LoginUserDetails, Context.MODE_PRIVATE);
        return userDetails.getString(SharedPreferenceKeys.ServerName, "");
    }
    public String getPassword(Context mContext) {
        SharedPreferences userDetails = mContext.getSharedPreferences(Constant.LoginUserDetails, Context.MODE_PRIVATE);
        return userDetails.getString(SharedPreferenceKeys.Password, "");
    }
    /**
     * Clears every key in the login file, including Remember and isLogin, but leaves the Rights
     * file for DeleteRights.
     */
    public void DeleteLogin(Context mContext) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(Constant.LoginUserDetails, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
        editor.commit();
    }

    public void DeleteRights(Context mContext) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(Constant.Rights, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
        editor.commit();
    }

    /**
     * Each right is stored as the string passed in, with no parsing. The getters return an empty
     * string when SetRights has not run or DeleteRights has cleared the file.
     */
    public void SetRights(Context mContext, String testResults, String educationMaterial, String generalScan,
                          String forms, String messageCenter, String encounterNotes)
    {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(Constant.Rights, Context.MODE_PRIVATE).edit();
        editor.putString(SharedPreferenceKeys.testResults, testResults);
        editor.putString(SharedPreferenceKeys.educationMaterial, educationMaterial);
        editor.putString(SharedPreferenceKeys.generalScan, generalScan);
        editor.putString(SharedPreferenceKeys.forms, forms);
        editor.putString(SharedPreferenceKeys.messageCenter, messageCenter);
        editor.putString(SharedPreferenceKeys.encounterNotes, encounterNotes);
        editor.apply();
        editor.commit();
    }
    /**
     * Reads the Rights file, not the login file, so these values survive DeleteLogin.
     */
    public String gettestResults(Context mContext) {
        SharedPreferences userDetails = mContext.getSharedPreferences(Constant.Rights, Context.MODE_PRIVATE);
        return userDetails.getString(SharedPreferenceKeys.testResults, "");
    }

    public String geteducationMaterial(Context mContext) {
        SharedPreferences userDetails = mContext.getSharedPreferences(Constant.Rights, Context.MODE_PRIVATE);
        return userDetails.getString(SharedPreferenceKeys.educationMaterial, "");
    }
    public String getgeneralScan(Context mContext) {
        SharedPreferences userDetails = mContext.getSharedPreferences(Constant.Rights, Context.MODE_PRIVATE);
        return userDetails.getString(SharedPreferenceKeys.generalScan, "");
    }
    public String getforms(Context mContext) {
        SharedPreferences userDetails = mContext.getSharedPreferences(Constant.Rights, Context.MODE_PRIVATE);
        return userDetails.getString(SharedPreferenceKeys.forms, "");
    }
    public String getmessageCenter(Context mContext) {
        SharedPreferences userDetails = mContext.getSharedPreferences(Constant.Rights, Context.MODE_PRIVATE);
        return userDetails.getString(SharedPreferenceKeys.messageCenter, "");
    }
    public String getencounterNotes(Context mContext) {
        SharedPreferences userDetails = mContext.getSharedPreferences(Constant.Rights, Context.MODE_PRIVATE);
        return userDetails.getString(SharedPreferenceKeys.encounterNotes, "");
    }
}
