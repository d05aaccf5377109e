/*
 * Exercises the message tab and the screens it opens, against the harness's fake server that
 * answers with seeded messages. The tests cover reading and replying with the reply-header policy,
 * the sent box's read list, forward, delete and reserved sends, the send tab while offline,
 * filtering, search and bookmarks, an approval, the full-screen HTML editor, a composed message
 * with files and a member limit, and a draft restored after a restart. freshTab resets the tab
 * fragment's static singleton before each test and after each restart, and messageTab logs in and
 * waits for rows. Because server replies arrive asynchronously, most checks poll with h.waitFor.
 */
package com.pelvomex.officemessenger.ui.main.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.draft.ShareMode;

import com.pelvomex.officemessenger.AppHarness;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.MyRichEditor;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.TextUtil;
import com.pelvomex.officemessenger.projectlib.message.MessageItem;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.ActivityMain;
import com.pelvomex.officemessenger.ui.main.fileexplorer.ActivityFileExplorer;
import com.pelvomex.officemessenger.ui.main.gallery.GalleryRepository;
import com.pelvomex.officemessenger.ui.main.messageeditor.ActivityMessageEditor;
import com.pelvomex.officemessenger.ui.selectMember.ActivitySelectMember;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import messengerserver.MessageRequests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest {

    /**
     * Built anew for each test; restartApp swaps its app process but keeps the same harness and
     * server.
     */
    private AppHarness h;

    @Before
    public void setUp() throws Exception {
        h = AppHarness.start();
        // Runs after the harness starts, so every test gets a new fragment.
        freshTab();
    }

    /** A fresh process: the tab's fragment is a process-wide singleton. */
    static void freshTab() throws Exception {
        // Nulls the static "instance" field through reflection; without it getInstance could
        // return a fragment bound to an earlier test's activity.
        Field instance = MessageFragment.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        h.stop();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The row of the visible message list whose text contains the words. */
    static View row(ListView list, String words) {
        // Builds each row with getView and matches on tvMessage; rows without that view, such as
        // section titles, are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            TextView t = v.findViewById(R.id.tvMessage);
            if (t != null && t.getText().toString().contains(words)) return v;
        }
        // The failure lists every shown row text, for a quick look at what the list held.
        throw new AssertionError("no row with " + words + " in " + shown(list));
    }

    /** Taps the entry of the latest list dialog with this label. */
    void choose(String label) {
        // The latest dialog must be an AlertDialog with a list. The first entry whose text
        // contains the label is clicked, then the harness is pumped.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView lv = d.getListView();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (String.valueOf(lv.getAdapter().getItem(i)).contains(label) || label.equals(String.valueOf(lv.getAdapter().getItem(i)))) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                h.pump();
                return;
            }
        }
        throw new AssertionError("no dialog entry " + label);
    }

    static void type(MyRichEditor editor, String html) throws Exception {
        shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor, "re-callback://" + URLEncoder.encode(html, "UTF-8"));
    }

    /** Logs in and shows the message tab; returns its list once the received box has come. */
    ListView messageTab(String id, String password) {
        // Page 2 of the main pager is the message tab.
        ActivityMain main = h.login(id, password);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        ListView list = main.findViewById(R.id.lvMessageList);
        // Waits up to 10 s for the adapter and at least one row, the first box having come from
        // the server.
        assertTrue(h.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
        return list;
    }

    @Test
    public void receivedMessageIsReadAnsweredAndDelivered() throws Exception {
        ListView list = messageTab("alice", "alice123");
        // a message Carol sends now comes in at the top, unread
        MessageRequests.send(h.server, 103, "<p>Fresh <i>news</i></p>", List.of(101L), List.of());
        // Carol (103) sends to Alice (101). The preview drops the tags, so the new top row reads
        // "Fresh news".
        assertTrue(h.waitFor(() -> shown(list).startsWith("Fresh news|"), 5000));
        // The new row shows its unread line.
        assertEquals(View.VISIBLE, row(list, "Fresh news").findViewById(R.id.llUnreadLine).getVisibility());
        // Bob's seeded message carries an attachment, so its row shows the clip icon.
        View bobs = row(list, "release notes");
        assertEquals(View.VISIBLE, bobs.findViewById(R.id.ivAttchFile).getVisibility());
        bobs.findViewById(R.id.llItem).performClick();
        h.pump();
        ActivityMessageView view = (ActivityMessageView) h.open(h.next(ActivityMessageView.class, 5000));
        assertTrue(h.waitFor(() -> text(view, R.id.tvName).startsWith("Bob Lee"), 5000)); // bound once the message is stored
        assertTrue(text(view, R.id.tvReceiveMember).startsWith("Alice Kim"));
        assertTrue(text(view, R.id.tvReferMember).startsWith("Carol"));
        // The one attachment is named and counted in the detail view.
        assertEquals("release-notes.txt", text(view, R.id.tvFileName));
        assertEquals("Attachments 1 files", text(view, R.id.tvFileCount));
        assertEquals("|", AppHarness.texts(view.findViewById(R.id.llFileInfoEmpty))); // under the file: a line, no "No attachments"
        // The server's request log records the read as "4102:101", with 101 being Alice.
        assertTrue(h.waitFor(() -> h.server.requests().contains("4102:101"), 5000)); // read

        // the company's reply header (policy MessageReplyTitleText): "cc part|template"; the cc part goes without cc
        SessionState.setMessageReplyTitleText("CC: OMCC<br>|From: OMFrom<br>To: OMTo<br>CC: OMCC<br>");
        // The policy text splits at "|": the part before is the CC line, the part after is the
        // template. Placeholders are filled from message 1000 for mode 1.
        String header = MessageTextBuilder.buildMessageText(MessengerDatabase.getMessage(1000), 1);
        assertTrue(header, header.contains("From: Bob Lee<br>To: Alice Kim; <br>CC: Carol"));
        MessageItem noCc = MessengerDatabase.getMessage(1000);
        // With the unread-member list emptied, the CC line's placeholder gets no names and only
        // "</br>" follows the To line.
        noCc.getUnreadMembers().clear();
        assertTrue(MessageTextBuilder.buildMessageText(noCc, 1).contains("To: Alice Kim; <br></br>"));
        // The policy is reset to empty so the reply below uses the default quote.
        SessionState.setMessageReplyTitleText("");

        view.findViewById(R.id.lvMenuInfo).performClick();
        h.pump();
        // All-answer opens the composer with the original sender as receiver and the cc kept.
        choose(view.getString(R.string.Message_Receive_Menu_AllAnswer));
        ActivityMessageSend send = (ActivityMessageSend) h.open(h.next(ActivityMessageSend.class, 5000));
        MyRichEditor editor = send.findViewById(R.id.etContents);
        assertTrue(text(send, R.id.tvReceiveMember).startsWith("Bob Lee"));
        assertTrue(text(send, R.id.tvReferMember).startsWith("Carol"));
        assertTrue(editor.getHtml().contains("Bob Lee wrote:") && editor.getHtml().contains("release notes"));
        // The reply text goes before the quote that the composer filled in.
        type(editor, "Thanks, got it." + editor.getHtml());
        send.findViewById(R.id.tvSend).performClick();
        assertTrue(h.waitFor(send::isFinishing, 5000));

        // The restart keeps the static fragment, so it is reset again before Bob logs in.
        h.restartApp();
        freshTab();
        ListView bobsBox = messageTab("bob", "bob123");
        assertTrue(h.waitFor(() -> shown(bobsBox).contains("Thanks, got it."), 10000)); // once his received box has come
        View reply = row(bobsBox, "Thanks, got it.");
        // The name is cut at the first "(" so any suffix is ignored.
        assertEquals("Alice Kim", ((TextView) reply.findViewById(R.id.tvName)).getText().toString().replaceAll("\\(.*", ""));
        assertEquals(View.VISIBLE, reply.findViewById(R.id.llUnreadLine).getVisibility());
    }

    /**
     * Confirms the latest AlertDialog and pumps so its action runs.
     */
    void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        h.pump();
    }

    @Test
    public void sentMessageReadListDeleteAndReserve() throws Exception {
        ListView list = messageTab("alice", "alice123");
        ((Activity) list.getContext()).findViewById(R.id.btnMessageSend).performClick();
        // row throws until the sent box's "budget draft" row exists; the lambda turns that into
        // false so the wait keeps polling.
        assertTrue(h.waitFor(() -> { try { return row(list, "budget draft") != null; } catch (AssertionError e) { return false; } }, 5000));
        row(list, "budget draft").findViewById(R.id.llItem).performClick();
        h.pump();
        ActivityMessageView view = (ActivityMessageView) h.open(h.next(ActivityMessageView.class, 5000));
        assertTrue(h.waitFor(() -> text(view, R.id.tvReceiveMember).startsWith("Bob Lee"), 5000)); // bound once the message is stored
        // Alice sent this message, so its hidden-cc section is shown to her.
        assertEquals(View.VISIBLE, view.findViewById(R.id.llHiddenReferMember).getVisibility()); // the sender sees his hidden cc

        view.findViewById(R.id.llReceiveMember).performClick();
        h.pump();
        // Tapping the receivers opens the member list screen for this message.
        ActivityMessageMemberList members = (ActivityMessageMemberList) h.open(h.next(ActivityMessageMemberList.class, 5000));
        RecyclerView rv = members.findViewById(R.id.lvMemberList);
        assertTrue(h.waitFor(() -> rv.getAdapter().getItemCount() == 2, 5000)); // Bob (read) and the hidden cc
        // The first department entry is marked read, since Bob has read the message.
        assertTrue(SessionState.getDepartments().get(0).isRead());

        members.finish();
        view.findViewById(R.id.lvMenuInfo).performClick();
        h.pump();
        choose(view.getString(R.string.Message_Receive_Menu_Forwarding));
        ActivityMessageSend forward = (ActivityMessageSend) h.open(h.next(ActivityMessageSend.class, 5000));
        String quoted = ((MyRichEditor) forward.findViewById(R.id.etContents)).getHtml();
        assertTrue(quoted.contains("Forwarded from Alice Kim:") && quoted.contains("budget draft"));
        // A forward quotes the message but starts with no receivers.
        assertEquals("", text(forward, R.id.tvReceiveMember));
        forward.finish();

        ActivityMessageView again = (ActivityMessageView) h.open(new Intent(h.app, ActivityMessageView.class)
                .putExtra("MessageKey", 1002L).putExtra("Receive", false)); // the view closed when it opened the composer
        // Message 1002 is opened again by key, with Receive false, then deleted; positive()
        // confirms.
        again.findViewById(R.id.ivDelete).performClick();
        h.pump();
        positive();
        assertTrue(h.waitFor(again::isFinishing, 5000));
        // The wait ends once row fails to find the deleted message.
        assertTrue(h.waitFor(() -> { try { row(list, "budget draft"); return false; } catch (AssertionError e) { return true; } }, 5000));

        // a reserved message to one member (as from his profile): the time is checked, then it waits in the sent tab
        ActivityMessageSend send = (ActivityMessageSend) h.open(new Intent(h.app, ActivityMessageSend.class)
                .putExtra("Type", 8).putExtra("MemberKey", 102L));
        // Type 8 with a MemberKey fills that member in as the receiver.
        assertTrue(text(send, R.id.tvReceiveMember).startsWith("Bob Lee"));
        // Ticking reserve shows the date and time fields used below.
        send.findViewById(R.id.chkReserve).performClick();
        // today, then an hour ago: the time picker keeps it at least five minutes ahead
        send.findViewById(R.id.llReserveCal).performClick();
        h.pump();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        h.pump();
        // Confirming the date opens the time picker as the next dialog.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        Calendar hourAgo = Calendar.getInstance();
        hourAgo.add(Calendar.HOUR_OF_DAY, -1);
        // The time is set to an hour ago, which the picker must refuse.
        time.updateTime(hourAgo.get(Calendar.HOUR_OF_DAY), hourAgo.get(Calendar.MINUTE));
        time.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        h.pump();
        long at = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text(send, R.id.tvDate)).getTime();
        // tvDate shows minutes only, so seconds are cut off. If now is 10:00:40, a time five
        // minutes ahead, 10:05:40, shows as 10:05, only 4 m 20 s ahead. Hence the 4-minute bound.
        assertTrue(at >= System.currentTimeMillis() + 4 * 60 * 1000);
        type(send.findViewById(R.id.etContents), "See you at the review.");
        send.findViewById(R.id.tvSend).performClick();
        assertTrue(h.waitFor(send::isFinishing, 5000));
        // The reserve send leaves both "4200:101" and "4201:101" in the server's request log.
        assertTrue(h.server.requests().containsAll(List.of("4200:101", "4201:101")));
        // The session's last message id reaches 1 here and returns to 0 once the reserved message
        // is sent below.
        assertTrue(h.waitFor(() -> SessionState.getLastMessageId() == 1, 5000));
        assertTrue(h.waitFor(() -> list.getAdapter().getItemViewType(0) == 3, 5000)); // the reserved title row

        // opened from the expanded reserve section, it is sent now
        list.getAdapter().getView(0, null, list).findViewById(R.id.llItem).performClick();
        // Tapping the reserved title row expands the section and shows the waiting message.
        assertTrue(h.waitFor(() -> shown(list).contains("See you at the review."), 5000));
        row(list, "See you at the review.").findViewById(R.id.llItem).performClick();
        h.pump();
        ActivityMessageView reserved = (ActivityMessageView) h.open(h.next(ActivityMessageView.class, 5000));
        assertTrue(h.waitFor(() -> text(reserved, R.id.tvReceiveMember).startsWith("Bob Lee"), 5000));
        reserved.findViewById(R.id.lvMenuInfo).performClick();
        h.pump();
        // From the menu of the opened reserved message, the reserve-send entry plus a confirm
        // sends it now.
        choose(reserved.getString(R.string.Message_Reserve_Send_Alert_Ok_Text));
        positive();
        assertTrue(h.waitFor(reserved::isFinishing, 5000));
        assertTrue(h.waitFor(() -> SessionState.getLastMessageId() == 0, 5000));
        // Bob's first received message is the reserved text.
        assertEquals("See you at the review.", MessageRequests.received(h.server, 102).get(0).get("Text").getAsString());
    }

    @Test
    public void theSendTabShowsTheSentBoxWhileTheServerIsAway() {
        ListView list = messageTab("alice", "alice123");
        assertTrue(shown(list).contains("release notes"));
        // The server is stopped and the wait lasts until the service reports the chat link down.
        h.server.stop();
        assertTrue(h.waitFor(() -> !h.service().isChatConnected(), 5000));
        SessionState.setContacts(new ArrayList<>()); // as before the log-in sync has brought the sent box
        // Logged out as well, so no refresh from the server can fill the list.
        SessionState.setLoggedIn(false);
        ((Activity) list.getContext()).findViewById(R.id.btnMessageSend).performClick();
        h.pump();
        // With nothing cached the send tab shows no rows at all.
        assertEquals("", shown(list));
    }

    /** The texts of the rows the list shows. */
    static String shown(ListView list) {
        // Each row's tvMessage text is followed by "|"; rows without one add nothing, and an empty
        // list gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView t = list.getAdapter().getView(i, null, list).findViewById(R.id.tvMessage);
            if (t != null) sb.append(t.getText()).append('|');
        }
        return sb.toString();
    }

    @Test
    public void filterSearchAndBookmark() throws Exception {
        ListView list = messageTab("alice", "alice123");
        MessageFragment tab = MessageFragment.getInstance();
        assertFalse(tab.emptyText.isShown()); // the empty view's text only shows without rows
        // The sort button opens a list dialog of filters that choose() picks from.
        View sort = ((Activity) list.getContext()).findViewById(R.id.fl_searchview_sort);
        sort.performClick();
        h.pump();
        // The important filter keeps the lunch message and drops the release notes.
        choose(tab.getString(R.string.searchview_sort_important));
        assertTrue(h.waitFor(() -> shown(list).contains("lunch") && !shown(list).contains("release"), 5000));
        // The search hint follows the received box.
        assertEquals(tab.getString(R.string.Message_Search_Hint_Receive), String.valueOf(tab.searchEditText.getHint()));

        sort.performClick();
        h.pump();
        choose(tab.getString(R.string.searchview_sort_all));
        // Upper case still matches "release notes", so the search ignores case.
        tab.searchEditText.setText("RELEASE");
        // Moves the harness clock 400 ms before checking, so the search has been applied.
        h.advance(400);
        assertTrue(h.waitFor(() -> shown(list).contains("release") && !shown(list).contains("lunch"), 5000));
        row(list, "release notes").findViewById(R.id.ibBookMark).performClick();
        // The bookmark tap reaches the server as "4301:101".
        assertTrue(h.waitFor(() -> h.server.requests().contains("4301:101"), 5000));
        tab.searchEditText.setText("no such words");
        h.advance(400);
        View empty = ((Activity) list.getContext()).findViewById(R.id.vEmptyMessageSend);
        assertTrue(h.waitFor(() -> empty.isShown(), 5000));
        // The empty view shows only the empty-search text.
        assertEquals("|" + tab.getString(R.string.Empty_Search) + "|", AppHarness.texts(empty));

        tab.searchEditText.setText("");
        h.advance(400);
        sort.performClick();
        h.pump();
        choose(tab.getString(R.string.searchview_sort_bookmark));
        // The bookmark filter now shows only the release notes.
        assertTrue(h.waitFor(() -> shown(list).contains("release") && !shown(list).contains("lunch"), 5000));
        // the bookmarked state shows in its row and its detail: the on-image, nothing drawn over it
        View bookmarked = row(list, "release notes");
        assertBookmarked(bookmarked.findViewById(R.id.ibBookMark));
        bookmarked.findViewById(R.id.llItem).performClick();
        h.pump();
        ActivityMessageView view = (ActivityMessageView) h.open(h.next(ActivityMessageView.class, 5000));
        assertTrue(h.waitFor(() -> text(view, R.id.tvName).startsWith("Bob Lee"), 5000));
        assertBookmarked(view.findViewById(R.id.ibBookMark));
    }

    static void assertBookmarked(ImageButton button) {
        // Bookmarked means no foreground image and a background made from mes_b_bookmark_on.
        assertNull(button.getDrawable());
        assertEquals(R.drawable.mes_b_bookmark_on, shadowOf(button.getBackground()).getCreatedFromResId());
    }

    @Test
    public void approvalRequestIsApproved() throws Exception {
        ListView list = messageTab("alice", "alice123");
        // The preview line is formatted with Carol and an empty second value, and only its first
        // five characters locate the row.
        String line = String.format(h.app.getString(R.string.approval_preview1), "Carol", "");
        row(list, line.substring(0, 5)).findViewById(R.id.llItem).performClick();
        h.pump();
        ActivityMessageView view = (ActivityMessageView) h.open(h.next(ActivityMessageView.class, 5000));
        // Waits up to 10 s for the approval panel, which shows once the request has loaded.
        assertTrue(h.waitFor(() -> view.findViewById(R.id.fl_agree_message).getVisibility() == View.VISIBLE, 10000));
        MyRichEditor page = view.findViewById(R.id.etContents);
        assertTrue(page.getHtml().contains("design.pdf"));
        // The approval panel asks for the user's password.
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_fragment_agree_password).getVisibility());
        ((TextView) view.findViewById(R.id.tv_fragment_agree_pass)).setText("alice123");
        view.findViewById(R.id.btn_fragment_agree_ok).performClick();
        h.pump();
        // OK with the password asks for confirmation before approving.
        assertEquals("Approve this request?", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        positive();
        assertTrue(h.waitFor(() -> view.findViewById(R.id.ll_fragment_agree).getVisibility() == View.GONE, 10000));
        // After approval the panel goes and the page reads "Approved".
        assertTrue(h.waitFor(() -> page.getHtml().contains("Approved"), 10000));
    }

    @Test
    public void htmlEditorScreenEditsTheMessage() throws Exception {
        h.login("alice", "alice123");
        ActivityMessageSend send = (ActivityMessageSend) h.open(new Intent(h.app, ActivityMessageSend.class)
                .putExtra("Type", 8).putExtra("MemberKey", 102L));
        MyRichEditor editor = send.findViewById(R.id.etContents);
        type(editor, "<p>Hello</p>");
        send.findViewById(R.id.llHtmlInfo).setVisibility(View.VISIBLE); // as onGlobalLayout shows it with the keyboard up
        assertTrue(send.findViewById(R.id.ibActionEditor).isShown());
        send.findViewById(R.id.ibActionEditor).performClick(); // the toggle over the editor opens the formatting row
        assertTrue(send.findViewById(R.id.ibActionHtmlEditor).isShown());
        send.findViewById(R.id.ibActionHtmlEditor).performClick();
        h.pump();
        Intent start = h.next(ActivityMessageEditor.class, 5000);
        // The "Html" extra carries the editor content compressed and Base64-encoded.
        assertEquals("<p>Hello</p>", TextUtil.decompressBase64(start.getStringExtra("Html")));
        ActivityMessageEditor screen = (ActivityMessageEditor) h.open(start);
        MyRichEditor full = screen.findViewById(R.id.etContents);
        assertEquals("<p>Hello</p>", full.getHtml());
        type(full, "<p>Hello <b>all</b></p>");
        // OK on the full editor sets its result; the next line hands that result back to the
        // composer.
        screen.getSupportActionBar().getCustomView().findViewById(R.id.tvOK).performClick();
        shadowOf(send).receiveResult(start, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent()); // as request 86
        // The composer's editor now holds the edited HTML.
        assertEquals("<p>Hello <b>all</b></p>", editor.getHtml());
    }

    @Test
    public void composedMessageWithFilesReachesItsReceivers() throws Exception {
        messageTab("alice", "alice123");
        ActivityMessageSend send = (ActivityMessageSend) h.open(new Intent(h.app, ActivityMessageSend.class)
                .putExtra("Type", 8).putExtra("MemberKey", 102L));
        ArrayList<String> files = new ArrayList<>();
        // Makes 21 files named plan-0 to plan-20 with content "plan 0" to "plan 20", one more than
        // the attachment limit.
        for (int i = 0; i < 21; i++) {
            File f = new File(h.app.getFilesDir(), "plan-" + i + ".txt");
            Files.write(f.toPath(), ("plan " + i).getBytes());
            files.add(f.getPath());
        }
        // more than 20 attachments are refused, two are taken (the file explorer's answers)
        for (List<String> chosen : List.of(files, files.subList(0, 2))) {
            send.findViewById(R.id.ivAddFile).performClick();
            h.pump();
            choose(send.getString(R.string.Message_Send_File_File));
            shadowOf(send).receiveResult(h.next(ActivityFileExplorer.class, 5000),
                    Activity.RESULT_OK, new Intent().putStringArrayListExtra("FileList", new ArrayList<>(chosen)));
            h.pump();
            // The first pass hands over all 21 paths and is refused with a notice; the identity
            // check matches because that pass passes files itself.
            if (chosen == files) {
                assertEquals(String.format(send.getString(R.string.File_Upload_Count_Limit_Message), 20), ShadowToast.getTextOfLatestToast());
            }
        }
        // Two files of 6 bytes each, "plan 0" and "plan 1", give the 12 bytes shown.
        assertEquals(String.format(send.getString(R.string.Message_Send_File_Text), 2,
                GalleryRepository.getInstance().formatFileSize(12)), text(send, R.id.tvFile));

        // Carol as cc (the member picker's answer): over a member limit of 1 nothing is sent
        send.findViewById(R.id.llAddReferMember).performClick();
        h.pump();
        // The member picker's answer makes Carol (103) a cc, so the message has two members.
        shadowOf(send).receiveResult(h.next(ActivitySelectMember.class, 5000), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(ShareMode.ARR_STR_SELECT_MEMBER.toString(),
                        new ArrayList<>(List.of("103"))));
        h.pump();
        type(send.findViewById(R.id.etContents), "<b>Plans</b> attached");
        // With a limit of 1, two members are over it and sending is refused with the limit toast.
        SessionState.setMessageMemberLimit(1);
        send.findViewById(R.id.tvSend).performClick();
        h.pump();
        assertEquals(String.format(send.getString(R.string.Message_Member_Limit_Over_Text), 1), ShadowToast.getTextOfLatestToast());
        // Raised back to 100, the same send goes through.
        SessionState.setMessageMemberLimit(100);
        send.findViewById(R.id.tvSend).performClick();
        h.pump();
        for (long member : new long[] {102, 103}) {
            assertTrue(h.waitFor(() -> !MessageRequests.received(h.server, member).isEmpty()
                    && MessageRequests.received(h.server, member).get(0).get("Text").getAsString().equals("Plans attached"), 20000));
            // The server lists the two attachment names in order.
            assertEquals("[\"plan-0.txt\",\"plan-1.txt\"]", MessageRequests.received(h.server, member).get(0).get("Files").toString());
        }
    }

    @Test
    public void draftSurvivesProcessDeath() throws Exception {
        messageTab("alice", "alice123");
        ActivityMessageSend send = (ActivityMessageSend) h.open(new Intent(h.app, ActivityMessageSend.class)
                .putExtra("Type", 8).putExtra("MemberKey", 102L));
        type(send.findViewById(R.id.etContents), "Half written");
        send.findViewById(R.id.chkReceiptConfirm).performClick();
        // The saved state is written before the restart; after log-in the app opens the composer
        // again on its own.
        h.controller(send).saveInstanceState(new Bundle());

        h.restartApp();
        h.login("alice", "alice123");
        ActivityMessageSend back = (ActivityMessageSend) h.open(h.next(ActivityMessageSend.class, 5000));
        assertEquals("Half written", ((MyRichEditor) back.findViewById(R.id.etContents)).getHtml());
        assertTrue(text(back, R.id.tvReceiveMember).startsWith("Bob Lee"));
        // The receipt-confirm tick comes back with the text and the receiver.
        assertTrue(((CheckBox) back.findViewById(R.id.chkReceiptConfirm)).isChecked());
        assertEquals(View.GONE, back.findViewById(R.id.llReserveCal).getVisibility()); // receipt-confirm is not a reservation
    }
}
