/*
 * Exercises the member picker as alice. It picks members in the two-pane department list and in
 * the tree style, edits the strip of chosen members and checks members hidden by the opening
 * intent. It also switches organisation from the title and tests the room and message member
 * limits. The helpers look only at the newest pane inside fl_org and scroll its RecyclerView
 * position by position until a row's name matches. Limits are set through SessionState after login
 * and are enforced when OK is tapped. A pick over the limit shows a toast and keeps the screen
 * open, while an allowed pick finishes it with the chosen member keys.
 */
package com.pelvomex.officemessenger.ui.selectMember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.draft.MenuType;
import app.draft.ShareMode;

import com.pelvomex.officemessenger.AppHarness;
import com.pelvomex.officemessenger.projectlib.AppSettings;
import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.main.MainScreenTest;
import com.pelvomex.officemessenger.ui.main.OrgTabTest;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The member picker: picking from the drawer, the chosen-member strip, hidden members, the organisation switch and the member limit. */
@RunWith(RobolectricTestRunner.class)
public class SelectMemberTest {

    /**
     * Replaced before every test; it provides the app context, login, opening intents and pump.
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
     * In the tests below, RoomType 1 is checked against the room limit and 3 against the message
     * limit. Hidden keys go in as a string list, which is empty when none are given.
     */
    private ActivitySelectMember open(int roomType, String... hidden) {
        Intent i = new Intent(h.app, ActivitySelectMember.class).putExtra("Title", "Pick").putExtra("RoomType", roomType)
                .putStringArrayListExtra(ShareMode.ARR_STR_HIDDEN_MEMBER.toString(), new ArrayList<>(Arrays.asList(hidden)));
        return (ActivitySelectMember) h.open(i);
    }

    private static RecyclerView top(ActivitySelectMember a, int list) {
        // fl_org holds one child per opened level; the last child is the one on top, so every
        // lookup goes to the newest level.
        ViewGroup levels = a.findViewById(R.id.fl_org);
        return levels.getChildAt(levels.getChildCount() - 1).findViewById(list);
    }

    /** The row showing this name (scrolled into view). */
    private View row(ActivitySelectMember a, int list, String name) {
        RecyclerView rows = top(a, list);
        // A RecyclerView only has children for rows that are laid out, so each position is
        // scrolled into view and pumped before the attached rows are searched.
        for (int pos = 0; pos < rows.getAdapter().getItemCount(); pos++) {
            rows.scrollToPosition(pos);
            h.pump();
            for (int i = 0; i < rows.getChildCount(); i++) {
                // Left-pane rows name themselves with nameText and right-pane rows with tvName.
                // texts ends each text with '|' (as in "Bob Lee|"), hence the match on the name
                // plus '|'.
                String t = OrgTabTest.texts(rows.getChildAt(i), list == R.id.lv_org_left ? R.id.nameText : R.id.tvName);
                if (t.equals(name + "|")) return rows.getChildAt(i);
            }
        }
        // On a miss, the error lists the names of the rows still attached, to show what was on
        // screen.
        throw new AssertionError("no " + name + " in " + OrgTabTest.texts(rows, R.id.tvName));
    }

    private void tap(ActivitySelectMember a, int list, String name) {
        row(a, list, name).performClick();
        h.pump();
    }

    private static String ok(ActivitySelectMember a) {
        // The OK label carries the number of members picked, such as "OK 3".
        return ((TextView) a.getSupportActionBar().getCustomView().findViewById(R.id.tvOK)).getText().toString();
    }

    private static String strip(ActivitySelectMember a) {
        return OrgTabTest.texts(a.findViewById(R.id.select_header_container), R.id.tvName);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // rows as tall as drawn, so the department's rows all fit
    public void pickWithStripHiddenMembersOrganisationSwitchAndLimit() {
        h.login("alice", "alice123");
        ActivitySelectMember pick = open(1, "104");
        SessionState.setRoomMemberLimit(3); // a room of three at most: Alice and two more

        tap(pick, R.id.lv_org_left, "Development");
        // The department pane lists a Select all row, then its members, then its sub-team; the
        // leading spaces are part of the Select all label.
        assertEquals("     Select all|Bob Lee|Carol Park|Mobile Team|", OrgTabTest.texts(top(pick, R.id.lv_org_right), R.id.tvName));
        tap(pick, R.id.lv_org_right, "Bob Lee");
        tap(pick, R.id.lv_org_right, "Carol Park");
        // The group icon picks the whole team and adds Erin, so three people end up picked after
        // only two taps on people.
        row(pick, R.id.lv_org_right, "Mobile Team").findViewById(R.id.ivGroup).performClick(); // the whole team
        h.pump();
        assertEquals("Bob Lee|Carol Park|Erin Yoon|", strip(pick));
        // The count leaves alice out: three names in the strip give "OK 3".
        assertEquals("OK 3", ok(pick));

        // Dave is hidden in Sales; Alice's own list is one tap away in the title's organisation menu
        tap(pick, R.id.lv_org_left, "Sales");
        // Hidden key 104 is left out of the list, so Sales shows Carol alone.
        assertEquals("     Select all|Carol Park|", OrgTabTest.texts(top(pick, R.id.lv_org_right), R.id.tvName));
        pick.getSupportActionBar().getCustomView().findViewById(R.id.tvTitle).performClick();
        MainScreenTest.choosePopupItem("Project Apollo 2");
        h.pump();
        // After the switch, the newest pane lists Bob, while the picks made so far stay in the
        // strip.
        assertEquals("     Select all|Bob Lee|", OrgTabTest.texts(top(pick, R.id.lv_org_right), R.id.tvName));

        // three picked + Alice is over the limit; dropping Carol from the strip brings it within
        pick.getSupportActionBar().getCustomView().findViewById(R.id.tvOK).performClick();
        h.pump();
        // The limit of 3 counts alice as well, so three picks make four. The toast is the limit
        // text with 3 formatted in, and the screen stays open.
        assertEquals(String.format(pick.getString(R.string.Chat_Member_Limit_Over_Text), 3), ShadowToast.getTextOfLatestToast());
        assertFalse(pick.isFinishing());
        RecyclerView chosen = pick.findViewById(R.id.rv_select_member);
        // The strip is ordered Bob, Carol, Erin, so child 1 is Carol, and tapping its frame
        // removes her.
        chosen.getChildAt(1).findViewById(R.id.fl_select_member).performClick();
        h.pump();
        assertEquals("Bob Lee|Erin Yoon|", strip(pick));
        pick.getSupportActionBar().getCustomView().findViewById(R.id.tvOK).performClick();
        // Two picks plus alice meet the limit of 3, so OK now finishes the screen.
        assertTrue(pick.isFinishing());
        Intent result = shadowOf(pick).getResultIntent();
        // The result lists the picked keys as strings in strip order (102 Bob, 105 Erin) and
        // passes the RoomType back unchanged.
        assertEquals(Arrays.asList("102", "105"), result.getStringArrayListExtra(ShareMode.ARR_STR_SELECT_MEMBER.toString()));
        assertEquals(1, result.getIntExtra("RoomType", 0));
    }

    @Test
    public void theListStylePickerIsRebuiltAfterARotation() {
        h.login("alice", "alice123");
        // ActivitySelectMember itself restarts the app when restored, so a plain screen hosts the picker
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SelectMemberFragment.newInstance(new ArrayList<>(Arrays.asList("102")), new ArrayList<>(), false)).commitNow();
        h.pump();
        // recreate destroys and rebuilds the host as a rotation does; the strip only shows Bob
        // afterwards if the fragment restores its picks.
        screen.recreate();
        h.pump();
        assertEquals("Bob Lee|", OrgTabTest.texts(screen.get().findViewById(R.id.select_header_container), R.id.tvName));
    }

    @Test
    public void messageRecipientsUseTheMessageLimitInTheTreeStyle() {
        // The style is set before login so that the picker opens in the expandable tree style.
        AppSettings.setOrganizationType(MenuType.EXPENDABLE_LIST);
        h.login("alice", "alice123");
        // The room limit is set high so that only the message limit can block OK.
        SessionState.setRoomMemberLimit(100);
        SessionState.setMessageMemberLimit(2); // recipients of a message: at most one besides Alice
        ActivitySelectMember pick = open(3);
        ExpandableListView tree = pick.findViewById(R.id.TreeView);
        // Child 0 of group 2 is Bob. Its flat index depends on which groups are expanded, so it is
        // looked up rather than fixed.
        int bob = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0));
        tree.performItemClick(null, bob, 0);
        tree.performItemClick(null, bob + 1, 0); // Carol
        h.pump();
        assertEquals("Bob Lee|Carol Park|", strip(pick));
        pick.getSupportActionBar().getCustomView().findViewById(R.id.tvOK).performClick();
        h.pump();
        // Two picks plus alice exceed the message limit of 2, so the message-specific toast is
        // shown, not the room one.
        assertEquals(String.format(pick.getString(R.string.Message_Member_Limit_Over_Text), 2), ShadowToast.getTextOfLatestToast());
        tree.performItemClick(null, bob + 1, 0); // Carol again: unpicked
        h.pump();
        // With Bob alone the pick fits the limit, so OK returns only key 102.
        pick.getSupportActionBar().getCustomView().findViewById(R.id.tvOK).performClick();
        h.pump();
        assertEquals(Arrays.asList("102"), shadowOf(pick).getResultIntent().getStringArrayListExtra(ShareMode.ARR_STR_SELECT_MEMBER.toString()));
    }
}
