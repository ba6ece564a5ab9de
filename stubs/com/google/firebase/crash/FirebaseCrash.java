// Stand-in for Firebase crash reporting (a Google service): it only logs the message.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {

    public static void log(String message) {
        Log.w("FirebaseCrash", message);
    }
}
