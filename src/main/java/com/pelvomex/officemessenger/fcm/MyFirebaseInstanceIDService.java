/*
 * Forwards each Firebase token refresh to SocketService by starting it with the action
 * Intent_FCM_TokenRefresh, so the service handles the new token rather than this class.
 */
package com.pelvomex.officemessenger.fcm;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.pelvomex.officemessenger.projectlib.OMMan;
import com.pelvomex.officemessenger.socket.SocketService;

/**
 * [Service] token 이 갱신되면 SocketService 에 알린다.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(OMMan.getAppContext(), SocketService.class);
        intent.setAction("Intent_FCM_TokenRefresh");
        OMMan.getAppContext().startService(intent);

        super.onTokenRefresh();
    }
}
