/*
 * Runs the app against the test server through AppHarness, logs in as alice, makes the server send
 * chat, message and notice events, and checks the in-app alert. Popup setting 0 gives a toast, and
 * setting 1 gives the ActivityNoti card. The card's View button restarts at ActivityLogin with the
 * target in its extras, and helper view follows that chain to the screen that finally opens.
 */
package com.pelvomex.officemessenger.ui;

import static com.pelvomex.officemessenger.AppHarness.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.pelvomex.officemessenger.AppHarness;
import com.pelvomex.officemessenger.projectlib.NotificationHelper;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.login.ActivityLogin;
import com.pelvomex.officemessenger.ui.main.ActivityMain;
import com.pelvomex.officemessenger.ui.main.message.ActivityMessageView;
import com.pelvomex.officemessenger.ui.main.notice.ActivityNoticeView;

import java.util.Collections;

import messengerserver.MessageRequests;
import messengerserver.NoteNoticeRequests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Alerts while the app is open: the toast (popup type 1) or the full-screen card ActivityNoti (popup type 2). */
@RunWith(RobolectricTestRunner.class)
public class AlertTest {

    private AppHarness h;

    @Before
    public void setUp() throws Exception {
        h = AppHarness.start();
    }

    @After
    public void tearDown() {
        // Resets the setting read through a static accessor, so a later test does not start in
        // card mode.
        NotificationHelper.getSettings().setPopupType(0);
        h.stop();
    }

    @Test
    public void chatMessageAndNoticeShowAToast() throws Exception {
        h.login("alice", "alice123");
        NotificationHelper.getSettings().setPopupType(0);
        h.server.actAs(102, 3210, "{\"RoomKey\":501,\"Contents\":\"Lunch?\",\"LogType\":1}");
        // The toast reads as sender name then content, each wrapped in bars by texts.
        assertTrue(h.waitFor(() -> toast().equals("|Bob Lee|Lunch?|"), 10000));
        MessageRequests.send(h.server, 103, "<p>Budget is due</p>", Collections.singletonList(101L), Collections.emptyList());
        // The HTML body shows as plain text, with its tags removed.
        assertTrue(h.waitFor(() -> toast().equals("|Carol Park|Budget is due|"), 10000));
        NoteNoticeRequests.postNotice(h.server, 102, "Fire drill", "<p>At 3 pm</p>");
        // A notice toast shows only its title, not the body.
        assertTrue(h.waitFor(() -> toast().equals("|Fire drill|"), 10000));
    }

    @Test
    public void uncompressedMessageShowsItsText() throws Exception {
        h.login("alice", "alice123");
        NotificationHelper.getSettings().setPopupType(0);
        // sent as plain HTML (Compress false), as a reply from a notification is
        h.server.actAs(102, 4100, "{\"ReceiveMembers\":[101],\"Contents\":\"See you at 5\",\"Compress\":false}");
        assertTrue(h.waitFor(() -> toast().equals("|Bob Lee|See you at 5|"), 10000));
    }

    @Test
    public void popupTypeTwoShowsTheCardInstead() throws Exception {
        h.login("alice", "alice123");
        NotificationHelper.getSettings().setPopupType(1);
        // Counting toasts first lets the last assert show that card mode adds no toast at all.
        int toasts = ShadowToast.shownToastCount();
        h.server.actAs(102, 3210, "{\"RoomKey\":501,\"Contents\":\"Lunch?\",\"LogType\":1}");
        ActivityNoti card = (ActivityNoti) h.open(h.next(ActivityNoti.class, 10000));
        // The check uses startsWith because the card's text goes on after the sender and the
        // new-chat label.
        assertTrue(texts(card.findViewById(R.id.llBG)).startsWith("|Bob Lee|" + card.getString(R.string.NotiInfo_Chat_New) + "|"));
        assertEquals(toasts, ShadowToast.shownToastCount());

        card.findViewById(R.id.tvView).performClick();
        Intent view = h.next(ActivityLogin.class, 5000);
        // Type 1 and the room key 501 are handed over. The defaults 6 and 0 differ from the
        // expected values, so a missing extra fails.
        assertEquals(1, view.getIntExtra("Type", 6));
        assertEquals(501, view.getLongExtra("Key", 0));
    }

    @Test
    public void cardViewOpensThatMessage() throws Exception {
        h.login("alice", "alice123");
        NotificationHelper.getSettings().setPopupType(1);
        long message = MessageRequests.send(h.server, 103, "<p>Budget is due</p>", Collections.singletonList(101L), Collections.emptyList());
        assertEquals(message, view(ActivityMessageView.class).getLongExtra("MessageKey", 0));
    }

    @Test
    public void cardViewOpensThatNotice() throws Exception {
        h.login("alice", "alice123");
        NotificationHelper.getSettings().setPopupType(1);
        long notice = NoteNoticeRequests.postNotice(h.server, 102, "Fire drill", "<p>At 3 pm</p>");
        assertEquals(notice, view(ActivityNoticeView.class).getLongExtra("NoticeKey", 0));
    }

    /** View on the card that comes up: the app starts over at ActivityLogin, logs in by itself and opens the screen. */
    private Intent view(Class<? extends Activity> screen) {
        ActivityNoti card = (ActivityNoti) h.open(h.next(ActivityNoti.class, 10000));
        card.findViewById(R.id.tvView).performClick();
        h.open(h.next(ActivityLogin.class, 5000));
        // Advances the harness by 1000 ms, giving the automatic login time to go ahead before
        // ActivityMain is awaited for up to 30 s.
        h.advance(1000);
        h.open(h.next(ActivityMain.class, 30000));
        // Returns the target screen's intent without opening it, so callers read its extras.
        return h.next(screen, 10000);
    }

    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // An empty string while no toast has shown keeps toast().equals(...) from failing on null
        // inside waitFor.
        return t == null ? "" : texts(t.getView());
    }
}
