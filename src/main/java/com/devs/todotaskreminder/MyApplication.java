package com.devs.todotaskreminder;

import android.app.Application;
import android.util.Log;

/**
 * The app's Application. isAppOpen is true while MainActivity lives.
 */
public class MyApplication extends Application {

    public static boolean isAppOpen = false;

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
