package com.pelvomex.officemessenger.ui.main.chat;

import static com.pelvomex.officemessenger.AppHarness.rows;
import static com.pelvomex.officemessenger.socket.FileTransferTest.random;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.tabs.TabLayout;
import com.pelvomex.officemessenger.AppHarness;
import com.pelvomex.officemessenger.projectlib.FilePaths;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.ActivityMain;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Pattern;

import messengerserver.FileRequests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Alice in the app, Bob through the server: a chat reaches the room list and the room, and a reply and the read state
 * go back; a file Bob sent while Alice was not logged in is named in the room after her log-in and downloads on tap.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {

    private AppHarness h;

    @Before
    public void setUp() throws Exception {
        h = AppHarness.start();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // as a phone is used: lists keep to the bottom
    }

    @After
    public void tearDown() {
        h.stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, so a long bubble has its real width
    public void chatReachesRoomListAndRoomAndReplyGoesBack() throws Exception {
        ActivityMain main = h.login("alice", "alice123");
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        h.pump();
        ListView rooms = ChatRoomListFragment.getInstance().getView().findViewById(R.id.lvRoomList);
        assertTrue(h.waitFor(() -> rows(rooms).contains("The build is green again."), 10000));

        // Bob writes; the room list shows it with one more unread
        h.server.actAs(102, 3210, "{\"TempChatKey\":0,\"RoomKey\":501,\"Contents\":\"Lunch at noon?\",\"LogType\":1}");
        assertTrue(h.waitFor(() -> rows(rooms).contains("Lunch at noon?"), 10000));
        assertTrue(rows(rooms), rows(rooms).contains("|2|"));

        // Alice opens the room from the list: Bob's chat is there and the room is read up to it
        rooms.performItemClick(rooms.getAdapter().getView(0, null, rooms), 0, 0);
        Intent open = h.next(ActivityChat.class, 5000);
        assertEquals(501, open.getLongExtra("RoomKey", 0));
        ActivityChat chat = (ActivityChat) h.open(open);
        long last = h.server.chats(501).get(h.server.chats(501).size() - 1).get("ChatKey").getAsLong();
        assertTrue(h.waitFor(() -> rows(chat.chatList).contains("Lunch at noon?") && h.server.readUpTo(501, 101) == last, 10000));

        // Alice answers; the server stores it, its bubble wraps inside the screen, and once Bob has read it her row says so
        ((EditText) chat.findViewById(R.id.etInputText)).setText("Corrected numbers follow tomorrow morning.");
        chat.findViewById(R.id.tvSend).performClick();
        String read = Pattern.quote("|" + chat.getString(R.string.Chat_Chat_Read) + "|") + "[^|]*" + Pattern.quote("|Corrected numbers follow tomorrow morning.|");
        assertTrue(h.waitFor(() -> h.server.lastChat(501).get("Contents").getAsString().equals("Corrected numbers follow tomorrow morning.")
                && rows(chat.chatList).contains("Corrected numbers follow tomorrow morning."), 10000));
        View bubble = chat.chatList.getChildAt(chat.chatList.getChildCount() - 1).findViewById(R.id.tvContents);
        int[] at = new int[2];
        bubble.getLocationOnScreen(at);
        assertEquals("Corrected numbers follow tomorrow morning.", ((TextView) bubble).getText().toString());
        assertTrue(at[0] + "+" + bubble.getWidth(), at[0] + bubble.getWidth() <= chat.getResources().getDisplayMetrics().widthPixels);
        assertFalse(Pattern.compile(read).matcher(rows(chat.chatList)).find());
        h.server.actAs(102, 3212, "{\"RoomKey\":501,\"ChatKey\":" + h.server.lastChat(501).get("ChatKey").getAsLong() + "}");
        assertTrue(h.waitFor(() -> Pattern.compile(read).matcher(rows(chat.chatList)).find(), 10000));
    }

    @Test
    public void fileSentBeforeLogInShowsInTheRoomAndDownloadsOnTap() throws Exception {
        byte[] plan = random(5000);
        long key = FileRequests.addFile(h.server, 102, "plan.pdf", plan);
        h.server.actAs(102, 3210, "{\"RoomKey\":501,\"Contents\":\"plan.pdf\",\"LogType\":20,\"FileKey\":" + key + "}");
        h.login("alice", "alice123");
        ActivityChat chat = (ActivityChat) h.open(new Intent(h.app, ActivityChat.class).putExtra("RoomKey", 501L));
        assertTrue(h.waitFor(() -> rows(chat.chatList).contains("|plan.pdf|"), 10000));
        chat.chatList.getAdapter().getView(chat.chatList.getAdapter().getCount() - 1, null, chat.chatList).findViewById(R.id.llChatItem).performClick();
        h.pump();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File got = new File(FilePaths.getDownloadPath(), "plan.pdf");
        assertTrue(h.waitFor(() -> got.length() == plan.length, 20000));
        assertArrayEquals(plan, Files.readAllBytes(got.toPath()));
    }
}
