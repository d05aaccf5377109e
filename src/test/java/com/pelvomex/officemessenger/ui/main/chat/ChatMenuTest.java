/*
 * Logs in as alice, opens room 501 and uses the long-press menu on her own chats. A chat already
 * read offers copy but no delete, and the copy lands on the clipboard. A freshly sent chat is
 * reported as read by nobody, and deleting it removes it from the list and from the server's
 * stored chats. longPress finds the row by text, and menu reads the entries of the dialog that
 * opens.
 */
package com.pelvomex.officemessenger.ui.main.chat;

import static com.pelvomex.officemessenger.AppHarness.rows;
import static com.pelvomex.officemessenger.AppHarness.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.pelvomex.officemessenger.AppHarness;
import com.pelvomex.officemessenger.solution.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Long-press on an own chat: copy; delete only as the policy allows (seed ChatDelete 1: until every other member has read it). */
@RunWith(RobolectricTestRunner.class)
public class ChatMenuTest {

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
    public void copyAndDeleteByPolicy() throws Exception {
        h.login("alice", "alice123");
        ActivityChat chat = (ActivityChat) h.open(new Intent(h.app, ActivityChat.class).putExtra("RoomKey", 501L));
        assertTrue(h.waitFor(() -> rows(chat.chatList).contains("|Thanks Bob!|"), 10000));
        // The label is read from resources, so the check matches whatever text the menu shows.
        String delete = chat.getString(R.string.Chat_Menu_Delete);

        // read by Bob already: copy, no delete
        longPress(chat, "Thanks Bob!");
        // Wrapping the label in pipes matches a whole menu row, not part of a longer entry.
        assertFalse(menu().contains("|" + delete + "|"));
        RoomMenuTest.choose(chat.getString(R.string.Chat_Menu_Copy));
        ClipboardManager clipboard = (ClipboardManager) h.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Thanks Bob!", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // not read yet: read by nobody, deleted here and on the server
        ((EditText) chat.findViewById(R.id.etInputText)).setText("Oops typo");
        chat.findViewById(R.id.tvSend).performClick();
        assertTrue(h.waitFor(() -> rows(chat.chatList).contains("|Oops typo|"), 10000));
        longPress(chat, "Oops typo");
        // The Read entry first confirms, through its toast, that nobody has read the chat yet,
        // which is the state under which delete is offered.
        RoomMenuTest.choose(chat.getString(R.string.Chat_Menu_Read));
        h.pump();
        assertEquals("Nobody has read it yet.", ShadowToast.getTextOfLatestToast());
        longPress(chat, "Oops typo");
        RoomMenuTest.choose(delete);
        assertTrue(h.waitFor(() -> !rows(chat.chatList).contains("|Oops typo|"), 10000));
        // The server's stored chats for 501, turned into a string, must no longer contain the
        // text.
        assertFalse(h.server.chats(501).toString().contains("Oops typo"));
    }

    private static String menu() {
        // Reads the list of the latest dialog as pipe-joined row texts.
        return rows(((AlertDialog) ShadowDialog.getLatestDialog()).getListView());
    }

    /** Long-presses the text of the chat row showing that text. */
    private void longPress(ActivityChat chat, String text) {
        ListView list = chat.chatList;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Building each position with getView(i, null, list) also reaches rows that are
            // scrolled out of view; the first matching row wins.
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains("|" + text + "|")) {
                row.findViewById(R.id.tvContents).performLongClick();
                h.pump();
                return;
            }
        }
        // Thrown when no row shows the text, so a missing chat fails right here and not at a later
        // step.
        throw new AssertionError("no row " + text);
    }
}
