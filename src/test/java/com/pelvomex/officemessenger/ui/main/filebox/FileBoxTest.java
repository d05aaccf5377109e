/*
 * Exercises the file box tab of alice on tab 3, with three files posted into room 501 beforehand:
 * plan.pdf and notes.txt from member 102, and budget.xls from member 101. The test moves between
 * the received and sent lists, a type filter chosen in a dialog and a name search. It then opens
 * plan.pdf's detail sheet to download, open and forward it. A second test shows the detail sheet
 * in a bare FragmentActivity and checks it is gone after the activity is recreated. The helpers
 * post files, open a row's sheet by name and render list rows as text.
 */
package com.pelvomex.officemessenger.ui.main.filebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.pelvomex.officemessenger.AppHarness;
import com.pelvomex.officemessenger.projectlib.FilePaths;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.fileinfo.FileView;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.ActivityMain;
import com.pelvomex.officemessenger.ui.main.gallery.GalleryRepository;
import com.pelvomex.officemessenger.ui.main.message.ActivityMessageSend;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Pattern;

import messengerserver.FileRequests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The file box tab: received and sent files, type filter, search, a file's details, download, open and forward. */
@RunWith(RobolectricTestRunner.class)
public class FileBoxTest {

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
    public void receivedAndSentFilesFilterSearchDownloadOpenForward() throws Exception {
        // "the plan\n" is 9 bytes; repeated 600 times it gives 5,400 bytes, the count the detail
        // sheet must show.
        byte[] plan = "the plan\n".repeat(600).getBytes();
        long planKey = send(102, "plan.pdf", plan);
        send(102, "notes.txt", "notes".getBytes());
        send(101, "budget.xls", "budget".getBytes());

        ActivityMain main = h.login("alice", "alice123");
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        h.pump();
        View box = FileBoxFragment.getInstance().getView();
        ListView list = box.findViewById(R.id.lvFileList);

        // received: newest first, each row with its name, "ext | size", sender and date
        assertTrue(h.waitFor(() -> rows(list).contains("plan.pdf"), 10000));
        String received = rows(list);
        // notes.txt was sent after plan.pdf, so finding it first shows the newest-first order.
        assertTrue(received, received.indexOf("notes.txt") < received.indexOf("plan.pdf"));
        String size = GalleryRepository.getInstance().formatFileSize(plan.length);
        // The row reads name, "ext | size", a date of digits and dots, then the sender. The size
        // is formatted by GalleryRepository, so the check does not hard-code its form.
        assertTrue(received, received.matches(".*\\|plan\\.pdf\\|pdf \\| " + Pattern.quote(size) + "\\|[0-9.]+\\|Bob Lee\\|.*"));
        // budget.xls is alice's own, so it belongs to the sent list only.
        assertFalse(received.contains("budget.xls"));

        // sent: Alice's own file
        box.findViewById(R.id.btnFileSend).performClick();
        assertTrue(h.waitFor(() -> rows(list).contains("budget.xls") && !rows(list).contains("plan.pdf"), 10000));

        // received again, filtered to PDF, then searched by name
        box.findViewById(R.id.btnFileReceive).performClick();
        box.findViewById(R.id.fl_searchview_sort).performClick();
        ListView filters = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The filter dialog's item 5 is the type that keeps plan.pdf and drops notes.txt. Item 0,
        // picked next, lifts the filter again, so the search runs over both files.
        filters.performItemClick(filters.getAdapter().getView(5, null, filters), 5, 5);
        assertTrue(h.waitFor(() -> rows(list).contains("plan.pdf") && !rows(list).contains("notes.txt"), 10000));
        box.findViewById(R.id.fl_searchview_sort).performClick();
        filters = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        filters.performItemClick(filters.getAdapter().getView(0, null, filters), 0, 0);
        ((EditText) box.findViewById(R.id.etSearchText)).setText("note");
        // Moving the clock 500 ms on lets work posted with a delay after the text change run.
        h.advance(500);
        assertTrue(h.waitFor(() -> rows(list).contains("notes.txt") && !rows(list).contains("plan.pdf"), 10000));
        ((EditText) box.findViewById(R.id.etSearchText)).setText("");
        h.advance(500);
        assertTrue(h.waitFor(() -> rows(list).contains("notes.txt") && rows(list).contains("plan.pdf"), 10000));

        // details of plan.pdf; Download asks, then the file comes into the Download folder
        View sheet = details(list, "plan.pdf");
        assertEquals(size + " (5,400 Bytes)", ((TextView) sheet.findViewById(R.id.tvFileSize)).getText().toString());
        // Before the download, the sheet offers no Open.
        assertEquals(View.GONE, sheet.findViewById(R.id.btnOpen).getVisibility());
        sheet.findViewById(R.id.btnDown).performClick();
        h.pump();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download lands in the FilePaths download folder under the file's own name. The wait
        // ends when its length matches, and then the bytes are compared.
        File got = new File(FilePaths.getDownloadPath(), "plan.pdf");
        assertTrue(h.waitFor(() -> got.length() == plan.length, 20000));
        assertArrayEquals(plan, Files.readAllBytes(got.toPath()));

        // now Open is offered and opens it; Forward starts a message carrying the file
        sheet = details(list, "plan.pdf");
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.btnOpen).getVisibility());
        sheet.findViewById(R.id.btnOpen).performClick();
        h.pump();
        // Open starts a chooser, and the intent it wraps is the ACTION_VIEW one.
        Intent chooser = h.started.remove(h.started.size() - 1);
        assertEquals(Intent.ACTION_VIEW, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        details(list, "plan.pdf").findViewById(R.id.btnForward).performClick();
        // Forward starts ActivityMessageSend with Type 10 and leaves the chosen file as
        // SessionState's current item.
        assertEquals(10, h.next(ActivityMessageSend.class, 5000).getIntExtra("Type", 0));
        assertEquals(planKey, SessionState.getCurrentItem().getFileKey());
    }

    @Test
    public void aShownSheetClosesWhenItsScreenIsRebuilt() {
        h.login("alice", "alice123");
        FileView file = new FileView();
        file.setFileName("plan.txt");
        file.setExtension("txt");
        file.setMemberKey(102);
        file.setIsFile(true);
        // A plain FragmentActivity is enough to host the sheet under the tag "Modal".
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        new FileBoxMenuDialog(file).show(screen.get().getSupportFragmentManager(), "Modal");
        h.pump();
        screen.recreate(); // as on a rotation
        h.pump();
        // After recreate, no fragment is found by that tag, so the sheet did not come back with
        // the new activity.
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("Modal"));
    }

    /** A member's file sent into room 501 (server's own API), as the file server and chat server keep it. */
    private long send(long member, String name, byte[] content) throws Exception {
        // addFile stores the bytes and returns the file key, which the LogType 20 chat then
        // carries, with the file name as its contents.
        long key = FileRequests.addFile(h.server, member, name, content);
        h.server.actAs(member, 3210, "{\"RoomKey\":501,\"Contents\":\"" + name + "\",\"LogType\":20,\"FileKey\":" + key + "}");
        return key;
    }

    /** Taps the row of a file and returns the detail sheet's view. */
    private View details(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The row's texts are prefixed with "|" so a name matches only as a whole field;
            // "|plan.pdf|" never matches inside "|xplan.pdf|".
            if (("|" + texts(list.getAdapter().getView(i, null, list))).contains("|" + name + "|")) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
                h.pump();
                // The sheet is a DialogFragment under the tag "Modal" in FileBoxFragment's
                // manager; its view is returned for checks and button taps.
                return ((DialogFragment) FileBoxFragment.getInstance().getFragmentManager().findFragmentByTag("Modal")).getView();
            }
        }
        throw new AssertionError(name + " not in " + rows(list));
    }

    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder("|");
        // Header views are skipped, and the leading "|" leaves every text fenced by bars on both
        // sides.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) sb.append(texts(list.getAdapter().getView(i, null, list)));
        return sb.toString();
    }

    /** The shown texts of a row, each followed by "|". */
    private static String texts(View v) {
        // A view that is not visible adds nothing, and neither do its children. A TextView with
        // empty text adds nothing of its own, and children follow depth first.
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder(v instanceof TextView && ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() + "|" : "");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
