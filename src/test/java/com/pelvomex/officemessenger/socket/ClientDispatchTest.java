/*
 * Drives MessengerSocketClient.onData with encrypted server frames built locally and checks each
 * packet type's effect. A chat sync page lands in the open MessengerDatabase, and a reservation
 * check is published on the default EventBus, where this test object collects it. The database
 * must be open and the test registered before frames arrive, and tearDown undoes both.
 */
package com.pelvomex.officemessenger.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvomex.officemessenger.projectlib.CryptoHelper;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.event.ReserveResultEvent;

import de.greenrobot.event.EventBus;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClientDispatchTest {

    private final ArrayList<ReserveResultEvent> results = new ArrayList<>();

    /**
     * Greenrobot EventBus finds this handler by its name once register(this) runs. The asserts
     * right after onData rely on delivery before onData returns.
     */
    public void onEvent(ReserveResultEvent event) {
        results.add(event);
    }

    /** A server frame as the decoder hands it over: ciphertext without the length prefix. */
    private static ByteBuf frame(int type, int result, String json) {
        Packet packet = new Packet();
        packet.setHeader(type, result, 0, 0);
        packet.appendBody(json.getBytes(StandardCharsets.UTF_8));
        ByteBuf framed = new CryptoHelper().encryptFramed(packet.toBytes());
        // Drops the 4-byte length prefix that encryptFramed writes, since onData receives the body
        // a frame decoder would pass on.
        framed.skipBytes(4);
        return Unpooled.wrappedBuffer(framed.nioBuffer());
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        MessengerDatabase.closeAll();
    }

    @Test
    public void packetsReachTheirHandlers() {
        assertTrue(MessengerDatabase.open(RuntimeEnvironment.getApplication(), 7L, 9L));
        EventBus.getDefault().register(this);
        MessengerSocketClient client = new MessengerSocketClient();

        // 3200 (chat sync page) is stored.
        client.onData(null, frame(3200, 0, "{\"CurrentChatKey\":12,\"LastChatKey\":12,\"Insert\":[{\"ChatKey\":12,"
                + "\"RoomKey\":5,\"MemberKey\":9,\"Contents\":\"hi\",\"EmoticonKey\":0,\"LogType\":1,"
                + "\"AttachFile\":false,\"SendDate\":1700000000,\"RoomType\":1}]}"));
        // The single Insert row, ChatKey 12 in RoomKey 5, becomes that room's highest key.
        assertEquals(12L, MessengerDatabase.getMaxChatKey(5L));

        // 4200 (reservation check) becomes a ReserveResultEvent; a non-zero result code is dropped.
        client.onData(null, frame(4200, 1, "{\"Result\":true,\"ReserveDate\":5}"));
        client.onData(null, frame(4200, 0, "{\"Result\":false,\"ReserveDate\":1700}"));
        assertEquals(1, results.size());
        // Only the result-0 frame arrived, so its Result false and ReserveDate 1700 are what map
        // to isSuccess and getReserveTime.
        assertEquals(false, results.get(0).isSuccess());
        assertEquals(1700L, results.get(0).getReserveTime());
    }
}
