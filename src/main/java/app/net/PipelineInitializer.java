/*
 * Builds each new channel's pipeline for one Connection: the frame decoder goes first so that
 * ConnectionHandler receives whole frames.
 */
package app.net;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;

class PipelineInitializer extends ChannelInitializer<SocketChannel> {
    final Connection client;

    PipelineInitializer(Connection client) {
        this.client = client;
    }

    @Override
    protected void initChannel(SocketChannel ch) {
        ChannelPipeline p = ch.pipeline();
        p.addLast(new LengthFieldFrameDecoder());
        // The inner-class instance is bound to this Connection, so it reads that connection's lock
        // and listener.
        p.addLast(client.new ConnectionHandler());
    }
}
