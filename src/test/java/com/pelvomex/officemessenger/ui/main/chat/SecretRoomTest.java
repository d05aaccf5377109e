/*
 * Two tests start a secret room from alice's 1:1 room 501 and check that the server stores
 * ciphertext. The tap on llSecretRoom starts an ActivityChat with RoomType 2. Once that screen has
 * a room key and shows its input, a sent text must reach the server changed, yet decrypt to the
 * plain text with the key and IV derived from the company key, the room key and 2. The first test
 * also has member 102 post an encrypted reply that alice sees as plain text, and checks that the
 * room list hides secret contents. The second sends a long text and checks that only its
 * 200-character head is stored, encrypted.
 */
package com.pelvomex.officemessenger.ui.main.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.pelvomex.officemessenger.AppHarness;
import com.pelvomex.officemessenger.projectlib.CryptoHelper;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.ActivityMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A secret room from a 1:1 room: the server only ever holds the contents encrypted with the room's key, both ways. */
@RunWith(RobolectricTestRunner.class)
public class SecretRoomTest {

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
    public void secretRoomContentsTravelEncrypted() throws Exception {
        ActivityMain main = h.login("alice", "alice123");
        ActivityChat direct = (ActivityChat) h.open(new Intent(h.app, ActivityChat.class).putExtra("RoomKey", 501L));
        assertEquals(View.VISIBLE, direct.findViewById(R.id.llSecretRoom).getVisibility());
        direct.findViewById(R.id.llSecretRoom).performClick();
        Intent start = h.next(ActivityChat.class, 5000);
        // The default of 1 makes a missing RoomType fail this check.
        assertEquals(2, start.getIntExtra("RoomType", 1));
        ActivityChat secret = (ActivityChat) h.open(start);
        // A positive roomKey shows the room was made; both conditions must hold before anything is
        // typed.
        assertTrue(h.waitFor(() -> secret.roomKey > 0 && secret.findViewById(R.id.llInput).getVisibility() == View.VISIBLE, 10000));
        long room = secret.roomKey;

        ((EditText) secret.findViewById(R.id.etInputText)).setText("The code is 4711");
        secret.findViewById(R.id.tvSend).performClick();
        // A new room starts empty, so the one server chat is the one just sent.
        assertTrue(h.waitFor(() -> h.server.chats(room).size() == 1 && AppHarness.rows(secret.chatList).contains("|The code is 4711|"), 10000));
        String stored = h.server.chats(room).get(0).get("Contents").getAsString();
        assertNotEquals("The code is 4711", stored);
        long company = SessionState.getCompanyKey();
        assertEquals("The code is 4711", CryptoHelper.decryptAes(CryptoHelper.deriveKey(company, room, 2), CryptoHelper.deriveIv(company, room, 2), stored));

        // Bob's client encrypts the same way; Alice reads the plain text
        String reply = CryptoHelper.encryptAes(CryptoHelper.deriveKey(company, room, 2), CryptoHelper.deriveIv(company, room, 2), "Got it");
        // The ciphertext goes straight into the JSON string, posted as member 102 like a chat from
        // Bob's client.
        h.server.actAs(102, 3210, "{\"TempChatKey\":0,\"RoomKey\":" + room + ",\"Contents\":\"" + reply + "\",\"LogType\":1}");
        assertTrue(h.waitFor(() -> AppHarness.rows(secret.chatList).contains("|Got it|"), 10000));

        // the room list keeps the contents out of the secret room's preview
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        ListView rooms = ChatRoomListFragment.getInstance().getView().findViewById(R.id.lvRoomList);
        assertTrue(h.waitFor(() -> AppHarness.rows(rooms).contains("|Secret chat: contents hidden|"), 10000));
    }

    @Test
    public void longTextInASecretRoomIsSplitWithItsHeadEncrypted() throws Exception {
        h.login("alice", "alice123");
        ActivityChat direct = (ActivityChat) h.open(new Intent(h.app, ActivityChat.class).putExtra("RoomKey", 501L));
        direct.findViewById(R.id.llSecretRoom).performClick();
        ActivityChat secret = (ActivityChat) h.open(h.next(ActivityChat.class, 5000));
        assertTrue(h.waitFor(() -> secret.roomKey > 0 && secret.findViewById(R.id.llInput).getVisibility() == View.VISIBLE, 10000));
        long room = secret.roomKey;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; sb.length() < 240; i++) sb.append("point ").append(i).append(" of the secret plan. ");
        // Pieces of 28 characters are added until 240 is reached: eight give 224 and a ninth makes
        // 252. Trim drops the trailing space, leaving 251, and head is its first 200.
        String text = sb.toString().trim(), head = text.substring(0, 200);

        ((EditText) secret.findViewById(R.id.etInputText)).setText(text);
        secret.findViewById(R.id.tvSend).performClick();
        // The long text still makes a single server chat, and the row shows the plain head.
        assertTrue(h.waitFor(() -> h.server.chats(room).size() == 1 && AppHarness.rows(secret.chatList).contains("|" + head + "|"), 15000));
        String stored = h.server.chats(room).get(0).get("Contents").getAsString();
        assertNotEquals(head, stored);
        long company = SessionState.getCompanyKey();
        assertEquals(head, CryptoHelper.decryptAes(CryptoHelper.deriveKey(company, room, 2), CryptoHelper.deriveIv(company, room, 2), stored));

        // tapping the row opens the whole text
        ListView list = secret.chatList;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Only rows showing the plain head are tapped.
            if (AppHarness.texts(row).contains(head)) row.findViewById(R.id.llChatItem).performClick();
        }
        h.pump();
        ActivityLongChat full = (ActivityLongChat) h.open(h.next(ActivityLongChat.class, 5000));
        assertTrue(h.waitFor(() -> ((EditText) full.findViewById(R.id.etContents)).getText().toString().equals(text + "\n"), 15000));
    }
}
