/*
 * Stores and reads the app's saved path and signed-in user details as strings in the default
 * shared preferences, with each getter and setter keeping to one fixed key and fetching the
 * preferences fresh on every call.
 */
package com.lorlenix.scratchfinder.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {
    /**
     * These key strings are the names stored on the device, so renaming one makes values saved
     * under the old name unreadable.
     */
    private static final String ABSOLUTE_PATH = "absolute_path";
    private static final String USER_TOKEN = "user_token";
    private static final String USER_ID = "user_id";
    private static final String USER_NAME = "user_name";
    private static final String USER_EMAIL = "user_email";
    private static final String USER_PHONE = "user_phone";

    /**
     * Every accessor below goes through here, so all six values share one preference file for the
     * given context.
     */
    public static SharedPreferences getSharedPreference(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getAbsolutePath(Context context) {
        // Returns null when the key has never been written or was cleared.
        return getSharedPreference(context).getString(ABSOLUTE_PATH, null);
    }

    public static void setAbsolutePath(Context context, String absolutePath) {
        // commit writes to disk synchronously on the calling thread, and its success flag is
        // ignored; passing null removes the key.
        getSharedPreference(context).edit().putString(ABSOLUTE_PATH, absolutePath).commit();
    }

    public static String getUserToken(Context context) {
        return getSharedPreference(context).getString(USER_TOKEN, null);
    }

    public static void setUserToken(Context context, String userToken) {
        getSharedPreference(context).edit().putString(USER_TOKEN, userToken).commit();
    }

    public static String getUserId(Context context) {
        return getSharedPreference(context).getString(USER_ID, null);
    }

    public static void setUserId(Context context, String userId) {
        getSharedPreference(context).edit().putString(USER_ID, userId).commit();
    }

    public static String getUserName(Context context) {
        return getSharedPreference(context).getString(USER_NAME, null);
    }

    public static void setUserName(Context context, String userName) {
        getSharedPreference(context).edit().putString(USER_NAME, userName).commit();
    }

    public static String getUserEmail(Context context) {
        return getSharedPreference(context).getString(USER_EMAIL, null);
    }

    public static void setUserEmail(Context context, String userEmail) {
        getSharedPreference(context).edit().putString(USER_EMAIL, userEmail).commit();
    }

    public static String getUserPhone(Context context) {
        return getSharedPreference(context).getString(USER_PHONE, null);
    }

    public static void setUserPhone(Context context, String userPhone) {
        // As with the other setters, a null phone removes the stored value, so getUserPhone then
        // returns null.
        getSharedPreference(context).edit().putString(USER_PHONE, userPhone).commit();
    }
}
