/*
 * Splits the inbound byte stream into frames, each a 4-byte big-endian length followed by that
 * many payload bytes.
 */
package app.net;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

class LengthFieldFrameDecoder extends ByteToMessageDecoder {
    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
        if (in.readableBytes() < 4) return;
        in.markReaderIndex();
        int length = in.readInt();
        // With only part of the payload present, say a length of 5 and 3 bytes, the index is
        // rewound so the prefix is read again when more data arrives.
        if (in.readableBytes() < length) {
            in.resetReaderIndex();
            return;
        }
        out.add(in.readBytes(length));
    }
}
