/*
 * Checks the share flow. ActivityShare receives text in the Intent_Share_text extra, its second
 * tab lists rooms, and OK stays disabled until a room is clicked. OK then starts ActivityChat for
 * room 501 with the text already in the input, and sending it makes that text the room's last chat
 * on the harness's server.
 */
package com.pelvomex.officemessenger.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.tabs.TabLayout;
import com.pelvomex.officemessenger.AppHarness;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.chat.ActivityChat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Text shared from another app goes to a picked room: the room opens with the text ready to send. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private AppHarness h;

    @Before
    public void setUp() throws Exception {
        h = AppHarness.start();
        // Touch mode is switched on so that views handle clicks and focus as they do on a touch
        // screen.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @After
    public void tearDown() {
        h.stop();
    }

    @Test
    public void shareTextToRoom() throws Exception {
        h.login("alice", "alice123");
        ActivityShare share = (ActivityShare) h.open(new Intent(h.app, ActivityShare.class).putExtra("Intent_Share_text", "https://example.test/agenda"));
        ((TabLayout) share.findViewById(R.id.tabs)).getTabAt(1).select();
        h.pump();
        ListView rooms = share.shareFragment.getView().findViewById(R.id.lvRoomList);
        // The room list loads asynchronously; the test waits up to 10 s for alice's single room.
        assertTrue(h.waitFor(() -> rooms.getAdapter().getCount() == 1, 10000));
        assertEquals(false, share.okView.isEnabled());
        // performItemClick needs a row view, so one is built from the adapter for position 0.
        rooms.performItemClick(rooms.getAdapter().getView(0, null, rooms), 0, 0);
        assertEquals(true, share.okView.isEnabled());
        share.okView.performClick();

        Intent open = h.next(ActivityChat.class, 5000);
        assertEquals(501, open.getLongExtra("RoomKey", 0));
        ActivityChat chat = (ActivityChat) h.open(open);
        EditText input = chat.findViewById(R.id.etInputText);
        assertEquals("https://example.test/agenda", input.getText().toString());
        chat.findViewById(R.id.tvSend).performClick();
        // The message counts as sent once the server's last chat in room 501 holds the shared
        // text.
        assertTrue(h.waitFor(() -> h.server.lastChat(501).get("Contents").getAsString().equals("https://example.test/agenda"), 10000));
    }
}
