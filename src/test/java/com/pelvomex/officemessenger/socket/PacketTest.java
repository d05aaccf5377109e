/*
 * Pins the Packet wire layout: a 16-byte header of four ints, then the body bytes and one trailing
 * zero byte.
 */
package com.pelvomex.officemessenger.socket;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class PacketTest {

    @Test
    public void headerIsFourBigEndianIntsAndBodyIsNulTerminated() {
        Packet packet = new Packet();
        packet.setHeader(9000, 1, 2, 3);
        packet.appendBody("{\"A\":1}".getBytes(StandardCharsets.UTF_8));
        ByteBuffer bytes = ByteBuffer.wrap(packet.toBytes());
        // ByteBuffer reads big-endian by default, so these reads prove the header's byte order.
        assertEquals(9000, bytes.getInt());
        assertEquals(1, bytes.getInt());
        assertEquals(2, bytes.getInt());
        assertEquals(3, bytes.getInt());
        byte[] body = new byte[7];
        bytes.get(body);
        assertEquals("{\"A\":1}", new String(body, StandardCharsets.UTF_8));
        assertEquals(0, bytes.get());
    }
}
