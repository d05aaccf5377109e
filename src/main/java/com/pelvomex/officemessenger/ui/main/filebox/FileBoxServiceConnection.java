/*
 * Receives the SocketService binding for FileBoxFragment. It stores the service and the bound flag
 * on the fragment so that the handler and listeners can use them. On connection it starts the chat
 * connection and, when no sent files are cached yet, asks the service for the sent list. On
 * disconnection only the bound flag is reset.
 */
package com.pelvomex.officemessenger.ui.main.filebox;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.socket.SocketService;

/**
 * {@link SocketService} との接続を扱う
 */
class FileBoxServiceConnection implements ServiceConnection {

    /**
     * 接続を持つフラグメント
     */
    final FileBoxFragment owner;

    /**
     * コンストラクタ
     *
     * @param owner 接続を持つフラグメント
     */
    FileBoxServiceConnection(FileBoxFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder boundService) {
        // The cast to LocalBinder assumes SocketService runs in the same process and returns this
        // binder type from onBind.
        SocketService.LocalBinder binder = (SocketService.LocalBinder) boundService;
        owner.socketService = binder.getService();
        owner.bound = true;
        owner.socketService.connectChat();
        // The sent list is requested only when the cached SessionState list is empty, so a rebind
        // does not fetch it again when sent files are already held.
        if (SessionState.getSelectedItems().size() == 0) {
            owner.socketService.requestSentFiles();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        owner.bound = false;
    }
}
