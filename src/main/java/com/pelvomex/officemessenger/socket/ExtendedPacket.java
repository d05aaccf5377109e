/*
 * Serializes a 32-byte header of four ints and two longs, followed by the body, into one byte
 * array. setHeader must run first because it creates the body buffer with the given length as its
 * capacity. appendBody then fills that buffer and toBytes copies both parts.
 */
package com.pelvomex.officemessenger.socket;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * Packet과 달리 헤더에 long 필드 두 개가 더 붙는다(헤더 32바이트).
 * 순서 : type -> sequence -> status -> flags -> timestamp -> bodyLength
 */
class ExtendedPacket {

	private int type = 0; // 요청타입
	private int sequence = 0;
	private int status = 0;
	private int flags = 0;
	private long timestamp = 0;
	private long bodyLength = 0;

	private ByteBuf body = null;

	public void setHeader(int type, int seq, int cmp, int ext, long timestamp, long length) {
		this.type = type;
		this.sequence = seq;
		this.status = cmp;
		this.flags = ext;
		this.timestamp = timestamp;
		this.bodyLength = length;
		this.body = Unpooled.buffer((int) length);
	}

	public void appendBody(byte[] raw) {
		if (raw.length > 0) body.writeBytes(raw);
	}

	public byte[] toBytes() {
		// The header's 32 bytes plus the body capacity fill this buffer exactly, so the array
		// returned below has no spare space at the end.
		ByteBuf buffer = Unpooled.buffer(body.capacity() + 32);
		buffer.writeInt(type);
		buffer.writeInt(sequence);
		buffer.writeInt(status);
		buffer.writeInt(flags);
		buffer.writeLong(timestamp);
		buffer.writeLong(bodyLength);

		// The body's whole backing array is copied, not only the written bytes, so unwritten
		// capacity goes out as zeros: a length of 10 with 4 bytes appended still yields 32 + 10 =
		// 42 bytes.
		if (body.array().length > 0) {
			buffer.writeBytes(body.array());
		}
		return buffer.array();
	}
}
