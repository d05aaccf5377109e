/*
 * Stand-in for Firebase's instance-ID client (com.google.firebase.iid.FirebaseInstanceId). The push
 * service behind it can't be reached from here, so no token is ever registered with it: this class
 * hands out a token of its own, made once per install and kept in the app's private preferences,
 * which the app sends to its messenger server as the push token.
 */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        SharedPreferences prefs = ActivityThread.currentApplication().getSharedPreferences("firebase_iid_stand_in", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
