/*
 * Keeps one logged-in flag in a private SharedPreferences file. setLogin writes the flag
 * synchronously with commit, and isLoggedIn reads it, returning false until it is first set.
 */
package com.alvero.bike.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SessionManager {
    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Sharedpref file name
    private static final String PREF_NAME = "Shubham_motors_Login";

    // All Shared Preferences Keys

    private static String TAG = SessionManager.class.getSimpleName();
    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";

    // Constructor
    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is created per instance and reused by every setLogin call.
        editor = pref.edit();
    }

    public void setLogin(boolean isLoggedIn) {
        editor.putBoolean(KEY_IS_LOGGEDIN, isLoggedIn);
        // commit changes
        editor.commit();
        Log.d(TAG, "User login session modified!");
    }

    public boolean isLoggedIn(){
        // The false default means a fresh install reads as logged out.
        return pref.getBoolean(KEY_IS_LOGGEDIN, false);
    }

}
