/*
 * Robolectric tests for notices against a fresh AppHarness server per test. They cover the paged
 * list with unread marks and search, the view with its body, files and read state, changes pushed
 * while screens are open, and the popup shown after login. Notices are posted, changed and deleted
 * on the server through NoteNoticeRequests while the app runs, and the tests poll with waitFor
 * until the UI catches up. List rows are OrganizationNode items, and only level-0 items are
 * notices; the private helpers open, titles and unread all filter on that level. The navigation
 * helper fromEtcTab comes from MyNoteTest.
 */
package com.pelvomex.officemessenger.ui.main.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelvomex.officemessenger.AppHarness;
import com.pelvomex.officemessenger.projectlib.AppSettings;
import com.pelvomex.officemessenger.projectlib.FilePaths;
import com.pelvomex.officemessenger.projectlib.model.tree.OrganizationNode;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.ActivityMain;
import com.pelvomex.officemessenger.ui.main.filelist.ActivityFileList;
import com.pelvomex.officemessenger.ui.main.mynote.MyNoteTest;
import com.pelvomex.officemessenger.ui.main.notice.popup.ActivityNoticePopup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import messengerserver.NoteNoticeRequests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Notices: list with paging and unread marks, search, view (body over HTTPS, files, read), live changes, the forced popup. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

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
     * 21 posted plus 2 seeded make 23; a page shows 20, so scrolling to the end loads the other 3.
     */
    @Test
    public void listPagesMarksUnreadAndSearches() {
        for (int i = 1; i <= 21; i++) NoteNoticeRequests.postNotice(h.server, 101, "Notice " + i, "<p>text " + i + "</p>");
        // This user's read state differs between the two seeded notices, which the unread checks
        // below rely on.
        ActivityMain main = h.login("bob", "bob123");
        ActivityNotice notices = (ActivityNotice) MyNoteTest.fromEtcTab(h, main, R.string.Etc_Menu_Notice, ActivityNotice.class);
        ListView list = notices.findViewById(R.id.lvNoticeList);
        assertTrue(h.waitFor(() -> titles(list).size() == 20, 10000));
        assertEquals("Notice 21", titles(list).get(0));

        list.setSelection(list.getAdapter().getCount() - 1);
        assertTrue(h.waitFor(() -> titles(list).size() == 23, 10000));
        assertTrue(unread(list, "Holiday schedule"));
        assertFalse(unread(list, "Office move")); // bob has read it

        ((EditText) notices.findViewById(R.id.etSearchText)).setText("closed");
        // As with notes, the search runs only once the clock moves 300 ms past the last change to
        // the text.
        h.advance(300);
        assertTrue(h.waitFor(() -> titles(list).equals(List.of("Holiday schedule")), 10000));
    }

    @Test
    public void viewShowsBodyFilesAndMarksRead() {
        h.login("alice", "alice123");
        ActivityNotice notices = (ActivityNotice) h.open(new Intent(h.app, ActivityNotice.class));
        ListView list = notices.findViewById(R.id.lvNoticeList);
        // Waiting for the unread mark first makes sure the later read check sees a real change.
        assertTrue(h.waitFor(() -> titles(list).size() == 2 && unread(list, "Holiday schedule"), 10000));
        Activity view = open(list, "Holiday schedule");

        WebView body = view.findViewById(R.id.etWebContents);
        // getLastLoadData stays null until the body is loaded into the WebView, so polling it
        // waits for the fetch.
        assertTrue(h.waitFor(() -> shadowOf(body).getLastLoadData() != null, 10000));
        assertTrue(shadowOf(body).getLastLoadData().data.contains("closed from 24 to 26 December"));
        assertEquals("Holiday schedule", text(view, R.id.tvInfoTitle));
        assertEquals("calendar.xlsx", text(view, R.id.tvFileName));
        assertEquals("Attachments 1 files", text(view, R.id.tvFileCount));

        // the notice's files: the list opens from the view, a tap downloads one
        view.findViewById(R.id.ivFileList).performClick();
        Activity files = h.open(h.next(ActivityFileList.class, 2000));
        ListView rows = files.findViewById(R.id.lvFileList);
        // The first argument is the failure message, the row texts, so a failure shows what the
        // list held.
        assertTrue(AppHarness.rows(rows), AppHarness.rows(rows).contains("|calendar.xlsx|"));
        // Tapping the row asks for confirmation before the download starts.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        h.pump();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File got = new File(FilePaths.getDownloadPath(), "calendar.xlsx");
        // The download counts as complete when the file reaches the 8192 bytes the test expects,
        // which may take up to 20 seconds.
        assertTrue(h.waitFor(() -> got.length() == 8192, 20000));

        // read on the server and in the list
        assertTrue(h.waitFor(() -> NoteNoticeRequests.isNoticeRead(h.server, 2, 101) && !unread(list, "Holiday schedule"), 10000));
    }

    /**
     * Posts, changes and deletes a notice on the server while the list and then the view are open,
     * and checks that each change arrives.
     */
    @Test
    public void newChangedAndDeletedNoticesArrive() {
        h.login("alice", "alice123");
        ActivityNotice notices = (ActivityNotice) h.open(new Intent(h.app, ActivityNotice.class));
        ListView list = notices.findViewById(R.id.lvNoticeList);
        assertTrue(h.waitFor(() -> titles(list).size() == 2, 10000));

        // The returned key is used to change and delete this notice; the file name passed last
        // becomes its attachment.
        long key = NoteNoticeRequests.postNotice(h.server, 101, "Fire drill", "<p>At 3 pm.</p>", "route.pdf");
        // The new notice goes to the top of the list and arrives unread.
        assertTrue(h.waitFor(() -> titles(list).equals(List.of("Fire drill", "Holiday schedule", "Office move")) && unread(list, "Fire drill"), 10000));

        Activity view = open(list, "Fire drill");
        assertTrue(h.waitFor(() -> "route.pdf".equals(text(view, R.id.tvFileName)), 10000));
        NoteNoticeRequests.changeNotice(h.server, key, "Fire drill moved", "<p>At 4 pm.</p>");
        // The open view picks up the new title without being reopened.
        assertTrue(h.waitFor(() -> "Fire drill moved".equals(text(view, R.id.tvInfoTitle)), 10000));

        // deleted while open: the screen closes with a notice, the list drops it
        NoteNoticeRequests.deleteNotice(h.server, key);
        assertTrue(h.waitFor(() -> view.isFinishing() && !titles(list).contains("Fire drill"), 10000));
        // The toast read last must be the delete alert.
        assertEquals(view.getString(R.string.Notice_Delete_Event_Alert_Text), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Checks that the open list redraws a changed notice's title and text, and that reopening the
     * screen shows the new title too.
     */
    @Test
    public void changedNoticeShowsItsNewTitle() {
        ActivityMain main = h.login("alice", "alice123");
        ActivityNotice notices = (ActivityNotice) MyNoteTest.fromEtcTab(h, main, R.string.Etc_Menu_Notice, ActivityNotice.class);
        ListView list = notices.findViewById(R.id.lvNoticeList);
        assertTrue(h.waitFor(() -> titles(list).size() == 2, 10000));
        NoteNoticeRequests.changeNotice(h.server, 1, "Office move postponed", "<p>Not before May.</p>");
        // the rows the list shows (drawn again)
        assertTrue(h.waitFor(() -> { h.advance(20); return AppHarness.texts(list).contains("|Office move postponed|") && AppHarness.texts(list).contains("|Not before May.|"); }, 10000));

        // Finishing and reopening from the Etc tab checks that a fresh load also has the new
        // title.
        notices.finish();
        ListView again = ((ActivityNotice) MyNoteTest.fromEtcTab(h, main, R.string.Etc_Menu_Notice, ActivityNotice.class)).findViewById(R.id.lvNoticeList);
        // advance inside the poll moves the clock, so the pending redraws get to run.
        assertTrue(h.waitFor(() -> { h.advance(20); return AppHarness.texts(again).contains("|Office move postponed|"); }, 10000));
    }

    /**
     * The popup opens after the first login and is confirmed, and after a restart it does not open
     * again.
     */
    @Test
    public void popupConfirmedOnce() {
        h.login("alice", "alice123");
        // The popup starts by itself after login; the test waits up to 10 seconds for it.
        Intent intent = h.next(ActivityNoticePopup.class, 10000);
        Activity popup = h.open(intent);
        assertEquals("Welcome", text(popup, R.id.tvInfoTitle));
        assertEquals(View.VISIBLE, popup.findViewById(R.id.llConfirmInfo).getVisibility());
        popup.findViewById(R.id.llConfirmInfo).performClick();
        assertTrue(popup.isFinishing());
        // Confirming stores the flag in AppSettings as well as closing the popup.
        assertTrue(AppSettings.isNoticePopupConfirm());

        // confirmed: the next start does not show it again
        h.restartApp();
        h.login("alice", "alice123");
        // After 3 seconds of clock time, waitFor must time out with false while no started intent
        // names the popup.
        h.advance(3000);
        assertFalse(h.waitFor(() -> h.started.stream().anyMatch(i -> i.getComponent().getClassName().equals(ActivityNoticePopup.class.getName())), 3000));
    }

    /**
     * Clicks the first level-0 row with this name and opens the notice view it starts; no match
     * fails the test.
     */
    private Activity open(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            OrganizationNode n = (OrganizationNode) list.getAdapter().getItem(i);
            if (n.getLevel() == 0 && title.equals(n.getName())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return h.open(h.next(ActivityNoticeView.class, 2000));
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static List<String> titles(ListView list) {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Level 0 marks a notice; items on other levels are left out.
            OrganizationNode n = (OrganizationNode) list.getAdapter().getItem(i);
            if (n.getLevel() == 0) t.add(n.getName());
        }
        return t;
    }

    /** Whether the row of that notice shows the unread mark. */
    private static boolean unread(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            OrganizationNode n = (OrganizationNode) list.getAdapter().getItem(i);
            if (n.getLevel() == 0 && title.equals(n.getName())) {
                // The row is built fresh from the adapter and its unread line is checked; a
                // missing notice fails the test.
                return list.getAdapter().getView(i, null, list).findViewById(R.id.llUnreadLine).getVisibility() == View.VISIBLE;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
