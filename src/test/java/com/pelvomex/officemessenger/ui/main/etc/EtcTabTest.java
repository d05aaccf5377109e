/*
 * Checks the Etc tab as erin on tab 4, where a RecyclerView holds a profile header as its first
 * child, followed by menu cells and link rows. The test checks the header's four text fields and
 * its profile tap, then My note and the notice button's icon against the unread count. The
 * server-defined Helpdesk button and the Timesheets link open browser intents, which are read back
 * through opened(). Finally the saved links are emptied and a list update is posted, after which
 * the logo, hidden while links exist, must show.
 */
package com.pelvomex.officemessenger.ui.main.etc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelvomex.officemessenger.AppHarness;
import com.pelvomex.officemessenger.projectlib.MessengerDatabase;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.event.ListUpdateEvent;
import com.pelvomex.officemessenger.projectlib.event.BadgeRefreshEvent;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.ActivityMain;
import com.pelvomex.officemessenger.ui.main.OrgTabTest;
import com.pelvomex.officemessenger.ui.main.mynote.ActivityMyNote;
import com.pelvomex.officemessenger.ui.main.notice.ActivityNotice;
import com.pelvomex.officemessenger.ui.memberprofile.ActivityMemberProfileModify;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Etc tab: own profile header, the menu buttons (notice badge, the server's custom button), the links and the logo without them. */
@RunWith(RobolectricTestRunner.class)
public class EtcTabTest {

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
     * A RecyclerView only has children for positions laid out, so each position is scrolled to and
     * pumped before the visible children are searched. A cell matches when its texts under the
     * given view id are exactly the wanted text, and the first match found wins.
     */
    private View cell(RecyclerView grid, int id, String text) {
        for (int pos = 0; pos < grid.getAdapter().getItemCount(); pos++) {
            grid.scrollToPosition(pos);
            h.pump();
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (OrgTabTest.texts(grid.getChildAt(i), id).equals(text + "|")) return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no " + text);
    }

    /**
     * Takes the last intent the harness recorded as started and removes it, so the next call sees
     * only newer ones. Explicit intents give the activity's short class name; implicit ones give
     * the action and the data string.
     */
    private String opened() {
        h.pump();
        Intent i = h.started.remove(h.started.size() - 1);
        return i.getComponent() != null ? i.getComponent().getShortClassName() : i.getAction() + " " + i.getDataString();
    }

    @Test
    public void headerMenuButtonsLinksAndLogo() {
        ActivityMain main = h.login("erin", "erin123");
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(4).select();
        h.pump();
        RecyclerView grid = main.findViewById(R.id.lvLinkList);
        // Child 0 is the header here, with the grid still at its first position.
        View header = grid.getChildAt(0);
        // Each texts call ends its field with "|", so the joined string lists name, group, bracket
        // and sub text in that order.
        assertEquals("Erin Yoon| / Staff|[Team Member]|Development / Mobile Team|", OrgTabTest.texts(header, R.id.nameText)
                + OrgTabTest.texts(header, R.id.groupText) + OrgTabTest.texts(header, R.id.bracketText) + OrgTabTest.texts(header, R.id.subText));
        header.findViewById(R.id.profileLayout).performClick();
        assertEquals(ActivityMemberProfileModify.class.getName(), h.next(ActivityMemberProfileModify.class, 1000).getComponent().getClassName());

        cell(grid, R.id.title, main.getString(R.string.Etc_Menu_MyNote)).findViewById(R.id.llBackground).performClick();
        h.next(ActivityMyNote.class, 1000);
        // the notice button wears its "new" icon while notices are unread
        // (set again while waiting: the log-in's own unread count may still arrive and overwrite it)
        assertTrue(h.waitFor(() -> noticeIcon(main, grid, 0) == R.drawable.set_icon_notice, 5000));
        assertTrue(h.waitFor(() -> noticeIcon(main, grid, 2) == R.drawable.set_icon_notice_new, 5000));
        View notice = cell(grid, R.id.title, main.getString(R.string.Etc_Menu_Notice));
        notice.findViewById(R.id.llBackground).performClick();
        h.next(ActivityNotice.class, 1000);

        // the server's custom button and links open in the browser
        cell(grid, R.id.title, "Helpdesk").findViewById(R.id.llBackground).performClick();
        assertEquals(Intent.ACTION_VIEW + " http://helpdesk.pelvomex.test/", opened());
        View timesheets = cell(grid, R.id.title, "Timesheets");
        assertEquals("timesheets.pelvomex.test|", OrgTabTest.texts(timesheets, R.id.hostText));
        timesheets.performClick(); // the row is the link
        assertEquals(Intent.ACTION_VIEW + " http://timesheets.pelvomex.test/", opened());

        // without links the logo shows
        assertEquals(View.GONE, main.findViewById(R.id.liLogo).getVisibility());
        MessengerDatabase.saveLinks(new ArrayList<>());
        // The update event tells the tab to refresh; with the links saved as empty, the logo is
        // expected back.
        EventBus.getDefault().post(new ListUpdateEvent(1L));
        assertTrue(h.waitFor(() -> main.findViewById(R.id.liLogo).getVisibility() == View.VISIBLE, 5000));
    }

    /**
     * Sets the unread count and posts a badge refresh on each call, so inside waitFor the count is
     * set again on every poll. The cell is looked up afresh, and the icon's source resource id is
     * returned.
     */
    private int noticeIcon(ActivityMain main, RecyclerView grid, int unread) {
        SessionState.setUnreadNoticeCount(unread);
        EventBus.getDefault().post(new BadgeRefreshEvent());
        View notice = cell(grid, R.id.title, main.getString(R.string.Etc_Menu_Notice));
        return shadowOf(((ImageView) notice.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
    }
}
