package com.ellavio.nemt_silver.SingletonClasses;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in driver, as the login keeps it in the "com.ellavio.nemt_disptach_hospic"
 * preferences under keys named as the fields. getInstance reads them anew on every call.
 */
public class UserDataSingleton {
    private static UserDataSingleton instance;
    public String drv_code, domain, fname, lname;

    public static synchronized UserDataSingleton getInstance(Context context) {
        if (instance == null) {
            instance = new UserDataSingleton();
        }
        SharedPreferences prefs = context.getSharedPreferences("com.ellavio.nemt_disptach_hospic", Context.MODE_PRIVATE);
        instance.drv_code = prefs.getString("drv_code", "");
        instance.domain = prefs.getString("domain", "");
        instance.fname = prefs.getString("fname", "");
        instance.lname = prefs.getString("lname", "");
        return instance;
    }
}
