/*
 * Stand-in for Firebase's deprecated FirebaseInstanceIdService (see FirebaseInstanceId here): a
 * service whose onTokenRefresh is called when the push token changes.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
