package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's app entry point (not served here): keeps the application context that
 * the stand-in Remote Config reads its defaults with.
 */
public class FirebaseApp {
    public static Context context;

    /**
     * Returns nothing here; Firebase's initializeApp returns the FirebaseApp.
     */
    public static void initializeApp(Context context) {
        FirebaseApp.context = context.getApplicationContext();
    }
}
