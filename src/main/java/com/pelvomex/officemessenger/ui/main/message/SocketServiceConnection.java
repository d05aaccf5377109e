package com.pelvomex.officemessenger.ui.main.message;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.socket.SocketService;

/**
 * Binds MessageFragment to the SocketService. On connection it stores the service, which
 * LoadMoreScrollListener uses for paging, sets bound and connects the chat.
 */
class SocketServiceConnection implements ServiceConnection {
    final MessageFragment host;

    SocketServiceConnection(MessageFragment host) {
        this.host = host;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        host.socketService = ((SocketService.LocalBinder) service).getService();
        host.bound = true;
        host.socketService.connectChat();
        // Requests sent messages at once only when no contacts are cached and isLoggedIn is false.
        if (SessionState.getContacts().size() == 0 && !SessionState.isLoggedIn()) {
            host.socketService.requestSentMessages();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        // Only bound is cleared; socketService keeps its last reference.
        host.bound = false;
    }
}
