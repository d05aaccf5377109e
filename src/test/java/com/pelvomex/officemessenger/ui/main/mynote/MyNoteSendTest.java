/*
 * Robolectric tests that drive the note-writing screen end to end against a server that AppHarness
 * starts before each test and stops after it. Each test logs in and opens screens from the intents
 * the harness captures. It then fills views directly and checks both the UI and the note records
 * read back through NoteNoticeRequests. Attachments are supplied by handing the screen a fake
 * file-explorer result, so the explorer is never shown, and test files are written to the app's
 * cache directory. The dialog and list helpers choose and titles come from MyNoteTest, so taps and
 * row reads work the same way in both classes.
 */
package com.pelvomex.officemessenger.ui.main.mynote;

import static com.pelvomex.officemessenger.ui.main.mynote.MyNoteTest.choose;
import static com.pelvomex.officemessenger.ui.main.mynote.MyNoteTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvomex.officemessenger.AppHarness;
import com.pelvomex.officemessenger.projectlib.AppSettings;
import com.pelvomex.officemessenger.projectlib.MyRichEditor;
import com.pelvomex.officemessenger.projectlib.TextUtil;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.chat.ActivityChat;
import com.pelvomex.officemessenger.ui.main.fileexplorer.ActivityFileExplorer;
import com.pelvomex.officemessenger.ui.main.messageeditor.ActivityMessageEditor;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import messengerserver.FileRequests;
import messengerserver.NoteNoticeRequests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My notes: write (title, rich text, attachments uploaded one by one, draft), modify keeping the server files, chat to My note. */
@RunWith(RobolectricTestRunner.class)
public class MyNoteSendTest {

    /**
     * Each test gets a fresh harness from setUp, and tearDown stops it, so no server state or
     * captured intents carry over between tests.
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

    /**
     * Creates a note with two attachments and tries to push the total past the limit. It then
     * checks that sending stores the title, the HTML and only the two accepted files, and clears
     * the draft.
     */
    @Test
    public void writeUploadsFilesOneByOne() throws Exception {
        h.login("alice", "alice123");
        ActivityMyNote notes = (ActivityMyNote) h.open(new Intent(h.app, ActivityMyNote.class));
        ListView list = notes.findViewById(R.id.lvNoteList);
        // The list starts with the two seeded notes, so waiting for exactly two confirms the first
        // load finished before the new-note button is used.
        assertTrue(h.waitFor(() -> titles(list).size() == 2, 10000));
        notes.findViewById(R.id.ivNew).performClick();
        // h.next waits up to the given milliseconds for the intent the click started, and open
        // then launches it.
        ActivityMyNoteSend send = (ActivityMyNoteSend) h.open(h.next(ActivityMyNoteSend.class, 2000));

        ((EditText) send.findViewById(R.id.etInfoTitle)).setText("Groceries");
        ((MyRichEditor) send.findViewById(R.id.etContents)).setHtml("<p>Buy <b>milk</b></p>");
        attach(send, file("a.txt", "alpha"), file("b.txt", "bravo"));
        // The file label shows how many files are attached, so "2" must appear after two picks.
        assertTrue(((TextView) send.findViewById(R.id.tvFile)).getText().toString().contains("2"));

        // more than 20 in all is refused
        List<String> many = new ArrayList<>();
        // 19 more on top of the 2 already attached would make 21, one over the limit of 20, so the
        // whole batch is refused and the note later carries only 2 keys.
        for (int i = 0; i < 19; i++) many.add(file("m" + i + ".txt", "x"));
        attach(send, many.toArray(new String[0]));
        // The expected toast is built from the resource by putting 20 into its %1$s placeholder,
        // so the check follows the resource's wording.
        assertEquals(send.getString(R.string.File_Upload_Count_Limit_Message).replace("%1$s", "20"), ShadowToast.getTextOfLatestToast());

        // Sending uploads the files and saves the note; the 20-second wait covers both the screen
        // finishing and the list refreshing with the new title.
        send.findViewById(R.id.tvSend).performClick();
        assertTrue(h.waitFor(() -> send.isFinishing() && titles(list).contains("Groceries"), 20000));
        // The newest note comes first in the server's list, so index 0 is the one just sent.
        JsonObject note = NoteNoticeRequests.notes(h.server, 101).get(0);
        assertEquals("Groceries", note.get("Title").getAsString());
        assertTrue(note.get("Contents").getAsString().contains("<b>milk</b>"));
        assertEquals(2, note.getAsJsonArray("FileKeys").size());
        // The first key holds the content of a.txt, so the keys keep the order in which the files
        // were attached.
        assertEquals("alpha", new String(FileRequests.bytes(h.server, note.getAsJsonArray("FileKeys").get(0).getAsLong())));
        assertNull(AppSettings.getNoteDraft()); // sent: no draft left
    }

    /**
     * Fills in a new note, lets the process die in the background and expects the screen to come
     * back by itself after the next login, with title, HTML and the one attachment restored from
     * the draft.
     */
    @Test
    public void draftComesBackAfterRestart() throws Exception {
        h.login("alice", "alice123");
        ActivityMyNoteSend send = (ActivityMyNoteSend) h.open(new Intent(h.app, ActivityMyNoteSend.class));
        ((EditText) send.findViewById(R.id.etInfoTitle)).setText("Half written");
        ((MyRichEditor) send.findViewById(R.id.etContents)).setHtml("<p>to be continued</p>");
        String path = file("c.txt", "charlie");
        attach(send, path);
        h.controller(send).pause().saveInstanceState(new Bundle()).stop(); // the app goes to the background, then the process dies

        // The restart drops everything held in memory, so only what the screen saved by the time
        // it was stopped can come back.
        h.restartApp();
        h.login("alice", "alice123");
        // No tap opens the screen here; the app starts it after login, and the test allows up to 5
        // seconds for that.
        ActivityMyNoteSend again = (ActivityMyNoteSend) h.open(h.next(ActivityMyNoteSend.class, 5000));
        assertEquals("Half written", ((EditText) again.findViewById(R.id.etInfoTitle)).getText().toString());
        assertEquals("<p>to be continued</p>", ((MyRichEditor) again.findViewById(R.id.etContents)).getHtml());
        assertTrue(((TextView) again.findViewById(R.id.tvFile)).getText().toString().contains("1"));
    }

    /**
     * Checks the round trip to the full HTML editor: the note's HTML goes out in the intent, and
     * the edited HTML comes back into the same editor.
     */
    @Test
    public void htmlEditorScreenEditsTheNote() {
        h.login("alice", "alice123");
        ActivityMyNoteSend send = (ActivityMyNoteSend) h.open(new Intent(h.app, ActivityMyNoteSend.class));
        MyRichEditor editor = send.findViewById(R.id.etContents);
        editor.setHtml("<p>Plan</p>");
        send.findViewById(R.id.llHtmlInfo).setVisibility(View.VISIBLE); // as onGlobalLayout shows it with the keyboard up
        // The action buttons sit inside llHtmlInfo, so they count as shown only once it is
        // visible.
        assertTrue(send.findViewById(R.id.ibActionEditor).isShown());
        // The first button reveals the HTML-editor button, which is hidden until then.
        send.findViewById(R.id.ibActionEditor).performClick();
        assertTrue(send.findViewById(R.id.ibActionHtmlEditor).isShown());
        send.findViewById(R.id.ibActionHtmlEditor).performClick();
        // pump runs the work the click posted before the started intent is looked up.
        h.pump();
        Intent start = h.next(ActivityMessageEditor.class, 2000);
        // The "Html" extra is compressed Base64, so it is decoded with TextUtil before being
        // compared with the editor's HTML.
        assertEquals("<p>Plan</p>", TextUtil.decompressBase64(start.getStringExtra("Html")));
        ActivityMessageEditor screen = (ActivityMessageEditor) h.open(start);
        ((MyRichEditor) screen.findViewById(R.id.etContents)).setHtml("<p>Plan <i>B</i></p>");
        // OK lives in the action bar's custom view, not in the activity layout, so it is found
        // through getSupportActionBar.
        screen.getSupportActionBar().getCustomView().findViewById(R.id.tvOK).performClick();
        // Robolectric does not deliver the editor's result on its own, so the code and intent the
        // editor set are handed to the note screen by hand.
        shadowOf(send).receiveResult(start, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent()); // as request 86
        assertEquals("<p>Plan <i>B</i></p>", editor.getHtml());
    }

    /**
     * Changes the title of an existing note and checks that the new note keeps the same server
     * file keys.
     */
    @Test
    public void modifyKeepsServerFiles() {
        h.login("alice", "alice123");
        ActivityMyNote notes = (ActivityMyNote) h.open(new Intent(h.app, ActivityMyNote.class));
        ListView list = notes.findViewById(R.id.lvNoteList);
        assertTrue(h.waitFor(() -> titles(list).contains("Trip plan"), 10000));
        // The keys are read before the change so they can be compared afterwards.
        List<Long> files = keys(NoteNoticeRequests.notes(h.server, 101).get(0));
        Activity view = MyNoteTest.open(h, list, "Trip plan");
        // A file name appearing shows that the view has loaded the note's details before its menu
        // is used.
        assertTrue(h.waitFor(() -> ((TextView) view.findViewById(R.id.tvFileName)).getText().length() > 0, 10000));

        view.findViewById(R.id.lvMenuInfo).performClick();
        choose(h, view.getString(R.string.MyNote_Modify));
        Intent modify = h.next(ActivityMyNoteSend.class, 2000);
        // The modify intent must carry Type 7; a missing extra would read as 0 and fail.
        assertEquals(7, modify.getIntExtra("Type", 0));
        ActivityMyNoteSend send = (ActivityMyNoteSend) h.open(modify);
        EditText title = send.findViewById(R.id.etInfoTitle);
        assertEquals("Trip plan", title.getText().toString());
        title.setText("Trip plan (final)");
        send.findViewById(R.id.tvSend).performClick();

        // saved as a new note with the same server files; the old one is deleted
        assertTrue(h.waitFor(() -> send.isFinishing() && titles(list).equals(List.of("Trip plan (final)", "Shopping list")), 10000));
        // The server still holds two notes, so the change replaced the old note instead of adding
        // a third.
        List<JsonObject> onServer = NoteNoticeRequests.notes(h.server, 101);
        assertEquals(2, onServer.size());
        assertEquals("Trip plan (final)", onServer.get(0).get("Title").getAsString());
        // List equality also checks that the keys stay in the same order.
        assertEquals(files, keys(onServer.get(0)));
    }

    /**
     * Sends a chat message to My note from the row's long-press menu, then finds it on the server
     * and in the notes list.
     */
    @Test
    public void chatSavedToMyNote() {
        h.login("alice", "alice123");
        ActivityChat chat = (ActivityChat) h.open(new Intent(h.app, ActivityChat.class).putExtra("RoomKey", 501L));
        ListView rows = chat.findViewById(R.id.lvChatList);
        // A one-element array lets the lambda store the row index it finds, because a lambda can
        // only capture effectively final locals.
        int[] at = {-1};
        // The assignment inside the condition keeps the index; -1 means the message has not loaded
        // yet, so waitFor polls again.
        assertTrue(h.waitFor(() -> (at[0] = row(rows, "The build is green again.")) >= 0, 10000));
        // The adapter builds a fresh view for that row, and longPress walks it down to the child
        // that takes a long press.
        longPress(rows.getAdapter().getView(at[0], null, rows));
        choose(h, chat.getString(R.string.Chat_Menu_Send_Mynote));
        // The success toast is polled because it is not shown the moment the entry is tapped.
        assertTrue(h.waitFor(() -> chat.getString(R.string.MyNote_Send_Success_Toast_Text).equals(ShadowToast.getTextOfLatestToast()), 10000));
        JsonObject note = NoteNoticeRequests.notes(h.server, 101).get(0);
        assertTrue(note.get("Contents").getAsString().contains("The build is green again."));

        ActivityMyNote notes = (ActivityMyNote) h.open(new Intent(h.app, ActivityMyNote.class));
        ListView list = notes.findViewById(R.id.lvNoteList);
        // The title comes from the server record rather than from a fixed string, since the app
        // derives it from the message.
        assertTrue(h.waitFor(() -> titles(list).contains(note.get("Title").getAsString()), 10000));
    }

    /** Picks files in the file explorer ("File" in the add-file menu) and returns them to the screen. */
    private void attach(ActivityMyNoteSend send, String... paths) {
        // choose taps the "File" entry of the add-file dialog; the explorer intent it starts is
        // only captured, never launched.
        send.findViewById(R.id.ivAddFile).performClick();
        choose(h, send.getString(R.string.Message_Send_File_File));
        Intent explorer = h.next(ActivityFileExplorer.class, 2000);
        // putStringArrayListExtra needs an ArrayList, and List.of returns an unmodifiable list
        // that is not one, so the paths are copied.
        ArrayList<String> list = new ArrayList<>(List.of(paths));
        shadowOf(send).receiveResult(explorer, Activity.RESULT_OK, new Intent().putStringArrayListExtra("FileList", list));
        // pump runs the work posted while the result was handled, so the file label is up to date
        // when the caller reads it.
        h.pump();
    }

    /**
     * Writes the content with the platform default charset into the cache directory, overwriting
     * any file of that name, and returns the absolute path used as the picked path.
     */
    private String file(String name, String content) throws Exception {
        File f = new File(h.app.getCacheDir(), name);
        Files.write(f.toPath(), content.getBytes());
        return f.getAbsolutePath();
    }

    /**
     * Collects FileKeys as longs in array order; a note without that member would make
     * getAsJsonArray return null and forEach throw.
     */
    private static List<Long> keys(JsonObject note) {
        List<Long> k = new ArrayList<>();
        note.getAsJsonArray("FileKeys").forEach(e -> k.add(e.getAsLong()));
        return k;
    }

    /**
     * Returns the first row whose texts contain the string, or -1 when none does, for example
     * before the chat history has loaded.
     */
    private static int row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (AppHarness.texts(list.getAdapter().getView(i, null, list)).contains(text)) return i;
        }
        return -1;
    }

    /** A long press on the row's part that takes one. */
    private static boolean longPress(View v) {
        // The first visible view with a long-click listener gets the press and ends the search;
        // true is returned whether or not the listener consumed it.
        if (v.getVisibility() == View.VISIBLE && shadowOf(v).getOnLongClickListener() != null) return v.performLongClick() || true;
        // A group is searched even when it is itself hidden, and its children are tried depth
        // first in order.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (longPress(((ViewGroup) v).getChildAt(i))) return true;
        }
        // False means no view in this subtree takes a long press.
        return false;
    }
}
