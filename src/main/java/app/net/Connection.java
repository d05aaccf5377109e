/*
 * Wraps one Netty TCP client channel. connect builds a single-thread event loop and a pipeline
 * that frames length-prefixed messages and passes each frame and error to the Listener through
 * ConnectionHandler. The lock guards channel and listener, which are shared with the event-loop
 * thread and with CloseListener, which tears down after the channel's close completes. close()
 * does the same teardown from the caller's side and calls onClosed only on its first effective
 * call, guarded by the closed flag.
 */
package app.net;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

public class Connection {
    final Object lock = new Object();
    Listener listener = null;
    Channel channel = null;
    private boolean connecting = false;
    private boolean closed = false;

    public Connection(Connection.Listener listener) {
        this.listener = listener;
    }

    public boolean isConnected() {
        synchronized (lock) {
            if (channel == null) {
                return false;
            }
            return channel.isActive();
        }
    }

    public boolean connect(String host, int port) {
        NioEventLoopGroup group = null;
        try {
            Bootstrap b = new Bootstrap();
            // One event-loop thread per connection. Both failure paths below shut it down so the
            // thread does not outlive a failed attempt.
            group = new NioEventLoopGroup(1);
            b.group(group);
            b.channel(NioSocketChannel.class);
            b.option(ChannelOption.ALLOCATOR, UnpooledByteBufAllocator.DEFAULT);
            b.handler(new PipelineInitializer(this));
            ChannelFuture f = b.connect(host, port);
            synchronized (lock) {
                // known before the server's first packet (1000) arrives, so its answer can be sent
                channel = f.channel();
            }
            // sync() blocks the caller until the attempt completes and rethrows its failure, which
            // lands in the catch block.
            f.sync();
            if (!f.isSuccess()) {
                group.shutdownGracefully();
                return false;
            }
            // Registered only after a successful connect, so CloseListener handles any later close
            // that close() has not already cleaned up.
            f.channel().closeFuture().addListener(new CloseListener(this));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (group != null) {
                group.shutdownGracefully();
            }
        }
        return false;
    }

    public void close() {
        synchronized (lock) {
            if (channel == null) return;
            // An already-closed channel is just forgotten, without touching the pipeline or
            // calling the listener.
            if (!channel.isOpen()) {
                channel = null;
                return;
            }
            if (closed) return;
            closed = true;

            // Removes the first handler, which is the frame decoder added first by
            // PipelineInitializer, before the channel closes.
            channel.pipeline().removeFirst();
            channel.eventLoop().shutdownGracefully();
            channel.close();
            channel = null;

            listener.onClosed();
            // Cleared so ConnectionHandler, which reads it under the same lock, drops any frame or
            // error that arrives after closing.
            listener = null;
        }
    }

    public void send(ByteBuf buf) {
        synchronized (lock) {
            if (channel == null) return;
            // With no channel the buffer is silently dropped. writeAndFlush is asynchronous and
            // its result is not checked.
            channel.writeAndFlush(buf);
        }
    }

    public interface Listener {
        void onData(ChannelHandlerContext ctx, ByteBuf buf);

        void onError(String s);

        void onClosed();
    }

    class ConnectionHandler extends ChannelInboundHandlerAdapter {
        // close() clears the listener under the lock, so it is read under the lock too.
        private Listener currentListener() {
            synchronized (lock) {
                return listener;
            }
        }

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            ByteBuf buf = (ByteBuf) msg;
            Listener l = currentListener();
            if (l != null) {
                l.onData(ctx, buf);
            }
            // Passes the frame down the pipeline. Because this handler is last, Netty's tail
            // releases the buffer, so a listener that keeps it beyond onData must retain it.
            super.channelRead(ctx, msg);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            Listener l = currentListener();
            if (l != null) {
                l.onError(cause.getMessage());
            }
            super.exceptionCaught(ctx, cause);
        }
    }
}
