/*
 * Checks the attachment-list screen in two uses. Opened from a chat room's file drawer, it lists a
 * file the fake server announced in room 501, and a tap plus a confirm downloads that file into
 * the Download folder. Opened with Type 4 and a list of paths, a tap on a row removes that file
 * and OK returns the paths that remain. texts flattens every visible non-empty TextView of a view
 * tree into one "|"-separated string, and the assertions search that string.
 */
package com.pelvomex.officemessenger.ui.main.filelist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelvomex.officemessenger.AppHarness;
import com.pelvomex.officemessenger.projectlib.FilePaths;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.chat.ActivityChat;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import messengerserver.FileRequests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A room's attachments (downloaded from the list) and a list of files being attached (a tap removes one, OK returns the rest). */
@RunWith(RobolectricTestRunner.class)
public class FileListTest {

    /**
     * Built anew for each test through AppHarness.start and released in tearDown.
     */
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
    public void roomFilesDownloadAndAttachmentListEdits() throws Exception {
        h.login("alice", "alice123");

        // the room's files (Type 1, from the room's drawer): the file Bob sent there; tapping it downloads it
        ActivityChat chat = (ActivityChat) h.open(new Intent(h.app, ActivityChat.class).putExtra("RoomKey", 501L));
        // 23 bytes per line times 100 gives 2300 bytes, so the length check below only passes once
        // the whole download has been written.
        byte[] minutes = "minutes of the meeting\n".repeat(100).getBytes();
        // Registers the file on the fake server as uploaded by member 102 and returns the key a
        // room message can point at.
        long key = FileRequests.addFile(h.server, 102, "minutes.txt", minutes);
        // Member 102 sends a request to the fake server; the JSON names room 501, the file name
        // and the key just returned.
        h.server.actAs(102, 3210, "{\"RoomKey\":501,\"Contents\":\"minutes.txt\",\"LogType\":20,\"FileKey\":" + key + "}");
        // Waits up to 10 s for the app to store the room's file before the drawer is opened.
        assertTrue(h.waitFor(() -> !MessengerDatabase.getChatRoomFiles(501).isEmpty(), 10000));
        chat.findViewById(R.id.ibFilebox).performClick();
        // The drawer button starts the list screen; h.next fetches that intent and h.open runs it.
        ActivityFileList room = (ActivityFileList) h.open(h.next(ActivityFileList.class, 5000));
        ListView list = room.findViewById(R.id.lvFileList);
        // The separators on both sides make the check match a row text of exactly "minutes.txt".
        assertTrue(texts(list), texts(list).contains("|minutes.txt|"));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        h.pump();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        h.pump();
        File got = new File(FilePaths.getDownloadPath(), "minutes.txt");
        // Waits until the file reaches the full 2300 bytes, then compares the content byte for
        // byte.
        assertTrue(h.waitFor(() -> got.length() == minutes.length, 20000));
        assertArrayEquals(minutes, Files.readAllBytes(got.toPath()));

        // files being attached (Type 4): a tap takes one out, OK returns the others
        File one = new File(h.app.getCacheDir(), "one.txt"), two = new File(h.app.getCacheDir(), "two.txt");
        Files.write(one.toPath(), "1".getBytes());
        // one.txt holds 1 byte and two.txt 2, so the two rows differ.
        Files.write(two.toPath(), "22".getBytes());
        ArrayList<String> paths = new ArrayList<>(List.of(one.getPath(), two.getPath()));
        // Type 4 with a "FileList" of paths opens the screen as the editable list of files being
        // attached.
        ActivityFileList attach = (ActivityFileList) h.open(new Intent(h.app, ActivityFileList.class).putExtra("Type", 4).putStringArrayListExtra("FileList", paths));
        ListView attached = attach.findViewById(R.id.lvFileList);
        assertTrue(texts(attached), texts(attached).contains("one.txt") && texts(attached).contains("two.txt"));
        // Row 0 is one.txt; the tap takes it out of the list.
        attached.performItemClick(attached.getAdapter().getView(0, null, attached), 0, 0);
        h.pump();
        assertTrue(texts(attached), !texts(attached).contains("one.txt") && texts(attached).contains("two.txt"));
        attach.getSupportActionBar().getCustomView().findViewById(R.id.tvOK).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(attach).getResultCode());
        // The result holds only the path that is left, in a list of one.
        assertEquals(List.of(two.getPath()), shadowOf(attach).getResultIntent().getStringArrayListExtra("FileList"));
    }

    /**
     * For a ListView it builds every row with getView and joins them after a leading "|". For any
     * other view it skips the view and its children when not VISIBLE, adds a TextView's text plus
     * "|" when the text is non-empty, and recurses into children. A list whose only row shows "a"
     * and "1 B" gives "|a|1 B|".
     */
    private static String texts(View v) {
        if (v instanceof ListView) {
            ListView l = (ListView) v;
            StringBuilder sb = new StringBuilder("|");
            for (int i = 0; i < l.getAdapter().getCount(); i++) sb.append(texts(l.getAdapter().getView(i, null, l)));
            return sb.toString();
        }
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder(v instanceof TextView && ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() + "|" : "");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
