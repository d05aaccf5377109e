/*
 * Serializes a 16-byte header of four ints, followed by whatever has been appended to a growing
 * body buffer, into one byte array. setHeader must come first because it creates that buffer.
 * appendBody can be called several times before toBytes.
 */
package com.pelvomex.officemessenger.socket;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

class Packet {

	private int type = 0; // 요청타입
	private int sequence = 0;
	private int status = 0;
	private int flags = 0;

	private ByteBuf body = null;

	public void setHeader(int type, int seq, int cmp, int ext) {
		this.type = type;
		this.sequence = seq;
		this.status = cmp;
		this.flags = ext;
		this.body = Unpooled.buffer();
	}

	// 본문 뒤에 항상 0 바이트 하나를 붙인다
	public void appendBody(byte[] raw) {
		if (raw.length > 0) body.writeBytes(raw);
		body.writeByte(0);
	}

	public byte[] toBytes() {
		ByteBuf buffer = Unpooled.buffer(body.readableBytes() + 16);
		buffer.writeInt(type);
		buffer.writeInt(sequence);
		buffer.writeInt(status);
		buffer.writeInt(flags);

		if (body.isReadable()) {
			// The copy uses absolute indices and leaves the body's readerIndex unchanged, so
			// toBytes returns the same bytes each time it is called.
			buffer.writeBytes(body, body.readerIndex(), body.readableBytes());
		}
		return ByteBufUtil.getBytes(buffer);
	}

}
