/*
 * Logs in as alice in room 501 and runs three cases. In the first, an emoticon is tapped once to
 * preview and again to send, and the in-room search is then stepped up and down between hits. In
 * the second, a hit is searched in a chat that starts with a capital dotted I. In the third,
 * favourite emoticons are marked and one is unmarked. The cell and item helpers walk the popup's
 * view tree depth first to find an emoticon cell.
 */
package com.pelvomex.officemessenger.ui.main.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pelvomex.officemessenger.AppHarness;
import com.pelvomex.officemessenger.projectlib.AppSettings;
import com.pelvomex.officemessenger.projectlib.emoticon.EmoticonData;
import com.pelvomex.officemessenger.solution.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An emoticon picked in the popup is previewed, tapped again it is sent; the in-room search steps through its hits. */
@RunWith(RobolectricTestRunner.class)
public class EmoticonSearchTest {

    private AppHarness h;

    @Before
    public void setUp() throws Exception {
        h = AppHarness.start();
        // Touch mode, as on a phone, so the lists keep to the bottom.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @After
    public void tearDown() {
        h.stop();
    }

    @Test
    public void sendEmoticonAndSearch() throws Exception {
        h.login("alice", "alice123");
        ActivityChat chat = (ActivityChat) h.open(new Intent(h.app, ActivityChat.class).putExtra("RoomKey", 501L));
        assertTrue(h.waitFor(() -> AppHarness.rows(chat.chatList).contains("|The build is green again.|"), 10000));

        chat.findViewById(R.id.ibEmoticon).performClick();
        h.pump();
        View popup = shadowOf(h.app).getLatestPopupWindow().getContentView();
        // The first category tab is opened so that item finds a real emoticon cell.
        popup.findViewById(R.id.emoji_tab1).performClick();
        h.pump();
        View first = item(popup);
        first.performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.llEmoticonPreview).getVisibility());
        // After the first tap, selectedChatKey holds the key that the sent chat's EmoticonKey is
        // compared with, so it must be positive.
        long picked = chat.selectedChatKey;
        assertTrue(picked > 0);
        // A second tap on the same cell sends it; the preview is then hidden.
        first.performClick();
        assertTrue(h.waitFor(() -> h.server.lastChat(501).get("EmoticonKey").getAsLong() == picked, 10000));
        assertEquals(View.GONE, chat.findViewById(R.id.llEmoticonPreview).getVisibility());

        // search "the": two hits, newest first; up goes to the older one
        chat.getSupportActionBar().getCustomView().findViewById(R.id.ivSearch).performClick();
        EditText search = chat.findViewById(R.id.edSearchText);
        search.setText("the");
        // Plays the keyboard's search key.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        h.pump();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ibSearchUp).getVisibility());
        // The seeded hits carry ids 9003 and 9001; the search starts on 9003, up moves to 9001 and
        // down comes back.
        assertEquals(9003, chat.chatAdapter.getCurrentSearchId());
        chat.findViewById(R.id.ibSearchUp).performClick();
        assertEquals(9001, chat.chatAdapter.getCurrentSearchId());
        chat.findViewById(R.id.ibSearchDown).performClick();
        assertEquals(9003, chat.chatAdapter.getCurrentSearchId());
    }

    @Test
    public void searchMarksAHitAfterACapitalDottedI() throws Exception {
        h.login("alice", "alice123");
        ActivityChat chat = (ActivityChat) h.open(new Intent(h.app, ActivityChat.class).putExtra("RoomKey", 501L));
        assertTrue(h.waitFor(() -> AppHarness.rows(chat.chatList).contains("|The build is green again.|"), 10000));
        ((EditText) chat.findViewById(R.id.etInputText)).setText("\u0130stanbul plan");
        chat.findViewById(R.id.tvSend).performClick();
        assertTrue(h.waitFor(() -> AppHarness.rows(chat.chatList).contains("|\u0130stanbul plan|"), 10000));

        // the hit is marked in the row as it is shown
        chat.getSupportActionBar().getCustomView().findViewById(R.id.ivSearch).performClick();
        EditText search = chat.findViewById(R.id.edSearchText);
        search.setText("plan");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        h.pump();
        // rows builds every row with the search active, and the chat's text must still read whole.
        assertTrue(AppHarness.rows(chat.chatList).contains("|\u0130stanbul plan|"));
    }

    @Test
    public void unmarkingAFavouriteKeepsTheOthers() throws Exception {
        h.login("alice", "alice123");
        ActivityChat chat = (ActivityChat) h.open(new Intent(h.app, ActivityChat.class).putExtra("RoomKey", 501L));
        assertTrue(h.waitFor(() -> AppHarness.rows(chat.chatList).contains("|The build is green again.|"), 10000));
        chat.findViewById(R.id.ibEmoticon).performClick();
        h.pump();
        View popup = shadowOf(h.app).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.emoji_tab2).performClick();
        h.pump();

        // mark emoticons 31 and 3, then unmark 3 while it is still previewed
        for (long key : new long[]{31, 3}) {
            cell(popup, key).performClick();
            chat.findViewById(R.id.ivEmoticonBookmark).performClick();
            h.pump();
        }
        // Emoticon 3 is still previewed, so this tap unmarks it; the setting then holds only
        // "|31", each key led by a pipe.
        chat.findViewById(R.id.ivEmoticonBookmark).performClick();
        h.pump();
        assertEquals("|31", AppSettings.getFavoriteEmoticons());
    }

    /** The popup cell that shows the emoticon with this key. */
    private static View cell(View v, long key) {
        // In a GridView, only items that are EmoticonData with this key count, and the cell
        // returned is the built view's R.id.item child.
        if (v instanceof GridView) {
            GridView g = (GridView) v;
            for (int i = 0; i < g.getAdapter().getCount(); i++) {
                Object item = g.getAdapter().getItem(i);
                if (item instanceof EmoticonData && ((EmoticonData) item).getKey() == key)
                    return g.getAdapter().getView(i, null, g).findViewById(R.id.item);
            }
        }
        // A GridView is also a ViewGroup, so its children are searched when no item matched; null
        // means no cell anywhere.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View cell = cell(((ViewGroup) v).getChildAt(i), key);
                if (cell != null) return cell;
            }
        }
        return null;
    }

    /** The first emoticon cell of the popup's grids (the favourites tab is empty; each grid starts with a header row). */
    private static View item(View v) {
        if (v instanceof GridView) {
            GridView g = (GridView) v;
            for (int i = 0; i < g.getAdapter().getCount(); i++) {
                // Header rows have no R.id.item, so the first built view that has one is the first
                // emoticon.
                View cell = g.getAdapter().getView(i, null, g).findViewById(R.id.item);
                if (cell != null) return cell;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View cell = item(((ViewGroup) v).getChildAt(i));
                if (cell != null) return cell;
            }
        }
        // Null when no grid under this view holds an emoticon cell.
        return null;
    }
}
