/*
 * Hands the bound SocketService to BaseActivity by setting its socketService and socketBound
 * fields, then starts the chat connection.
 */
package com.pelvomex.officemessenger.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelvomex.officemessenger.socket.SocketService;

class SocketConnection implements ServiceConnection {
    final BaseActivity activity;

    SocketConnection(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Binding completes asynchronously, so the activity may already be finishing; it is then
        // unbound at once and gets no service.
        if(activity.isFinishing()) {
            try {
                activity.unbindService(activity.serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            activity.socketBound = false;
            return;
        }

        SocketService.LocalBinder binder = (SocketService.LocalBinder) service;
        activity.socketService = binder.getService();
        activity.socketBound = true;

        activity.socketService.connectChat();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; socketService keeps its last value.
        activity.socketBound = false;
    }
}
