/*
 * When run, encrypts a header-only Packet that carries the stored request code and writes it to
 * the channel.
 */
package com.pelvomex.officemessenger.socket;

import com.pelvomex.officemessenger.projectlib.CryptoHelper;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

/**
 * 요청 코드만 담은 패킷을 만들어 채널로 전송하는 작업.
 */
class AckTask implements Runnable {

	private final ChannelHandlerContext context;
	private final CryptoHelper builder;

	private final int requestId;

	public AckTask(ChannelHandlerContext ctx, CryptoHelper crypto, int requestCode) {
		this.context = ctx;
		this.builder = crypto;
		this.requestId = requestCode;
	}

	@Override
	public void run() {
		Packet packet = new Packet();
		packet.setHeader(requestId, 0, 0, 0);
		// Packet.appendBody adds its own zero after this one-byte array, so the body is two zero
		// bytes and the plain packet is 16 + 2 = 18 bytes.
		packet.appendBody(new byte[1]);

		ByteBuf finalBody = builder.encryptBytes(packet.toBytes());

		context.writeAndFlush(finalBody);
	}

}
