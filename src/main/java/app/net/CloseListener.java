/*
 * Tears a Connection down when its channel's close future completes successfully. It runs the same
 * steps as Connection.close() under the shared lock: remove the first pipeline handler, shut down
 * the event loop, close and forget the channel, then call onClosed.
 */
package app.net;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

class CloseListener implements ChannelFutureListener {
    final Connection client;

    CloseListener(Connection client) {
        this.client = client;
    }

    @Override
    public void operationComplete(ChannelFuture future) {
        // A failed close future is ignored and leaves the connection state untouched.
        if (future.isSuccess()) {
            synchronized (client.lock) {
                // already cleaned up by Connection.close()
                if (client.channel == null) {
                    return;
                }
                client.channel.pipeline().removeFirst();
                client.channel.eventLoop().shutdownGracefully();
                client.channel.close();
                client.channel = null;
                client.listener.onClosed();
            }
        }
    }
}
