/*
 * Stand-in for Firebase's FirebaseApp (the real one needs the resources that the app's build
 * generates for Google services, which can't be had here): initializeApp(context) only logs
 * "initializeApp <package>" under the tag "Firebase".
 */
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {
    /**
     * This returns nothing, while the real initializeApp returns the FirebaseApp, or null.
     */
    public static void initializeApp(Context context) {
        Log.i("Firebase", "initializeApp " + context.getPackageName());
    }
}
