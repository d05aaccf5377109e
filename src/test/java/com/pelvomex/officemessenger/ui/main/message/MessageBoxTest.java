package com.pelvomex.officemessenger.ui.main.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.pelvomex.officemessenger.AppHarness;
import com.pelvomex.officemessenger.projectlib.MyRichEditor;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.ActivityMain;

import java.net.URLEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest {

    private AppHarness h;

    @Before
    public void setUp() throws Exception {
        h = AppHarness.start();
        // a fresh process: the tab's fragment is a process-wide singleton
        java.lang.reflect.Field instance = MessageFragment.class.getDeclaredField("instance");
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
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            TextView t = v.findViewById(R.id.tvMessage);
            if (t != null && t.getText().toString().contains(words)) return v;
        }
        throw new AssertionError("no row with " + words);
    }

    /** Taps the entry of the latest list dialog with this label. */
    void choose(String label) {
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
        ActivityMain main = h.login(id, password);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        ListView list = main.findViewById(R.id.lvMessageList);
        assertTrue(h.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
        return list;
    }

    @Test
    public void receivedMessageIsReadAnsweredAndDelivered() throws Exception {
        ListView list = messageTab("alice", "alice123");
        View bobs = row(list, "release notes");
        assertEquals(View.VISIBLE, bobs.findViewById(R.id.ivAttchFile).getVisibility());
        bobs.findViewById(R.id.llItem).performClick();
        h.pump();
        ActivityMessageView view = (ActivityMessageView) h.open(h.next(ActivityMessageView.class, 5000));
        assertTrue(text(view, R.id.tvName).startsWith("Bob Lee"));
        assertTrue(text(view, R.id.tvReceiveMember).startsWith("Alice Kim"));
        assertTrue(text(view, R.id.tvReferMember).startsWith("Carol"));
        assertEquals("release-notes.txt", text(view, R.id.tvFileName));
        com.pelvomex.officemessenger.projectlib.message.Message2 dm = com.pelvomex.officemessenger.projectlib.MessengerDatabase.getMessage(1000);
        System.out.println("DBG " + SessionState.getSyncTime() + " " + (dm == null ? null : dm.getReaders().size() + "/" + dm.getReaders().get(0).getUserKey() + "/" + dm.getReaders().get(0).isRead() + dm.getUnreadMembers().get(0).isRead()) + " " + h.server.requests());
        assertTrue(h.waitFor(() -> h.server.requests().contains("4102:101"), 5000)); // read

        view.findViewById(R.id.lvMenuInfo).performClick();
        h.pump();
        choose(view.getString(R.string.Message_Receive_Menu_Answer));
        ActivityMessageSend send = (ActivityMessageSend) h.open(h.next(ActivityMessageSend.class, 5000));
        MyRichEditor editor = send.findViewById(R.id.etContents);
        assertTrue(text(send, R.id.tvReceiveMember).startsWith("Bob Lee"));
        assertTrue(editor.getHtml().contains("Bob Lee wrote:") && editor.getHtml().contains("release notes"));
        type(editor, "Thanks, got it." + editor.getHtml());
        send.findViewById(R.id.tvSend).performClick();
        assertTrue(h.waitFor(send::isFinishing, 5000));

        h.restartApp();
        ListView bobsBox = messageTab("bob", "bob123");
        View reply = row(bobsBox, "Thanks, got it.");
        assertEquals("Alice Kim", ((TextView) reply.findViewById(R.id.tvName)).getText().toString().replaceAll("\\(.*", ""));
        assertEquals(View.VISIBLE, reply.findViewById(R.id.llUnreadLine).getVisibility());
    }

    void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        h.pump();
    }

    @Test
    public void sentMessageReadListDeleteAndReserve() throws Exception {
        ListView list = messageTab("alice", "alice123");
        ((Activity) list.getContext()).findViewById(R.id.btnMessageSend).performClick();
        assertTrue(h.waitFor(() -> { try { return row(list, "budget draft") != null; } catch (AssertionError e) { return false; } }, 5000));
        row(list, "budget draft").findViewById(R.id.llItem).performClick();
        h.pump();
        ActivityMessageView view = (ActivityMessageView) h.open(h.next(ActivityMessageView.class, 5000));
        assertTrue(text(view, R.id.tvReceiveMember).startsWith("Bob Lee"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.llHiddenReferMember).getVisibility()); // the sender sees his hidden cc

        view.findViewById(R.id.llReceiveMember).performClick();
        h.pump();
        ActivityMessageMemberList members = (ActivityMessageMemberList) h.open(h.next(ActivityMessageMemberList.class, 5000));
        androidx.recyclerview.widget.RecyclerView rv = members.findViewById(R.id.lvMemberList);
        assertTrue(h.waitFor(() -> rv.getAdapter().getItemCount() == 2, 5000)); // Bob (read) and the hidden cc
        assertTrue(SessionState.getDepartments().get(0).isRead());

        view.findViewById(R.id.ivDelete).performClick();
        h.pump();
        positive();
        assertTrue(h.waitFor(view::isFinishing, 5000));
        assertTrue(h.waitFor(() -> { try { row(list, "budget draft"); return false; } catch (AssertionError e) { return true; } }, 5000));

        // a reserved message to one member (as from his profile): the time is checked, then it waits in the sent tab
        ActivityMessageSend send = (ActivityMessageSend) h.open(new android.content.Intent(h.app, ActivityMessageSend.class)
                .putExtra("Type", 8).putExtra("MemberKey", 102L));
        assertTrue(text(send, R.id.tvReceiveMember).startsWith("Bob Lee"));
        send.findViewById(R.id.chkReserve).performClick();
        type(send.findViewById(R.id.etContents), "See you at the review.");
        send.findViewById(R.id.tvSend).performClick();
        assertTrue(h.waitFor(send::isFinishing, 5000));
        assertTrue(h.server.requests().containsAll(java.util.List.of("4200:101", "4201:101")));
        assertTrue(h.waitFor(() -> SessionState.getLastMessageId() == 1, 5000));
        assertTrue(h.waitFor(() -> list.getAdapter().getItemViewType(0) == 3, 5000)); // the reserved title row
    }

    @Test
    public void filterSearchAndBookmark() throws Exception {
        ListView list = messageTab("alice", "alice123");
        MessageFragment tab = MessageFragment.getInstance();
        ((Activity) list.getContext()).findViewById(R.id.fl_searchview_sort).performClick();
        h.pump();
        choose(tab.getString(R.string.searchview_sort_important));
        h.waitFor(() -> list.getAdapter().getCount() == 2, 5000);
        System.out.println("DBG2 " + list.getAdapter().getCount() + " " + h.server.requests());
        assertTrue(h.waitFor(() -> list.getAdapter().getCount() == 2, 5000)); // date + Carol's
        row(list, "lunch");
        assertEquals(tab.getString(R.string.Message_Search_Hint_Receive), String.valueOf(tab.searchEditText.getHint()));

        ((Activity) list.getContext()).findViewById(R.id.fl_searchview_sort).performClick();
        h.pump();
        choose(tab.getString(R.string.searchview_sort_all));
        tab.searchEditText.setText("RELEASE");
        h.advance(400);
        assertTrue(h.waitFor(() -> list.getAdapter().getCount() == 2, 5000));
        row(list, "release notes").findViewById(R.id.ibBookMark).performClick();
        assertTrue(h.waitFor(() -> h.server.requests().contains("4301:101"), 5000));

        tab.searchEditText.setText("");
        h.advance(400);
        ((Activity) list.getContext()).findViewById(R.id.fl_searchview_sort).performClick();
        h.pump();
        choose(tab.getString(R.string.searchview_sort_bookmark));
        assertTrue(h.waitFor(() -> list.getAdapter().getCount() == 2, 5000));
        row(list, "release notes");
    }

    @Test
    public void approvalRequestIsApproved() throws Exception {
        ListView list = messageTab("alice", "alice123");
        String line = String.format(h.app.getString(R.string.approval_preview1), "Carol", "");
        row(list, line.substring(0, 5)).findViewById(R.id.llItem).performClick();
        h.pump();
        ActivityMessageView view = (ActivityMessageView) h.open(h.next(ActivityMessageView.class, 5000));
        assertTrue(h.waitFor(() -> view.findViewById(R.id.fl_agree_message).getVisibility() == View.VISIBLE, 10000));
        MyRichEditor page = view.findViewById(R.id.etContents);
        assertTrue(page.getHtml().contains("design.pdf"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_fragment_agree_password).getVisibility());
        ((TextView) view.findViewById(R.id.tv_fragment_agree_pass)).setText("alice123");
        view.findViewById(R.id.btn_fragment_agree_ok).performClick();
        h.pump();
        positive();
        assertTrue(h.waitFor(() -> view.findViewById(R.id.ll_fragment_agree).getVisibility() == View.GONE, 10000));
        assertTrue(h.waitFor(() -> page.getHtml().contains("Approved"), 10000));
    }
}
