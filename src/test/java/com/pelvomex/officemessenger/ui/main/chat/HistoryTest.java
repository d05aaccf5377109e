/*
 * Checks paging and full sync in room 501. The server posts 25 chats as member 102, and the test
 * waits until the local database holds the newest one. It then opens the room and expects the
 * newest chat to show, while the older welcome chat appears only after the list is moved to its
 * first row. Last, it opens the room settings, taps chat sync and waits until the room is marked
 * synced and the loading view is no longer visible. Each test gets a fresh AppHarness, stopped
 * afterwards.
 */
package com.pelvomex.officemessenger.ui.main.chat;

import static com.pelvomex.officemessenger.AppHarness.rows;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pelvomex.officemessenger.AppHarness;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.solution.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A room shows its newest chats and older ones on scrolling to the top; the full history sync of the room settings ends synced. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private AppHarness h;

    @Before
    public void setUp() throws Exception {
        h = AppHarness.start();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @After
    public void tearDown() {
        h.stop();
    }

    @Test
    public void olderChatsOnScrollUpAndFullSync() throws Exception {
        h.login("alice", "alice123");
        for (int i = 1; i <= 25; i++) {
            // Each call posts a chat of LogType 1 as member 102, with contents "Status 1" up to
            // "Status 25" in that order.
            h.server.actAs(102, 3210, "{\"TempChatKey\":0,\"RoomKey\":501,\"Contents\":\"Status " + i + "\",\"LogType\":1}");
        }
        // The last entry of the server's list for the room gives the key the local store must
        // reach.
        long last = h.server.chats(501).get(h.server.chats(501).size() - 1).get("ChatKey").getAsLong();
        assertTrue(h.waitFor(() -> MessengerDatabase.getMaxChatKey(501) == last, 10000)); // all arrived before the room opens
        ActivityChat chat = (ActivityChat) h.open(new Intent(h.app, ActivityChat.class).putExtra("RoomKey", 501L));
        assertTrue(h.waitFor(() -> rows(chat.chatList).contains("|Status 25|"), 10000));
        // The welcome chat is older than the 25 new ones, so it must not be among the rows first
        // shown.
        assertFalse(rows(chat.chatList).contains("|Welcome to the office messenger, Alice.|"));
        // Selecting row 0 stands for scrolling to the top; pump runs the queued work before the
        // wait for the older page.
        chat.chatList.setSelection(0);
        h.pump();
        assertTrue(h.waitFor(() -> rows(chat.chatList).contains("|Welcome to the office messenger, Alice.|"), 10000));

        // room settings: full history sync (nothing older on the server) ends with the room marked synced
        ActivityRoomInfoSetting info = (ActivityRoomInfoSetting) h.open(new Intent(h.app, ActivityRoomInfoSetting.class).putExtra("RoomKey", 501L));
        info.findViewById(R.id.llChatSync).performClick();
        // Both conditions are needed: the flag shows the database side finished, and the hidden
        // loading view shows the screen took note of it.
        assertTrue(h.waitFor(() -> MessengerDatabase.getRoomInfo(501).isSynced()
                && info.findViewById(R.id.llLoadingSync).getVisibility() != View.VISIBLE, 10000));
    }
}
