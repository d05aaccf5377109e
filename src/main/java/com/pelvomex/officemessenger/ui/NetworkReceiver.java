package com.pelvomex.officemessenger.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvomex.officemessenger.projectlib.event.DisconnectEvent;

/**
 * Registered by each BaseActivity for connectivity and Wi-Fi state changes. When a network comes
 * back while the chat connection is down, the screen takes the same path as a disconnect: it logs
 * in again (retrying every 5 seconds) and reconnects the chat.
 */
class NetworkReceiver extends BroadcastReceiver {
    private final BaseActivity activity;

    NetworkReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky broadcast delivered at registration only reports the current state.
        if (isInitialStickyBroadcast()) return;

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) return;

        // Nothing to do until the socket service is bound, or while the chat is still up.
        if (activity.isFinishing() || !activity.isSocketBound() || activity.socketService.isChatConnected()) return;

        activity.onEventBackgroundThread(new DisconnectEvent());
    }
}
