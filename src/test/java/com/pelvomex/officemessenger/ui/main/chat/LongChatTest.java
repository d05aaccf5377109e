/*
 * Sends a text of more than 200 characters from the input of room 501 and checks the long-chat
 * path. The server's newest chat has LogType 2 and holds exactly the first 200 characters, the
 * list shows that head, and the input is emptied. Tapping that row then opens an ActivityLongChat
 * whose field ends up with the whole text plus a newline.
 */
package com.pelvomex.officemessenger.ui.main.chat;

import static com.pelvomex.officemessenger.AppHarness.rows;
import static com.pelvomex.officemessenger.AppHarness.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pelvomex.officemessenger.AppHarness;
import com.pelvomex.officemessenger.solution.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A text over 200 characters goes as a long chat: the first 200 in the chat, the whole text as a file shown by ActivityLongChat. */
@RunWith(RobolectricTestRunner.class)
public class LongChatTest {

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
    public void longTextIsSplitAndShownWhole() throws Exception {
        h.login("alice", "alice123");
        ActivityChat chat = (ActivityChat) h.open(new Intent(h.app, ActivityChat.class).putExtra("RoomKey", 501L));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; sb.length() < 240; i++) sb.append("line ").append(i).append(" of the minutes. ");
        String text = sb.append("THE END").toString();
        ((EditText) chat.findViewById(R.id.etInputText)).setText(text);
        chat.findViewById(R.id.tvSend).performClick();

        assertTrue(h.waitFor(() -> h.server.lastChat(501).get("LogType").getAsInt() == 2, 15000));
        assertEquals(text.substring(0, 200), h.server.lastChat(501).get("Contents").getAsString());
        assertTrue(h.waitFor(() -> rows(chat.chatList).contains("|" + text.substring(0, 200) + "|"), 10000));
        assertEquals("", ((EditText) chat.findViewById(R.id.etInputText)).getText().toString());

        // tapping the row opens the whole text
        ListView list = chat.chatList;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built fresh from the adapter with no recycled view; each row whose texts
            // hold the head gets its llChatItem clicked.
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text.substring(0, 200))) row.findViewById(R.id.llChatItem).performClick();
        }
        h.pump();
        ActivityLongChat full = (ActivityLongChat) h.open(h.next(ActivityLongChat.class, 5000));
        // The long chat's screen shows the whole text followed by one newline, so that is the
        // field value waited for.
        assertTrue(h.waitFor(() -> ((EditText) full.findViewById(R.id.etContents)).getText().toString().equals(text + "\n"), 15000));
    }
}
