/*
 * Robolectric tests of ActivityMain after logging in as alice. Tabs are chosen through the
 * TabLayout, and the action bar's ivMenu button is tapped on each tab. Where the button shows a
 * popup, choosePopupItem finds and clicks an entry by its text. Outcomes are checked as the next
 * started intent and its extras, the action bar's tvTitle, the selected tab, and the launcher
 * badge, which badge reads from the last matching broadcast.
 */
package com.pelvomex.officemessenger.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.draft.ShareMode;

import com.google.android.material.tabs.TabLayout;
import com.pelvomex.officemessenger.AppHarness;
import com.pelvomex.officemessenger.projectlib.AppSettings;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.chat.ActivityChat;
import com.pelvomex.officemessenger.ui.main.fileexplorer.ActivityFileExplorer;
import com.pelvomex.officemessenger.ui.main.message.ActivityMessageSend;
import com.pelvomex.officemessenger.ui.main.setting.ActivitySetting;
import com.pelvomex.officemessenger.ui.selectMember.ActivitySelectMember;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen: its tabs, the action bar's button on each, the screen a Type/Key intent names, badges, double back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private AppHarness h;

    @Before
    public void setUp() throws Exception {
        h = AppHarness.start();
    }

    @After
    public void tearDown() {
        h.stop();
    }

    /** Taps an item of the popup menu last shown (by its text). */
    public static void choosePopupItem(String text) {
        // Uses the popup that the application shadow recorded most recently, and searches its
        // content view for the list, because the list can sit deeper in the layout.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = findList(popup.getContentView());
        // Items are compared by their toString. The first match is clicked with a freshly built
        // view, its position and its id, and the method then returns.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no popup item " + text);
    }

    /**
     * Searches depth-first and returns the first ListView it finds, or null if the tree has none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    private static String title(ActivityMain main) {
        return ((TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.tvTitle)).getText().toString();
    }

    private void tapMenu(ActivityMain main) {
        main.getSupportActionBar().getCustomView().findViewById(R.id.ivMenu).performClick();
        // Pumping lets the click's posted work run before the caller checks its result.
        h.pump();
    }

    private void selectTab(ActivityMain main, int tab) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(tab).select();
        h.pump();
    }

    @Test
    public void tabsActionBarButtonsOrganisationPickerAndIntentTarget() {
        ActivityMain main = h.login("alice", "alice123");
        // The main screen has five tabs, numbered 0 to 4 in the steps below.
        assertEquals(5, ((TabLayout) main.findViewById(R.id.tabs)).getTabCount());

        // tab 0: the organisation picker lists the company and Alice's own list; choosing the list shows it
        assertEquals("Organization 5", title(main));
        assertFalse(AppHarness.texts(main.findViewById(R.id.toolbar)).contains(main.getString(R.string.app_name))); // the tab's title alone
        tapMenu(main);
        choosePopupItem("Project Apollo 2");
        h.pump();
        assertEquals("Project Apollo 2", title(main));
        // Choosing the list reloads the organisation drawer; OrgTabTest.rightNames reads the names
        // in it.
        assertTrue(h.waitFor(() -> OrgTabTest.rightNames(main).contains("Bob Lee") && OrgTabTest.rightNames(main).contains("Dave Choi"), 5000));

        selectTab(main, 2);
        tapMenu(main);
        h.next(ActivityMessageSend.class, 1000);
        selectTab(main, 3);
        tapMenu(main);
        // On tab 3 the button opens the file explorer with Mode true.
        assertTrue(h.next(ActivityFileExplorer.class, 1000).getBooleanExtra("Mode", false));
        selectTab(main, 4);
        tapMenu(main);
        h.next(ActivitySetting.class, 1000);
        // Selecting tab 4 is saved as the tab position, and a later plain start restores it.
        assertEquals(4, AppSettings.getTabPosition());

        // without a Type the last tab (4) comes back; a notification's Type 1 / Key opens that room over the chat tab
        ActivityMain plain = (ActivityMain) h.open(new Intent(h.app, ActivityMain.class));
        assertEquals(4, ((TabLayout) plain.findViewById(R.id.tabs)).getSelectedTabPosition());
        // Type 1 with Key 501 opens the chat room whose RoomKey is 501 and selects tab 1
        // underneath it.
        ActivityMain fromPush = (ActivityMain) h.open(new Intent(h.app, ActivityMain.class).putExtra("Type", 1).putExtra("Key", 501L));
        assertEquals(501, h.next(ActivityChat.class, 1000).getLongExtra("RoomKey", 0));
        assertEquals(1, ((TabLayout) fromPush.findViewById(R.id.tabs)).getSelectedTabPosition());
    }

    @Test
    public void newChatThroughPickerBadgesAndDoubleBack() throws Exception {
        ActivityMain main = h.login("alice", "alice123");
        selectTab(main, 1);

        // secret chat with Carol: the picker is asked for RoomType 2, its choice opens a new room
        tapMenu(main);
        choosePopupItem(main.getString(R.string.Chat_ChatSecret));
        Intent pick = h.next(ActivitySelectMember.class, 1000);
        // Choosing the secret entry asks the member picker for RoomType 2.
        assertEquals(2, pick.getIntExtra("RoomType", 0));
        // Simulates the picker's reply. The chosen member keys are returned as a string list under
        // the ShareMode key.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("RoomType", 2)
                .putStringArrayListExtra(ShareMode.ARR_STR_SELECT_MEMBER.toString(), new ArrayList<>(Arrays.asList("103"))));
        h.pump();
        Intent chat = h.next(ActivityChat.class, 1000);
        // There is no existing secret room with member 103, so the chat opens as New, with that
        // member list and RoomType 2.
        assertTrue(chat.getBooleanExtra("New", false));
        assertEquals(Arrays.asList("103"), chat.getStringArrayListExtra("MemberKey"));
        assertEquals(2, chat.getIntExtra("RoomType", 0));
        // a normal chat with Bob reuses the room they have
        tapMenu(main);
        choosePopupItem(main.getString(R.string.Chat_ChatNormal));
        pick = h.next(ActivitySelectMember.class, 1000);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("RoomType", 1)
                .putStringArrayListExtra(ShareMode.ARR_STR_SELECT_MEMBER.toString(), new ArrayList<>(Arrays.asList("102"))));
        h.pump();
        // A normal chat with 102 opens the existing room 501 instead of creating a new one.
        assertEquals(501, h.next(ActivityChat.class, 1000).getLongExtra("RoomKey", 0));

        // the launcher badge follows the unread counts: Erin opens a room with Alice and writes in it
        int before = badge();
        // The server acts as member 105 and sends a 3100 request whose JSON names RoomType 1,
        // member 101 and a chat line. The badge is then expected to rise by exactly one.
        h.server.actAs(105, 3100, "{\"Tag\":0,\"RoomType\":1,\"Members\":[101],\"Chat\":{\"Contents\":\"Got a minute?\",\"LogType\":1}}");
        assertTrue(h.waitFor(() -> badge() == before + 1, 10000));

        // The first back press leaves the screen open and only the second one finishes it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private int badge() {
        List<Intent> sent = shadowOf(h.app).getBroadcastIntents();
        // Searches the broadcasts from newest to oldest, so the most recent badge count is the one
        // returned. It gives -1 if there is no such broadcast or if the count extra is missing.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.get(i).getAction())) return sent.get(i).getIntExtra("badge_count", -1);
        }
        return -1;
    }
}
