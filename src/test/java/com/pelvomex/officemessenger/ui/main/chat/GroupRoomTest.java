package com.pelvomex.officemessenger.ui.main.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvomex.officemessenger.AppHarness;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.selectMember.ActivitySelectMember;

import app.draft.ShareMode;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new room is made with its first chat; members invited into a group room join it, a 1:1 room leads to a new room. */
@RunWith(RobolectricTestRunner.class)
public class GroupRoomTest {

    private AppHarness h;

    @Before
    public void setUp() throws Exception {
        h = AppHarness.start();
    }

    @After
    public void tearDown() {
        h.stop();
    }

    @Test
    public void newRoomWithFirstChatThenInvite() throws Exception {
        h.login("alice", "alice123");
        Intent start = new Intent(h.app, ActivityChat.class).putExtra("New", true)
                .putStringArrayListExtra("MemberKey", new ArrayList<>(Arrays.asList("102", "103")));
        ActivityChat chat = (ActivityChat) h.open(start);
        ((EditText) chat.findViewById(R.id.etInputText)).setText("Kickoff at ten");
        chat.findViewById(R.id.tvSend).performClick();
        assertTrue(h.waitFor(() -> chat.roomKey > 0 && AppHarness.rows(chat.chatList).contains("|Kickoff at ten|"), 10000));
        assertEquals("Kickoff at ten", h.server.chats(chat.roomKey).get(0).get("Contents").getAsString());

        // a group room counts its readers
        String read = chat.getString(R.string.Chat_Chat_Read);
        long kickoff = h.server.lastChat(chat.roomKey).get("ChatKey").getAsLong();
        h.server.actAs(102, 3212, "{\"RoomKey\":" + chat.roomKey + ",\"ChatKey\":" + kickoff + "}");
        assertTrue(h.waitFor(() -> AppHarness.rows(chat.chatList).contains("|" + read + " 1|"), 10000));
        h.server.actAs(103, 3212, "{\"RoomKey\":" + chat.roomKey + ",\"ChatKey\":" + kickoff + "}");
        assertTrue(h.waitFor(() -> AppHarness.rows(chat.chatList).contains("|" + read + " 2|"), 10000));

        // inviting Dave (104) into the group room: all four are members, here and on the server
        invite(chat, "104");
        assertTrue(h.waitFor(() -> "4".equals(((TextView) chat.findViewById(R.id.tvMemberCount)).getText().toString()), 10000));
        assertTrue(h.server.readUpTo(chat.roomKey, 104) >= 0);
        assertEquals(Arrays.asList(101L, 102L, 103L, 104L), MessengerDatabase.getCurrentRoomMemberKeys(chat.roomKey));
        assertTrue(AppHarness.rows(chat.chatList), AppHarness.rows(chat.chatList).contains("|Alice Kim invited Dave Choi"));

        // inviting Carol (103) into the 1:1 room with Bob starts a new room with the three of them
        ActivityChat direct = (ActivityChat) h.open(new Intent(h.app, ActivityChat.class).putExtra("RoomKey", 501L));
        invite(direct, "103");
        Intent next = h.next(ActivityChat.class, 5000);
        assertTrue(next.getBooleanExtra("New", false));
        assertEquals(new ArrayList<>(Arrays.asList("103", "101", "102")), next.getStringArrayListExtra("MemberKey"));
    }

    /** Taps "invite" in the room's menu and answers the member picker with the given member. */
    private void invite(ActivityChat chat, String memberKey) {
        chat.findViewById(R.id.llAddMember).performClick();
        Intent picker = h.next(ActivitySelectMember.class, 5000);
        Intent result = new Intent().putStringArrayListExtra(ShareMode.ARR_STR_SELECT_MEMBER.toString(), new ArrayList<>(Arrays.asList(memberKey)));
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, result);
        h.pump();
    }
}
