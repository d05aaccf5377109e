/*
 * Robolectric tests for the notes list and the note view, each run against a fresh AppHarness
 * server. Besides its own tests, the class holds static helpers that MyNoteSendTest and NoticeTest
 * reuse. fromEtcTab opens a screen from the main screen's Etc tab, and choose taps an entry in the
 * latest list dialog. titles and open read and tap rows of the notes list. Rows are read through
 * the adapter's Memo items, and only items with priority 0 count as notes.
 */
package com.pelvomex.officemessenger.ui.main.mynote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.pelvomex.officemessenger.AppHarness;
import com.pelvomex.officemessenger.projectlib.MyRichEditor;
import com.pelvomex.officemessenger.projectlib.memo.Memo;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.ActivityMain;
import com.pelvomex.officemessenger.ui.main.filelist.ActivityFileList;

import java.util.List;

import messengerserver.NoteNoticeRequests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** My notes: list, paging, search, view, copy link, delete (write and modify: MyNoteSendTest). */
@RunWith(RobolectricTestRunner.class)
public class MyNoteTest {

    private AppHarness h;

    @Before
    public void setUp() throws Exception {
        h = AppHarness.start();
    }

    @After
    public void tearDown() {
        h.stop();
    }

    /**
     * Pages through 27 notes, the 25 added here plus 2 seeded ones, then filters the list by
     * search and clears the filter again.
     */
    @Test
    public void listPagesAndSearches() {
        // The notes are added before login so that the first load already sees them.
        for (int i = 1; i <= 25; i++) NoteNoticeRequests.addNote(h.server, 101, "Note " + i, "<p>body " + i + "</p>");
        ActivityMain main = h.login("alice", "alice123");
        ActivityMyNote notes = (ActivityMyNote) fromEtcTab(h, main, R.string.Etc_Menu_MyNote, ActivityMyNote.class);
        ListView list = notes.findViewById(R.id.lvNoteList);
        // A page holds 20 notes, so the first load stops at 20 of the 27.
        assertTrue(h.waitFor(() -> titles(list).size() == 20, 10000));
        // Newest first: the last note added, Note 25, heads the list.
        assertEquals("Note 25", titles(list).get(0));

        // scrolling to the end loads the next (last) page: 27 notes in all, newest first
        list.setSelection(list.getAdapter().getCount() - 1);
        // 27 is the first 20 plus the remaining 7, which are the 5 oldest added notes and the 2
        // seeded ones, so the seeded "Shopping list" ends up at index 26.
        assertTrue(h.waitFor(() -> titles(list).size() == 27, 10000));
        assertEquals("Shopping list", titles(list).get(26));

        // the search runs 300 ms after typing stops
        ((EditText) notes.findViewById(R.id.etSearchText)).setText("trip");
        // advance moves the test clock on by 300 ms, so the delayed search fires without real
        // waiting.
        h.advance(300);
        assertTrue(h.waitFor(() -> titles(list).equals(List.of("Trip plan")), 10000));
        ((EditText) notes.findViewById(R.id.etSearchText)).setText("");
        h.advance(300);
        // With the filter cleared, all 27 are expected right after the 300 ms, with no polling.
        assertEquals(27, titles(list).size());
    }

    /**
     * Opens a note, checks its details and attachment link, copies a link with a long press, then
     * deletes the note after confirming.
     */
    @Test
    public void viewCopiesLinkOpensFilesAndDeletes() {
        h.login("alice", "alice123");
        ActivityMyNote notes = (ActivityMyNote) h.open(new Intent(h.app, ActivityMyNote.class));
        ListView list = notes.findViewById(R.id.lvNoteList);
        assertTrue(h.waitFor(() -> titles(list).contains("Trip plan"), 10000));
        ActivityMyNoteView view = (ActivityMyNoteView) open(h, list, "Trip plan");

        // the note from the server with its first attachment and the count
        assertTrue(h.waitFor(() -> text(view, R.id.tvInfoTitle).equals("Trip plan"), 10000));
        // Only the first attachment's name is shown, while the count line covers both.
        assertEquals("tickets.pdf", text(view, R.id.tvFileName));
        assertEquals("Attachments 2 files", text(view, R.id.tvFileCount));
        assertEquals("|", AppHarness.texts(view.findViewById(R.id.llFileInfoEmpty))); // under the file: a line, no "No attachments"
        MyRichEditor contents = view.findViewById(R.id.etContents);
        assertTrue(contents.getHtml().contains("Train at 9:10"));

        // the attachment list
        view.findViewById(R.id.llFileInfo).performClick();
        Intent files = h.next(ActivityFileList.class, 2000);
        // The file list must get Type 3 and Key 2; a missing extra would read as 0 and fail.
        assertEquals(3, files.getIntExtra("Type", 0));
        assertEquals(2, files.getLongExtra("Key", 0));

        // a long press on a link copies it
        shadowOf((WebView) contents).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE,
                "http://travel.pelvomex.test/"));
        shadowOf(contents).getOnLongClickListener().onLongClick(contents); // WebView's own long press hands over to it
        ClipboardManager clipboard = (ClipboardManager) h.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is the first item of the primary clip.
        assertEquals("http://travel.pelvomex.test/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // delete, confirmed: the server forgets it, the view closes and the list drops it
        view.findViewById(R.id.lvMenuInfo).performClick();
        choose(h, view.getString(R.string.MyNote_Delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button confirms the delete; the poll then waits for both the view closing
        // and the list update.
        assertTrue(h.waitFor(() -> view.isFinishing() && !titles(list).contains("Trip plan"), 10000));
        // One of the two seeded notes remains on the server.
        assertEquals(1, NoteNoticeRequests.notes(h.server, 101).size());
    }

    /** Taps the row with this title and opens the screen it starts. */
    static Activity open(AppHarness h, ListView list, String title) {
        // Rows are matched by their Memo title; the first match is clicked and the view it starts
        // is opened.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((Memo) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return h.open(h.next(ActivityMyNoteView.class, 2000));
            }
        }
        // The test fails with the missing title when no row matches.
        throw new AssertionError("no row " + title);
    }

    /** Opens a screen from its button on the Etc tab. */
    public static Activity fromEtcTab(AppHarness h, ActivityMain main, int label, Class<? extends Activity> screen) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(4).select();
        // Tab index 4 is selected, and 100 ms of clock time lets its content lay out before the
        // window is searched.
        h.advance(100);
        // The label is searched for in the whole window.
        View item = find(main.getWindow().getDecorView(), main.getString(label));
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        // The loop above climbs from the label to the nearest ancestor with a click listener,
        // because the text itself need not take taps.
        item.performClick();
        return h.open(h.next(screen, 2000));
    }

    /**
     * Searches depth first for the first TextView whose text equals the string. contentEquals
     * compares against any CharSequence, styled text included. Returns null when no view matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Titles of the note rows (date rows left out). */
    static List<String> titles(ListView list) {
        // ArrayList is written with its package because only List is imported.
        List<String> t = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Memo m = (Memo) list.getAdapter().getItem(i);
            // A priority of 0 marks a note row; rows with other priorities, the date rows, are
            // skipped.
            if (m.getPriority() == 0) t.add(m.getTitle());
        }
        return t;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the entry of the latest list dialog with this label. */
    static void choose(AppHarness h, String label) {
        // Reads whichever dialog was shown last, so it must be called right after the action that
        // opens the menu.
        ListView lv = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Items are compared by their string form, so any adapter item type works.
            if (label.equals(String.valueOf(lv.getAdapter().getItem(i)))) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                // pump runs what the tap posted before the caller goes on.
                h.pump();
                return;
            }
        }
        // The test fails with the label when the dialog has no such entry.
        throw new AssertionError("no dialog entry " + label);
    }
}
