/*
 * Drives the Download-folder screen end to end under Robolectric through the shared app harness.
 * It lays out files with chosen modification times, opens the explorer in pick mode, and checks
 * sorting, folder navigation, the long-press delete and forward actions, the 20-file pick limit
 * and the returned result. It then opens the explorer in open mode, where a tap hands the file to
 * a chooser. The helpers read row names straight from the adapter and drive taps and long-presses
 * by position. Each helper pumps the harness afterwards, so posted work has run before the next
 * assertion.
 */
package com.pelvomex.officemessenger.ui.main.fileexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelvomex.officemessenger.AppHarness;
import com.pelvomex.officemessenger.projectlib.FilePaths;
import com.pelvomex.officemessenger.projectlib.fileinfo.FileOptions;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.message.ActivityMessageSend;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The device's Download folder: browse, sort by name and date, pick files to send, open, delete, forward as a message. */
@RunWith(RobolectricTestRunner.class)
public class FileExplorerTest {

    /**
     * Built anew for each test; the test logs in, opens screens and reads started intents through
     * it.
     */
    private AppHarness h;

    @Before
    public void setUp() throws Exception {
        // Started before every test and stopped after it, so no screen or server state carries
        // from one test to the next.
        h = AppHarness.start();
    }

    @After
    public void tearDown() {
        h.stop();
    }

    @Test
    public void browseSortPickOpenDeleteForward() throws Exception {
        h.login("alice", "alice123");
        // With an empty FolderName the explorer lists this folder, so every file made here shows
        // at its top level.
        File dl = new File(FilePaths.getDownloadPath());
        // a is stamped 1e12 ms and b 2e12 ms, so a is the older file and a newest-first date sort
        // puts b ahead of a.
        File a = file(dl, "a.txt", 1_000_000_000_000L), b = file(dl, "b.txt", 2_000_000_000_000L);
        // Modified 0 leaves c.txt with its write time; the call mainly creates the Docs folder
        // that the sort and browse steps need.
        file(new File(dl, "Docs"), "c.txt", 0);

        ActivityFileExplorer ex = (ActivityFileExplorer) h.open(new Intent(h.app, ActivityFileExplorer.class).putExtra("Mode", false).putExtra("FolderName", ""));
        ListView list = ex.findViewById(R.id.lvFileList);

        // sort (folders always first): name A-Z (the first tap after a date sort), name Z-A, date newest first, date oldest first
        ex.findViewById(R.id.tvDate).performClick();
        ex.findViewById(R.id.tvFileTitle).performClick();
        // ".." heads the list and Docs comes before both files, whatever the order.
        assertEquals(Arrays.asList("..", "Docs", "a.txt", "b.txt"), names(list));
        ex.findViewById(R.id.tvFileTitle).performClick();
        assertEquals(Arrays.asList("..", "Docs", "b.txt", "a.txt"), names(list));
        // The first date tap sorts newest first: b (2e12) before a (1e12); the second tap reverses
        // that.
        ex.findViewById(R.id.tvDate).performClick();
        assertEquals(Arrays.asList("..", "Docs", "b.txt", "a.txt"), names(list));
        ex.findViewById(R.id.tvDate).performClick();
        assertEquals(Arrays.asList("..", "Docs", "a.txt", "b.txt"), names(list));

        // browse into a folder and back
        tap(list, "Docs");
        // Inside Docs only the way back up and c.txt are listed.
        assertEquals(Arrays.asList("..", "c.txt"), names(list));
        tap(list, "..");
        assertTrue(names(list).contains("a.txt"));

        // delete b.txt (long press → Delete → confirm); forward a.txt as a message
        menu(list, "b.txt", 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The pump lets the confirmed deletion and the list refresh run before the file and the
        // rows are checked.
        h.pump();
        assertFalse(b.exists());
        assertFalse(names(list).contains("b.txt"));
        // Entry 1 of the long-press menu is Forward; it starts the composer instead of a dialog.
        menu(list, "a.txt", 1);
        h.pump();
        Intent forward = h.next(ActivityMessageSend.class, 5000);
        // The forwarded file arrives as a one-path list under "Intent_Share_file".
        assertEquals(new ArrayList<>(List.of(a.getPath())), forward.getStringArrayListExtra("Intent_Share_file"));

        // pick files to send: 20 at most (21 are refused with a notice), the picks come back to the screen that asked
        for (int i = 0; i < 20; i++) file(dl, "f" + (char) ('a' + i) + ".txt", 0);
        // The loop below reads the names only after this re-sort; it taps a.txt and the twenty new
        // files, 21 picks in all, since b.txt is gone and c.txt stays inside Docs.
        ex.findViewById(R.id.tvDate).performClick();
        for (String name : names(list)) if (name.endsWith(".txt")) tap(list, name);
        assertTrue(box(list, "a.txt").isChecked());
        ex.findViewById(R.id.tvOK).performClick();
        h.pump();
        assertFalse(ex.isFinishing());
        // With 21 picks, OK keeps the screen open and shows the limit dialog, its message
        // formatted with 20.
        assertEquals(String.format(ex.getString(R.string.File_Upload_Count_Limit_Message), 20),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Unpicking a.txt leaves exactly 20, so the next OK is accepted.
        tap(list, "a.txt");
        assertFalse(box(list, "a.txt").isChecked());
        ex.findViewById(R.id.tvOK).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(ex).getResultCode());
        // The picks return under "FileList": 20 paths, a.txt not among them.
        List<String> picked = shadowOf(ex).getResultIntent().getStringArrayListExtra("FileList");
        assertEquals(20, picked.size());
        assertFalse(picked.contains(a.getPath()));

        // open mode: a tap opens the file with the viewer the user picks
        ActivityFileExplorer viewer = (ActivityFileExplorer) h.open(new Intent(h.app, ActivityFileExplorer.class).putExtra("Mode", true).putExtra("FolderName", ""));
        // In open mode (Mode true) a tap on a file does not pick it.
        tap(viewer.findViewById(R.id.lvFileList), "a.txt");
        h.pump();
        // Takes the last started intent, a chooser that wraps the ACTION_VIEW intent as its
        // EXTRA_INTENT.
        Intent chooser = h.started.remove(h.started.size() - 1);
        assertEquals(Intent.ACTION_VIEW, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    /**
     * Creates the folder if needed and writes the file name as its content; only a positive time
     * is applied, so 0 keeps the write time.
     */
    private static File file(File dir, String name, long modified) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), name.getBytes());
        if (modified > 0) f.setLastModified(modified);
        return f;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Names come in adapter order, the ".." entry included.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((FileOptions) list.getAdapter().getItem(i)).getName());
        return names;
    }

    private void tap(ListView list, String name) {
        int i = names(list).indexOf(name);
        // Clicks the row through the list's item-click path with a freshly built row view, then
        // pumps so the screen's reaction has run.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
        h.pump();
    }

    /** The row's pick box as the list shows it; it must show (a drawable, some width). */
    private CheckBox box(ListView list, String name) {
        int i = names(list).indexOf(name);
        // Scrolls the row into view first; getChildAt only holds visible rows, indexed from the
        // first visible position.
        list.setSelection(i);
        h.pump();
        CheckBox box = list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.ivCheck);
        // The row name is the failure message, so a hidden or undrawn box says which row it was.
        assertTrue(name, box.getWidth() > 0 && box.getButtonDrawable() != null);
        return box;
    }

    /** Long-presses a row and picks the n-th entry of its menu (Open, Forward, Delete). */
    private void menu(ListView list, String name, int entry) {
        int i = names(list).indexOf(name);
        // Calls the long-click listener directly, with a built row view, instead of simulating a
        // press.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i, 0);
        // The row menu is the latest AlertDialog; its list holds the entries in menu order.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getAdapter().getView(entry, null, choices), entry, entry);
        h.pump();
    }
}
