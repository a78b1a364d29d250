/*
 * Stand-in for the Firebase app initializer (Firebase can't be had here), under the name the
 * project calls: p(context) initializes Firebase, which here only logs "initializeApp <package>"
 * under the tag "Firebase".
 */
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class i {
    public static void p(Context context) {
        Log.i("Firebase", "initializeApp " + context.getPackageName());
    }
}
