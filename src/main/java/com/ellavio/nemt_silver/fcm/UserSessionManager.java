package com.ellavio.nemt_silver.fcm;

import android.content.Context;

/**
 * Reads what the push side of the app keeps in the app's preferences.
 */
public class UserSessionManager {

    public String getmsg(Context context, String key) {
        return context.getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE).getString(key, "");
    }
}
